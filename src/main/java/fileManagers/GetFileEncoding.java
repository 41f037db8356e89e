package fileManagers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import codeSet.LocalFilesCodeset;

import miraTro.Guilog;

public class GetFileEncoding {
	public static String get(File file) {
		// Returned unchanged if the file cannot be opened.
		String s = "Unknown!";
		try (FileInputStream fis = new FileInputStream(file);
			InputStreamReader isr = new InputStreamReader(fis);) {
			// The encoding registered for the file, else the one its header shows, else the default
			// codeset, as for every other file the program opens.
			String encoding = new LocalFilesCodeset(null, file).getFileCredentials().LCL_codeset_name;
			Guilog.out_println("Character Encoding: " + encoding);
			s=encoding;
		} 
		catch (IOException ex) {
			Guilog.err_println("GetFileEncoding::get:: IOException, msg=" + ex.getMessage());
		}
		return(s);
	}
}
