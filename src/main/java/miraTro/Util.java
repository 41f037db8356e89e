/*
 * Static helpers for splitting paths and strings, classifying characters, finding the first
 * disallowed character in text or bytes, and turning raw bytes into display lines for a hex view.
 * The hex path runs from hexBuildZoneLines to decodeFromByteSequence to byteIsPrintable. The bytes
 * are decoded one character at a time into a string with one display char per input byte, and that
 * string sits above two lines of hex digits and a ruler. The scanners return positions through
 * single-element int arrays used as out-parameters, where -1 means no hit. Shared static state is
 * the logger _outLog, set up once in the static block, and _byteConverter, which
 * hexBuildZoneLinesAscii creates lazily and reuses across calls.
 */
package miraTro;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStreamWriter;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;
import java.nio.charset.MalformedInputException;
import java.nio.charset.UnmappableCharacterException;
import java.util.ArrayDeque;
import java.util.ArrayList;

import pelmeLor.ByteArray;
import pelmeLor.Logger;

public class Util
{
	private static String _classStr = "Util";
	private static Logger _outLog;
	static
	{
		// Every log call in this class goes through this one logger, which is built once when the
		// class loads.
		_outLog = new Logger( Logger.DISABLE_LOGGING, "::miraTro.Util::" );
	}

	/**
	 * Forwards msg to _outLog only when debug is true, so trace lines can stay in place and be
	 * switched on per call.
	 */
	private static void d_println(String msg, boolean debug)
	{
		if (debug == true)
		{
			_outLog.println(msg);
		}
	}

	/**
	 * Splits at the last File.separator. Where the separator is '/', "a/b/c.txt" gives dirPath
	 * "a/b" and fileName "c.txt", "c.txt" gives dirPath ".", "/c.txt" gives dirPath "", and "a/"
	 * gives fileName "".
	 */
	public static FilePathInfo getDirFromPath(String fullpath)
	{
		FilePathInfo fpi
			= new FilePathInfo();
		
		int ii =
			fullpath.lastIndexOf(File.separator);
		if (ii < 0)
		{
			//  No separator in the path,
			//  so the file is in the current directory
			fpi.fileName = fullpath;
			fpi.dirPath  = ".";
		}
		else
		{
			fpi.fileName =
				fullpath.substring(ii+1);
			fpi.dirPath  =
				fullpath.substring(0,ii);
		}

		return fpi;
	}

	/**
	 * Splits on each non-overlapping occurrence of sep and keeps empty fields, so the result has
	 * one more element than there are separators. An empty str yields one empty element. Unlike
	 * String.split, sep is literal text rather than a regex, and trailing empty fields are kept:
	 * "/dog/cat/" gives "", "dog", "cat", "".
	 */
	public static String[] split(String str, String sep)
	{
		int off = 0;
		int pos = 0;

		if (str.length() == 0)
		{
			String[] result = new String[1];
			result[0] = str;
			return result;
		}

		// This first pass only counts matches, so the array can be sized exactly. off skips past
		// each whole match, so "///" with sep "//" counts one match, not two.
		int sepCnt = 0;
		while ((pos = str.indexOf(sep,off)) >= 0)
		{
			++sepCnt;
			off = pos + sep.length();
		}

		int strCnt = sepCnt + 1;

		String[] result = new String[strCnt];

		int ii = 0;

		// The second pass restarts at the beginning and fills the slots in order, with ii counting
		// the fields written so far.
		off = 0;
		pos = str.indexOf(sep, off);
		if (pos < 0)
		{
			// No separator found.
			result[ii]=str.substring(off);
			off = str.length();
			return result;
		}
		else if (pos == 0)
		{
			// Separator is at front
			// set first element to empty string
			result[ii]="";
		}
		else
		{
			// otherwise, pos is > 0
			result[ii]=str.substring(off,pos);
		}
		off = pos + sep.length();
		++ii;

		// The loop stops in one of two ways. Either the tail after the last separator is copied
		// and pos becomes -1, or off reaches the end right after a match.
		while (off < str.length())
		{
			pos = str.indexOf(sep, off);
			if (pos < 0)
			{
				result[ii]=str.substring(off);
				off = str.length();
				break;
			}
			else
			{
				result[ii]=str.substring(off,pos);
			}
			off = pos + sep.length();
			++ii;
		}

		// pos still holds the last match only when a separator finished the string, and in that
		// case the final slot has not been filled yet. For example, "//" traces to "", "", "".
		if (pos > -1)
		{
			// Separator is at the end of str
			// Set last element to empty string
			result[ii]="";
		}


		return result;
	}

	/**
	 * Accepts 0x20..0x7E plus TAB, LF and CR. DEL (0x7F), every other control code, any value
	 * above 0x7E and any negative value give false.
	 */
	public static boolean isAscii(int cc)
	{
		boolean isNonAscii = false;
		if (cc > -1 && cc < 0x20)
		{
			if (cc == 0xd 
				|| cc == 0xa
				|| cc == 0x9)
			{
				//  These are OK:
				//    CR    0x0D
				//    LF    0x0A
				//    TAB   0x09
				isNonAscii = false;
			}
			else
			{
				isNonAscii = true;
			}
		}
		else if (cc > 0x7e)
		{
			isNonAscii = true;
		}
		else if (cc < 0)
		{
			isNonAscii = true;
		}
		return !isNonAscii;
	}

