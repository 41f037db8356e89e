package fileManagers;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.swt.widgets.Shell;

import miraTro.Guilog;

import run.Install;
import run.ParseEztString;

/*=============================================================
 * This class combines JCL files that contain a sub-call with
 * the "include" keyword to include data into the JCL file.
 * The combined data file is created and returned to the caller.
 * 
 *=============================================================*/

public class CombineJclData {
	private char _lf='\n';
	private char _cr='\r';

	public CombineJclData() {
	}

	/***************************************************************
	 * This method combines JCL files by replacing each statement
	 * ++INCLUDE keyword and its file reference
	 * with the data contents of the referenced file.
	 * 
	 * @param shell The caller's shell
	 * @param inputFile name of mainframe file
	 * @param inputPath directory of the input file
	 * @param outputPath directory of the included data files and of
	 *    the combined result file
	 * @return The combined file, or null if the input file does not exist or cannot be read.
	 *****************************************************************/
	public File loadAndCombine(Shell shell, 
				String inputFile, String inputPath, String outputPath) {
		String[] jcltext;
		String dataFile;
		String dataText[];
		String arg1;
		String include="++INCLUDE";
		boolean combine=false;

		Guilog.out_println("CombineJclData: loadAndCombine entered\n");
		File input_file = new File(inputPath + File.separator + inputFile);
		if (! input_file.exists()) {
			return null;
		}
		// The combined copy goes to outputPath under the input name with '~' appended, so the
		// input file itself is never overwritten.
		File refact_file = 
				new File(outputPath.toString() + File.separator + inputFile + '~');
		Install.createPath(refact_file);

		BufferedStreamIo fileManager = new BufferedStreamIo();

	    jcltext = fileManager.loadFileStreamArray(shell,
	    		inputPath + File.separator + inputFile);
	    if (jcltext == null) {
	    	return null;
	    }

		ArrayList<String> sourceArray = new ArrayList<String>(0);
		ArrayList<Boolean> selectArray = new ArrayList<Boolean>(0);

    	// Each line is copied unchanged, except a line whose first word is exactly ++INCLUDE and
    	// which has a second word. That line is dropped and replaced by the lines of the included
    	// file.
    	for (int i=0; i<jcltext.length; i++) {
    		ArrayList<String> parray = ParseEztString.parseWords(jcltext[i], ' ');
    		arg1 = parray.get(0);
    		combine = false;
    		// A line of a single word, even a bare ++INCLUDE, names no file, so it is kept as it
    		// is.
    		if (! (parray.size() > 1)) { 
    			sourceArray.add(jcltext[i]);
    			selectArray.add(true);
    			continue;
    		}
    		if (arg1.equals(include)) {
    			combine = true;
    		} else {
    			sourceArray.add(jcltext[i]);
    			selectArray.add(true);
    		}
    		if (combine) {
    			// Only the second word names the file, and it is looked up in outputPath, not
    			// inputPath. Any further words are ignored.
    			dataFile = outputPath + File.separator + parray.get(1);
				// Line-end characters left on the word would become part of the path, so they are
				// blanked and then trimmed.
				dataFile = dataFile.replace(_lf, ' ');
				dataFile = dataFile.replace(_cr, ' ');
				dataFile = dataFile.trim();

    			dataText = fileManager.loadFileStreamArray(shell, dataFile);
          		// If the included file can't be loaded, nothing takes the place of the include
          		// line. Included lines are not scanned again, so includes do not nest.
          		if (dataText != null) {
          			for (int j=0; j<dataText.length; j++) {
            			sourceArray.add(dataText[j]);
            			selectArray.add(true);
          			}
          		}
          	}
    	}

    	// Every line was marked selected, so all of them are written.
    	fileManager.writeArrayWithStream(shell, sourceArray, selectArray, refact_file);
    	return refact_file;
	}
}
