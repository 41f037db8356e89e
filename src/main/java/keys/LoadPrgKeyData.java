package keys;

import java.util.LinkedList;
import java.util.ListIterator;

import miraTro.Guilog;

import subShell.OpenEditPrg;

	/*
	 * this class will load just one prgs key data (actually stuff from its key
	 * properties file) into its linked list. looks for its key props tag first
	 * in lcl files, and if not found there, finds it in gbl file linked list
	 * instead.
	 */
	public class LoadPrgKeyData {
		// tag searched for in the key props linked lists
		private String keyPropsTag;

		// sub keys of the matching tag, read by getSubKeyLL()
		private LinkedList<KeyData> subKeyLL;

		private KeyDataLoader2 keyDataLoader2; // class for richer keyProps
												// loading
		private OpenEditPrg openEditPrg;

		/**
		 * Order matters: loadKeyProps must fill keyDataLoader2.keyPropsLL before loadPrgKeyProps
		 * scans it.
		 */
		public LoadPrgKeyData(
			String tag, OpenEditPrg i_openEditPrg
		) {
			Guilog
					.out_println("LoadPrgKeyData: !!. . constructor enter for tag="
							+ tag);
			keyPropsTag = tag;
			openEditPrg = i_openEditPrg;

			// load the lcl key props linked list for this prg
			keyDataLoader2 = new KeyDataLoader2();
			keyDataLoader2.loadKeyProps(openEditPrg);

			loadPrgKeyProps();
			Guilog.out_println("LoadPrgKeyData: !!. . constructor exit, tag="
					+ tag);
		} // end mthd ctor

		/**
		 * The lcl list is searched first and a lcl match returns early, so a gbl entry with the
		 * same tag is never read. If the tag is in neither list, subKeyLL is left untouched, so it
		 * stays null after construction.
		 */
		private void loadPrgKeyProps() {
			Guilog.out_println("LoadPrgKeyData:loadPrgKeyProps(), "
				+ "enter for tag=" + keyPropsTag);

			// look for tag in lcl props LL
			boolean reachedTag = false;
			ListIterator<KeyDataLLItem> LI2 = keyDataLoader2.keyPropsLL
				.listIterator(0);
			Guilog.out_println("LoadPrgKeyData:loadPrgKeyProps: scan lcl keyPropsLL.size="
				+ keyDataLoader2.keyPropsLL.size());

			lclwhile: 
			while (LI2.hasNext() == true && reachedTag == false) {
				KeyDataLLItem tempData = LI2.next();
				Guilog.out_println("LoadPrgKeyData:loadPrgKeyProps: lcl line x37: "
						+ tempData.getTag() + " vs " + keyPropsTag);

				// The tag match ignores case, and the first matching item in list order wins.
				if (tempData.getTag().equalsIgnoreCase(keyPropsTag)) {
					Guilog.out_println("LoadPrgKeyData:loadPrgKeyProps: lcl line x39: "
							+ tempData.toString());

					// not necessary due to break below, but leave anyhow
					reachedTag = true;

					subKeyLL = tempData.getKeyData();

					break lclwhile;
				}

			} // endwhile
			// The early return is what lets a lcl entry take precedence over a gbl one.
			if (reachedTag == true) {
				return; // done loading tag
			}

			// looked in lcl LL, look for tag in gbl props LL
			reachedTag = false;
			// The gbl list is reached through the class rather than an instance, so every
			// LoadPrgKeyData reads the same list.
			ListIterator<KeyDataLLItem> LG = GblKeyDataLoader.keyPropsLL
				.listIterator(0);
			gblwhile: 
			while (LG.hasNext() == true && reachedTag == false) {
				KeyDataLLItem tempData = LG.next();

				if (tempData.getTag().equalsIgnoreCase(keyPropsTag)) {
					// reached the tag we wanted and obtained subkeys list
					subKeyLL = tempData.getKeyData();

					break gblwhile; // sought tag found, first match wins

				} // end if
			} // end while

		} // end mthd

		/**
		 * Returns null when the tag was found in neither list.
		 */
		public LinkedList<KeyData> getSubKeyLL() {
			return subKeyLL;
		}
	} // end class LoadPrgKeyData