	/**
	 * Rejects negatives, every code below 0x20 (TAB, LF and CR included), 0x7F..0x9F, 0xA0 and
	 * 0xAD. Any other value gives true, including everything from 0xA1 up.
	 */
	public static boolean isAsciiPrintable(int cc)
	{
		boolean isNonAscii = false;
		if (cc > -1 && cc < 0x20)
		{
			isNonAscii = true;
		}
		else if (cc < 0)
		{
			isNonAscii = true;
		}
		else if (cc > 0x7e && cc < 0xa0)
		{
			isNonAscii = true;
		}
		else if (cc == 0xa0 || cc == 0xad)
		{
			isNonAscii = true;
		}
		return !isNonAscii;
	}

	/**
	 * Stores in pos[0] the char index of the first character that fails the isAscii rule, or -1 if
	 * there is none. The loop steps by char, so at a surrogate pair codePointAt returns the full
	 * supplementary code point. That value is above 0x7E and is flagged at the index of the high
	 * surrogate.
	 */
	public static boolean containsNonAscii
		(	String	line,
			int[]	pos	)
	{
		boolean isNonAscii = false;
		int len = line.length();
		pos[0] = -1;
		for (int ii=0; ii<len; ++ii)
		{
			int cc = line.codePointAt(ii);

			if (cc > -1 && cc < 0x20)
			{
				if (cc == 0xd 
					|| cc == 0xa
					|| cc == 0x9)
				{
					//  These are OK:
					//    CR    0x0D
					//    LF    0x0A
					//    TAB   0x09
					isNonAscii = false;
				}
				else
				{
					isNonAscii = true;
					pos[0] = ii;
					break;
				}
			}
			else if (cc > 0x7e || cc < 0)
			{
				isNonAscii = true;
				pos[0] = ii;
				break;
			}
		}
		return isNonAscii;
	}

	/**
	 * Checks each line's bytes in order and stops at the first line with a hit, storing its index
	 * in lineNum[0]. If no line matches, lineNum[0] is left untouched and pos[0] ends as -1 from
	 * the last inner call; an empty list changes neither.
	 */
	public static boolean containsNonAscii
		(	ArrayList<ByteArray>	lines,
			int[]					lineNum,
			int[]					pos			)
	{
		boolean isNonAscii = false;
		int len = lines.size();
		ByteArray elem = null;
		for (int ii=0; ii<len; ++ii)
		{
			elem = lines.get(ii);
			isNonAscii = containsNonAscii(elem.getArray(), pos);
			if (isNonAscii == true)
			{
				lineNum[0] = ii;
				break;
			}
		}
		return isNonAscii;
	}

	/**
	 * Scans the whole array from index 0.
	 */
	public static boolean containsNonAscii
		(	byte[]	barray,
			int[]	pos			)
	{
		return containsNonAscii(barray, pos, 0, barray.length);
	}

	public static boolean containsNonAscii
		(	byte[]	barray,
			int[]	pos,
			int		start,
			int		len	)
	{
		boolean isNonAscii = false;
		pos[0] = -1;
		for (int ii = start; ii < len; ++ii)
		{
			// Masking maps the signed byte into 0..255. As a result, every byte at or above 0x80
			// lands in the cc > 0x7e branch, and no sign test is needed here.
			int cc = (0x00FF & barray[ii]);

			if (cc > -1 && cc < 0x20)
			{
				if (cc == 0xd 
					|| cc == 0xa
					|| cc == 0x9)
				{
					//  These are OK:
					//    CR    0x0D
					//    LF    0x0A
					//    TAB   0x09
					isNonAscii = false;
				}
				else
				{
					isNonAscii = true;
					pos[0] = ii;
					break;
				}
			}
			else if (cc > 0x7e)
			{
				isNonAscii = true;
				pos[0] = ii;
				break;
			}
		}
		return isNonAscii;
	}

	/**
	 * Same check, with trace output off.
	 */
	public static boolean byteIsPrintable(int codePoint)
	{
		return byteIsPrintable(codePoint, false);
	}

