package pelmeLor;

import miraTro.Util;

/**
 * Maintains a simple byte array.
 */
public class ByteArray
{
    /**
     * _len counts the bytes in use from index 0, and _data.length is the capacity. Bytes past _len
     * stay in _data. The add methods never grow _data; the append methods check capacity first and
     * throw CapacityException.
     */
    private byte [] _data;
    private int     _len;

    /**
     * Constructor using default capacity of 128.
     */
    public ByteArray()
    {
        _data = new byte[128];
        _len  = 0;
    }
    /**
     * Constructor.
     *
     * @param capacity - The capacity of the array.
     */
    public ByteArray(int capacity)
    {
        if (capacity < 1) {
            throw new ByteArraySizeException("ByteArray constructor(int capacity): capacity < 1, capacity==" + capacity);
        }
        _data = new byte[capacity];
        _len  = 0;
    }

    /**
     * Constructor.
     *
     * @param data - The byte array to maintain.
     * @param len  - The num bytes within data to set the length member to. Len can be any values but it is reset so
     *               it is <= data.length.
     */
    public ByteArray(byte [] data, int len)
    {
        if (data == null) {
            throw new NullPointerException("ByteArray constructor(byte[] data, int len): data is null.");
        }
        if (data.length < 1) {
            throw new ByteArraySizeException("ByteArray constructor(byte[] data, int len): data.length < 1, data.length==" + data.length);
        }
        if (len < 0) {
            throw new ByteArraySizeException("ByteArray constructor(byte[] data, int len): len < 0, len==" + len);
        }
        // The caller's array is wrapped, not copied, so changes through either reference are
        // shared.
        _data = data;
        // len is clamped to the array: a 10-byte array with len 25 gives size 10.
        if (len > _data.length) {
            _len  = data.length;
        } else {
            _len  = len;
        }
    }

    /**
     * Constructor.
     *
     * @param data - The ByteArray to copy.
     */
    public ByteArray(ByteArray data)
    {
        // The whole capacity is copied, including bytes past _len.
        _len  = data._len;
        _data = new byte[data._data.length];
        for (int ii = 0; ii < _data.length; ++ii) {
            _data[ii] = data._data[ii];
        }
    }

    /**
     * Constructor.
     *
     * @param array - ByteArray containing data.
     * @param off   - Offset into the ByteArray to start.
     * @param len   - Number of bytes from ByteArray to use.
     */
    public ByteArray(ByteArray array, int off, int len)
    {
        _len  = len;

        // Capacity is the next multiple of 16 above len: len 0 gives 16, len 16 gives 32, len 20
        // gives 32.
        int factor = len/16;
        _data = new byte[(factor+1) * 16];

        for (int ii = 0; ii < len; ++ii) {
            _data[ii] = array._data[off+ii];
        }
    }

    /**
     * Constructor.
     *
     * @param array - Byte array containing data.
     * @param off   - Offset into the byte array to start.
     * @param len   - Number of bytes from the byte array to use.
     */
    public ByteArray(byte [] array, int off, int len)
    {
        _len  = len;

        int factor = len/16;
        _data = new byte[(factor+1) * 16];

        for (int ii = 0; ii < len; ++ii) {
            _data[ii] = array[off+ii];
        }
    }

    /**
     * Constructor.
     *
     * @param str - String containing data.
     */
    public ByteArray(String str)
    {
        // An empty string gets the default capacity of 128, not 16.
        if (str.length() == 0) {
            _data = new byte[128];
            _len = 0;
            return;
        }

        int factor = str.length()/16;
        _data = new byte[(factor+1) * 16];

        for (int ii = 0; ii < str.length(); ++ii) {
            // Only the low 8 bits of each char are kept: 'é' (0xE9) stays 0xE9, '€' (0x20AC)
            // becomes 0xAC.
            _data[ii] = (byte) (0xff & str.codePointAt(ii));
        }

        _len = str.length();
    }

    /**
     * @return The capacity of the wrapped byte array.
     */
    public int capacity()
    {
        return _data.length;
    }

    /**
     * @return The 'length' of the array. ie, where setSize() or append() has been delimited.
     */
    public int size()
    {
        return _len;
    }

