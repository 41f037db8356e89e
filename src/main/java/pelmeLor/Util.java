package pelmeLor;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

import miraTro.ByteToPrintableChar;
import miraTro.StringToBytes;

/**
 * A utility class
 *
 */
public class Util
{
	
	/**
	 * This method searches for a substring in <code>src</code> case insensitively.
	 * <p>
	 * 
	 * @param search The substring to search for
	 * @param src The string to search in
	 * @param fromOff The character offset to start the search at in <code>src</code>
	 * @return The character offset in <code>src</code> of the first occurrence of the substring <code>search</code>
	 * in <code>src</code> at or after character offset <code>fromOff</code>.
	 * A value of -1 is returned if the substring is not found.
	 */
	public static int		indexOfIgnoreCase(String search, String src, int fromOff)
	{
		// Compares each window of search's length against search with compareToIgnoreCase. An
		// empty search or empty src gives -1, and a negative fromOff counts as 0. Example: search
		// "Ab", src "xaB", fromOff 0 gives windows "xa", then "aB", so the result is 1.
		int len = search.length();
		int cmp;
		int ii;
		String cmpto = null;
		int srcLen = src.length();
		
		if (len == 0 || srcLen == 0)
		{
			return -1;
		}
		if (fromOff < 0)
		{
			fromOff = 0;
		}
		else if (fromOff >= srcLen)
		{
			return -1;
		}
		
		ii = fromOff;
		
		// If even the first window would run past the end of src, there is nothing to compare.
		if (ii + len <= srcLen)
		{
			cmpto = src.substring(ii, len + ii);
			
			for (cmp = search.compareToIgnoreCase(cmpto);
					cmp != 0;
					cmp = search.compareToIgnoreCase(cmpto))
			{
				ii++;
				if (ii + len > srcLen)
				{
					return -1;
				}
				cmpto = src.substring(ii, len + ii);
			}
		}
		else
		{
			return -1;
		}
		
		return ii;
	}
	
	/**
	 * This method searches for a substring in <code>src</code> case insensitively and 
	 * in reverse order, starting at the offset of the last occurrence.
	 * <p>
	 * 
	 * @param search The substring to search for
	 * @param src The string to search in
	 * @param fromOff The last character offset to search for match against in <code>src</code>
	 * @return The character offset in <code>src</code> of the last occurrence of the substring 
	 * <code>search</code> in <code>src</code> before character offset <code>fromOff</code>.
	 * A value of -1 is returned if the substring is not found.
	 */
	public static int		lastIndexOfIgnoreCase(String search, String src, int fromOff)
	{
		// A fromOff past the end is clamped to the last index, then moved back until a full window
		// fits. Example: src length 5, search length 2, fromOff 10 gives 4, then 3, and windows
		// are tried at 3, 2, 1, 0.
		int len = search.length();
		int cmp;
		int ii;
		String cmpto = null;
		int srcLen = src.length();
		
		if (len == 0 || srcLen == 0)
		{
			return -1;
		}
		
		if (fromOff < 0)
		{
			return -1;
		}
		else if (fromOff >= srcLen)
		{
			fromOff = srcLen-1;
		}
		
		ii = fromOff;
		
		// Finds the highest start at or before fromOff whose window fits. cmpto stays null only
		// when search is longer than src.
		for (int jj = ii; jj > -1; jj--)
		{
			if (jj + len <= srcLen)
			{
				cmpto = src.substring(jj, len + jj);
				ii = jj;
				break;
			}
		}
		if (cmpto == null)
		{
			return -1;
		}
		
		for (cmp = search.compareToIgnoreCase(cmpto);
				cmp != 0;
				cmp = search.compareToIgnoreCase(cmpto))
		{
			ii--;
			if (ii <= -1)
			{
				return -1;
			}
			cmpto = src.substring(ii, len + ii);
		}
		
		return ii;
	}
	
