package run;

/**
 * Compares a file date with a search date. Both are "yyyy-MM-dd..." strings, which sort the same
 * way as the dates they stand for, and only as many leading characters of the file date as the
 * search date holds take part. So "2023-05-17 10:42:00" equals "2023-05-17", and is greater than
 * "2023-05-16". For "eq" and "ne" the search date may carry the wild cards of WildCardFilter, as in
 * "2023-05-*". The operators are "eq", "ne", "gt", "ge", "lt" and "le"; any other gives false.
 */
public class WildDateFilter {

	private WildCardFilter _wildCard = new WildCardFilter();

	public WildDateFilter() {
	}

	public boolean test(String fileDate, String searchDate, String compareOper) {
		if (fileDate == null || searchDate == null || compareOper == null) return false;
		searchDate = searchDate.trim();
		if (compareOper.equals("eq") || compareOper.equals("ne")) {
			String date = fileDate;
			// Without a star the pattern has a fixed length, so the time part is cut off first.
			if (searchDate.indexOf('*') < 0 && date.length() > searchDate.length())
				date = date.substring(0, searchDate.length());
			boolean match = _wildCard.test(date, searchDate);
			return compareOper.equals("eq") ? match : !match;
		}
		String date = fileDate;
		if (date.length() > searchDate.length())
			date = date.substring(0, searchDate.length());
		int cmp = date.compareTo(searchDate);
		if (compareOper.equals("gt")) return cmp > 0;
		if (compareOper.equals("ge")) return cmp >= 0;
		if (compareOper.equals("lt")) return cmp < 0;
		if (compareOper.equals("le")) return cmp <= 0;
		return false;
	}

}
