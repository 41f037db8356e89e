/*
 * Turns a filesystem path into a dotted category tag such as ACTIVITY.JOBS.REPORTS.TITLE by
 * reading its components in order. splitExp breaks the path on the platform separator into
 * non-empty pieces. getKeyPropsTag skips to the first top-level keyword (JCL, ENVIRONMENT,
 * LIBRARY, ACTIVITY or PROPERTIES) and extends the tag one recognised component at a time. It
 * returns as soon as a leaf keyword is reached, or returns the partial tag when the components run
 * out. No state is kept between calls.
 */
package run;

import java.io.File;
import java.util.Vector;

import miraTro.Guilog;

public class GetKeyPropsTag {

	// ----------------------------------------------------------------------------------------
	public GetKeyPropsTag() {
	}

	// ----------------------------------------------------------------------------------------
	public String getKeyPropsTag(String fullPath) {
		Guilog.out_println("-- ");
		Guilog.out_println("GetKeyPropsTag: !!!!!!!!!!! in getKeyPropsTag, full path=" + fullPath);
		// Stays empty when no top-level keyword appears, so such a path yields an empty tag.
		String keyPropsTag = "";
		// Splitting on File.separatorChar means the path must use the platform separator; on Unix
		// /x/ACTIVITY/JOB(A)/REPORTS/TITLE-1 becomes [x, ACTIVITY, JOB(A), REPORTS, TITLE-1] and
		// ends as ACTIVITY.JOBS.REPORTS.TITLE.
		char sep = File.separatorChar;
		String result[] = splitExp(fullPath, sep);

		Guilog.out_println("GetKeyPropsTag: !!!!!!!!!!! length of result[]=" + result.length);

		int len = result.length;

		String temp_result = "";
		String result_i = "";
		String result_r = "";

		// get to prop string point
		int i = 0;
		boolean isEnd = false;

		// Leaves i at the first top-level keyword, or at len when there is none, in which case the
		// second loop never runs.
		while (i < len && !isEnd) {
			if (result[i].equalsIgnoreCase("JCL") || result[i].equalsIgnoreCase("ENVIRONMENT")
					|| result[i].equalsIgnoreCase("LIBRARY") || result[i].equalsIgnoreCase("ACTIVITY")
					|| result[i].equalsIgnoreCase("PROPERTIES")                                   )
			{
				isEnd = true;
			} else {
				i++;
			}
		}

		// The second test has a side effect: only while the tag is LIBRARY.FILES does it
		// pre-increment i, so each pass skips one component and the loop ends if that reaches len.
		// E.g. LIBRARY/FILES/X/DATA: after FILES, i goes 2 to 3 here and DATA gives
		// LIBRARY.FILES.DATA, while LIBRARY/FILES/X returns LIBRARY.FILES; as i < len is tested
		// first, i never passes len.
		while (i < len
				&& !(keyPropsTag.equalsIgnoreCase("LIBRARY.FILES") && ((++i) == len))) {
			// result_i keeps the original text while result[i] may be rewritten below, so all
			// three prefix checks see the unmodified component.
			result_i = result[i];

			// JOB(...), SORT(...) and MATCH(...) components are rewritten to JOBS, SORTS and MATCH
			// so the chain below can match fixed words; the length test needs at least one
			// character after the prefix, so a bare JOB( is left alone.
			if (result_i.length() > 4) {
				temp_result = result_i.substring(0, 4);
				if ((temp_result.equalsIgnoreCase("JOB(") && result_i.charAt(result_i.length() - 1) == ')')) {
					result[i] = "JOBS";
				}
			}

			if (result_i.length() > 5) {
				temp_result = result_i.substring(0, 5);
				if ((temp_result.equalsIgnoreCase("SORT(")
						&& result_i.charAt(result_i.length() - 1) == ')')) {
					result[i] = "SORTS";
				}
			}

			if (result_i.length() > 6) {
				temp_result = result_i.substring(0, 6);
				if ((temp_result.equalsIgnoreCase("MATCH(") && result_i
						.charAt(result_i.length() - 1) == ')')) {
					result[i] = "MATCH";
				}
			}

			// result_r is a case-sensitive report-line key: components of five characters or fewer
			// stay as they are, so TITLE or LINE match directly, while longer ones become TITLE
			// for TITLE-..., LINE for LINE-..., and empty otherwise; e.g. TITLE-1 gives TITLE,
			// LINE-2 gives LINE, TITLEX gives empty.
			result_r = result[i];

			if (result[i].length() > 5) {
				result_r = result[i];

				if (result_r.charAt(0) == 'T') {
					result_r = result_r.substring(0, 6); // TITLE-1
				} else if (result_r.charAt(0) == 'L') {
					result_r = result_r.substring(0, 5); // LINE-2
				}

				if (result_r.equals("TITLE-")) {
					result_r = "TITLE"; // TITLE-1
				} else if (result_r.equals("LINE-")) {
					result_r = "LINE"; // LINE-2
				} else {
					result_r = "";
				}
			}

			// next level
			if (result[i].equalsIgnoreCase("JCL")) {
				// Each branch below also tests the current tag, so one word means different things
				// at different depths; top-level words are tested before nested ones, so meeting
				// one again resets the tag. Case follows the path's own text, and JCL returns at
				// once.
				keyPropsTag = result[i];
				return keyPropsTag;
			} else if (result[i].equalsIgnoreCase("ENVIRONMENT")) {
				keyPropsTag = result[i];
			} else if (keyPropsTag.equalsIgnoreCase("ENVIRONMENT")
					&& result[i].equalsIgnoreCase("PARM")) {
				keyPropsTag = keyPropsTag + "." + result[i];
				return keyPropsTag;
			} else if (keyPropsTag.equalsIgnoreCase("ENVIRONMENT")
					&& result[i].equalsIgnoreCase("EASYTRAN")) {
				keyPropsTag = keyPropsTag + "." + result[i];
				return keyPropsTag;
			} else if (keyPropsTag.equalsIgnoreCase("ENVIRONMENT")
					&& result[i].equalsIgnoreCase("TRANSLATE")) {
				keyPropsTag = keyPropsTag + "." + result[i];
				return keyPropsTag;
			} else if (result[i].equalsIgnoreCase("LIBRARY")) {
				keyPropsTag = result[i];
			} else if (keyPropsTag.equalsIgnoreCase("LIBRARY")
					&& result[i].equalsIgnoreCase("WORKING-STORAGE")) {
				keyPropsTag = keyPropsTag + "." + result[i];
				return keyPropsTag;
			} else if (keyPropsTag.equalsIgnoreCase("LIBRARY")
					&& result[i].equalsIgnoreCase("LITERAL-POOL")) {
				keyPropsTag = keyPropsTag + "." + result[i];
				return keyPropsTag;
			} else if (keyPropsTag.equalsIgnoreCase("LIBRARY")
					&& result[i].equalsIgnoreCase("FILES")) {
				// FILES opens a level rather than ending the walk, and from here the loop test
				// starts skipping components.
				keyPropsTag = keyPropsTag + "." + result[i];
			} else if (keyPropsTag.equalsIgnoreCase("LIBRARY.FILES")
					&& result[i].equalsIgnoreCase("~PROPERTY")) {
				keyPropsTag = keyPropsTag + "." + result[i];
				return keyPropsTag;
			} else if (keyPropsTag.equalsIgnoreCase("LIBRARY.FILES")
					&& result[i].equalsIgnoreCase("~RECORD")) {
				keyPropsTag = keyPropsTag + "." + result[i];
				return keyPropsTag;
			} else if (keyPropsTag.equalsIgnoreCase("LIBRARY.FILES")
					&& result[i].equalsIgnoreCase("DATA")) {
				keyPropsTag = keyPropsTag + "." + result[i];
				return keyPropsTag;
			} else if (result[i].equalsIgnoreCase("ACTIVITY")) {
				keyPropsTag = result[i];
			} else if (keyPropsTag.equalsIgnoreCase("ACTIVITY")
					&& result[i].equalsIgnoreCase("JOBS")) {
				// JOBS, literal or normalised from JOB(...), opens a level; only the listed
				// children end the walk, and any other component leaves the tag unchanged.
				keyPropsTag = keyPropsTag + "." + result[i];
			} else if (keyPropsTag.equalsIgnoreCase("ACTIVITY.JOBS")
					&& result[i].equalsIgnoreCase("INPUT")) {
				keyPropsTag = keyPropsTag + "." + result[i];
				return keyPropsTag;
			} else if (keyPropsTag.equalsIgnoreCase("ACTIVITY.JOBS")
					&& result[i].equalsIgnoreCase("INPUT-SQL")) {
				keyPropsTag = keyPropsTag + "." + result[i];
				return keyPropsTag;
			} else if (keyPropsTag.equalsIgnoreCase("ACTIVITY.JOBS")
					&& result[i].equalsIgnoreCase("MAIN-LOGIC")) {
				keyPropsTag = keyPropsTag + "." + result[i];
				return keyPropsTag;
			} else if (keyPropsTag.equalsIgnoreCase("ACTIVITY.JOBS")
					&& result[i].equalsIgnoreCase("PROCEDURES")) {
				keyPropsTag = keyPropsTag + "." + result[i];
				return keyPropsTag;
			} else if (keyPropsTag.equalsIgnoreCase("ACTIVITY.JOBS")
					&& result[i].equalsIgnoreCase("REPORTS")) {
				// REPORTS opens the level where TITLE and LINE are matched through result_r
				// instead of the raw component.
				keyPropsTag = keyPropsTag + "." + result[i];
			} else if (keyPropsTag.equalsIgnoreCase("ACTIVITY.JOBS.REPORTS")
					&& result[i].equalsIgnoreCase("SEQUENCE")) {
				keyPropsTag = keyPropsTag + "." + result[i];
				return keyPropsTag;
			} else if (keyPropsTag.equalsIgnoreCase("ACTIVITY.JOBS.REPORTS")
					&& result[i].equalsIgnoreCase("CONTROL")) {
				keyPropsTag = keyPropsTag + "." + result[i];
				return keyPropsTag;
			} else if (keyPropsTag.equalsIgnoreCase("ACTIVITY.JOBS.REPORTS")
					&& result[i].equalsIgnoreCase("SUM")) {
				keyPropsTag = keyPropsTag + "." + result[i];
				return keyPropsTag;
			} else if (keyPropsTag.equalsIgnoreCase("ACTIVITY.JOBS.REPORTS")
					&& result_r.equals("TITLE")) {
				// Appends the literal TITLE, so every numbered TITLE-n component maps to the same
				// tag.
				keyPropsTag = keyPropsTag + "." + "TITLE";
				return keyPropsTag;
			} else if (keyPropsTag.equalsIgnoreCase("ACTIVITY.JOBS.REPORTS")
					&& result_r.equals("LINE")) {
				keyPropsTag = keyPropsTag + "." + "LINE";
				return keyPropsTag;
			} else if (keyPropsTag.equalsIgnoreCase("ACTIVITY.JOBS.REPORTS")
					&& result[i].equalsIgnoreCase("PROCEDURES")) {
				keyPropsTag = keyPropsTag + "." + result[i];
				return keyPropsTag;
			} else if (keyPropsTag.equalsIgnoreCase("ACTIVITY")
					&& result[i].equalsIgnoreCase("SORTS")) {
				keyPropsTag = keyPropsTag + "." + result[i];
			} else if (keyPropsTag.equalsIgnoreCase("ACTIVITY.SORTS")
					&& result[i].equalsIgnoreCase("PARAMETERS")) {
				keyPropsTag = keyPropsTag + "." + result[i];
				return keyPropsTag;
			} else if (keyPropsTag.equalsIgnoreCase("ACTIVITY.SORTS")
					&& result[i].equalsIgnoreCase("PROCEDURES")) {
				keyPropsTag = keyPropsTag + "." + result[i];
				return keyPropsTag;
			} else if (keyPropsTag.equalsIgnoreCase("ACTIVITY")
					&& result[i].equalsIgnoreCase("MATCH")) {
				keyPropsTag = keyPropsTag + "." + result[i];
			} else if (keyPropsTag.equalsIgnoreCase("ACTIVITY.MATCH")
					&& result[i].equalsIgnoreCase("INPUT")) {
				keyPropsTag = keyPropsTag + "." + result[i];
				return keyPropsTag;
			} else if (keyPropsTag.equalsIgnoreCase("ACTIVITY.MATCH")
					&& result[i].equalsIgnoreCase("MAIN-LOGIC")) {
				keyPropsTag = keyPropsTag + "." + result[i];
				return keyPropsTag;
			} else if (keyPropsTag.equalsIgnoreCase("ACTIVITY.MATCH")
					&& result[i].equalsIgnoreCase("PROCEDURES")) {
				keyPropsTag = keyPropsTag + "." + result[i];
				return keyPropsTag;
			} else if (keyPropsTag.equalsIgnoreCase("ACTIVITY.MATCH")
					&& result[i].equalsIgnoreCase("REPORTS")) {
				keyPropsTag = keyPropsTag + "." + result[i];
			} else if (keyPropsTag.equalsIgnoreCase("ACTIVITY.MATCH.REPORTS")
					&& result[i].equalsIgnoreCase("SEQUENCE")) {
				keyPropsTag = keyPropsTag + "." + result[i];
				return keyPropsTag;
			} else if (keyPropsTag.equalsIgnoreCase("ACTIVITY.MATCH.REPORTS")
					&& result[i].equalsIgnoreCase("CONTROL")) {
				keyPropsTag = keyPropsTag + "." + result[i];
				return keyPropsTag;
			} else if (keyPropsTag.equalsIgnoreCase("ACTIVITY.MATCH.REPORTS")
					&& result[i].equalsIgnoreCase("SUM")) {
				keyPropsTag = keyPropsTag + "." + result[i];
				return keyPropsTag;
			} else if (keyPropsTag.equalsIgnoreCase("ACTIVITY.MATCH.REPORTS")
					&& result_r.equals("TITLE")) {
				keyPropsTag = keyPropsTag + "." + "TITLE";
				return keyPropsTag;
			} else if (keyPropsTag.equalsIgnoreCase("ACTIVITY.MATCH.REPORTS")
					&& result_r.equals("LINE")) {
				keyPropsTag = keyPropsTag + "." + "LINE";
				return keyPropsTag;
			} else if (keyPropsTag.equalsIgnoreCase("ACTIVITY.MATCH.REPORTS")
					&& result[i].equalsIgnoreCase("PROCEDURES")) {
				keyPropsTag = keyPropsTag + "." + result[i];
				return keyPropsTag;
			} else if (result[i].equalsIgnoreCase("PROPERTIES")) {
				keyPropsTag = result[i];
			} else if (keyPropsTag.equalsIgnoreCase("PROPERTIES")
					&& result[i].equalsIgnoreCase("KEYVALUES")) {
				keyPropsTag = keyPropsTag + "." + result[i];
				return keyPropsTag;
			}

			// Unrecognised components reach here and are passed over with the tag unchanged.
			i++;
		} // while-loop

		// Reached only when the components run out before a leaf keyword, so the result may be
		// partial, such as ACTIVITY.JOBS, or empty.
		Guilog.out_println("GetKeyPropsTag: exit setKeyPropsTag: " + keyPropsTag);
		return keyPropsTag;
	}

