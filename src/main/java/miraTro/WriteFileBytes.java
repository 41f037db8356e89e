package miraTro;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import org.eclipse.swt.widgets.Shell;

import codeSet.RegisterFileEncoding;

import run.ParseEztString;

/**
 * Moves file content between UTF-16 text and binary bytes, one character per byte, and registers
 * the new file's codeset record.
 */
public class WriteFileBytes {

	/**
	 * Each UTF-16 character of inFile becomes one byte of outFile (its low eight bits).
	 */
	public static void writeUTF16toBinary(Shell shell, File inFile, File outFile, String newEncodingRecord) throws IOException {
		try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(inFile), "UTF-16"));
				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(outFile))) {
			int cc;
			while ((cc = br.read()) != -1) {
				bos.write(cc & 0xFF);
			}
		}
		RegisterFileEncoding.register(shell, outFile, newEncodingRecord, false);
	}

	/**
	 * Each byte of inFile becomes one character of outFile, written in the charset named by the
	 * first word of newEncodingRecord.
	 */
	public static void writeUtf16fromBinary(Shell shell, File inFile, File outFile, String newEncodingRecord) throws IOException {
		ArrayList<String> words = ParseEztString.parseWordsNoParens(newEncodingRecord, ' ');
		String newEncoding = words.get(0).replace("'", "");
		try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(inFile));
				FileOutputStream fos = new FileOutputStream(outFile);
				BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fos, newEncoding))) {
			int cc;
			while ((cc = bis.read()) != -1) {
				bw.write((char) cc);
			}
		}
		RegisterFileEncoding.register(shell, outFile, newEncodingRecord, false);
	}
}
