package panels;

import swtUtil.TreeUtil;

	// one search pass, run on the display thread
	class SearchForItemsPass implements Runnable {
		final SearchForItemsJob searchJob;

		SearchForItemsPass(SearchForItemsJob job) {
			searchJob = job;
		}

		public void run() {
			// #@DEBUG
			long startTimeMs = System.currentTimeMillis();

			// Advances the scan saved on stateStack. cnt counts passes and _totalUITime sums the
			// time spent on the display thread.
			TreeUtil.scanAndOperate(searchJob.stateStack);
			searchJob.cnt++;

			// #@DEBUG
			long endTimeMs = System.currentTimeMillis();
			searchJob._totalUITime += endTimeMs - startTimeMs;
		}
	}