	//
	// /////////////////////////////////////////////////////////////////////
	// splitExp takes an expression and an operator/pattern.
	// It returns the components of that expression.
	public String[] splitExp(String line, char regex) {
		// create an initial vector to store the strings.
		Vector<String> values = new Vector<String>(10);

		String st;
		char c;
		// Separators are never stored, and leading, trailing or repeated ones yield no empty
		// pieces: with '/', "/a//b/" gives [a, b], and an empty line gives an empty array.
		for (int i = 0; i < line.length(); i++) {
			// move along until we find a regex
			c = line.charAt(i);
			if (c != regex) {
				// add the single non-regex to a string
				st = Character.toString(c);

				// add the non-regex char's to a string;
				// stop when next regex found.
				i++;
				// Stops on the next separator without consuming it; the for loop's own increment
				// then steps past it.
				while ((i < line.length())
						&& ((c = line.charAt(i)) != regex)) {
					st = st + Character.toString(c);
					i++;
				} // while

				// add string to vector
				values.add(st);
			} // if
		} // for

		// convert the vector to an array.
		int len = values.size();
		String[] retVal = new String[len];
		for (int j = 0; j < len; j++) {
			retVal[j] = values.elementAt(j);
		} // for

		// return the array
		return retVal;
	} // end-method

} // end-class-GetKeyPropsTag
