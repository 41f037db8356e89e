package panels;

	// marks the search job as done, run on the display thread
	class SearchForItemsDone implements Runnable {
		final SearchForItemsJob searchJob;

		SearchForItemsDone(SearchForItemsJob job) {
			searchJob = job;
		}

		public void run() {
			// Runs through syncExec, so it takes effect only after every earlier pass on the
			// display thread has finished.
			searchJob.done = true;
		}
	}