	/**
	 * Tests if a character is a hexadecimal character.
	 * 
	 * @param cc Character to test
	 * @return Returns <code>true</code> if the character is a hexadecimal character ([0-9a-fA-F]). 
	 */
	public static boolean isHexChar(int cc)
	{
		// The ranges are the ASCII codes for '0'-'9', 'A'-'F' and 'a'-'f'.
		if (cc >= 0x30 && cc <= 0x39)
		{
			return true;
		}
		else if (cc >= 0x41 && cc <= 0x46)
		{
			return true;
		}
		else if (cc >= 0x61 && cc <= 0x66)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * This method searches for a substring in <code>src</code>.
	 * <p>
	 * 
	 * @param search The substring to search for
	 * @param src The string to search in
	 * @param fromOff The character offset to start the search at in <code>src</code>
	 * @return The character offset in <code>src</code> of the first occurrence of the substring <code>search</code>
	 * in <code>src</code> at or after character offset <code>fromOff</code>.
	 * A value of -1 is returned if the substring is not found.
	 */
	public static int		hexIndexOf(ByteArray search, ByteArray src, int fromOff)
	{
		// Same contract as indexOfIgnoreCase, but over bytes. A zero result from
		// ByteArray.compareTo for len bytes at an offset is taken as a match.
		int len = search.size();
		int srcLen = src.size();
		
		if (len == 0 || srcLen == 0)
		{
			return -1;
		}
		
		if (fromOff < 0)
		{
			fromOff = 0;
		}
		else if (fromOff >= srcLen)
		{
			return -1;
		}
		
		int ii = fromOff;
		int cmp;
		
		for (cmp = search.compareTo(src, fromOff, len);
				cmp != 0;
				cmp = search.compareTo(src, ii, len))
		{
			ii++;
			if (ii + len > srcLen)
			{
				return -1;
			}
		}
		
		return ii;
	}
	
	/**
	 * This method searches for a substring in <code>src</code> starting at 
	 * the offset of the last occurrence.
	 * <p>
	 * 
	 * @param search The substring to search for
	 * @param src The string to search in
	 * @param fromOff The last character offset to search for match against in <code>src</code>
	 * @return The character offset in <code>src</code> of the last occurrence of the substring 
	 * <code>search</code> in <code>src</code> before character offset <code>fromOff</code>.
	 * A value of -1 is returned if the substring is not found.
	 */
	public static int		hexLastIndexOf(ByteArray search, ByteArray src, int fromOff)
	{
		int ii;
		int len = search.size();
		int srcLen = src.size();
		
		if (len == 0 || srcLen == 0)
		{
			return -1;
		}
		
		if (fromOff < 0)
		{
			return -1;
		}
		else if (fromOff >= srcLen)
		{
			fromOff = srcLen-1;
		}
		
		// Backs the start off until a window of len bytes fits. After the break, ii and fromOff
		// are equal, so the first comparison and the returned offset agree.
		for (ii = fromOff; ii > -1; ii--)
		{
			if (ii + len <= srcLen)
			{
				fromOff = ii;
				break;
			}
		}
		// ii is negative only when search is longer than src.
		if (ii < 0)
		{
			return -1;
		}
		
		int cmp;
		
		for (cmp = search.compareTo(src, fromOff, len);
				cmp != 0;
				cmp = search.compareTo(src, ii, len))
		{
			ii--;
			if (ii <= -1)
			{
				return -1;
			}
		}
		
		return ii;
	}
	
	/**
	 * This method searches for a substring in <code>src</code> case insensitively.
	 * <p>
	 * 
	 * @param search The substring to search for
	 * @param src The string to search in
	 * @param fromOff The character offset to start the search at in <code>src</code>
	 * @return The character offset in <code>src</code> of the first occurrence of the substring <code>search</code>
	 * in <code>src</code> at or after character offset <code>fromOff</code>.
	 * A value of -1 is returned if the substring is not found.
	 */
	public static int		hexIndexOfIgnoreCase(ByteArray search, ByteArray src, int fromOff)
	{
		// Same scan as hexIndexOf, with ByteArray.compareToIgnoreCase deciding a match.
		int len = search.size();
		int srcLen = src.size();
		
		if (len == 0 || srcLen == 0)
		{
			return -1;
		}
		
		if (fromOff < 0)
		{
			fromOff = 0;
		}
		else if (fromOff >= srcLen)
		{
			return -1;
		}
		
		int ii = fromOff;
		
		int cmp;
		for (cmp = search.compareToIgnoreCase(src, fromOff, len);
				cmp != 0;
				cmp = search.compareToIgnoreCase(src, ii, len))
		{
			ii++;
			if (ii + len > srcLen)
			{
				return -1;
			}
		}
		return ii;
	}
	
	/**
	 * This method searches for a substring in <code>src</code> case insensitively 
	 * and starting at the offset of the last occurrence.
	 * <p>
	 * 
	 * @param search The substring to search for
	 * @param src The string to search in
	 * @param fromOff The last character offset to search for match against in <code>src</code>
	 * @return The character offset in <code>src</code> of the last occurrence of the substring 
	 * <code>search</code> in <code>src</code> before character offset <code>fromOff</code>.
	 * A value of -1 is returned if the substring is not found.
	 */
	public static int		hexLastIndexOfIgnoreCase(ByteArray search, ByteArray src, int fromOff)
	{
		int ii;
		int len = search.size();
		int srcLen = src.size();
		
		if (len == 0 || srcLen == 0)
		{
			return -1;
		}
		
		if (fromOff < 0)
		{
			return -1;
		}
		else if (fromOff >= srcLen)
		{
			fromOff = srcLen-1;
		}
		
		// Same back-off as hexLastIndexOf, so the scan starts at the highest start that fits.
		for (ii = fromOff; ii > -1; ii--)
		{
			if (ii + len <= srcLen)
			{
				fromOff = ii;
				break;
			}
		}
		if (ii < 0)
		{
			return -1;
		}
		
		int cmp;
		
		for (cmp = search.compareToIgnoreCase(src, fromOff, len);
				cmp != 0;
				cmp = search.compareToIgnoreCase(src, ii, len))
		{
			ii--;
			if (ii <= -1)
			{
				return -1;
			}
		}
		
		return ii;
	}
	
	/**
	 * This method searches for the first run of invalid non printable chars in <code>src</code>. 
	 * Only the size of <code>search</code> is used.
	 * <p>
	 * 
	 * @param search Its size gives the number of consecutive invalid bytes to look for
	 * @param src <code>ByteArray</code> the byte array to search in for invalid non-printable characters
	 * @param fromOff Character offset to start the search from in <code>src</code>
	 * @param byteConverter <code>ByteToPrintableChar</code> - class that provides information on whether an individual byte is a valid printable character
	 * @return If found, the offset of <code>src</code> of the next invalid non-printable character.
	 * If not found, returns -1.
	 */
	public static int hexIndexOfInvalidChar(ByteArray search, ByteArray src, int fromOff, ByteToPrintableChar byteConverter)
	{				
		// Finds the first start where all len bytes are rejected by byteConverter.isAllowed.
		// Example: len 2 and bytes allowed, rejected, rejected give 1.
		int srcLen = src.size();
		int len = search.size();
		
		if (len == 0 || srcLen == 0)
		{
			return -1;
		}
		
		if (fromOff < 0)
		{
			fromOff = 0;
		}
		else if (fromOff >= srcLen)
		{
			return -1;
		}
		
		int ii = fromOff;
		
		byte[] workByte = new byte[len];
		boolean res = false;
					
		int cnt;
		
		//assume search byte size is 1
		cnt = 0;
		// Same test as ii + len <= srcLen, so the first window lies inside src.
		if (ii+len-1 < srcLen)
		{
			for (int kk=0; kk < len; kk++)
			{
				workByte[0] = src.get(kk+ii);
				res = byteConverter.isAllowed(workByte[0]);
				if (!res)
				{
					cnt++;
				}
			}
			
			if (cnt == len)
			{
				return ii;
			}
	
			// The loop header never ends the loop, because res is set back to true on every pass.
			// It exits only through one of the returns.
			for (res = true; res == true; res = true)
			{
				ii++;
				if (ii+len-1 >= srcLen)
				{
					return -1;
				}
				
				cnt = 0;
				for (int kk=0; kk < len; kk++)
				{
					workByte[0] = src.get(kk+ii);
					res = byteConverter.isAllowed(workByte[0]);
					if (!res)
					{
						cnt++;
					}
				}

				if (cnt == len)
				{
					return ii;
				}
			}
			return ii;
		}
		else
		{
			return -1;
		}
	}
	
	/**
	 * This method searches for the last run of invalid non printable chars in <code>src</code>. 
	 * Only the size of <code>search</code> is used.
	 * <p>
	 * 
	 * @param search Its size gives the number of consecutive invalid bytes to look for
	 * @param src <code>ByteArray</code> the byte array to search in for invalid non-printable characters
	 * @param fromOff Character offset to search for match against in <code>src</code>
	 * @param byteConverter <code>ByteToPrintableChar</code> - class that provides information on whether an individual byte is a valid printable character
	 * @return If found, the offset of <code>src</code> of the previous invalid non-printable character.
	 * If not found, returns -1.
	 */
	public static int hexLastIndexOfInvalidChar(ByteArray search, ByteArray src, int fromOff, ByteToPrintableChar byteConverter)
	{				
		// Mirror of hexIndexOfInvalidChar. Windows are checked from the highest start that fits,
		// down to 0.
		int srcLen = src.size();
		int len = search.size();
		
		if (len == 0 || srcLen == 0)
		{
			return -1;
		}
		if (fromOff < 0)
		{
			return -1;
		}
		else if (fromOff >= srcLen)
		{
			fromOff = srcLen-1;
		}
		
		int ii;
		for (ii = fromOff; ii > -1; ii--)
		{
			if (ii + len <= srcLen)
			{
				fromOff = ii;
				break;
			}
		}
		if (ii < 0)
		{
			return -1;
		}
		
		byte[] workByte = new byte[len];
		boolean res = false;
					
		int cnt;
		
		//assume search byte size is 1
		cnt = 0;
		if (ii+len-1 < srcLen)
		{
			for (int kk=0; kk < len; kk++)
			{
				workByte[0] = src.get(kk+ii);
				res = byteConverter.isAllowed(workByte[0]);
				if (!res)
				{
					cnt++;
				}
			}
			
			if (cnt == len)
			{
				return ii;
			}
	
			// Exits only through a return, either when ii goes below 0 or when a fully rejected
			// window is found.
			for (res = true; res == true; res = true)
			{
				ii--;
				if (ii <= -1)
				{
					return -1;
				}
				cnt = 0;
				for (int kk=0; kk < len; kk++)
				{
					workByte[0] = src.get(kk+ii);
					res = byteConverter.isAllowed(workByte[0]);
					if (!res)
					{
						cnt++;
					}
				}

				if (cnt == len)
				{
					return ii;
				}
			}
			return ii;
		}
		else
		{
			return -1;
		}
	}
	
	/** Return the character string in the editor for the byte array given the character set code.
	 * @param barray The byte array
	 * @param charset The character set used by the byte array
	 * @return The character string for the byte array in the editor
	 */
	public static String bytesToEditorStr(ByteArray barray, String charset)
	{
		// Each byte is decoded on its own in charset, so the output has one code point per byte. A
		// byte whose code point is not printable is shown as '.'.
		StringBuilder sb = new StringBuilder();
		
		for (int jj=0; jj < barray.size(); jj++)
		{
			byte theByte[] = new byte[1];
			theByte[0] = barray.get(jj);
			String byteStr = null;
			
			try
			{
				byteStr = new String(theByte, charset);
			} catch (UnsupportedEncodingException e)
			{
				//Should not get here at this point
			}
			
			int codePoint = byteStr.codePointAt(0);
			
			if (miraTro.Util.byteIsPrintable(codePoint))
			{
				sb.appendCodePoint(codePoint);
			}
			else
			{
				sb.append('.');
			}
		}
		
		return sb.toString();
	}
	
	/** Return the byte array representation of the string, which may contain a Unicode character(s) that
	 * cannot map to a single byte.
	 * @param str The string containing Unicode characters that may convert to multiple bytes
	 * @param charset The character set code to convert the string to bytes
	 * @return If possible, returns the single byte array corresponding to the string
	 * @throws LocalException Thrown if the string cannot be converted
	 */
	public static ByteArray getBytes(String str, String charset) throws LocalException
	{
		// Empty input returns new ByteArray(16) without encoding anything.
		if (str.length() == 0)
		{
			return new ByteArray(16);
		}
		
		// The buffer is rounded up to the next multiple of 16 above the length. Example: length 20
		// gives factor 1 and 32 bytes, and length 16 also gives 32.
		int factor = str.length() / 16;
		byte _data[] = new byte[(factor + 1)*16];

		try
		{
			int units = 1;
			 
			// Steps by code point, so a surrogate pair is encoded as one character.
			for (int ii=0; ii < str.length(); ii+=units)
			{
				int codep = str.codePointAt(ii);
				units = Character.charCount(codep);

				String tmp = str.substring(ii, ii+units);
				
				byte val[] = tmp.getBytes(charset);
				
				// Each code point must encode to exactly one byte in charset. Otherwise the whole
				// conversion fails with LocalException.
				if (val.length != 1)
				{
					String msg = "The input string contains a Unicode character (codepoint) that cannot map to a single byte." + System.lineSeparator() + System.lineSeparator() +
							"This character is not a valid input string during hex mode editing.";
					throw new LocalException(msg);
				}
				
				// Bytes are written at the char index ii, and the result length is str.length().
				_data[ii] = val[0];
			}
		} catch (UnsupportedEncodingException ex)
		{
			String msg = "There was an error with the Unicode character input conversion to the default encoding." + System.lineSeparator() + System.lineSeparator() + ex.getMessage();
			throw new LocalException(msg, ex);
		}
		
		return new ByteArray(_data, str.length());
	}
	
	/** Convert a string to an array of bytes using an encoder for the character set.
	 * 
	 * @param str The word string
	 * @param charset The character set to use
	 * @return The byte array
	 */
	public static ByteArray getBytes2(String str, String charset)
	{
		// Unlike getBytes, there is no single-byte check. The encoder decides the output length.
		if (str.length() == 0)
		{
			return new ByteArray(16);
		}
		
		StringToBytes encoder = new StringToBytes(charset);
		return encoder.encode(str);
	}
	
	/** Convert a string to an array of bytes in the given character set.
	 * 
	 * @param str The word string
	 * @param charset The character set to use
	 * @return The byte array
	 * @throws LocalException Thrown if the character set is not supported
	 */
	private static ByteArray getBytes3(String str, String charset) throws LocalException
	{
		if (str.length() == 0)
		{
			return new ByteArray(16);
		}
		
		try
		{			
			// Full encoding, so one character may yield several bytes. The result length is the
			// encoded byte count.
			byte val[] = str.getBytes(charset);
			
			return new ByteArray(val, val.length);
		} catch (UnsupportedEncodingException ex)
		{
			String msg = "There was an error with the Unicode character input conversion to the default encoding." + System.lineSeparator() + System.lineSeparator() + ex.getMessage();
			throw new LocalException(msg, ex);
		}
	}
		
	/**
	 * Manual check: writes the hex of strToBytes output and the platform default writer encoding
	 * to out_Util.txt.
	 */
	public static void main(String args[])
	{
		Logger.init("Util_java.log");
		Logger outLog = new Logger();
		
		outLog.println("Testing Logger");
		
		try(FileWriter fwr = new FileWriter("out_Util.txt");
				BufferedWriter bwr = new BufferedWriter(fwr);
				PrintWriter pwr = new PrintWriter(bwr,true);)
		{
			String str = "hello\n";
			str = str + Character.toString('\u0160');
			
			ByteArray barray = strToBytes(str);
			
			pwr.println("barray=" + System.lineSeparator() + barray.toHexString());
			
			try (ByteArrayOutputStream baos = new ByteArrayOutputStream();
					OutputStreamWriter out = new OutputStreamWriter(baos);)
			{
				pwr.println("Encoding=" + out.getEncoding());
			}

		} catch (IOException ex)
		{
			outLog.println("IOException: " + ex.getMessage());
		}
	}

	/** Return a byte array from a Unicode string
	 * 
	 * @param str The string
	 * @return The byte Array. Bytes are added to the array in translation order, and translated
	 * assuming the byte order from <code>Character.codePointAt(int index)</code> is from high to low. The
	 * translated character string is laid down in the byte array from index 0 in the array in the order 
	 * of the translation.
	 */
	public static ByteArray strToBytes(String str)
	{
		// Every code point becomes exactly 4 bytes, most significant first, so the capacity is
		// length*4. Example: U+0160 gives 00 00 01 60.
		ByteArray dest = new ByteArray(str.length()*4);
		byte tmp[] = new byte[4];
		int units = 1;
		
		for (int jj=0; jj < str.length(); jj+=units)
		{
			int codep = str.codePointAt(jj);
			units = Character.charCount(codep);
			
			for (int kk=0; kk < 4; kk++)
			{
				tmp[kk] = (byte) (codep & 0xff);
				// Code points are never negative, so division by 256 equals a right shift by 8.
				codep = codep/(256);
			}
			
			for (int kk=0; kk < 4; kk++)
			{
				dest.add(tmp[4-kk-1]);
			}
		}		
		
		return dest;
	}
	
}
