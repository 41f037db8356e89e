package pelmeLor;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

/**
 * Encoding test: the input and output names are the same file, so what is written is read back.
 */
public class HandleText {

	static String inFile = "outHandleText.txt";
	static String ouFile = "outHandleText.txt";
	/**
	 * Sized by the last write. readFromFileIntoBytes needs a write to run first.
	 */
	static ByteArray _barray;

	/*
	 * Write a UTF-8 data to file.
	 * Ljubač, Ražanac - in Croatian
	 * The older Character class handles only 16-bit.
	 * Utility functions and data are provided from Util class.
	 */
	public static void writeToFile(String charset) {
		PrintWriter pw = null;
		try {
			OutputStreamWriter osw = null;
			// A null charset means the platform default encoding.
			if (charset == null) {
				osw = new OutputStreamWriter(new FileOutputStream(new File(ouFile)));
			} else {
				FileOutputStream fos = new FileOutputStream(new File(ouFile));
				try {
					osw = new OutputStreamWriter(fos, charset); // UTF-8 -- "Cp1250" Windows Latin-2 CAN BE TESTED
				} catch (IOException ex) {
					fos.close();
					throw ex;
				}
			}
			pw = new PrintWriter(new BufferedWriter(osw), true);

			String str = "Ljubač, Ražanac";
			pw.println(str);

			// Four bytes per char covers UTF-8 for any UTF-16 unit, e.g. 15 chars give 60. The
			// line separator is not counted, so an empty string leaves no room for it.
			_barray = new ByteArray(str.length() * 4);
			ByteArray bytes = Util.strToBytes(str);
			System.err.println("wrote out string:");
			System.err.println(bytes.toHexString());
		} catch (IOException ex) {
			System.err.println ("IOException: " + ex.getMessage ());
		} finally {
			if (pw != null) pw.close();
		}
	}

	public static void writeToFile2(String charset, String str) {
		PrintWriter pw = null;
		try {
			OutputStreamWriter osw = null;
			if (charset == null) {
				osw = new OutputStreamWriter(new FileOutputStream(new File(ouFile)));
			} else {
				FileOutputStream fos = new FileOutputStream(new File(ouFile));
				try {
					osw = new OutputStreamWriter(fos, charset); // UTF-8 -- "Cp1250" Windows Latin-2 CAN BE TESTED
				} catch (IOException ex) {
					fos.close();
					throw ex;
				}
			}
			pw = new PrintWriter(new BufferedWriter(osw), true);

			pw.println(str);

			_barray = new ByteArray(str.length() * 4);
		} catch (IOException ex) {
			System.err.println ("IOException: " + ex.getMessage ());
		} finally {
			if (pw != null) pw.close();
		}
	}

	/*
	 * Read a UTF-8 data from file and convert it to a java String. 
	 * Ljubač, Ražanac - in Croatian
	 * The older Character class handles only 16-bit.
	 * Utility functions and data are provided from Util class.
	 */
	public static String readFromFileIntoString(String charset) {
		BufferedReader bw = null;
		String str = null;
		try {
			InputStreamReader isr = null;
			if (charset == null) {
				isr = new InputStreamReader(new FileInputStream(new File(inFile)));
			} else {
				FileInputStream fis = new FileInputStream(new File(inFile));
				try {
					isr = new InputStreamReader(fis, charset); // UTF-8
				} catch (IOException ex) {
					fis.close();
					throw ex;
				}
			}

			bw = new BufferedReader(isr);
			// Only the first line is read, without its terminator.
			str = bw.readLine();

			if (str != null) {
				ByteArray barray = Util.strToBytes(str);
				System.out.println("String code points=" + System.lineSeparator() + barray.toHexString());
			}
		} catch (IOException ex) {
			System.err.println ("IOException: " + ex.getMessage ());
		} finally {
			try {
				if (bw != null) bw.close();
			} catch (IOException ex) {
				System.err.println ("IOException on close: " + ex.getMessage ());
			}
		}

		return str;
	}

