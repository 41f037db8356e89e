/*
 * Reads a file from disk in three ways: as a list of fixed-length byte records, as one byte array
 * that can drop a leading two-byte UTF-16 mark, or as decoded text lines joined into one string.
 * Each method opens its own streams in try-with-resources, so nothing stays open between calls.
 * The methods share only the two static loggers. Read failures are logged and then rethrown as a
 * plain IOException that keeps the original as its cause.
 */
package miraTro;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import printer.PrintHex;

import run.TroubleWidget;

import pelmeLor.ByteArray;
import pelmeLor.Logger;

public class ReadFileBytes {
    public ReadFileBytes() {
    }

    /**
     * @param file is a File object that describes the target file to read.
     * @param loadText if false, the line count is computed from recLen0.
     * @param recLen0 is an integer specifies the record length to use
     *        while reading the file into buffers.
     *
     * @return a list of ByteArray records read from the file.
     *
     * @throws NullPointerException
     *         if the parameter {@code file} is {@code null}.
     */
    public static ArrayList<ByteArray> readBytes(File file, boolean loadText, int recLen0) throws IOException
    {
        // Every log line of this method starts with this tag, so its ENTER, size and EXIT lines
        // can be picked out of the shared log.
        String prefixStr = "::simpleLoadBinaryFile:: ";
        _outLog.println(prefixStr + "ENTER");
        _outLog.println(prefixStr + "recLen0==" + recLen0);

        // The absolute path is only used to add context to error messages.
        String filename = file.getAbsolutePath();

        ArrayList<ByteArray> recList = new ArrayList<ByteArray>(2048);

        int maxRecLen = recLen0;
        int minRecLen = 0;
        int charCnt = 0;
        int lineCnt = 0;

        // scan the file and determine the value of lineCnt
        int totalBytes = 0;
        try (FileInputStream fis = new FileInputStream(file);
             BufferedInputStream bis = new BufferedInputStream(fis)
        ) {
            int cc;
            // The first pass never looks at byte values, so totalBytes and charCnt both end up
            // equal to the file size.
            while( (cc = bis.read() ) != -1 ) {
                totalBytes++;
                charCnt++;
            }

            // Because no bytes are treated as line ends, a non-empty file counts as one line, and
            // maxRecLen grows to the file size when that is bigger; for example, with recLen0 80
            // and a 200-byte file, maxRecLen becomes 200.
            if( charCnt > 0 ) { // final line with text but no newline
                lineCnt++;
                if( maxRecLen < charCnt ) { maxRecLen = charCnt; }
                if( minRecLen > charCnt ) { minRecLen = charCnt; }
            }

            if( minRecLen > maxRecLen ) { minRecLen = maxRecLen; }

            _outLog.println(prefixStr + " maxRecLen=" + maxRecLen);
            _outLog.println(prefixStr + " minRecLen=" + minRecLen);
            _outLog.println(prefixStr + "   lineCnt=" + lineCnt);
            _outLog.println(prefixStr + "totalBytes=" + totalBytes);
            _outLog.flush();

        } catch (final FileNotFoundException e) {
            String msg = e.getMessage() + ": " + filename;
            _errLog.println(msg);
            // The original exception is kept as the cause, so callers only need to catch
            // IOException but can still see what failed.
            throw new IOException(e.getMessage(), e);
        } catch (final IOException e) {
            String msg = e.getMessage() + ": " + filename;
            _errLog.println(msg);
            throw new IOException(e.getMessage(), e);
        }

        // rescan the file and capture lines in memory buffers
        try (FileInputStream fis = new FileInputStream(file);
                BufferedInputStream bis = new BufferedInputStream(fis)
        ) {
            int cc;
            int readLen = maxRecLen;

            // Without text loading, each record is recLen0 bytes and lineCnt is the ceiling of
            // totalBytes / recLen0; for example, 100 bytes with recLen0 30 gives 3 and then 4
            // because of the 10-byte remainder. recLen0 must be positive here because it is a
            // divisor.
            if( !loadText ) {
                readLen = recLen0;
                lineCnt = totalBytes / readLen ;
                if( totalBytes % readLen > 0 ) { lineCnt++; }
                _outLog.println(prefixStr + "   loadText is false, so the new computed lineCnt=" + lineCnt);
            }
            _outLog.println(prefixStr + "   loadText=" + loadText);
            _outLog.println(prefixStr + "   readLen=" + readLen);
            _outLog.println(prefixStr + "   readLen0=" + recLen0);

            // pad readLen, round down to a multiple of 4
            // and add 4 spare bytes.
            int pad = 16;
            // The buffer is always at least readLen + 17 bytes; for example, readLen 30 gives 46,
            // then 11, then 48.
            int tempLen = readLen + pad;
            tempLen = tempLen/4;
            tempLen = tempLen*4 + 4;

            byte[] buf = new byte[tempLen];
            _outLog.println(prefixStr + "   tempLen=" + tempLen);

            loadText = false;

            if( !loadText ) {
                // A read can return fewer than readLen bytes, so each record stores the count
                // actually read, and the last record may be short. Testing > 0 stops the loop at
                // end of stream (-1).
                while( (cc = bis.read(buf, 0, readLen) ) > 0 ) {
                    ByteArray barray = new ByteArray(buf, cc);
                    recList.add(barray);
                    // A fresh array is allocated after each record, so the next read never writes
                    // into the array just handed to a record.
                    buf = new byte[tempLen];
                }
            }

            if( loadText ) {
                charCnt =0;
                while( (cc = bis.read() ) != -1 ) {
                    buf[charCnt] = (byte) (0x000000FF & cc);
                    charCnt++;
                }

                if( charCnt > 0 ) { // final line with text but no newline
                    ByteArray barray = new ByteArray(buf, charCnt);
                    recList.add(barray);
                }
            }


        } catch (final FileNotFoundException e) {
            String msg = e.getMessage() + ": " + filename;
            _errLog.println(msg);
            throw new IOException(e.getMessage(), e);
        } catch (final IOException e) {
            String msg = e.getMessage() + ": " + filename;
            _errLog.println(msg);
            throw new IOException(e.getMessage(), e);
        }


        _outLog.println(prefixStr + "EXIT");

        return recList;
    }

