package run;

import java.io.File;

public class ParserPurgeDir {
	
	private ProgressLoopFlag stopFlag = new ProgressLoopFlag();
	/**
	 * A Thread can be started only once, so each instance supports a single parserPurgeTemp call.
	 */
	private Thread progress = new Thread(new ProgressWait4(stopFlag,
			"Purging temporary space."));

	   /**
	    * Recursively deletes a directory and its contents.
	    */
	   public void parserPurgeDirx(String i_dir) {
	      File dir = new File(i_dir);
	      if(!dir.exists()) return;
	      // Contents are removed before the directory because File.delete does not remove a
	      // non-empty directory; delete results are not checked.
	      if (dir.isDirectory()) {
	         File[] files = dir.listFiles();
	         for (int i = 0; i < files.length; i++) {
	            if (files[i].isDirectory()) {
	                parserPurgeDirx(files[i].toString());
	            }
	            else {
	                files[i].delete();
	            }
	         }
	       }
	       dir.delete();   //must be done here, otherwise subdirs may not be deletable
	   }
	   public void parserPurgeDirx_old(String i_dir) {
	       File dir = new File(i_dir);
	       dir.delete(); //try direct delete because if is a file then the basic structure is already met
	       if (dir.exists()) {
	           File[] files = dir.listFiles();
	           for (int i = 0; i < files.length; i++) {
	              if (files[i].isDirectory()) {
	                parserPurgeDirx(files[i].toString());
	              }
	              else files[i].delete();
	           }
	       }
	       dir.delete();
	   }
	 
	   /**
	    * Purges a directory while a progress monitor is shown.
	    */
	   public void parserPurgeTemp(String i_dir) {
		  //Progress Monitor report
			stopFlag.progress_message = i_dir.toString();
			progress.start();
			try {
				parserPurgeTempLoop(i_dir);
			} finally {
				ProgressStop.kill(progress, stopFlag);
			}
	   }
	   
	   /**
	    * Returns at once, and stops between entries, once stopFlag.loop_end is set; anything not
	    * yet reached stays on disk. progress_message follows the entry being removed.
	    */
	   public void parserPurgeTempLoop(String i_dir) {
		  if(stopFlag.loop_end) {
			  return;
		  }
	      File dir = new File(i_dir);
	      dir.delete(); //try direct delete because if is a file then the basic structure is already met
	      if (dir.exists()) {
	          File[] files = dir.listFiles();
	          for (int i = 0; i < files.length && !stopFlag.loop_end; i++) {
	             if (files[i].isDirectory()) {
		        	stopFlag.progress_message = files[i].toString();
	                parserPurgeTempLoop(files[i].toString());
	             }
	             else {
		        	stopFlag.progress_message = files[i].toString();
		        	files[i].delete();
	             }
	          }
	      }
	      dir.delete();
	   }
}
