/*
 * Reference-counts an SWT Resource by keeping the count in a one-element int array that copies
 * share, so every holder sees the same count and the call that brings it to zero frees the
 * Resource. The id is a label passed along between copies.
 */
package systemError;

import org.eclipse.swt.graphics.Resource;

public class SmartResource<T extends Resource> {
    private T resource;
    /**
     * Shared with every SmartResource built or set from this one; a count of 0 means nothing is
     * held.
     */
    private int[] resourceCnt;
    private String _id;

    public SmartResource(T ir) {
        resourceCnt = new int[1];
        resourceCnt[0] = 1;
        resource = ir;
        _id = "-1";
    }

    public SmartResource() {
        resourceCnt = new int[1];
        resourceCnt[0] = 0;
        resource = null;
        _id = "-2";
    }

    public SmartResource(SmartResource<T> sr) {
        resourceCnt = sr.resourceCnt;
        // Unlike set(SmartResource), this raises the count even when it is 0.
        ++resourceCnt[0];
        resource = sr.resource;
        _id = sr._id;
    }

    public SmartResource(T res, int[] cnt) {
        resource = res;
        resourceCnt = cnt;
        _id = "-3";
    }
    
    /**
     * Releases the current reference first, then starts a separate counter at 1 for the new
     * resource.
     */
    public void setResource(T ir) {
        dispose();
        resourceCnt = new int[1];
        resourceCnt[0] = 1;
        resource = ir;
    }

    /**
     * Adopts the given counter as it is, without changing its value; the caller sets the count.
     */
    public void set(T res, int[] cnt) {
        resource = res;
        resourceCnt = cnt;
        _id = "-4";
    }

    public void set(SmartResource<T> sr) {
        resourceCnt = sr.resourceCnt;
        if (resourceCnt[0] > 0) {
            ++resourceCnt[0];
        }
        resource = sr.resource;
        _id = sr._id;
    }
    
    public void setResource(SmartResource<T> sr) {
        dispose();
        resourceCnt = sr.resourceCnt;
        if (resourceCnt[0] > 0) {
            ++resourceCnt[0];
        }
            
        resource = sr.resource;
        _id = sr._id;
    }

    public T getResource() {
        return resource;
    }
    
    public void dispose() {
        // At a count of 0 the call changes nothing, so the count never goes below zero here.
        if (resourceCnt[0] > 0) {
            --resourceCnt[0];
            if (resourceCnt[0] == 0) {
                resource.dispose();
                resource = null;
            }
        }
    }

    public void incrementRefCnt() {
        ++resourceCnt[0];
    }

    public void decrementRefCnt() {
        --resourceCnt[0];
    }
    
    public int getReferenceCount() {
        return resourceCnt[0];
    }

    /**
     * Counts one more holder and returns the raw resource; a later decrement or dispose balances
     * it.
     */
    public T newReference() {
        this.incrementRefCnt();
        return resource;
    }

    public void setId(String id) {
        _id = id;
    }

    public String getId() {
        return _id;
    }
}
