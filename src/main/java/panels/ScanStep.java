/*
 * Runs one scan slice of the job's state stack through TreeUtil.scanAndOperate, counts slices in
 * cnt and adds each slice's elapsed milliseconds to _totalUITime.
 */
package panels;

import swtUtil.TreeUtil;

class ScanStep implements Runnable {
	final SearchForItemsJob outer;
	
	ScanStep(SearchForItemsJob job) {
		outer = job;
	}
	
	@Override
	public void run() {
		long startTimeMs = System.currentTimeMillis();
		TreeUtil.scanAndOperate(outer.stateStack);
		outer.cnt++;
		long endTimeMs = System.currentTimeMillis();
		outer._totalUITime += (endTimeMs-startTimeMs);
	}
}