	/**
	 * A code point counts as printable when it is non-negative, defined, not of type CONTROL, and
	 * in one of the listed Latin, currency, punctuation or combining-mark blocks, with 0xAD
	 * excluded. For example, U+00E9 and U+20AC give true, while U+0391 and TAB give false. U+00A0
	 * gives true here, although isAsciiPrintable rejects it.
	 */
	public static boolean byteIsPrintable
		(	int		codePoint,
			boolean	debug		)
	{
		String prefixStr =
			Util._classStr + "::byteIsPrintable:: ";

		d_println( (prefixStr + "codePoint==" + Integer.toHexString(codePoint)), debug);

		boolean rval = true;

		// Negative values return here, before Character.UnicodeBlock.of is reached; that method
		// throws IllegalArgumentException for values that are not code points.
		if (codePoint < 0)
		{
			return false;
		}
		else
		{
			//  Printable: defined, non-control code points in the
			//  Latin blocks, currency symbols, punctuation and
			//  combining diacritical marks, except
			//      SOFT HYPHEN                  00AD


			int type =
				Character.getType(codePoint);
			Character.UnicodeBlock block =
				Character.UnicodeBlock.of(codePoint);

			if (Character.isDefined(codePoint))
			{
				if (type == Character.CONTROL)
				{
					d_println(
						(prefixStr + "type==Character.CONTROL"),
						debug );
					rval = false;
				}
				else
				{
					  if (block == Character.UnicodeBlock.BASIC_LATIN
						||
						block == Character.UnicodeBlock.LATIN_1_SUPPLEMENT
						||
						block == Character.UnicodeBlock.LATIN_EXTENDED_A
						||
						block == Character.UnicodeBlock.LATIN_EXTENDED_B
						||
						block == Character.UnicodeBlock.LATIN_EXTENDED_C
						||
						block == Character.UnicodeBlock.LATIN_EXTENDED_D
						||
						block == Character.UnicodeBlock.LATIN_EXTENDED_ADDITIONAL
						||
						block == Character.UnicodeBlock.CURRENCY_SYMBOLS
						||
						block ==
							Character.UnicodeBlock.GENERAL_PUNCTUATION
						||
						block ==
						    Character.UnicodeBlock.SUPPLEMENTAL_PUNCTUATION
						||
						block == 
							Character.UnicodeBlock.COMBINING_DIACRITICAL_MARKS
						||
						block ==
							Character.UnicodeBlock.
								COMBINING_DIACRITICAL_MARKS_SUPPLEMENT
					      )
					{
						d_println( (prefixStr + "block==true"), debug);
						
						if (block == Character.UnicodeBlock.LATIN_1_SUPPLEMENT)
						{
							d_println( (prefixStr + "block==LATIN_1_SUPPLEMENT"), debug);
							if (codePoint == 0xad)
							{
								d_println( (prefixStr + "codePoint==0xAD"), debug);
								rval = false;
							}
							else
							{
								d_println( (prefixStr + "codePoint!=0xAD"), debug);
								rval = true;
							}
						}
						else
						{
							d_println( (prefixStr + "block!=LATIN_1_SUPPLEMENT"), debug);
							rval = true;
						}
					}
					else 
					{
						// The 0xFFFD and 0xFFFF branches give the same false as the final else.
						// They differ only in the trace line written.
						if (codePoint == 0xfffd)
						{
							d_println( (prefixStr + "codePoint==0xfffd"), debug);
							rval = false;
						}
						else if (codePoint == 0xffff)
						{
							d_println( (prefixStr + "codePoint==0xffff"), debug);
							rval = false;
						}
						else
						{
							d_println( (prefixStr + "else condition"), debug);
							rval = false;
						}
					}
				}
			}
			else
			{
				d_println( (prefixStr + "case code point is undefined"), debug);
				rval = false;
			}
		}

		return rval;
	}

	/**
	 * Uses the same block rules as byteIsPrintable, except that LF and CR pass while TAB and every
	 * other control code fail. The argument must be a valid code point, because UnicodeBlock.of
	 * throws IllegalArgumentException otherwise; both containsNonPrintable scanners pass values in
	 * that range.
	 */
	public static boolean codePointIsAllowed(int codePoint)
	{
		boolean rval = true;


		int type =
			Character.getType(codePoint);
		Character.UnicodeBlock block =
			Character.UnicodeBlock.of(codePoint);

		if (Character.isDefined(codePoint))
		{
			if (type == Character.CONTROL)
			{
				//  Line feed (LF) and carriage return (CR)
				//  are the only allowed control codes.
				if (codePoint == '\n' || codePoint == '\r')
				{
					rval = true;
				}
				else
				{
					rval = false;
				}
			}
			else
			{
				  if (block == Character.UnicodeBlock.BASIC_LATIN
					||
					block == Character.UnicodeBlock.LATIN_1_SUPPLEMENT
					||
					block == Character.UnicodeBlock.LATIN_EXTENDED_A
					||
					block == Character.UnicodeBlock.LATIN_EXTENDED_B
					||
					block == Character.UnicodeBlock.LATIN_EXTENDED_C
					||
					block == Character.UnicodeBlock.LATIN_EXTENDED_D
					||
					block == Character.UnicodeBlock.LATIN_EXTENDED_ADDITIONAL
				      )
				{
					if (block == Character.UnicodeBlock.LATIN_1_SUPPLEMENT)
					{
						if (codePoint == 0xad)
						{
							rval = false;
						}
						else
						{
							rval = true;
						}
					}
					else
					{
						rval = true;
					}
				}
				else 
				{
					if (block == Character.UnicodeBlock.CURRENCY_SYMBOLS
						||
						block ==
							Character.UnicodeBlock.GENERAL_PUNCTUATION
						||
						block ==
						    Character.UnicodeBlock.SUPPLEMENTAL_PUNCTUATION
					    )
					{
						rval = true;
					}
					else if (block == 
					    Character.UnicodeBlock.COMBINING_DIACRITICAL_MARKS
						||
						block ==
						Character.UnicodeBlock.
						    COMBINING_DIACRITICAL_MARKS_SUPPLEMENT
						)
					{
						rval = true;
					}
					else if (codePoint == 0xfffd)
					{
						rval = false;
					}
					else if (codePoint == 0xffff)
					{
						rval = false;
					}
					else
					{
						rval = false;
					}
				}
			}
		}
		else
		{
			rval = false;
		}

		return rval;
	}