    /**
     * Set the size of the array.
     *
     * @param len - The len to set the array to.
     */
    public void setSize(int len)
    {
        if (len < 0) {
            throw new ByteArraySizeException("ByteArray::setSize(int len): len < 0, len==" + len);
        }

        // Size is clamped and the array never grows: with capacity 16, setSize(20) gives 16.
        if (len > _data.length) {
            _len  = _data.length;
        } else {
            _len = len;
        }
    }

    /**
     * Set the byte value at offset.
     *
     * @param off - The offset to put the value.
     * @param val - The value to put at the offset.
     */
    public void set(int off, byte val)
    {
        // set and get index the whole capacity, not only size, and leave _len unchanged.
        _data[off] = val;
    }

    /**
     * @return The byte at the offset.
     *
     * @param off - The offset in _data.
     */
    public byte get(int off)
    {
        return _data[off];
    }

    /**
     * @return The underlying byte array.
     */
    public byte [] getArray()
    {
        return _data;
    }

    //----------------------------------------------------------------------------------------------
    //                                                a d d
    //----------------------------------------------------------------------------------------------

    /**
     * Starting at _len, adds the ByteArray up to its _len.
     *
     * @param barray - The barray to add.
     */
    public void add(ByteArray barray)
    {
        // barray._len is read once before copying, so adding an array to itself copies its current
        // contents once.
        add(barray._data, barray._len);
    }

    /**
     * Starting at _len, adds the ByteArray up to its _len.
     *
     * @param barray - The barray to add.
     */
    public void append(ByteArray barray)
                 throws CapacityException
    {
        // The check runs before copying, so a failed append leaves the array unchanged.
        if ((size() + barray._len) > capacity()) {
            throw new CapacityException("ByteArray capacity exceeded on append.");
        }
        add(barray._data, barray._len);
    }

    /**
     * Starting at _len, adds len bytes of the ByteArray starting at off.
     *
     * @param barray - The barray to add.
     * @param off    - Add from the offset in barray.
     * @param len    - Num bytes to copy from barray.
     */
    public void add(ByteArray barray, int off, int len)
    {
        add(barray._data, off, len);
    }

    /**
     * Starting at _len, adds len bytes of the ByteArray starting at off.
     *
     * @param barray - The barray to add.
     * @param off    - Add from the offset in barray.
     * @param len    - Num bytes to copy from barray.
     */
    public void append(ByteArray barray, int off, int len)
                 throws CapacityException
    {
        if ((size() + len) > capacity()) {
            throw new CapacityException("ByteArray capacity exceeded on append.");
        }
        add(barray._data, off, len);
    }

    /**
     * Starting at _len, adds the byte array up to len.
     *
     * @param data - The data to add.
     * @param len  - The length of data to add.
     */
    public void add(byte [] data, int len)
    {
        // No capacity check. Past capacity this throws ArrayIndexOutOfBoundsException after
        // earlier bytes are already copied and _len has advanced.
        for (int ii = 0; ii < len; ++ii, ++_len) {
            _data[_len] = data[ii];
        }
    }

    /**
     * Starting at _len, adds the byte array up to len.
     *
     * @param data - The data to add.
     * @param off  - The offset to start in data.
     * @param len  - The length of data to add.
     */
    public void add(byte [] data, int off, int len)
    {
        for (int ii = 0; ii < len; ++ii, ++_len) {
            _data[_len] = data[off+ii];
        }
    }

    /**
     * Adds val to the end ot the array.
     *
     * @param val - The val to append.
     */
    public void add(byte val)
    {
        _data[_len++] = val;
    }

    /**
     * Adds val to the end ot the array.
     *
     * @param val - The val to append.
     */
    public void append(byte val)
                 throws CapacityException
    {
        if ((_len+1) > capacity()) {
            throw new CapacityException("ByteArray capacity exceeded on append.");
        }
        add(val);
    }

    //----------------------------------------------------------------------------------------------
    //                                            i n s e r t
    //----------------------------------------------------------------------------------------------

    /**
     * Inserts an ByteArray.
     *
     * @param off - The offset to insert the data at.
     * @param barray - The barray to insert.
     */
    public void insert(int off, ByteArray barray)
    {
        insert(off, barray._data, barray._len);
    }

