package miraTro;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;

import pelmeLor.ByteArray;
import pelmeLor.LocalException;
import pelmeLor.Logger;

/**
 * *
 * Takes encoded bytes for a single character and returns a corresponding, if
 * printable, 16-bit (UTF-16) character.
 *
 * This is designed to handle a single character for which there will be one, two or four encoded bytes.
 * UTF-16 characters are stored in memory in multiples of 16-bits, with 32-bit characters being represented with
 * a leading surrogate UTF-16 character followed by a trailing surrogate UTF-16 character.
 */
public class ByteToPrintableChar {
  String _charset;
  byte _workByte[];
  char _workChar[];
  String _workStr;
  Charset _cset;
  CharsetDecoder _csetDecoder;
  ByteBuffer _inbuf;
  CharBuffer _oubuf;
  String _replacement;
  int _charWidth; // number of bytes in the work buffer for one encoded unit of the charset

  // ---------------------------------------------------------
  public ByteToPrintableChar(String charset, String replaceStr) {
    _charset = charset;
    String cs = charset;
    // Only the first six characters pick the width, so names such as UTF-16LE or UTF-32BE also get
    // 2 or 4 bytes; every other charset, e.g. UTF-8, uses 1.
    if (charset.length() > 5) {
      cs = charset.substring(0, 6);
    }
    if (cs.compareToIgnoreCase("UTF-16") == 0) {
      _charWidth = 2;
    }
    else if (cs.compareToIgnoreCase("UTF-32") == 0) {
        _charWidth = 4;
      }
      else {
        _charWidth = 1;
      }

    _workByte = new byte[_charWidth];
    // Two chars leave room for a supplementary character, which decodes to a surrogate pair.
    _workChar = new char[2];

    _cset = Charset.forName(_charset);
    _csetDecoder = _cset.newDecoder();
    _inbuf = ByteBuffer.wrap(_workByte);
    _oubuf = CharBuffer.wrap(_workChar);

    _replacement = replaceStr;
  }

  /**
   * Must run before each decode. The decoder has to be reset after a call with endOfInput true, or
   * the next decode throws IllegalStateException, and both buffers must be rewound to cover the
   * whole work arrays.
   */
  private void clear() {
    _inbuf.clear();
    _oubuf.clear();
    _csetDecoder.reset();

    for (int ii = 0; ii < _workByte.length; ii++) {
      _workByte[ii] = (byte) 0;
    }
    _workChar[0] = (char) 0;
    _workChar[1] = (char) 0;
  }