	/*
	 * Read a UTF-8 data from file into a ByteArray. 
	 * Ljubač, Ražanac - in Croatian
	 * The older Character class handles only 16-bit.
	 * Utility functions and data are provided from Util class.
	 */
	public static void readFromFileIntoBytes() {
		BufferedInputStream bw = null;
		try {
			FileInputStream fis = new FileInputStream(new File(inFile));
			bw = new BufferedInputStream(fis);
			int val;

			try {
				// Bytes read before a CapacityException stay in the array and are still printed.
				while ((val = bw.read()) != -1) {
					_barray.append((byte) val);
				}
			} catch (CapacityException ex) {
				System.err.println("CapacityException caught: " + ex.getMessage());
			}

			if (_barray.size() > 0) {
				System.out.println("exact bytes=" + System.lineSeparator() + _barray.toHexString());
			}
		} catch (IOException ex) {
			System.err.println ("IOException: " + ex.getMessage ());
		} finally {
			try {
				if (bw != null) bw.close();
			} catch (IOException ex) {
				System.err.println ("IOException on close: " + ex.getMessage ());
			}
		}
	}

	/*
	 * Read a UTF-8 data from file and convert it to a java String. 
	 * Ljubač, Ražanac - in Croatian
	 * The older Character class handles only 16-bit.
	 * Utility functions and data are provided from Util class.
	 */
	public static void readFromFileIntoBuilder(StringBuilder sb, String charset) {
		BufferedReader bw = null;
		String str = null;
		try {
			InputStreamReader isr = null;
			if (charset == null) {
				isr = new InputStreamReader(new FileInputStream(new File(inFile)));
			} else {
				FileInputStream fis = new FileInputStream(new File(inFile));
				try {
					isr = new InputStreamReader(fis, charset); // UTF-8
				} catch (IOException ex) {
					fis.close();
					throw ex;
				}
			}

			bw = new BufferedReader(isr);
			// readLine strips terminators and the platform separator is added back, so the
			// original line endings are not kept.
			while ((str = bw.readLine()) != null) {
				sb.append(str);
				sb.append(System.lineSeparator());
			}
		} catch (IOException ex) {
			System.err.println ("IOException: " + ex.getMessage ());
		} finally {
			try {
				if (bw != null) bw.close();
			} catch (IOException ex) {
				System.err.println ("IOException on close: " + ex.getMessage ());
			}
		}
	}
	
	/*
	 * This test reads from infile.txt and counts the number of characters that
	 * are encountered, spaces are identified - codepoint==U+0020(space).
	 */
	public static void runTest1() {
		// This changes the static input name for every later read in this run.
		inFile = "infile.txt";
		StringBuilder sb = new StringBuilder();
		readFromFileIntoBuilder(sb, null);
		String str = sb.toString();
		int strLen = str.length();
		int cnt = 0;
		int units = 1;

		// Counts UTF-16 units, so a character such as U+1F600 counts as 2.
		for (int ii=0; ii < strLen; cnt++) {
			char codep = str.charAt(ii);
			if (codep == 32) {
				System.out.println("Found space at position: " + ii);
			}
			ii += units;
		}
		System.out.println("Number of characters found in the String: " + cnt);
	}

	/*
	 * This test reads from infile.txt and counts the number of characters that
	 * are encountered, spaces are identified - codepoint==U+0020(space).
	 */
	public static void runTest2() {
		inFile = "infile.txt";
		StringBuilder sb = new StringBuilder();
		readFromFileIntoBuilder(sb, null);
		String str = sb.toString();
		int strLen = str.length();
		int units = 1;
		int cnt = 0;

		// Counts code points, e.g. "a" plus U+1F600 gives 2 here against 3 in runTest1.
		for (int ii=0; ii < strLen; cnt++) {
			int codep = str.codePointAt(ii);
			units = Character.charCount(codep);
			if (codep == 32) {
				System.out.println("Found space at position: " + ii);
			}
			ii += units;
		}
		System.out.println("Number of characters found in the String: " + cnt);
	}

	public static void main(String[] args) {
		// Reports the default encoding under its historical name, e.g. "UTF8".
		OutputStreamWriter out = new OutputStreamWriter(new ByteArrayOutputStream());
		System.out.println("Default Encoding=" + out.getEncoding());
		System.out.println();

		runTest1();
		runTest2();
	}

}