    /**
     * Inserts data at an offset.
     *
     * @param off - The offset to insert the data at.
     * @param data - The data to add.
     * @param len - The len of the data to add.
     */
    public void insert(int off, byte [] data, int len)
    {
        // off is checked against capacity, not size. An offset past _len is allowed and leaves a
        // gap.
        if (off < 0 || off > (_data.length-1)) {
            throw new IndexOutOfBoundsException("IndexOutOfBoundsException - ByteArray::insert:: off=" + off);
        }

        if (data.length == 0 || len < 1) {
            return;
        }

        if (len > data.length) {
            len = data.length;
        }

        // shift is clamped so the inserted bytes fit: at most capacity minus off.
        int shift = len;
        if (shift > _data.length) {
            shift = _data.length;
        }

        if ((_data.length-shift) < off) {
            shift = _data.length-off;
        }

        int start = off;
        // The tail moves right starting from the end, so no byte is overwritten before it moves;
        // bytes pushed past capacity are dropped. With capacity 16, off 3 and shift 2, indexes
        // 13..3 move to 15..5.
        for (int jj = ((_data.length - shift) - 1); jj > (start-1); --jj) {
            _data[jj + shift] = _data[jj];
        }
        // Only shift bytes are copied, so a clamped insert keeps the front of data.
        for (int jj = 0; jj < shift; ++jj) {
            _data[jj + start] = data[jj];
        }

        // An insert past _len sets the size to the end of the inserted bytes, and gap bytes keep
        // their old values: _len 4 with 2 bytes at 10 gives 12.
        if (start > _len) {
            _len = start + shift;
        }
        else {
            _len = _len + shift;
        }

        // The size is clamped because tail bytes pushed past capacity were dropped.
        if (_len > _data.length) {
            _len = _data.length;
        }
    }

    //----------------------------------------------------------------------------------------------
    //                                            d e l e t e
    //----------------------------------------------------------------------------------------------

    /**
     * Delete bytes from offset to len.
     *
     * @param off - Starting offset to delete.
     * @param len - Number bytes to delete after offset.
     */
    public void delete(int off, int len)
    {
        // off is checked against capacity, but an offset at or past _len does nothing.
        if (off < 0 || off > (_data.length-1)) {
            throw new IndexOutOfBoundsException("ByteArray::delete: _len=" + _len + "  off=" + off);
        }

        if (_len == 0 || len < 1 || off > (_len-1)) {
            return;
        }

        // len is clamped to the bytes left: _len 10, off 7, len 5 gives 3.
        if ((len + off) > _len) {
            len = _len - off;
        }

        int jj=0;
        int mm=0;
        // Bytes after the deleted range move down, then _len shrinks once. With _len 10, off 2 and
        // len 3, bytes 5..9 move to 2..6 and _len becomes 7. Bytes 7..9 keep their old values.
        while (true) {
            mm = (off+len+jj);
            if (mm > (_len-1)) {
                _len -= len;
                break;
            }
            _data[off+jj] = _data[mm];
            ++jj;
        }
    }

    //----------------------------------------------------------------------------------------------
    //                                          r e p l a c e
    //----------------------------------------------------------------------------------------------

    /**
     * Replaces len bytes starting at _data[off] with newBarray.
     *
     * @param off      - This array's bytes will be modified after off.
     * @param len      - The length of elements to be replaced.
     * @param newBarray - Data to replace len elements in this array.
     */
    public void replace(int off, int len, ByteArray newBarray)
    {
        // Delete runs before insert at the same offset. len 0 makes a plain insert; an empty
        // newBarray makes a plain delete.
        delete(off,len);
        insert(off, newBarray);
    }

