package miraTro;

import java.util.ArrayList;

import run.ParseEztString;

/**
 * This class processes carve commands and returns the modified text in the
 * textArray variable. All the carve parameters are sent in a text string
 * format by the carveParameters input variable.
 *
 * Carvepos; extracts part of each record. The arguments are in the form
 * (startcolumn,endcolumn).
 *
 * Carvecol; extracts fields that are separated by spaces. Each argument is
 * the number of the field to extract.
 *
 * Delete; drops records whose text at the given column is equal ('=') or not
 * equal ('!=') to the quoted relation text, e.g. delete (5,=) 'abc'
 */
public class CarveProgram {

	private ArrayList<String> sourceArray;
	private ArrayList<String> staticArray;

	private boolean integer = false;
	private int maximum_length = 0;

	private String inputCommands = "";
	private CarveParameters carveArgs;

	/**
	 * ************************************************************************
	 */
	public CarveProgram(CarveParameters i_carveArgs)
	{
		carveArgs = i_carveArgs;
		carveArgs.success_flag = false;
		carveArgs.error_message = "";
		// staticArray is the caller's list itself; results go to a new list, so the input lines
		// are only read.
		staticArray = carveArgs.textArray;
		sourceArray = new ArrayList<>(0);
		inputCommands = carveArgs.carveParameters;

	}

	/**
	 * ************************************************************************
	 */
	public CarveParameters open(int i_maximum_length) {
		maximum_length = i_maximum_length;

		// On failure textArray keeps the input and error_message says why, except where
		// carveMethod returns false without a message and it stays empty.
		carveArgs.success_flag = carveMethod(inputCommands);

		if (carveArgs.success_flag == true) {
			carveArgs.textArray = sourceArray;
			carveArgs.error_message = "";
			for (int i = 0; i < sourceArray.size(); i++) {
			}
		}
		return carveArgs;
	}