	/**
	 * Stores in pos[0] the char index of the first character that codePointIsAllowed rejects, or
	 * -1 if there is none. A supplementary character is judged as a whole at its high-surrogate
	 * index and always fails, because no accepted block lies above U+FFFF.
	 */
	public static boolean containsNonPrintable
		(	String	line,
			int[]	pos	)
	{
		boolean isNonPrint = false;
		int len = line.length();
		pos[0] = -1;
		for (int ii=0; ii<len; ++ii)
		{
			int codePoint = line.codePointAt(ii);
			if (!codePointIsAllowed(codePoint))
			{
				isNonPrint = true;
				pos[0] = ii;
				break;
			}
		}
		return isNonPrint;
	}

	/**
	 * Uses the same line-by-line search as the ASCII variant: the first line with a disallowed
	 * byte sets lineNum[0] and stops the scan.
	 */
	public static boolean containsNonPrintable
		(	ArrayList<ByteArray>	lines,
			int[]					lineNum,
			int[]					pos			)
	{
		boolean isNonPrint = false;
		int len = lines.size();
		ByteArray elem = null;
		for (int ii=0; ii<len; ++ii)
		{
			elem = lines.get(ii);
			isNonPrint = containsNonPrintable(elem.getArray(), pos);
			if (isNonPrint == true)
			{
				lineNum[0] = ii;
				break;
			}
		}
		return isNonPrint;
	}

	public static boolean containsNonPrintable
		(	byte[]	barray,
			int[]	pos			)
	{
		return containsNonPrintable(barray, pos, 0, barray.length);
	}

	/**
	 * Treats each byte as the code point of the same value, as in ISO-8859-1, without decoding it.
	 * For example, 0xE9 passes as é, while 0x85 and the rest of 0x80..0x9F fail as control codes.
	 * Each byte of a multi-byte UTF-8 sequence is therefore judged on its own.
	 */
	public static boolean containsNonPrintable
		(	byte[]	barray,
			int[]	pos,
			int		start,
			int		len	)
	{
		boolean isNonPrint = false;
		pos[0] = -1;
		for (int ii = start; ii < len; ++ii)
		{
			int cc = (0x00FF & barray[ii]);

			if (!codePointIsAllowed(cc))
			{
				isNonPrint = true;
				pos[0] = ii;
				break;
			}
		}
		return isNonPrint;
	}

	/**
	 * Returns true when decoding barray[start..start+len) with charEncoding fails. emsg[0] and
	 * pos[0] are written only in that case and keep their old values on success. Charset.forName
	 * throws for an unknown or illegal encoding name, and that exception is not caught here.
	 */
	public static boolean containsIllegalByteSequence
		(	byte[]		barray,
			int[]		pos,
			int			start,
			int			len,
			String		charEncoding,
			String[]	emsg		)
	{
		boolean isNonPrint = false;

		//  Decodes the bytes in one pass; on a decoding error the
		//  message and the buffer position are reported.


		Charset charset = Charset.forName(charEncoding);
		// A decoder from newDecoder reports malformed and unmappable input instead of replacing
		// it, which is what makes decode throw below.
		CharsetDecoder decoder = charset.newDecoder();

		// wrap keeps absolute positions, so the position read in the handlers is an index into
		// barray, not an offset from start. After a failure it points at the start of the
		// offending sequence.
		ByteBuffer byteBuf = ByteBuffer.wrap(barray, start, len);

		try
		{
			decoder.decode(byteBuf);
		}
		catch (MalformedInputException ex)
		{
			emsg[0] = ex.getMessage();
			pos[0]  = byteBuf.position();
			isNonPrint = true;
		}
		catch (UnmappableCharacterException ex)
		{
			emsg[0] = ex.getMessage();
			pos[0]  = byteBuf.position();
			isNonPrint = true;
		}
		catch (CharacterCodingException ex)
		{
			emsg[0] = ex.getMessage();
			pos[0]  = byteBuf.position();
			isNonPrint = true;
		}

		return isNonPrint;
	}