    /**
     * Return the hex string.
     */
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        // Every byte up to capacity is printed, not only size. Negative bytes print sign-extended
        // by Integer.toHexString: -1 gives ffffffff.
        for (int ii=0; ii<_data.length; ii++) {
            sb.append(Integer.toHexString(_data[ii]) + " ");
        }
        sb.append(System.lineSeparator() + "length = " + _len);
        return sb.toString();
    }

    /**
     * Return the 4 line formatted hex string.
     */
    public String toHexString()
    {
        StringBuilder hexLine = new StringBuilder();
        StringBuilder zone1   = new StringBuilder();
        StringBuilder zone0   = new StringBuilder();
        StringBuilder ruler   = new StringBuilder();

        Util.hexBuildZoneLines(this, hexLine, zone0, zone1, ruler, Util.getDefaultCharset());

        // zone1 is printed above zone0, the reverse of their argument order.
        String result = hexLine.toString() + System.lineSeparator() +
                        zone1.toString()   + System.lineSeparator() +
                        zone0.toString()   + System.lineSeparator() +
                        ruler.toString()   + System.lineSeparator() +
                        "  length = "      + _len + System.lineSeparator() +
                        "capacity = "      + capacity();
        return result;
    }

    /**
     * Return the 4 line formatted hex string.
     */
    public String toHexString(String charset)
    {
        StringBuilder hexLine = new StringBuilder();
        StringBuilder zone1   = new StringBuilder();
        StringBuilder zone0   = new StringBuilder();
        StringBuilder ruler   = new StringBuilder();

        Util.hexBuildZoneLines(this, hexLine, zone0, zone1, ruler, charset);

        String result = hexLine.toString() + System.lineSeparator() +
                        zone1.toString()   + System.lineSeparator() +
                        zone0.toString()   + System.lineSeparator() +
                        ruler.toString()   + System.lineSeparator() +
                        "  length = "      + _len + System.lineSeparator() +
                        "capacity = "      + capacity();

        return result;
    }

    /**
     * Return the 4 line formatted hex string.
     *
     * @param sep      - String separating each hex character.
     * @param groupCnt - Group count passed to the hex formatter.
     */
    public String toHexString(String sep, int groupCnt)
    {
        StringBuilder hexLine = new StringBuilder();
        StringBuilder zone1   = new StringBuilder();
        StringBuilder zone0   = new StringBuilder();
        StringBuilder ruler   = new StringBuilder();

        Util.hexBuildZoneLines(this, hexLine, zone0, zone1, ruler, Util.getDefaultCharset(), sep, groupCnt);

        String result = hexLine.toString() + System.lineSeparator() +
                        zone1.toString()   + System.lineSeparator() +
                        zone0.toString()   + System.lineSeparator() +
                        ruler.toString()   + System.lineSeparator() +
                        "  length = "      + _len + System.lineSeparator() +
                        "capacity = "      + capacity();

        return result;
    }

    /**
     * Return the 4 line formatted hex string with ascii chars.
     */
    public String toHexStringAscii()
    {
        StringBuilder hexLine = new StringBuilder();
        StringBuilder zone1   = new StringBuilder();
        StringBuilder zone0   = new StringBuilder();
        StringBuilder ruler   = new StringBuilder();

        Util.hexBuildZoneLinesAscii(this, hexLine, zone0, zone1, ruler);

        String result = hexLine.toString() + System.lineSeparator() +
                        zone1.toString()   + System.lineSeparator() +
                        zone0.toString()   + System.lineSeparator() +
                        ruler.toString()   + System.lineSeparator() +
                        "  length = "      + _len + System.lineSeparator() +
                        "capacity = "      + capacity();

        return result;
    }

    /**
     * Compare this barray to barray.
     */
    public int compareTo(ByteArray array, int off, int len)
    {
        int rc = 0;
        byte [] data = array._data;

        // The range is clamped to array's size. Lengths are compared before any bytes, so "hello"
        // against "hello this is a test" with off 0 and len 50 compares 5 with 20 and returns -1.
        if ((off + len) > array.size()) {
            len = array.size()-off;
        }

        if (_len < len) { return -1; }
        if (_len > len) { return 1; }

        // Bytes compare signed, so values 0x80 and above sort below ASCII.
        for (int ii=0; ii < _len; ++ii) {
            if (_data[ii] < data[(off+ii)]) {
                return -1;
            }
            if (_data[ii] > data[(off+ii)]) {
                return 1;
            }
        }
        return rc;
    }

    /**
     * Compare this barray to barray ignoring case
     */
    public int compareToIgnoreCase(ByteArray array, int off, int len)
    {
        int rc = 0;
        byte [] data = array._data;
        int bb0, bb1;

        if ((off + len) > array.size()) {
            len = array.size()-off;
        }

        if (_len < len) { return -1; }
        if (_len > len) { return 1; }

        int delta = 'A' - 'a';
        for (int ii=0; ii < _len; ++ii) {
            bb0 = _data[ii];
            bb1 = data[(off+ii)];
            // ASCII lowercase folds to uppercase by subtracting 32 ('a' 97 becomes 'A' 65); other
            // bytes are unchanged.
            if (bb0 >= 'a' && bb0 <= 'z') {
                bb0 -= 32;
            }
            if (bb1 >= 'a' && bb1 <= 'z') {
                bb1 -= 32;
            }

            if (bb0 < bb1) {
                return -1;
            }
            if (bb0 > bb1) {
                return 1;
            }
        }
        return rc;
    }

    /**
     * Exercises the class on the console; the results are printed, not checked.
     */
    public static void main(String [] args)
    {
        byte bb = -1;
        int  val = bb;
        System.out.println("singed test, bb=" + bb + "   val=" + val);

        bb = -1;
        // Masking with 0xff turns the signed byte -1 into 255.
        val = bb & 0xff;
        System.out.println("singed test, bb=" + bb + "   val=" + val);

        ByteArray  barray  = new ByteArray(10);
        for (int ii = 0; ii < barray.size(); ++ii) {
            barray.set(ii, (byte) 1);
        }
        System.out.println("barray=" + barray.toString());

        for (int ii = 0; ii < 1; ++ii) {
            barray.add((byte) (ii+1));
        }
        System.out.println("barray=" + barray.toString());

        for (int ii = 0; ii < 2; ++ii) {
            barray.add((byte) (ii+1));
        }
        System.out.println("barray=" + barray.toString());

        barray.add(barray);
        System.out.println("barray=" + barray.toString());

        byte [] ba1 = new byte[] { 2 };
        for (int ii = 0; ii < barray.size(); ++ii) {
            barray.insert(ii, ba1, ba1.length);
            System.out.println("insert " + ii + " barray=" + barray.toString());
        }

        byte [] ba11 = new byte[] { 3, 3 };
        byte [] ba2 = new byte[] { 4, 4 };
        for (int ii = 0; ii < barray.size(); ++ii) {
            if ((ii%2) == 0) {
                barray.insert(ii, ba11, ba11.length);
            } else {
                barray.insert(ii, ba2, ba2.length);
            }
            System.out.println("insert " + ii + " barray=" + barray.toString());
        }

        System.out.println("++ barray=" + barray.toString());
        barray.delete(0, 1);
        System.out.println("-- barray=" + barray.toString());

        System.out.println("");

        byte [] bb2 = new byte[10];
        bb2[1] = 1;
        bb2[2] = 2;
        bb2[3] = 3;
        bb2[4] = 4;
        bb2[5] = 5;
        bb2[6] = 6;
        bb2[7] = 7;
        bb2[8] = 8;
        bb2[9] = 9;
        barray  = new ByteArray(bb2, bb2.length);
        System.out.println("++ barray=" + barray.toString());
        barray.delete(((barray.size()-3)), 2);
        System.out.println("-- barray=" + barray.toString());

        String text = "hello this is a test";
        barray  = new ByteArray(text);
        System.out.println("    text=" + text);
        System.out.println("  barray=" + barray.toHexString());

        barray.replace(6, 4, new ByteArray());
        System.out.println("1 barray=" + barray.toHexString());

        ByteArray test = new ByteArray("test");
        barray.replace(6, 0, test);
        System.out.println("2 barray=" + barray.toHexString());
        System.out.println("test.size()=" + test.size());
        System.out.println("test.capacity()=" + test.capacity());

        ByteArray barray1  = new ByteArray("hello this is a test");
        ByteArray barray2  = new ByteArray("hello");
        ByteArray barray3  = new ByteArray(" hello");
        System.out.println("barray1=" + barray1.toHexString());
        System.out.println("barray2=" + barray2.toHexString());

        System.out.println("compare result  1=" + barray2.compareTo(barray1, 0, 5));
        System.out.println("compare result  2=" + barray2.compareTo(barray1, 0, 4));
        System.out.println("compare result  3=" + barray2.compareTo(barray1, 0, 6));
        System.out.println("compare result  4=" + barray2.compareTo(barray1, 1, 5));
        System.out.println("compare result  5=" + barray2.compareTo(barray1, 0, 50));
        System.out.println("compare result  6=" + barray1.compareTo(barray2, 0, 50));
        System.out.println("compare result  7=" + barray1.compareTo(barray2, 0, 3));

        System.out.println("compare result  8=" + barray2.compareTo(barray3, 1, 50));
        System.out.println("compare result  9=" + barray2.compareTo(barray3, 1, 6));
        System.out.println("compare result 10=" + barray2.compareTo(barray3, 1, 5));
        System.out.println("compare result 11=" + barray2.compareTo(barray3, 1, 4));
        System.out.println("compare result 11=" + barray2.compareTo(barray3, 1, 0));

    }
}