	/**
	 * ************************************************************************
	 */
	public boolean carveMethod(String commandText) {

		if (commandText == null) {
			carveArgs.error_message = "CarveProgram: Carve argument object is null";
			return false;
		}
		if (commandText.length() == 0) {
			carveArgs.error_message = "CarveProgram: Carve parameters are not provided";
			return false;
		}

		// Semicolons become spaces so they separate arguments just as blanks do.
		String text = commandText.replace(';', ' ');
		ArrayList<String> wordArray = ParseEztString.parseWords(text, ' ');

		if (wordArray.size() == 0) {
			return false;
		}

		if (!wordArray.get(0).equalsIgnoreCase("carvepos") &&
			!wordArray.get(0).equalsIgnoreCase("delete") &&
			!wordArray.get(0).equalsIgnoreCase("carvecol")) { // error

			carveArgs.error_message = "CarveProgram: '" + commandText + "' is not a valid command." + //
					"\n\nValid commands are: reset, carvepos and carvecol." + //
					"\n\nClick on question button for more detais.";
			return false;
		}

		// no arguments, so just exit
		if (wordArray.size() == 1) {
			return false;
		}

		String command = wordArray.get(0);
		ArrayList<carveCMD> carveCMDarray = new ArrayList<carveCMD>(0);

		// Let's go through and validate each command argument
		for (int i = 1; i < wordArray.size(); i++) {

			traceMsg("ProgramCarve: command:" + i + " " + wordArray.get(i));

			String temp = wordArray.get(i);

			// Parentheses are removed only when both are present; commas then separate the
			// numbers, e.g. '(3,10)' becomes '3 10'.
			if (temp.length() > 1 && temp.charAt(0) == '(' && temp.charAt(temp.length() - 1) == ')') {

				temp = temp.substring(1, temp.length() - 1);
			}
			temp = temp.replace(',', ' ');
			ArrayList<String> word2Array = ParseEztString.parseWords(temp, ' ');

			if (word2Array.size() == 0) {
				return false;
			}

			if (word2Array.size() != 1 && command.equalsIgnoreCase("carvecol")) { // error
				carveArgs.error_message = "CarveProgram: " + wordArray.get(i) + " is invalid";
				return false;
			}

			if (word2Array.size() != 2 && command.equalsIgnoreCase("carvepos")) { // error
				carveArgs.error_message = "CarveProgram: " + wordArray.get(i) + " is invalid";
				return false;
			}

			if (word2Array.size() != 2 && command.equalsIgnoreCase("delete")) { // error
				carveArgs.error_message = "CarveProgram: " + wordArray.get(i) + " is invalid";
				return false;
			}

			// isInteger returns its input unchanged and reports through the integer field, which
			// must be read straight after the call.
			String number = isInteger(word2Array.get(0));
			if (integer == false) {
				carveArgs.error_message = "CarveProgram: " + wordArray.get(i) + "'" + //
						word2Array.get(0) + "'" + " is not numeric";
				return false;
			}

			Integer Int = new Integer(number);
			int start_pos = Int.intValue();
			// Columns are 1-based; carveCMD subtracts one, so zero would become -1.
			if (start_pos <= 0) {
				carveArgs.error_message = "CarveProgram: " + wordArray.get(i) + " Start column cannot be zero or negative";
				return false;
			}

			String cnd_arg1 = "";
			String cnd_arg2 = "";

			// carvecol and delete keep end equal to start; only carvepos reads a second number.
			int end_pos = start_pos;

			// Delete takes a single (column,operator) argument followed by the quoted relation
			// text as the next word, which i++ consumes.
			if (command.equalsIgnoreCase("delete")) {

				// Only one delete is allowed
				if (i > 1) {
					carveArgs.error_message = "CarveProgram:  Multiple delete arguments are not allowed";
					return false;
				}

				// no relation operator, exit
				if (!word2Array.get(1).equals("=") && !word2Array.get(1).equals("!=")) { // error
					carveArgs.error_message = "CarveProgram:  Relation operator '=' or '!=' is missing";
					return false;
				}

				// Move to the next word
				if (i + 1 >= wordArray.size()) {
					carveArgs.error_message = "CarveProgram:  Relation text is missing";
					return false;
				}
				i++;

				cnd_arg1 = word2Array.get(1);
				cnd_arg2 = wordArray.get(i);

				// At least two chars, so a lone quote cannot count as both the opening and the
				// closing one.
				if (cnd_arg2.length() < 2) {
					carveArgs.error_message = "CarveProgram:  Relation text is not enclosed in quotes";
					return false;
				}

				if (cnd_arg2.startsWith("'") != true || cnd_arg2.endsWith("'") != true) {
					carveArgs.error_message = "CarveProgram:  Relation text is not enclosed in quotes";
					return false;
				}

				cnd_arg2 = cnd_arg2.substring(1, cnd_arg2.length() - 1);

			} else { // carvepos or carvecol command

				if (word2Array.size() == 2) {
					number = isInteger(word2Array.get(1));
					if (integer == false) {
						carveArgs.error_message = "CarveProgram: " + wordArray.get(i) + "'" + //
								word2Array.get(1) + "'" + " is not numeric";
						return false;
					}
					Integer Int1 = new Integer(number);
					end_pos = Int1.intValue();
				}

				if (end_pos < start_pos) {
					carveArgs.error_message = "CarveProgram: " + wordArray.get(i) + " End column is not greater than Start column";
					return false;
				}

				// Only carvepos is checked against the record length limit; carvecol counts
				// fields, not columns.
				if (start_pos > maximum_length && command.equalsIgnoreCase("carvepos")) {
					carveArgs.error_message = "CarveProgram: " + wordArray.get(i)//
							+ " Start column exceeds the maximu record length of " + maximum_length;
					return false;
				}
			}

			carveCMD carveCMD = new carveCMD(command, start_pos, end_pos, cnd_arg1, cnd_arg2);
			carveCMDarray.add(carveCMD);

		}

		carveFileArray(carveCMDarray);
		return true;
	}

	/**
	 * ************************************************************************
	 */
	public String isInteger(String input) {
		// verify integer
		if (input.length() < 1) {
			integer = false;
			return input;
		}

		try {
			Integer.parseInt(input);
			integer = true;
		} catch (NumberFormatException e) {
			integer = false;
			return input;
		}
		return input;
	}

