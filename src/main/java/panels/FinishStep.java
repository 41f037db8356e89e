/*
 * Runs the last stage of a tree search on the UI thread. It logs the search string and result
 * count kept in the job's shared state. When asked, it also selects the matched items in the
 * source tree, turns redraw back on and logs how long that took.
 */
package panels;

import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import miraTro.Guilog;

class FinishStep implements Runnable {
	final SearchForItemsJob outer;
    private final boolean selectItems;
    private final Tree sourceTree;
    private final TreeItem[] tArray;

	FinishStep(SearchForItemsJob job, boolean selectItems, Tree sourceTree, TreeItem[] tArray) {
		this.outer = job;
        this.selectItems = selectItems;
        this.sourceTree = sourceTree;
        this.tArray = tArray;
	}
	
	@Override
	public void run() {
		Guilog.out_println("MainshellFilesPanel::searchByString2::SearchForItemsJob:: finished searchStr=" + 
				outer.state.objectType.searchStr);

		Guilog.out_println("MainshellFilesPanel::searchByString2::SearchForItemsJob:: itemsReturn.size()=" + 
				outer.state.objectType.itemsReturn.size());

		if (selectItems) {
			long startTimeMs = System.currentTimeMillis();
			
			// tArray was copied from the result deque before this step was queued, so the
			// selection reflects the results as they stood when the scan ended.
			sourceTree.setSelection(tArray);
			sourceTree.setRedraw(true);
			sourceTree.redraw();
			
			long endTimeMs = System.currentTimeMillis();

			Guilog.out_println("MainshellFilesPanel::searchByString2::SearchForItemsJob:: set selection; time to complete=" + (endTimeMs-startTimeMs));

		}					
	}
}