  /**
   * Index of the low-order byte in the work buffer: the first for a little-endian charset, else the last.
   */
  private int lowByteIndex() {
    return _cset.name().toUpperCase().endsWith("LE") ? 0 : _workByte.length - 1;
  }

// --------------------------------------------------------
  public String decode(byte bb) {
    clear();
    // The byte goes in the low-order slot (last for big-endian, first for little-endian) with the
    // other bytes zero, so under big-endian UTF-16 the byte 0x41 reads as 0x0041, i.e. 'A'.
    _workByte[lowByteIndex()] = bb;
    return decode();
  }

// --------------------------------------------------------
  public boolean isPrintable(byte bb) {
    clear();
    _workByte[lowByteIndex()] = bb;
    return isPrintable();
  }

// --------------------------------------------------------
  public boolean isAllowed(byte bb) {
    clear();
    _workByte[lowByteIndex()] = bb;
    return isAllowed();
  }

// --------------------------------------------------------
  public String decode() {
    // Decodes whatever the work buffers hold without clearing them, so callers clear and fill
    // _workByte first. Returns the single printable code point as a string, or _replacement when
    // the bytes are malformed, unmappable, produce no char, or are not printable.
    String rval = null;
    boolean error = false;
    try {
      CoderResult result = _csetDecoder.decode(_inbuf, _oubuf, true);
      if (result.isError() == true) {
        error = true;
      }
      else if (result. isUnderflow() == true) {
          ;
        }
        else if (result. isOverflow() == true) {
            // this is bad, it is too big to fit in a char and and is not thought to be an error
            // such as an unmappable char or bad sequence, so just throw a
            // RuntimeException
            String msg = "ByteToPrintableChar::decode _csetDecoder result is overFlow; this should never happen.";
            msg += System.lineSeparator();
            msg += "ByteToPrintableChar::decode:: _oubuf.position()=" + _oubuf.position();
            throw new RuntimeException(msg);
          }
      // ----- here if is reasonable -----
      if (error == true) {
        // the data cannot be converted to a printable character
        throw new LocalException("");
      }
      if (_oubuf.position() == 0) {
        String msg = "ByteToPrintableChar::decode:: outbuf.position() == 0; nothing was decoded;";
        throw new LocalException("");
      }
      _workStr = new String(_workChar, 0, _oubuf.position());
      // codePointAt joins a surrogate pair into one code point, so only the first character of the
      // output is checked and returned.
      int codePoint = _workStr.codePointAt(0);
      if (Util.byteIsPrintable(codePoint) == false) {
        throw new LocalException("");
      }
      int cpts[] = new int[1];
      cpts[0] = codePoint;
      rval = new String(cpts, 0, 1);
    } catch (LocalException ex) {
      rval = _replacement;
    }
    return rval;
  }

// ---------------------------------------------------------
  private boolean isPrintable() {
    // Unlike decode(), a failed or empty decode gives false here rather than the replacement
    // string; overflow still throws.
    CoderResult result = _csetDecoder.decode(_inbuf, _oubuf, true);
    if (result.isError() == true) {
      // this character is not mappable to a character
      return false;
    }
    else if (result.isOverflow() == true) {
        int val = 0xFF & _workByte[0];
        String msg = "ByteToPrintableChar:: _csetDecoder result is overFlow; _workByte[0]=0x" +
                Integer.toHexString(val) + "; this should not have happened!";
        throw new RuntimeException(msg);
      }
    // ----- here if okay ----
    if (_oubuf.position() == 0) { // this char is not printable 
      return false;
    }
    _workStr = new String(_workChar, 0, _oubuf.position());
    int codePoint = _workStr.codePointAt(0);
    return Util.byteIsPrintable(codePoint);
  }

// ---------------------------------------------------------
  private boolean isAllowed() {
    // Same steps as isPrintable(), but the code point is tested with Util.codePointIsAllowed.
    CoderResult result = _csetDecoder.decode(_inbuf, _oubuf, true);
    if (result.isError() == true) {
      // this character is not mappable to a character
      return false;
    }
    else if (result.isOverflow() == true) {
        int val = 0xFF & _workByte[0];
        String msg = "ByteToPrintableChar:: _csetDecoder result is overFlow; _workByte[0]=0x" +
                Integer.toHexString(val) + "; this should not have happened!";
        throw new RuntimeException(msg);
      }
    // ----- here if okay ----
    if (_oubuf.position() == 0) { // this char is not printable 
      return false;
    }
    _workStr = new String(_workChar, 0, _oubuf.position());
    int codePoint = _workStr.codePointAt(0);
    return Util.codePointIsAllowed(codePoint);
  }

// ---------------------------------------------------------
  public String getCharset() {
    return _charset;
  }

// ----------------------------------------------------
// Replaces the work buffers with caller supplied arrays;
// used by the test methods.
  public void initStorage(byte workByte[], char workChar[]) {
    // The buffers are rewrapped but not cleared, and _charWidth is left as the constructor set it;
    // callers call clear() next.
    _workByte = workByte;
    _workChar = workChar;
    _inbuf = ByteBuffer.wrap(_workByte);
    _oubuf = CharBuffer.wrap(_workChar);
  }

// --------------------------------------------------------
  public String getWorkStr() {
    return _workStr;
  }

// --------------------------------------------------------
  public static void test001() {
    ByteToPrintableChar byteConverter = new ByteToPrintableChar("UTF-16", ".");
    byte[] workB = new byte[2];
    char[] workC = new char[2];
    byteConverter.initStorage(workB, workC);
    byteConverter.clear();
    // Under UTF-16 without a byte order mark these two bytes decode big-endian as the single char
    // 0x0D0A, not as CR followed by LF.
    workB[0] = (byte) 0xD;
    workB[1] = (byte) 0xA;
    String result = byteConverter.decode();
    ByteArray barray = new ByteArray(workB, workB.length);
    System.out.println("converted barray=" + System.lineSeparator() +
                       barray.toHexString() + System.lineSeparator() +
                       "result=" + result);
  }

// --------------------------------------------------------
  public static void testDecode(ByteArray barray) {
    ByteToPrintableChar byteConverter = new ByteToPrintableChar("UTF-16", ".");
    byte[] workB = new byte[barray.size()];
    // One char per input byte is more than UTF-16 can produce (two bytes per char), so the output
    // buffer cannot overflow.
    char[] workC = new char[barray.size()];
    byteConverter.initStorage(workB, workC);
    byteConverter.clear();
    byte[] workData = barray.getArray();
    for (int ii = 0; ii < workB.length; ii++) {
      workB[ii] = workData[ii];
    }
    String result = byteConverter.decode();
    System.out.println("converted barray=" + System.lineSeparator() +
                       barray.toHexString(" ",2) + System.lineSeparator() +
                       "result=" + result + System.lineSeparator() +
                       "getWorkStr()=" + byteConverter.getWorkStr());
  }

// --------------------------------------------------------
  public static void test002(String fname) {
    BufferedInputStream bs = null;
    int byteCnt = 0;
    ByteArray barray = new ByteArray(1024);
    try {
      bs = new BufferedInputStream(new FileInputStream(fname));
      int data;
      // Reads up to and including the first newline byte, so only the first line is decoded.
      while ((data=bs.read()) != -1) {
        barray.add((byte)(0xFF & data));
      if (data==(int)'\n') {
        break;
      }
      }
    } catch (IOException ex) {
      System.err.println("IOException: " + ex.getMessage() );
    } finally {
      try {
        if (bs != null) {
          bs.close();
          bs = null;
        }
      } catch (IOException ex) {
        System.err.println("IOException on close: " + ex.getMessage());
      }
    }
    if (barray.size()>0) {
      testDecode(barray);
    }
  }

// --------------------------------------------------------
  public static void main(String[] args) {
    Logger.initStaticMembers(Logger.DISABLE_LOGGING, false, new PrintWriter(System.err, true), null);
    if (args.length > 0) {
      test002(args[0]);
    }
    else {
      System.out.println("Usage: ByteToPrintChar inFile");
    }
  }// main
}
