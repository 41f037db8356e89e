/*
 * Builds a 256-byte buffer holding the values 0 to 255 and prints each one through PrintHex. It
 * then hands the buffer to GetDecodedCharOffset with the UTF-16 charset and prints every pair from
 * getPositions. A file is also loaded through FileService with the same charset before the
 * decoding step.
 */
package miraTro;

import java.util.ArrayList;

import org.eclipse.swt.widgets.Shell;

import printer.PrintHex;

import run.FileService;
import run.FileServiceLoadArgs;

// prints the code point boundaries found when decoding all 256 byte values

public class DetectCodePointBoundary {
	
	public void doit(){
		byte [] barray = new byte[256];
		for(int ii=0;ii<barray.length;++ii) {
			// The cast wraps 128 to 255 into -128 to -1, so the buffer still holds each bit
			// pattern once, in order.
			barray[ii]=(byte)ii;
			char charX = (char)ii;
			PrintHex.printHexChar(charX);
		}
		
		final  String DEC1="C:\\Users\\user1\\workspace64\\PengiGui64_user1\\TrainingX\\FSOFT01.TEST.EBCDIC\\ebcdic-UTF-8";
  		String fileName = DEC1;
  		// The same charset name is passed both to the file load and to the decoder.
  		String charset  = "UTF-16";
  		
  		boolean trim = false;
  		Shell shell = null;
  		FileServiceLoadArgs fileData = new FileServiceLoadArgs();
  		fileData = FileService.loadFileArrayListEncode(shell, fileName, charset, trim);
  		
  		// Decodes the whole buffer, starting at offset 0 and covering all 256 bytes.
  		GetDecodedCharOffset offsetObj = new GetDecodedCharOffset(barray,0,barray.length,charset);
  		offsetObj.decodeCodePointPos();
  		ArrayList<Pair<Integer,Integer>> data0 = offsetObj.getPositions();
  		for(Pair<Integer,Integer> elem: data0) {
  			System.out.println("elem.first=="+  elem.first + "    " + "elem.second=="+ elem.second );
  		}
		
	}
	
	
	public static void main(String[] args) {
		DetectCodePointBoundary obj = new DetectCodePointBoundary();
		obj.doit();
	}
}