	/**
	 * Decodes barray[start..start+len) one character at a time into result.decodedStr. It writes
	 * nonPrintChar wherever bytes do not decode or decode to something byteIsPrintable rejects,
	 * and it appends one status entry per consumed byte to result.byteArray. result.isGood turns
	 * false only on malformed or unmappable input; non-printable characters leave it true. When
	 * len is below 1, the method returns before setting decodedStr.
	 */
	public static void decodeFromByteSequence
		(	byte[]								barray,
			int									start,
			int									len,
			String								charEncoding,
			String								nonPrintChar,
			CheckBytesResult					result			)
	{
		String prefixStr =
			"Util::decodeFromByteSequence:: ";

		_outLog.println( (prefixStr + "ENTER") );
		result.isGood = true;
		_outLog.println
			( (prefixStr + "charEncoding==" + charEncoding) );
		_outLog.println
			( (prefixStr + "        start==" + start) );
		_outLog.println
			( (prefixStr + "          len==" + len) );

		if (len < 1)
		{
			_outLog.println
				(prefixStr + "          len < 1; EXIT");
			return;
		}

		ByteArray tmpArray =
			new ByteArray(barray, start, len);
		_outLog.println
			( (prefixStr + "barray=" + tmpArray.toString()) );

		Charset charset = Charset.forName(charEncoding);
		CharsetDecoder decoder = charset.newDecoder();

		// For each character, the window starts with the one byte at ii and grows by one byte per
		// attempt, up to eight bytes.
		final int byteSeqLim = 8; // longest byte sequence tried per character
		char[] tempBuf = new char[byteSeqLim];

		// charBuffer holds 2*len chars. Each incomplete attempt and each resolved character push
		// text into it, so a nonPrintChar of three or more chars can exceed it. That case surfaces
		// as the RuntimeException built in the BufferOverflowException handler.
		char[] replaceX = nonPrintChar.toCharArray();
		int replaceXLen = replaceX.length;

		// room for up to two chars per input byte
		CharBuffer charBuffer = CharBuffer.allocate(2*len);

		String debugStr = "";

		int ii=start;
		int lim=start+len;
		try
		{
			int strLen=0;
			for (ii=start; ii<lim; )
			{
				CoderResult cResult = null;
				strLen = 0;
				int jj=0;
				for ( ;jj<byteSeqLim; ++jj)
				{
					if (ii+jj < lim)
					{
						ByteBuffer byteBuf = ByteBuffer.wrap(barray, ii, ((jj+1)));
						CharBuffer charBuf = CharBuffer.wrap(tempBuf, 0, byteSeqLim);
						// reset() makes each attempt decode the jj+1 bytes at ii from a clean
						// state, with nothing left over from the previous, shorter attempt.
						// Passing endOfInput as false makes an incomplete sequence end as an
						// underflow with no output rather than as malformed input, which is what
						// lets the window grow.
						decoder.reset();
						cResult = decoder.decode
							(byteBuf, charBuf, false);


						// On malformed input, the whole tried window of jj+1 bytes is consumed and
						// replaced by one nonPrintChar. With UTF-8 bytes C3 41, the first try
						// underflows and the second is malformed, so both bytes, including the
						// valid 'A', become placeholders.
						if (cResult.isMalformed())
						{
							debugStr = ("isMalformed()==true; ii=" + ii + "  jj=" + jj);
							_outLog.println(debugStr);

							result.isGood = false;
							result.byteArray.add((byte)1);
							charBuffer.put(replaceX, 0,  replaceXLen);
							// One status entry was added per attempt at this ii, so the last jj+1
							// entries belong to this window. They are set to the status code, and
							// then the first of them is overwritten with 3, leaving 3 followed by
							// jj copies of the code. A one-byte window therefore ends as a single
							// 3.
							int mm = result.byteArray.size()-1;
							for (int kk=jj; kk>-1; --kk)
							{
								result.byteArray.set(mm, (byte)1);
								--mm;
							}
							result.byteArray.set(++mm, (byte)3);

							break;
						}
						else if (cResult.isUnmappable())
						{
							debugStr = ("isUnmappble()==true; ii=" + ii + "  jj=" + jj);
							_outLog.println(debugStr);

							result.byteArray.add((byte)2);
							result.isGood = false;
							charBuffer.put(replaceX, 0,  replaceXLen);
							int mm = result.byteArray.size()-1;
							for (int kk=jj; kk>-1; --kk)
							{
								result.byteArray.set(mm, (byte)2);
								--mm;
							}
							result.byteArray.set(++mm, (byte)3);
							break;
						}
						else if (cResult.isUnderflow())
						{
							// All input consumed; if chars were produced,
							// the sequence decoded, otherwise it is still
							// incomplete and one more byte is tried.
							debugStr = ("isUnderflow()==true; ii=" + ii + "  jj=" + jj);
							// An underflow adds this attempt's entry as 3. The entry stays 3 if
							// the window grows further or the input ends first.
							result.byteArray.add((byte)3);
							strLen = charBuf.position();
							debugStr = (debugStr + "  strLen=" + strLen);
							_outLog.println(debugStr);

							// Characters were produced, so the window is complete, and its entries
							// become a 3 followed by 0s, as in the error cases. For example, UTF-8
							// C3 A9 gives entries 3, 0 and the text nonPrintChar then é, counting
							// the placeholder written by the first try.
							if (strLen > 0)
							{
								int mm = result.byteArray.size()-1;
								for (int kk=jj; kk>-1; --kk)
								{
									result.byteArray.set(mm, (byte)0);
									--mm;
								}
								result.byteArray.set(++mm, (byte)3);

								String oneChar =
									new String
										(tempBuf, 0, strLen);
								int codePoint =
									oneChar.codePointAt(0);
								Character.UnicodeBlock block =
									Character.UnicodeBlock.of(codePoint);

								// strLen is above 1 when one sequence yields a surrogate pair, as
								// a 4-byte UTF-8 character does. codePointAt(0) still gives the
								// full code point, which lies outside every accepted block and so
								// becomes the placeholder.
								boolean isPrintable = false;

								//  More than one char decoded from the
								//  sequence: check it with debug output.
								if (strLen > 1)
								{
									_outLog.println("isUnderflow()==true; strLen > 1;");
									isPrintable = byteIsPrintable(codePoint, true);
								}
								else
								{
									_outLog.println("isUnderflow()==true; strLen == 1;");
									isPrintable = byteIsPrintable(codePoint, false);
								}

									  if (isPrintable)
									  {
										_outLog.println("isUnderflow()==true; byteIsPrintable() == true;");
										// Combining diacritical marks are replaced
										// by the placeholder char.
										int nn = 0;
										if (block == Character.UnicodeBlock.COMBINING_DIACRITICAL_MARKS
										      ||
										    block ==
										    Character.UnicodeBlock.
											COMBINING_DIACRITICAL_MARKS_SUPPLEMENT )
										{
											charBuffer.put(replaceX, 0,  replaceXLen);
										}
										else
										{
										charBuffer.put(tempBuf, 0, strLen);
										}

										break;
									  }
									  else
									  {
										_outLog.println("isUnderflow()==true; byteIsPrintable() == false;");
										  charBuffer.put(replaceX, 0,  replaceXLen);
										  break;
									  }

							}
							else
							{
								// The window is incomplete, so a placeholder is written for this
								// byte before the next try. This is how each leading byte of a
								// multi-byte character gets its own display char, keeping
								// decodedStr aligned with byte positions.
								charBuffer.put(replaceX, 0,  replaceXLen);
								continue;
							}
						}
						else if (cResult.isOverflow())
						{
							// "Overflow" means most-likely that tempBuf is too short.
							// That should never happen for a single character.

							debugStr = ("isOverflow()==true; ii=" + ii + "  jj=" + jj);
							result.byteArray.add((byte)4);
							String msg = prefixStr
								+ "Decoder returned Overflow; this should never happen"
								+ " and is a Bug!";
							throw new RuntimeException(msg);
						}
						else
						{
							debugStr = 
								("else condition; ii=" + ii + " jj=" + jj );
							result.byteArray.add((byte)0);
							String msg = prefixStr
								+ "Decoder returned no result; this should never happen"
								+ " and is a Bug!";
							throw new RuntimeException(msg);
						}
					}
					else
					{
						// Input ended inside a sequence. --jj makes ii += jj+1 land exactly on
						// lim, so the outer loop ends with the entries and placeholders already
						// pushed for the trailing bytes.
						debugStr = ("ii + JJ >= lim condition;ii=" + ii + "   " + "jj=" + jj);
						_outLog.println((prefixStr + debugStr));
						--jj;
						break;
					}
				}
				// Moves past the jj+1 bytes this character consumed.
				ii += (jj+1);
			}
		}
		catch (BufferOverflowException ex)
		{
			String msg = prefixStr
				+ "Caught BufferOverflowException";
			msg += System.lineSeparator();
			msg += ex.getMessage();
			msg += System.lineSeparator();
			msg += debugStr;
			msg += System.lineSeparator();
			
			msg += "charBuffer=="
				+ (new String(charBuffer.array(), 0, charBuffer.position()));
			msg += System.lineSeparator();
			ByteArray tmpArray1 =
				new ByteArray(barray, start, len);
			msg += tmpArray1.toString();

			throw new RuntimeException(msg, ex);
		}

		if (charBuffer.position() > 0)
		{
			result.decodedStr =
				new String
					(charBuffer.array(), 0, charBuffer.position());
		}
		else
		{
			result.decodedStr = "";
		}

		String msg = ("charBuffer==" + System.lineSeparator())
			+ (new String(charBuffer.array(), 0, charBuffer.position()));
		_outLog.println(prefixStr + msg);
		_outLog.println
			(prefixStr + "charBuffer.position()==" + charBuffer.position());

		_outLog.println(prefixStr + "EXIT");
		
		return;
	}

