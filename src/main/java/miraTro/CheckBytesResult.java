package miraTro;

import pelmeLor.ByteArray;

/*******************************************************************
** This class contains the ByteArray and text representation
 * of it when a non-printable character is detected, along with
 * the offset to the character in the record.
 */
 public class CheckBytesResult {

public ByteArray  byteArray;
public String	decodedStr;
public int		pos;
public boolean	isGood;
public boolean	isMalformed;
public boolean	isUnmappable;
public boolean  isCharEncodingError;
public String	emsg;

// -----------------------------------------------------------------
public CheckBytesResult (int capacity) {
reset (capacity);
}

// ----------------------------------------------------
public void reset (int capacity) {
decodedStr = "";
pos = 0;
// Each reset starts the result as good with all error flags cleared, so one object can be reused
// per record.
isGood = true;
isMalformed = false;
isUnmappable = false;
isCharEncodingError = false;
// A non-positive capacity falls back to a 16-byte array.
if (capacity > 0) {
byteArray = new ByteArray(capacity);
} else {
byteArray = new ByteArray(16);
}
}
  }