	/**
	 * ************************************************************************
	 */
	public void carveFileArray(ArrayList<carveCMD> carveCmdArray) {
		String temp0 = "";
		String temp1 = " ";

		int start = 0;
		int end = 0;
		carveCMD carveCMD = new carveCMD("", 0, 0, "", "");

		// for each record
		for (int i = 0; i < staticArray.size(); i++) {
			temp0 = staticArray.get(i);
			// temp1 collects the pieces carved from one record and is emptied only when the next
			// record starts; the text collected is added as one output line after all commands.
			temp1 = "";
			boolean carved = false;

			//for each command in list
			for (int j = 0; j < carveCmdArray.size(); j++) {

				carveCMD = carveCmdArray.get(j);
				// start is 0-based here: carvepos (3,10) takes substring(2,10), columns 3 to 10,
				// eight chars, and end is cut back to the record length.
				start = carveCMD.start_pos;
				end = carveCMD.end_pos;

				if (carveCMD.carve.equalsIgnoreCase("carvepos") && temp0.length() >= start) {

					// Cannot exceed the record length
					if (temp0.length() < end) {
						end = temp0.length();
					}
					temp1 = temp1 + temp0.substring(start, end) + " ";
					carved = true;
				}

				if (carveCMD.carve.equalsIgnoreCase("carvecol")) {
					ArrayList<String> array = ParseEztString.parseWords(temp0, ' ');
					// Fields are counted from 1 in the command, so carvecol 1 takes array index 0;
					// a missing field adds nothing.
					if (array.size() > carveCMD.start_pos) { // does the field exist
						temp1 = temp1 + array.get(carveCMD.start_pos) + " ";
					}
					carved = true;
				}

				if (carveCMD.carve.equalsIgnoreCase("delete")) {
					//Only one delete is allowed
					ParseEztString.parseWords(temp0, ' ');

					temp1 = "";
					String tmp;
					// Text from the start column to the end is compared by prefix, e.g. delete
					// (5,=) 'abc' drops '1234abcdef' because 'abcdef ' starts with 'abc'. A record
					// shorter than the start column counts as equal only when the relation text is
					// blank.
					if (temp0.length() >= start) {
						temp1 = temp1 + temp0.substring(start, temp0.length()) + " ";
					} else if ((tmp = carveCMD.cndarg2.trim()).length() == 0) {

						temp1 = carveCMD.cndarg2;
					}

					boolean equal = temp1.startsWith(carveCMD.cndarg2);

					boolean accept = true;

					// '=' drops matching records and '!=' drops the rest; kept empty records are
					// written as a single space.
					if (carveCMD.cndarg1.equals("=") && equal) {
						accept = false;
					} else if (carveCMD.cndarg1.equals("!=") && !equal) {
						accept = false;
					}

					// Do not accumulate them, rather accept or delete each record one by one
					if (accept) {
						if (temp0.length() > 0) {
							sourceArray.add(temp0);
						} else
							sourceArray.add(" ");
					}
				}
			}
			if (carved) {
				if (temp1.length() > 0) {
					sourceArray.add(temp1);
				} else
					sourceArray.add(" ");
			}
		}
	}

	/**
	 * **************************************************************************
	 */
	class carveCMD {
		public String carve;
		public int start_pos;
		public int end_pos;

		public String cndarg1;
		public String cndarg2;

		// ------------------------------------------------------
		public carveCMD(String i_carve, int i_start, int i_end, String i_cndarg1, String i_cndarg2)
		{
			carve = i_carve;
			// Stores the start as a 0-based index while end_pos stays as given, so it serves as
			// the exclusive end of substring.
			start_pos = i_start - 1;
			end_pos = i_end;

			cndarg1 = i_cndarg1;
			cndarg2 = i_cndarg2;
		}
	}

	/**
	 * *
	 *
	 * @param msg the trace message, written only when tracing is on
	 */
	public void traceMsg(String msg) {
		if (carveArgs.trace_on == true) {
			Guilog.out_println(msg);
		}
	}

}
