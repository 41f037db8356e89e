/*
 * Reference-counted wrapper around an SWT resource, whose count lives in a one-element array
 * shared by every copy made from it. Copying, or set from another wrapper, joins that array and
 * raises a positive count. dispose lowers the count and disposes the resource when it reaches
 * zero. A count of zero never moves under copy or dispose, so an empty wrapper stays inert.
 */
package pelmeLor;

import org.eclipse.swt.graphics.Resource;

	public class SmartResource<T extends Resource> {
		private T   resource;
		private int resourceCnt[];
		private String _id;

		public SmartResource( T ir ){
			resourceCnt = new int[1];
			resourceCnt[0] = 1;
			resource = ir;
			_id = "-1";
		}
		public SmartResource(){
			resourceCnt = new int[1];
			resourceCnt[0] = 0;
			resource = null;
			_id = "-2";
		}
		public SmartResource( SmartResource<T> sr ){
			resourceCnt = sr.resourceCnt;
			if( resourceCnt[0] > 0 ){
				resourceCnt[0]++;
			}
			resource = sr.resource;
			_id = sr._id;
		}

		/**
		 * Adopts the given array as is, without changing its count.
		 */
		public SmartResource( T res, int[] cnt ){
			resource = res;
			resourceCnt = cnt;
			_id = "-3";
		}

		/**
		 * Releases the current reference first, then starts a fresh count of 1 that is not shared
		 * with any earlier copy.
		 */
		public void setResource( T ir ){
			dispose();
			resourceCnt = new int[1];
			resourceCnt[0] = 1;
			resource = ir;
		}


		public void set( T res, int[] cnt ){
			resource = res;
			resourceCnt = cnt;
			_id = "-4";
		}


		public void set( SmartResource<T> sr ){
			resourceCnt = sr.resourceCnt;
			if( resourceCnt[0] > 0 ){
				resourceCnt[0]++;
			}
			resource = sr.resource;
			_id = sr._id;
		}


		public void setResource( SmartResource<T> sr ){
			dispose();
			resourceCnt = sr.resourceCnt;
			if( resourceCnt[0] > 0 ){
				resourceCnt[0]++;
			}
			resource = sr.resource;
			_id = sr._id;
		}


		public T getResource(){
			return resource;
		}


		public void dispose(){
			if( resourceCnt[0] > 0 ){
				resourceCnt[0]--;
				if( resourceCnt[0] == 0 ){
					resource.dispose();
					resource = null;
				}
			}
		}

		public void incrementRefCnt(){
			resourceCnt[0]++;
		}


		public void decrementRefCnt(){
			resourceCnt[0]--;
		}

		public int getReferenceCount(){
			return resourceCnt[0];
		}


		public T newReference(){
			incrementRefCnt();
			return resource;
		}

		public void setId( String id ){
			_id = id;
		}


		public String getId(){
			return _id;
		}
	}
