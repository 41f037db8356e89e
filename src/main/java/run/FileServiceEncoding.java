/*
 * Moves text between character encodings and converts EBCDIC files between variable and fixed
 * records of length 80. loadFileArrayList reads a whole file into lines in one charset, and
 * copyArrayListToFile writes those lines back in another. updateSource and mapToEbcdic chain the
 * two, and updateSource then registers the new encoding. The record-format methods hand the
 * conversion to Shared and use the sibling name with a trailing "~" as scratch, the same suffix
 * copyArrayListToFile uses for its backup of the target. Failures reach callers as a null load
 * result, a thrown exception or a TroubleWidget message.
 */
package run;

import codeSet.LocalDefaultCodeset;
import codeSet.LocalFilesCodeset;
import codeSet.RegisterFileEncoding;

import fileManagers.HistoryFileManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

import org.eclipse.swt.widgets.Shell;

import miraTro.BadFileException;
import miraTro.Guilog;
import miraTro.Shared;
import miraTro.StackTrace;

public class FileServiceEncoding
{
	private static String _classStr = "FileServiceEncoding";
	
	public static void updateSource(Shell shell, String filePath, String i_source_file, String sourceEncoding, String i_new_file, String newEncodingRecord) {
		//input and output to load entire source file
    //"String filePath": must be folder name only; eg. /projects/example
    //"String i_source_file": must be file name only; eg. abc.ccl
    //"String i_new_file": must be file name only; eg. abc.ccl
    //"String newEncodingRecord": must be a valid codeset record; eg. "cp1252  west_europe   V"
		
		boolean trim = false;
		// Both files sit in the same folder, so the same name for source and new file rewrites it
		// in place; the lines are already in memory before the write starts.
		String source_file = filePath + File.separator + i_source_file;
		String new_file = filePath + File.separator + i_new_file;
		
		FileServiceLoadArgs arrayRecs = loadFileArrayList(shell,source_file,sourceEncoding,trim);
		// loadFileArrayList has already logged and shown the failure, so nothing is written or
		// registered.
		if(arrayRecs == null) return;
    // Only the first word of the record, without its quotes, is the Java charset name; for
    // "'CP1252'  'CP1252'  'Windows Latin-1'" that is "CP1252".
    ArrayList<String> tempList = ParseEztString.parseWordsNoParens(newEncodingRecord, ' ');
    String newEncoding = tempList.get(0).replace("'", "");
  	copyArrayListToFile(arrayRecs.lineList, new File(new_file), newEncoding);
  	
  	boolean map_toLocal = false;
  	RegisterFileEncoding.register(shell, new File(new_file), newEncodingRecord, map_toLocal);
	}
	
	/**
	 * Returns the path to use: the source itself when its registered codeset already equals
	 * newEncoding (an exact, case-sensitive match), otherwise a converted copy at source_file +
	 * "~", which replaces any stale copy.
	 */
	public static String mapToEbcdic(String source_file, String newEncoding) throws IOException {
		boolean trim = false;
		Shell shell = null;
		LocalFilesCodeset localCodeset = new LocalFilesCodeset(shell, new File(source_file));
		String sourceEncoding = localCodeset.getFileCredentials().LCL_codeset_name;
		
		if(sourceEncoding.equals(newEncoding)) return source_file;
		
		String new_file = source_file + "~";
		if(new File(new_file).exists()) new File(new_file).delete();
		
		FileServiceLoadArgs arrayRecs = loadFileArrayList(null,source_file,sourceEncoding,trim);
		if(arrayRecs == null) throw new IOException("could not load " + source_file);
  	copyArrayListToFile(arrayRecs.lineList, new File(new_file), newEncoding);
  	
		return new_file;
	}
	
	/**
	 * Has Shared.convertEbcdicVarToEbcdicFix write to source_file + "~" with record length 80,
	 * deleting any older file there first, and returns that path.
	 */
	public static String mapToEbcdicBinary(String source_file) throws IOException, BadFileException {

		String new_file = source_file + "~";
		if(new File(new_file).exists()) new File(new_file).delete();
		
		int recLen = 80;
		Shared.convertEbcdicVarToEbcdicFix(source_file, new_file,recLen); 
		return new_file;
	}
	
	public static void mapToEbcdicVariable(String source_file) throws IOException, BadFileException {
		String prefixStr = _classStr + "::mapToEbcdicVariable:: ";
		Guilog.out_println(prefixStr + "ENTER");
		
		// - populates the HistoryFileManager
		// - copies fix to fix~ because BadFileException 
		// - convert fix~ to variable; on failure keep fix~ as .bin
		// - remove fix~ if exists
		//
		String tmp_file = source_file + "~";
		File fl_src = new File(source_file);
		File fl_tmp = new File(tmp_file);
		
		FileSystem fileSys = FileSystems.getDefault();
    Path tmpPath = fileSys.getPath(tmp_file);
    Path src = fileSys.getPath(source_file);
    if(Files.exists(tmpPath)) Files.delete(tmpPath);
    
		// The copy is the input for the conversion, which writes source_file in place; without it
		// the source would be both read and written.
		FileService.copyFileDavidVer(fl_src, fl_tmp);
		
		int recLen = 80; boolean verifyFlag = true;
		BadFileException bExcept = null;
		try {Shared.convertEbcdicFixToEbcdicVar(tmp_file, source_file, recLen, verifyFlag);
		} catch (BadFileException ex) {
			bExcept = ex;
			Guilog.err_println(prefixStr + "caught BadFileException; msg==" + ex.getMessage());
			// From here on source_file names the .bin file, so the codeset lookup and history
			// update below act on that path.
			source_file = source_file + ".bin";
			Path binPath = fileSys.getPath(source_file);
			Files.move(tmpPath, binPath, StandardCopyOption.REPLACE_EXISTING);
		}					
				
    Shell shell = null;
    
    LocalFilesCodeset localCodeset = new LocalFilesCodeset(shell, new File(source_file));
    String sourceEncoding = localCodeset.getFileCredentials().LCL_codeset_name;
    Guilog.out_println(prefixStr + "sourceEncoding==" + sourceEncoding);
    
    LocalDefaultCodeset tempDefaultCodeset = new LocalDefaultCodeset(shell, "default", source_file);
    // The history entry always uses the cp037 default record; sourceEncoding is only logged.
    String record = tempDefaultCodeset.getCodesetRecord("cp037");
    Guilog.out_println(prefixStr + "default record==" + record);
    Guilog.out_println(prefixStr + "encodingFile==" + localCodeset.getEncodingFile());
    
    //have a file to use or edit so encode history file
    HistoryFileManager historyManager = new HistoryFileManager();
    historyManager.updateHistory(shell, localCodeset.getEncodingFile(), record, 1,false);
    
    if(Files.exists(tmpPath)) Files.delete(tmpPath);

    // The conversion error is rethrown only after the history update, so the .bin file is recorded
    // before the caller sees the failure.
    if(bExcept != null) throw new BadFileException(bExcept.getMessage(), bExcept);
    Guilog.out_println(prefixStr + "EXIT");
	}
	