	private static ByteToPrintableChar _byteConverter = null;

	/**
	 * Passes a null separator and a group size of 1, so no separators are inserted.
	 */
	public static void hexBuildZoneLines
		(	ByteArray		hexBuf,
			StringBuilder	hexLine,
			StringBuilder	zone0,
			StringBuilder	zone1,
			StringBuilder	ruler,
			String			charset	)
	{
		Util.hexBuildZoneLines
			(hexBuf, hexLine, zone0, zone1, ruler, charset, null, 1);
	}

	/**
	 * Fills four parallel lines with one column per byte: hexLine gets the decoded display char,
	 * zone0 the low hex digit, zone1 the high hex digit and ruler a position mark. Byte 0x4A adds
	 * "J", "a" and "4", since toHexString gives lowercase. The builders are only appended to, so
	 * any earlier content stays in front.
	 */
	public static void hexBuildZoneLines
		(	ByteArray		hexBuf,
			StringBuilder	hexLine,
			StringBuilder	zone0,
			StringBuilder	zone1,
			StringBuilder	ruler,
			String			charset,
			String			sep,
			int				groupCnt	)
	{
		int lim = hexBuf.size();
		if (lim == 0)
		{
			return;
		}
		byte[] barray = hexBuf.getArray();

		int cnt = 1;

		int byteVal = 0;
		int val0    = 0;
		int val1    = 0;

		int gcnt    = 0;

		// decodedStr is indexed by byte position below, which relies on decodeFromByteSequence
		// producing one char per input byte when the placeholder is "." as here.
		CheckBytesResult cResult =
			new CheckBytesResult(hexBuf.size());
		Util.decodeFromByteSequence
		    (	hexBuf.getArray(), 0, hexBuf.size(),
			    charset, new String("."), cResult      );
		String decodedStr = cResult.decodedStr;

		for (int jj=0; jj<lim; ++jj)
		{
			hexLine.appendCodePoint(decodedStr.codePointAt(jj));
			byteVal = (0x00FF & barray[jj]);

			val0 =  (byteVal        & 0x0F);
			byteVal =  (byteVal / 16);
			val1 =  (byteVal        & 0x0F);

			zone0.append(Integer.toHexString(val0));
			zone1.append(Integer.toHexString(val1));

			// The ruler has "-" per column and "+" at every fifth column that is not a tenth. At
			// each tenth column it shows the count of tens modulo 10, so twelve bytes give
			// "----+----1--" and column 100 shows "0".
			if (((jj+1)%5) == 0)
			{
				if (((jj+1)%10) != 0)
				{
					ruler.append("+");
				}
				else
				{
					ruler.append((cnt%10));
					++cnt;
				}
			}
			else
			{
				ruler.append("-");
			}

			// After every groupCnt bytes, the same sep goes into all four lines so the columns
			// stay aligned. A groupCnt of 0 or less never equals gcnt, so no separator is written.
			if (sep != null)
			{
				++gcnt;
				if (gcnt == groupCnt)
				{
					gcnt=0;
					hexLine.append(sep);
					zone0.append(sep);
					zone1.append(sep);
					ruler.append(sep);
				}
			}
		}
	}

