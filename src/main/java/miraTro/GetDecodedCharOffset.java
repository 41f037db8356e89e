package miraTro;

import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;
import java.util.ArrayList;

/**
 * Maps a byte position in a slice of a byte array to the encoded character sequence that contains
 * it, by decoding the slice in the given charset.
 */
public class GetDecodedCharOffset {
	private static final String _classStr = "GetDecodedCharOffset";
	
	private byte[] _barray;
	private int _start;
	private int _len;
	private String _charEncoding;
	private int _pos;
	private int _byteOffset;
	private int _numOfBytes;
	/**
	 * (start offset, byte count) pairs, one per sequence, in ascending offset order. Malformed and
	 * unmappable sequences are recorded too.
	 */
	private ArrayList<Pair<Integer,Integer>> _codePointPos;
	private PrintStream _outLog;
	
	public GetDecodedCharOffset(byte[] barray, int start, int len, String charEncoding) {
		_barray = barray;
		_start = start;
		_len = len;
		_charEncoding = charEncoding;
		
		/* The following initial capacity may be too big, but
		 * it does provide room, enough, possibly, to avoid
		 * reallocation if it is too small.
		 */
		_codePointPos = new ArrayList<Pair<Integer,Integer>>(_len);
		
		_outLog = System.out;
	}
	
	/**
	 * Find the recorded code point containing bytePos and store
	 * its byte offset and length, available through getOffset
	 * and getLength.
	 * @param bytePos byte position, at least _start and less
	 * than _start+_len
	 */ 
	public void getCodePointByteRange(int bytePos) {
		// bytePos must lie in [_start, _start+_len); otherwise IndexOutOfBoundsException is
		// thrown.
		if (bytePos < _start) {
			String msg = "GetDecodedCharOffset; bytePos==" + bytePos +
					"; lower bound==" + _start;
			throw new IndexOutOfBoundsException(msg);
		} else if (bytePos >= _start + _len) {
			String msg = "GetDecodedCharOffset; bytePos==" + bytePos +
					"; upper bound==" + (_start + _len);
			throw new IndexOutOfBoundsException(msg);
		}
		
		// Use linear search for now.
		int ii = 0;
		// ii counts the entries starting at or before bytePos, so entry ii-1 is the one containing
		// it.
		for (Pair<Integer,Integer> elem : _codePointPos) {
			if (bytePos < elem.first)
				break;
			ii++;
		}
		
		// When ii is 0, for example before decodeCodePointPos has run, getOffset and getLength
		// keep their previous values.
		if (ii > 0 && ii < _codePointPos.size()) {
			_byteOffset = _codePointPos.get(ii-1).first;
			_numOfBytes = _codePointPos.get(ii-1).second;
		} else if (ii != 0 && ii == _codePointPos.size()) {
			// bytePos lies in the last recorded code point
			_byteOffset = _codePointPos.get(ii-1).first;
			_numOfBytes = _codePointPos.get(ii-1).second;
		}
	}
	
	/**
	 * Record the byte offset and length of each code point in
	 * _barray, starting at offset _start, for length _len bytes,
	 * using the character encoding provided in _charEncoding.
	 */
	public void decodeCodePointPos() {
		String prefixStr = _classStr+"::getCharLocation:: ";
		// Get the character encoding and build the byte buffer
		Charset charset = Charset.forName(_charEncoding);
		CharsetDecoder decoder = charset.newDecoder();
		
		int byteSeqLim = 8;
		char[] tempBuf = new char[byteSeqLim];
		// charBuf wraps around tempBuf
		CharBuffer charBuf = CharBuffer.allocate(_len);
		
		int ii = _start;
		int lim = _start + _len;
		int strLen = 0;
		int jj = 0;
		CoderResult cResult;
		for (ii = _start; ii < lim; ii += (jj+1)) {
			cResult = null;
			
			// Check each byte to make sure it makes sense
			strLen = 0;
			// Tries sequences of 1 to 8 bytes starting at ii. The outer loop then advances by
			// jj+1, the length just used.
			for (jj = 0; jj < byteSeqLim; jj++) {
				if (ii+jj >= lim) {
					_codePointPos.add(new Pair<Integer,Integer>(ii, jj));
					jj--;
					break;
				}
				
				// Try decoding byte sequences of increasing length starting at ii.
				ByteBuffer byteBuf = ByteBuffer.wrap(_barray, ii, jj+1);
				charBuf = CharBuffer.wrap(tempBuf, 0, byteSeqLim);
				
				// Reset so that each attempt decodes independently of the previous one.
				decoder.reset();
				// endOfInput is false, so an incomplete sequence gives underflow with no output
				// rather than malformed. Example: in UTF-8, "é" yields nothing after 1 byte and
				// one char after 2, giving the pair (ii, 2).
				cResult = decoder.decode(byteBuf, charBuf, false);

				if (cResult.isMalformed()) {
					jj = cResult.length() - 1;
					Pair<Integer,Integer> pairX = new Pair<Integer,Integer>(ii, jj+1);
					_codePointPos.add(pairX);
					break;
				} else if (cResult.isUnmappable()) {
					Pair<Integer,Integer> pairX = new Pair<Integer,Integer>(ii, jj+1);
					_codePointPos.add(pairX);
					break;
				} else if (cResult.isUnderflow()) {
					strLen = charBuf.position();
					if (strLen > 0) {
						Pair<Integer,Integer> pairX = new Pair<Integer,Integer>(ii, jj+1);
						_codePointPos.add(pairX);
						break;
					}
				} else if (cResult.isOverflow()) {
					String msg = prefixStr
							+ "Decoder returned Overflow; this should"
							+ " never happen and is a Bug!";
					throw new RuntimeException(msg);
				} else {
					String msg = prefixStr
							+ "Decoder returned no result; this should"
							+ " never happen and is a Bug!";
					throw new RuntimeException(msg);
				}
			}	
		}
	}
	
	/**
	 * Get the byte offset into _barray for the "Unicode"
	 * code point found.
	 */
	public int getOffset() {
		return _byteOffset;
	}
	
	/**
	 * Return the number of bytes in the Unicode code point
	 * that contains the position in _barray given to
	 * getCodePointByteRange.
	 */
	public int getLength() {
		return _numOfBytes;
	}
	
	/**
	 * Return the ArrayList of Pair<Integer,Integer> tuples
	 * used to hold the data from which getOffset and
	 * getLength derive their values.
	 */
	public ArrayList<Pair<Integer,Integer>> getPositions() {
		return _codePointPos;
	}
	
}