	public static FileServiceLoadArgs loadFileArrayList(Shell shell,String fileName, String sourceEncoding, boolean i_trim) {
		String prefixStr =  _classStr + "::"+"loadFileArrayList:: ";
		ArrayList<String> fileList = new ArrayList<String>();
    fileList = null;
    String ln = null;
    int max_lrecl = 0;
	  // An unknown sourceEncoding makes the InputStreamReader constructor throw
	  // UnsupportedEncodingException, which is an IOException, so it lands in the outer catch and
	  // the method returns null like any open failure.
	  try (FileInputStream fileIn = new FileInputStream(fileName);
     		InputStreamReader reader = new InputStreamReader(fileIn, sourceEncoding);
	   		BufferedReader bufferedReader = new BufferedReader(reader)) {
	   	
	   	fileList = new ArrayList<String>();
	   	
        try {
        	int i=0;
        	while ((ln = bufferedReader.readLine()) != null) {           	
        		if(i_trim) ln = ln.trim();
            // readLine strips line terminators, so max_lrecl is the longest line in characters
            // after optional trimming; an empty file gives an empty list and 0.
            if(max_lrecl < ln.length()) max_lrecl = ln.length();
            fileList.add(ln);
            i++;
          }
        }
        catch (IOException ex)   {
          String msg = ex.getMessage();
  		    Guilog.err_println(prefixStr + "loadFileStringList - could not read lines of file "+ msg);
  				Guilog.err_println(StackTrace.toString(ex));
  				TroubleWidget.open(prefixStr + "loadFileStringList - could not read lines of file "+ msg);
  			  return null;
        }
      }
      catch (IOException ex)
      {
      	ex.printStackTrace();
    	  String msg = prefixStr + "IOException; msg=" + ex.getMessage();
				Guilog.err_println(msg);
				Guilog.err_println(StackTrace.toString(ex));
				TroubleWidget.open(msg);
      	return null;
      }
      
      FileServiceLoadArgs args = new FileServiceLoadArgs();
      args.maximum_lrecl = max_lrecl;
      args.lineList = fileList;
      return args;	
	}

	public static void copyArrayListToFile(ArrayList copyFromArray, File copyTo, String codeSet) {
		String prefixStr =  _classStr + "::"+"copyArrayListToFile:: ";
    if(copyFromArray == null)
		{
			TroubleWidget.open(prefixStr + ":copyArrayListToFile: copyFromArray is null");
    	return;
		}
		// Any existing target is renamed to target + "~" as a backup, after an older backup is
		// deleted, so a failed write can be rolled back.
		File tempCopyTo = new File(copyTo.toString() + "~");
		tempCopyTo.delete();
		if(copyTo.exists())
		{
			copyTo.renameTo(tempCopyTo);
		}

		String ioErrMsg = "; failed to open file.";
		try (FileOutputStream fileOut = new FileOutputStream(copyTo);
				 OutputStreamWriter writer = new OutputStreamWriter(fileOut, codeSet);
				 BufferedWriter bufferedWriter = new BufferedWriter(writer);)
			{
				for(int i = 0; i < copyFromArray.size(); i++)
				{
					// Null entries are skipped; other entries go through string concatenation, so
					// non-String elements of the raw list are written via toString, each followed
					// by the platform line separator.
					if(copyFromArray.get(i) != null)
					{
						ioErrMsg = "; failed to write file.";
						String theLine=copyFromArray.get(i) + System.lineSeparator();
				    bufferedWriter.write(theLine, 0, theLine.length());
					}
				}
				// Set after the loop so that an exception from the automatic close at the end of
				// the try, which flushes buffered data, is reported with this stage.
				ioErrMsg = "; failed to close file.";
			} 
			catch (IOException ex) {
				ex.printStackTrace();
				String msg = prefixStr + "IOException; msg=" + ex.getMessage() + System.lineSeparator() + ioErrMsg;
				Guilog.err_println(msg);
				Guilog.err_println(StackTrace.toString(ex));
				TroubleWidget.open(msg);
				// Puts the backup back in the target's place before throwing an unchecked
				// RuntimeException.
				if(tempCopyTo.exists())
				{
					tempCopyTo.renameTo(copyTo);
				}
				throw new RuntimeException(msg);
			}	
			tempCopyTo.delete();		
	}
}