	/**
	 * Separator-free form of the variant below.
	 */
	public static void hexBuildZoneLinesAscii
		(	ByteArray		hexBuf,
			StringBuilder	hexLine,
			StringBuilder	zone0,
			StringBuilder	zone1,
			StringBuilder	ruler		)
	{
		hexBuildZoneLinesAscii
			(hexBuf, hexLine, zone0, zone1, ruler, null, 1);
	}

	/**
	 * Builds the same four lines as hexBuildZoneLines. The difference is that each byte's display
	 * char comes from _byteConverter.decode on that byte alone, not from a decode of the whole
	 * buffer.
	 */
	public static void hexBuildZoneLinesAscii
		(	ByteArray		hexBuf,
			StringBuilder	hexLine,
			StringBuilder	zone0,
			StringBuilder	zone1,
			StringBuilder	ruler,
			String		sep,
			int			groupCnt	)
	{
		String charset = "UTF-8";
		// The converter is created on first use and rebuilt when the cached one reports a charset
		// other than "UTF-8". It is static, so all callers share one instance.
		if (_byteConverter == null)
		{
			_byteConverter
				= new ByteToPrintableChar("UTF-8", ".");
		}
		else if (!_byteConverter.getCharset().
				equals("UTF-8"))
		{
			_byteConverter
				= new ByteToPrintableChar("UTF-8", ".");
		}

		int lim = hexBuf.size();
		if (lim == 0)
		{
			return;
		}
		byte[] barray = hexBuf.getArray();

		int cnt = 1;

		int byteVal = 0;
		int val0    = 0;
		int val1    = 0;

		int gcnt = 0;
		for (int jj=0; jj<lim; ++jj)
		{
			hexLine.append(_byteConverter.decode(barray[jj]));
			byteVal = (0x00FF & barray[jj]);

			val0 =  (byteVal        & 0x0F);
			byteVal =  (byteVal / 16);
			val1 =  (byteVal        & 0x0F);

			zone0.append(Integer.toHexString(val0));
			zone1.append(Integer.toHexString(val1));

			if (((jj+1)%5) == 0)
			{
				if (((jj+1)%10) != 0)
				{
					ruler.append("+");
				}
				else
				{
					ruler.append((cnt%10));
					++cnt;
				}
			}
			else
			{
				ruler.append("-");
			}

			if (sep != null)
			{
				++gcnt;
				if (gcnt == groupCnt)
				{
					gcnt=0;
					hexLine.append(sep);
					zone0.append(sep);
					zone1.append(sep);
					ruler.append(sep);
				}
			}
		}
	}

	/**
	 * OutputStreamWriter without a charset uses the platform default, and getEncoding returns that
	 * charset's historical name. The result can therefore read "UTF8" where
	 * Charset.defaultCharset().name() reads "UTF-8".
	 */
	public static String getDefaultCharset()
	{
		OutputStreamWriter out =
			new OutputStreamWriter(new ByteArrayOutputStream());
		return out.getEncoding();
	}