    public static byte[] readBytes2(File file, String encoding, int recLen0) throws IOException
    {
        String prefixStr = "ReadFileBytes2:: ";
        _outLog.println(prefixStr + "ENTER");
        _outLog.println(prefixStr + "recLen0==" + recLen0);

        String filename = file.getAbsolutePath();

        int byteCount = 0;
        int displ     = 0 ;

        byte byteArray[];
        byteArray = new byte[2 + 256 * 2];

        // scan the file and collect the bytes in byteArray
        try (FileInputStream fis = new FileInputStream(file);
             BufferedInputStream bis = new BufferedInputStream(fis)
        ) {
            int cc;
            // skip the two-byte byte order mark of UTF-16
            if (encoding.toUpperCase().equals("UTF-16")) displ = 2;
            while( (cc = bis.read() ) != -1 ) {
                if (byteCount >= displ)
                {
                    // Stored bytes are shifted down by displ; for example, in a 6-byte UTF-16
                    // file, bytes 2..5 go to indices 0..3.
                    byteArray[byteCount-displ] = (byte) cc;
                    Guilog.out_println("ReadFileBytes: byteCount="+byteCount+" char "+cc);
                }
                byteCount++;
            }

            // Only a file with no bytes at all gives null; a file holding just the two skipped
            // bytes gives an empty array.
            if( byteCount == 0 ) { // empty file
                return null;
            }

            Guilog.out_println(prefixStr + "totalBytes=" + byteCount);
            _outLog.flush();

        } catch (final FileNotFoundException e) {
            String msg = e.getMessage() + ": " + filename;
            _errLog.println(msg);
            throw new IOException(e.getMessage(), e);
        } catch (final IOException e) {
            String msg = e.getMessage() + ": " + filename;
            _errLog.println(msg);
            throw new IOException(e.getMessage(), e);
        }

        byte returnArray[];
        // The result is trimmed to the bytes actually stored, not to the full 514-byte work array.
        byteCount = byteCount - displ;
        returnArray = new byte[byteCount];

        for(int j0=0;j0<byteCount;j0++) {
                returnArray[j0] = byteArray[j0];
                Guilog.out_println("ReadFileBytes: j0="+j0+" char "+returnArray[j0]);
        }

        return returnArray;
    }

    public static String readBytes3(String fileName, String sourceEncoding, int recLen0) throws IOException
    {
        String prefixStr = "ReadFileBytes3:: ";
        int j0 = 0;
        String ln = null ;
        StringBuilder returnArray = new StringBuilder();

        try (FileInputStream fis = new FileInputStream(fileName);
             InputStreamReader isr = new InputStreamReader(fis,sourceEncoding);
             BufferedReader br = new BufferedReader(isr)
           )
        {
          try
          {
            j0=0;
            // readLine strips the line terminator, so a '\r' is appended after each line while the
            // total length is under 255; for example, lines "ab" and "cd" give "ab\rcd\r".
            while ((ln = br.readLine()) != null)
            {
                returnArray.append(ln);
                if (returnArray.length() < 255) returnArray.append('\r') ;
                PrintHex.printHex(ln.toString());
                PrintHex.printHex(returnArray.toString());
                j0++;
            }
          }
          catch (IOException ex) {
            String msg = ex.getMessage();
            Guilog.err_println("ReadFileBytes3::  - could not read lines of file "+msg);
            Guilog.err_println(StackTrace.toString(ex));
            TroubleWidget.open("ReadFileBytes3::  - could not read lines of file "+msg);
            throw new IOException(ex.getMessage(), ex);
          }
        } catch (final IOException e) {
              String msg = "ReadFileBytes3:: IOException; msg="+e.getMessage() ;
              Guilog.err_println(msg);
              Guilog.err_println(StackTrace.toString(e));
              TroubleWidget.open(msg);
              throw new IOException(e.getMessage(), e);
        }

        return returnArray.toString();
    }


    /**
     * Both loggers are static, so all calls and all threads write to the same two logs.
     */
    private static Logger _outLog = new Logger(true, Logger.MAX_LOG_LEVEL, "::ReadFileBytes::");
    private static Logger _errLog = new Logger(true, Logger.MAX_LOG_LEVEL, "::ReadFileBytes_err::");
}

/* vim: set shiftwidth=4 tabstop=4 hls is ic wrapscan: */
