/*
 * Saves and restores an int array as a raw sequence of big-endian 4-byte values with no header, so
 * the reader must already know the count and pass an array of that size.
 */
package miraTro;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class DataIO {
	
	/**
	 * Writes data.length ints at 4 bytes each, so 3 values give a 12-byte file; the nested finally
	 * closes the stream even if flush throws.
	 */
	static void write(int [] data, File file) 
			throws FileNotFoundException, IOException {
		
		DataOutputStream dos = null;
		
		try {
			dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file))); 
			for(int ii=0;ii<data.length;++ii) {
				dos.writeInt(data[ii]);
			}
		}finally {
			if(dos!=null) {
				try {
					dos.flush();
				} finally {
					dos.close();
				}
			}
		}						
	}
	
	/**
	 * Fills the caller's array in place with exactly data.length ints; a file shorter than 4 times
	 * that length makes readInt throw EOFException, while extra bytes are ignored.
	 */
	static void read(int [] data, File file) 
			throws FileNotFoundException, IOException {
		
		DataInputStream dis = null;
		
		try {
			dis = new DataInputStream(new BufferedInputStream(new FileInputStream(file))); 
			for(int ii=0; ii<data.length;++ii) {
				data[ii] = dis.readInt();
			}
		}finally {
			if(dis!=null) {
				dis.close();
			}
		}						
	}

}