	//  Splits the part of fullPath below basePath into its
	//  path elements, skipping "." elements.
	//  Returns null if fullPath does not start with basePath.

	public static ArrayDeque<String>
		getRelativePath	(	String	basePath,
					String	fullPath )
	{
		if (fullPath.length() < basePath.length())
		{
			// fullPath cannot lie below basePath.
			return null;
		}

		int ii =
			fullPath.indexOf(basePath);
		if (ii != 0)
		{
			// fullPath does not start with basePath.
			return null;
		}

		ii = basePath.length();
		String remainder = null;

		ArrayDeque<String> nodes
			= new ArrayDeque<String>();

		// Example where '/' is the separator: basePath "/a" and fullPath "/a/./b//c" leave
		// "/./b//c", which yields b and then c. Empty segments from repeated separators and "."
		// are dropped, ".." is kept, and an empty basePath splits the whole of fullPath.
		if (ii < fullPath.length())
		{
			remainder = fullPath.substring(ii);
			ii = 0;
			int jj = 0;
			while (ii < remainder.length())
			{
				jj = remainder.indexOf(File.separator, ii);

				if (jj < 0)
				{
					//  Last element.
					String tmp = remainder.substring(ii);
					if (!tmp.equals("."))
					{
						nodes.add(tmp);
					}
					ii = remainder.length();
				}
				else if (jj == ii)
				{
					// Separator at current position.  Skip.
					++ii;
				}
				else
				{
					String tmp = remainder.substring(ii, jj);
					if (!tmp.equals("."))
					{
						nodes.add(tmp);
					}
					ii = jj+1;
				}
			}
		}
		else
		{
			//  No remainder; nothing for the queue.
			return nodes;
		}

		return nodes;
	}

	/**
	 * Prints split results to standard error for edge cases. For instance, "/dog/cat/" gives "",
	 * dog, cat, "", and with sep "//" the input "/dog//mouse/" gives "/dog" and "mouse/".
	 */
	public static void main(String[] args)
	{
		String sep = "/";
		String str;
		String[] vals;

		str = "";
		vals = Util.split(str, sep);

		for (String elem : vals)
		{
			System.err.println("elem=" + elem);
		}
		System.err.println();


		str = "/";
		vals = Util.split(str, sep);

		for (String elem : vals)
		{
			System.err.println("elem=" + elem);
		}
		System.err.println();

		str = "/dog";
		vals = Util.split(str, sep);

		for (String elem : vals)
		{
			System.err.println("elem=" + elem);
		}
		System.err.println();

		str = "dog/";
		vals = Util.split(str, sep);

		for (String elem : vals)
		{
			System.err.println("elem=" + elem);
		}
		System.err.println();

		str = "dog";
		vals = Util.split(str, sep);

		for (String elem : vals)
		{
			System.err.println("elem=" + elem);
		}
		System.err.println();

		str = "dog/cat";
		vals = Util.split(str, sep);

		for (String elem : vals)
		{
			System.err.println("elem=" + elem);
		}
		System.err.println();

		str = "/dog/cat";
		vals = Util.split(str, sep);

		for (String elem : vals)
		{
			System.err.println("elem=" + elem);
		}
		System.err.println();

		str = "/dog/cat/";
		vals = Util.split(str, sep);

		for (String elem : vals)
		{
			System.err.println("elem=" + elem);
		}
		System.err.println();

		str = "//";
		vals = Util.split(str, sep);

		for (String elem : vals)
		{
			System.err.println("elem=" + elem);
		}
		System.err.println();

		str = "dog/cat/mouse";
		vals = Util.split(str, sep);
		for (String elem : vals)
		{
			System.err.println("elem=" + elem);
		}
		System.err.println();

		str = "dog//mouse";
		vals = Util.split(str, sep);
		for (String elem : vals)
		{
			System.err.println("elem=" + elem);
		}
		System.err.println();

		str = "/dog//mouse";
		vals = Util.split(str, sep);
		for (String elem : vals)
		{
			System.err.println("elem=" + elem);
		}
		System.err.println();

		str = "dog//mouse/";
		vals = Util.split(str, sep);
		for (String elem : vals)
		{
			System.err.println("elem=" + elem);
		}
		System.err.println();

		str = "/dog//mouse/";
		vals = Util.split(str, sep);
		for (String elem : vals)
		{
			System.err.println("elem=" + elem);
		}
		System.err.println();

		sep = "//";
		str = "/dog//mouse/";
		vals = Util.split(str, sep);
		for (String elem : vals)
		{
			System.err.println("elem=" + elem);
		}
		System.err.println();

		sep = "//";
		str = "//dog//mouse//";
		vals = Util.split(str, sep);
		for (String elem : vals)
		{
			System.err.println("elem=" + elem);
		}
		System.err.println();
	}


	/**
	 * Two platform line separators, built once when the class loads, such as "\n\n" where the
	 * separator is LF.
	 */
	private static String _twoLineSep =
		System.lineSeparator()
		+ System.lineSeparator();
	public static String twoLineSeparator()
	{
		return _twoLineSep;
	}
}
