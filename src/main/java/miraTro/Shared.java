package miraTro;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File conversions shared by the menus and the file services. An EBCDIC fixed file holds records
 * of exactly recLen bytes with no line ends; an EBCDIC variable file ends each record with the
 * EBCDIC line feed 0x25, the byte the codeset tables map the ASCII line feed to.
 */
public class Shared {
	private static final int ebcdicLineFeed = 0x25;
	private static final int ebcdicBlank = 0x40;

	/**
	 * Each recLen-byte record is written with its trailing EBCDIC blanks removed and a line feed
	 * added. With verifyFlag set, a file whose length is not a multiple of recLen, or a record that
	 * holds a line feed, is rejected before anything is written.
	 */
	public static void convertEbcdicFixToEbcdicVar(String source_file, String new_file, int recLen, boolean verifyFlag)
			throws IOException, BadFileException {
		File src = new File(source_file);
		long size = src.length();
		if (verifyFlag) {
			if (size % recLen != 0) {
				throw new BadFileException("File " + source_file + " is not a fixed file with record length " + recLen
						+ "; its size " + size + " is not a multiple of " + recLen + ".");
			}
			byte[] rec = new byte[recLen];
			long recNum = 0;
			try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(src))) {
				int len;
				while ((len = readRecord(bis, rec)) > 0) {
					recNum++;
					for (int ii = 0; ii < len; ii++) {
						if ((rec[ii] & 0xFF) == ebcdicLineFeed) {
							throw new BadFileException("File " + source_file + ": record " + recNum
									+ " holds a line feed byte (0x25) and cannot be made a variable record.");
						}
					}
				}
			}
		}

		byte[] rec = new byte[recLen];
		try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(src));
				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(new_file))) {
			int len;
			while ((len = readRecord(bis, rec)) > 0) {
				while (len > 0 && (rec[len - 1] & 0xFF) == ebcdicBlank) {
					len--;
				}
				bos.write(rec, 0, len);
				bos.write(ebcdicLineFeed);
			}
		}
	}

	/**
	 * Each record up to a line feed is padded with EBCDIC blanks, or cut, to recLen bytes. A last
	 * record without a line feed is kept too.
	 */
	public static void convertEbcdicVarToEbcdicFix(String source_file, String new_file, int recLen)
			throws IOException, BadFileException {
		File src = new File(source_file);
		if (!src.isFile()) {
			throw new BadFileException("File " + source_file + " does not exist.");
		}
		byte[] rec = new byte[recLen];
		try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(src));
				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(new_file))) {
			int len = 0;
			boolean pending = false;
			int cc;
			while ((cc = bis.read()) != -1) {
				if (cc == ebcdicLineFeed) {
					writeFixed(bos, rec, len);
					len = 0;
					pending = false;
					continue;
				}
				pending = true;
				if (len < recLen) {
					rec[len++] = (byte) cc;
				}
			}
			if (pending) {
				writeFixed(bos, rec, len);
			}
		}
	}

	/**
	 * Counts the lines of a text file and finds its longest line, not counting line ends. The
	 * longest line is given as at most recLenLim.
	 */
	public static PreScanData preScanSourceFile(String fileName, int recLenLim) throws IOException {
		PreScanData data = new PreScanData();
		try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(fileName))) {
			int charCnt = 0;
			int cc;
			while ((cc = bis.read()) != -1) {
				if (cc == '\n') {
					data.lineCnt++;
					if (data.maxRecLen < charCnt) {
						data.maxRecLen = charCnt;
					}
					charCnt = 0;
				} else if (cc != '\r') {
					charCnt++;
				}
			}
			// final line with text but no newline
			if (charCnt > 0) {
				data.lineCnt++;
				if (data.maxRecLen < charCnt) {
					data.maxRecLen = charCnt;
				}
			}
		}
		if (data.maxRecLen > recLenLim) {
			data.maxRecLen = recLenLim;
		}
		return data;
	}

	private static int readRecord(BufferedInputStream bis, byte[] rec) throws IOException {
		int off = 0;
		while (off < rec.length) {
			int cnt = bis.read(rec, off, rec.length - off);
			if (cnt < 0) {
				break;
			}
			off += cnt;
		}
		return off;
	}

	private static void writeFixed(BufferedOutputStream bos, byte[] rec, int len) throws IOException {
		bos.write(rec, 0, len);
		for (int ii = len; ii < rec.length; ii++) {
			bos.write(ebcdicBlank);
		}
	}
}
