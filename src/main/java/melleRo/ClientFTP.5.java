package melleRo;
import dialogues.ProgressDlgIface;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;
import miraTro.StackTrace;
import miraTro.Util;

import printer.PrintHex;
import run.Install;
import run.TroubleWidget;
import run.WildCardFilter;

import pelmeLor.Logger;

//
// FTP client that drives a z/OS FTP server
//
public class ClientFTP {	
	private FtpOptions ftpOptions;
	
    public boolean PDS_type = false;
    private int date_ccyy;
    private int date_mm;
    private int date_dd;
    private int time_hh;
    private int time_mm;
    private int time_ss;

    
    private ProgressDlgIface _progressDlg;
    
    private Logger _outLog = new Logger (true, 5, "ClientFTP");  //logging output
    private Logger _errLog = new Logger(true, 5, "ClientFTP_ERR");  //logging errors
    
   public String[] ftp_zos_getPDSmemberNames(String i_pds_lib, ProgressDlgIface progressDlg) throws FtpException, IOException 
    {
	    String prefixStr = "ClientFTP::ftp_zos_getPDSmemberNames:: ";
		_outLog.println(prefixStr +"ENTER");
		_outLog.println(prefixStr +"i_pds_lib="+i_pds_lib);
		
		
		requestCWD (i_pds_lib );
		String path=null;				
		String siteArg=null;
       	if (progressDlg == null) {
		 	_outLog.println(prefixStr +"progressDlg==null");
		} else {
	    	_outLog.println(prefixStr +"progressDlg!=null; using progressDlg");
	    	// The dialog is kept only for this call. The finally clears it, and a null argument
	    	// leaves any earlier dialog in place.
	    	_progressDlg = progressDlg;
	    }
                
        String [] list_array =null;
       	try {
		      siteArg="filetype=seq";
		      requestSite (siteArg);
       	    	
		      PasvInfo pasvInfo = new PasvInfo();
				requestSetPasvMode (pasvInfo);
       	    	
				_outLog.println("ClientFTP:ftp_zos_getPDSmemberNames: >>>> PASV host="+pasvInfo.host + ":"+pasvInfo.port);
   		   		
	    		// request the name list
	    		List<String> listing = requestNameList(pasvInfo,path);
	    		list_array = listing.toArray(new String[0]);
	    		String str= ListToString(listing);
	    		_outLog.println("ClientFTP:ftp_zos_getPDSmemberNames: >>>> Returned Name Listing:"+System.getProperty("line.separator")+str);
			    _outLog.println("<<< ");
       	} finally {
       		if (progressDlg != null) {
       			_progressDlg = null;  //reset
       		}
       	} //end finally
       	_outLog.println(prefixStr +"EXIT");
       	return list_array;
    }
    
    //retrieves FTP list of xpds library
    public String[] ftp_zos_getPDSdir_unfinished(String i_pds_lib) throws FtpException, IOException
	{	
		_outLog.println("ClientFTP:ftp_zos_getPDSdir: request entered");
    	requestCWD (i_pds_lib );
		String path="";				
		String siteArg=null;
		
		    siteArg="filetype=seq";
	    	requestSite (siteArg);
	    		PasvInfo pasvInfo = new PasvInfo();
				requestSetPasvMode (pasvInfo);

			_outLog.println("ClientFTP:ftp_zos_getPDSdir: >>>> PASV host="+pasvInfo.host + ":"+pasvInfo.port);
   	    		// request the file listing
	    		List<String> listing = requestList(pasvInfo,path); //request "LIST"
				String[] list_array =listing.toArray(new String[0]);
				int l_size = listing.size();
				int i;
				for(i=0;i<l_size;i++)
					_outLog.println("ClientFTP:ftp_zos_getPDSdir: ("+i+")" + list_array[i] );
		    		
	    		
	    		String str= ListToString(listing);
	    		_outLog.println("ClientFTP:ftp_zos_getPDSdir: >>>> Returned Listing:"+System.getProperty("line.separator")+str);
			_outLog.println("<<< ");
		_outLog.println("ClientFTP:ftp_zos_getPDSdir: method exit");
		 	return list_array;
    }

    public boolean ftp_zos_getPDScreateDir(String i_pds_lib, String o_lcl_dir) throws FtpException, IOException
    {
    	return ftp_zos_getPDScreateDir(i_pds_lib,o_lcl_dir,null);
    }
	/**
	 * Builds a local directory with one dated stub file per library member. It returns true or
	 * throws.
	 */
	public boolean ftp_zos_getPDScreateDir(String i_pds_lib, String o_lcl_dir, ProgressDlgIface progressDlg) throws FtpException, IOException
	{	
		try {
			// The level is forced for this call. The outer finally restores it even when the
			// transfer throws.
			_outLog.setCurrentLogLevel(5);  
			_outLog.println(" ");			
			_outLog.println("------------------------------------------------------------------");
			_outLog.println("ClientFTP:ftp_zos_getPDScreateDir: request entered");
			try {
		    	requestCWD (i_pds_lib );
		    	_outLog.println("ClientFTP:ftp_zos_getPDScreateDir: !!! PDS_type="+PDS_type);
			    // PDS_type is read right after requestCWD. A non-library target fails here, before
			    // any local directory is created.
			    if (!PDS_type) {
			    	String emsg = "550 No data sets found or not a PDS/PDSE library.";
			    	throw new ListCommandFailed (emsg);
			    }
			
				String path=null;				
				String siteArg=null;
				
		    	if (progressDlg == null) {
				 	_outLog.println("ClientFTP:ftp_zos_getPDScreateDir: progressDlg==null");
				} else {
				    _outLog.println("ClientFTP:ftp_zos_getPDScreateDir: using progressDlg");
				    _progressDlg = progressDlg;
				}
				    siteArg="filetype=seq";
			    	requestSite (siteArg);
			    		PasvInfo pasvInfo = new PasvInfo();
						requestSetPasvMode (pasvInfo);
					
					
					_outLog.println("ClientFTP:ftp_zos_getPDScreateDir: >>>> PASV host="+pasvInfo.host + " port="+pasvInfo.port );
			   	    		// request the file listing
			    		List<String> listing = requestList(pasvInfo,path); //request "LIST"
						String[] list_array =listing.toArray(new String[0]);
			    		
						int l_size = listing.size();
			    		File newdir = new File(o_lcl_dir);            	
			    		if (!newdir.exists()) {
			    			// mkdir creates only the last path level, and its result is not
			    			// checked. If the parent is missing, the first stub's open fails with
			    			// a RuntimeException.
			    			newdir.mkdir();
	  			    	} else {
  					        _outLog.println(" ");
				    	    _outLog.println("ClientFTP:ftp_zos_getPDScreateDir: directory exists: "+newdir.toString());
  				    	}
						
						int i=1;
						String member ="";
						String member_path ="";
					// Starts at 1 because the first listing line is the header. An empty or
					// header-only listing creates no stubs.
					for(i=1;i<l_size;i++) {
							_outLog.println("ClientFTP:ftp_zos_getPDScreateDir: ("+i+")" + list_array[i] );
				    		boolean loaded_file = false;
				    		//get member name and append to o_lcl_dir
							member = list_array[i].substring(0,8);
							member = member.trim();
							member_path = o_lcl_dir+File.separator +member;
				    		File newfile = new File(member_path);          	
		            		// A missing file, or one that isDummyStubLoaded reports as not loaded,
		            		// gets a fresh stub. A loaded file is left untouched.
		            		if (!newfile.exists()) {
	        				    	createDummyStub(newfile,list_array,i);
							} else { //check local file for stub
				    				loaded_file = Install.isDummyStubLoaded(newfile);
								if  (loaded_file==false) {
				    				createDummyStub(newfile,list_array,i);
				    			} else  {
				    				_outLog.println("ClientFTP:ftp_zos_getPDScreateDir: newfile bypassed="+ newfile.toString() );
				    			}
							} //end else
						} //end for
					_outLog.println("<<< ");
			} finally { 
				_outLog.println("ClientFTP:ftp_zos_getPDScreateDir: method exit");
				_outLog.println(" ");			
				if (progressDlg == null) {}
				else { _progressDlg = null; } //reset
			}
	    }//end try
	   
	    finally {
	    	_outLog.resetCurrentLogLevel();
	    }  	   	
	   return true;
	}  //end method
    
    /*
     * Writes the list of members of a PDS library to a local list file.
	 * 
	 * i_pds_lib - (I) PDS library name
	 * o_lcl_dir - (I) local list file, one line per member
	 * i_wildCard - (I) member name wildcard filter, may be null
	 */
    public boolean ftp_zos_getPDSmebersList(String i_pds_lib, String o_lcl_dir)throws FtpException, IOException 
    {
    	return ftp_zos_getPDSmebersListCommon( i_pds_lib,  o_lcl_dir,  null,  null );
    }
	public boolean ftp_zos_getPDSmebersList(String i_pds_lib, String o_lcl_dir, ProgressDlgIface progressDlg) throws FtpException, IOException
    {
		return ftp_zos_getPDSmebersListCommon( i_pds_lib,  o_lcl_dir,  progressDlg,  null );
    }
	public boolean ftp_zos_getPDSmebersList(String i_pds_lib, String o_lcl_dir, ProgressDlgIface progressDlg, String i_wildCard) throws FtpException, IOException
    {
		return ftp_zos_getPDSmebersListCommon( i_pds_lib,  o_lcl_dir,  progressDlg,  i_wildCard );
    }
	
    /**
     * Lists a library's members into a local file, filtered by an optional member wildcard. A null
     * wildcard writes every member line.
     */
    public boolean ftp_zos_getPDSmebersListCommon(String i_pds_lib, String o_lcl_dir, ProgressDlgIface progressDlg, String i_wildCard) throws FtpException, IOException
    {
    	String prefixStr = "ClientFTP::ftp_zos_getPDSmebersList:: ";
    	_outLog.println(prefixStr + "ENTER");
    	_outLog.println(prefixStr + "i_pds_lib="+i_pds_lib + System.lineSeparator() + "o_lcl_dir="+o_lcl_dir);
    	
		_outLog.println(" ");			
		_outLog.println("------------------------------------------------------------------");
		_outLog.println("ClientFTP:ftp_zos_getPDSmebersList: request entered");
    	
		// Any quotes are removed and then reapplied, so the server sees exactly one pair. On z/OS,
		// a quoted name is taken as fully qualified.
		i_pds_lib = "'"+ dropQuotes(i_pds_lib) + "'";
		try {
	    	requestCWD (i_pds_lib);
	        String path=null;				
			String siteArg=null;
			siteArg="filetype=seq";   
		    	
		    requestSite(siteArg);
		    PasvInfo pasvInfo = new PasvInfo();
		    if (progressDlg != null) {
		     	_progressDlg = progressDlg;
			}
		    requestSetPasvMode(pasvInfo);
		    
			_outLog.println("ClientFTP:ftp_zos_getPDSmebersList: >>>> PASV host="+pasvInfo.host + " port="+pasvInfo.port );
	   	    // request the file listing
			List<String> listing = requestList(pasvInfo,path); //request "LIST"
			String[] list_array =listing.toArray(new String[0]);		    		
			int l_size = listing.size();

		    File newfile = new File(o_lcl_dir);
		    createMembersList(newfile,list_array,l_size,i_wildCard);
		    
		    _outLog.println("ftp_zos_getPDSmebersList: method exit");
		    _outLog.println(" ");
		    
		} finally { 
			if (progressDlg == null) {} else {_progressDlg = null;} //reset
			_outLog.println("ClientFTP:ftp_zos_getPDSmebersList: request exit");
			_outLog.println(" ");
		}
		_outLog.println(prefixStr + "EXIT");
		return true;
	}

    
	/**
	 * Writes the member lines that follow a "Name" header, optionally filtered on the name column.
	 */
	public void createMembersList(File newfile, String[] dlist_array, int l_size, String i_wildCard) 
	{
		// A createNewFile failure is only logged. FileOutputStream creates or truncates the file
		// anyway, and failing to open it is fatal.
		try {
		   newfile.createNewFile();
		} catch (IOException e1) {
			_errLog.println(StackTrace.toString(e1));
		}
		PrintWriter pw=null;
		try {
		   pw = new PrintWriter(new FileOutputStream(newfile), true);
		} catch (IOException e) {		 
		   _errLog.println("ClientFtp:createMembersList: can't open " +newfile + " file");
		   throw new RuntimeException("An unrecoverable error has occurred.");
		}
		
		// With no listing lines, the file is left created but empty.
		if (l_size < 1) {  //no PDS members
			pw.flush();
			pw.close();
			return;
		}
		
		int i;
	   	// The header test uses the first 5 characters of the trimmed first line. A line shorter
	   	// than 5 characters throws. If the header does not match, the file is left empty.
	   	String temp = dlist_array[0]; 
	   	temp = temp.trim();
	   	temp = temp.substring(0,5);
	   	
	   	if (i_wildCard != null) {
	   		i_wildCard = i_wildCard.trim();
	   		if (i_wildCard.length() == 0) {
    			// A blank wildcard means all members.
    			i_wildCard = "*";
    		}
	   	}
	   	
	   	// the first line is the listing header; members follow it
	   	if (temp.equalsIgnoreCase("name "))  {
	   		String tempName;
	   		WildCardFilter wildCardFilter = new WildCardFilter();
	   		boolean isMatch = false;
	   		for(i=1;i<l_size;i++) {
	   			if (dlist_array[i] == null) continue;
	    			if (i_wildCard == null) {
	    				// Whole listing lines are written, not just the names.
	    				pw.println(dlist_array[i]);
	    			} else {
	    				// Pads the line so that a short name still yields 9 characters. Example:
	    				// "ABC" padded and cut to 9 characters, then trimmed, gives "ABC".
	    				tempName = (dlist_array[i]+"        ").substring(0, 9);
	    				tempName = tempName.trim();
	    				if (i_wildCard == "*") {
	    					pw.println(dlist_array[i]);
	    				} else {
	    					isMatch = wildCardFilter.test(tempName, i_wildCard);
	    					if (isMatch) {
	    						pw.println(dlist_array[i]);
	    					}
	    				}
	    			}
	    		}
	    	}
	   pw.flush();
	   pw.close();
	} //end of method		
	    
    /*
     * Writes the names of the data sets that match a prefix and wildcard to a local list file.
	 * 
	 * i_pds_lib - (I) data set name prefix
	 * i_wildCardPDS - (I) data set name wildcard
	 * o_lcl_list - (I) full path of local list file (file is overwritten), 
	 *              one name per line, includes prefix,  
	 *              local list file may be empty
	 */
	public boolean ftp_zos_getPDScreateList(String i_pds_lib, String i_wildCardPDS, String o_lcl_list) throws FtpException, IOException
	    {
		// By default, at most 512 data set names are accepted.
		return ftp_zos_getPDScreateListCommon(i_pds_lib,i_wildCardPDS,o_lcl_list,null,512);
	}
		
	public boolean ftp_zos_getPDScreateList(String i_pds_lib, String i_wildCardPDS, String o_lcl_list, ProgressDlgIface progressDlg) throws FtpException, IOException {
		return ftp_zos_getPDScreateListCommon(i_pds_lib,i_wildCardPDS,o_lcl_list,progressDlg,512);
	}
		
	public boolean ftp_zos_getPDScreateListCommon(String i_pds_lib, String i_wildCardPDS, String o_lcl_list, ProgressDlgIface progressDlg, int max_size) throws FtpException, IOException 
	{
		_outLog.println(" ");			
		_outLog.println("------------------------------------------------------------------");
		_outLog.println("ClientFTP:ftp_zos_getPDScreateList: request entered");
		// A max_size of 0 means no practical limit.
		if (max_size ==0)  max_size = 999999999;
		try {
			i_pds_lib = i_pds_lib.toUpperCase();
			i_wildCardPDS = i_wildCardPDS.toUpperCase();
	    	
			i_pds_lib = dropQuotes(i_pds_lib);
			i_wildCardPDS = dropQuotes(i_wildCardPDS);
	    	
			if (!(i_pds_lib.endsWith("*") || (i_pds_lib.endsWith(".")) ))
				i_pds_lib = Install.inputfileDropExt(i_pds_lib) + ".";
				
			String pdslib = i_pds_lib;
			// The leading "@" keeps templib non-empty when the name is only '*' and '.'
			// characters. substring(1) removes it again.
			String templib = "@"+ pdslib;
	    				
			while (templib.endsWith("*")) templib = templib.substring(0,templib.length()-1);
			while (templib.endsWith(".")) templib = templib.substring(0,templib.length()-1);
			String savelib = templib.substring(1,templib.length());
	    				
			// a wildcard that does not start with the library prefix falls back to the prefix
			if (!i_wildCardPDS.startsWith(savelib)) i_wildCardPDS = dropQuotes(i_pds_lib);
	    				
			//pdslib - complex: HLQ.QUAL.LIB.*
			//pdslib - simple: HLQ.QUAL.
			if (!templib.equals("@"+ pdslib)   &&  //something was really dropped from the unadjusted
					templib.replace(".", "").length() != templib.length()  ) //adjusted has at least one qualifier
			{
				while (!templib.endsWith(".")) templib = templib.substring(0,templib.length()-1);
			}

			pdslib = templib.substring(1,templib.length());
			// Handles the case where the name still ends in "*." after the strip-back; the result
			// always ends in exactly one dot.
			if (pdslib.endsWith("*.")) pdslib = pdslib.substring(0,pdslib.length()-2);
			if (!pdslib.endsWith(".")) pdslib = pdslib + ".";
			
			_outLog.println(" ");
			_outLog.println("ClientFTP:ftp_zos_getPDScreateList:  wildcard=" + i_wildCardPDS);     
			_outLog.println("ClientFTP:ftp_zos_getPDScreateList:    pdslib=" + pdslib);
			_outLog.println("ClientFTP:ftp_zos_getPDScreateList:   savelib=" + savelib);
			_outLog.println("ClientFTP:ftp_zos_getPDScreateList:   templib=" + templib);
	    					
			if (progressDlg == null) {
			} else { _progressDlg = progressDlg; }
				requestCWD ("'"+pdslib+"'");
				
				String path = null; 
		    	String siteArg = null; 
		    	String tempfull="";
		    		
			    siteArg="filetype=seq"; 
			    requestSite(siteArg); 
			    
			    PasvInfo pasvInfo = new PasvInfo();
			    requestSetPasvMode(pasvInfo);
			    
			    _outLog.println("ClientFTP:ftp_zos_getPDScreateList: >>>> PASV host="+pasvInfo.host + " port="+pasvInfo.port );
	   	    // request the name listing
			    
				File newfile = new File(o_lcl_list);
				// The old list file is deleted before the listing is requested. A failing listing
				// therefore leaves no file at all, rather than a stale one.
				if (newfile.exists()) newfile.delete();
				
			    List<String> listing = requestNameList(pasvInfo,path);
				
				String[] list_array =listing.toArray(new String[0]);		    		
				int l_size = listing.size();
				
		    	// Matching is a plain prefix test. Every '*' is removed, not only trailing ones,
		    	// so "A*B" acts as prefix "AB". Example: "HLQ.QUAL.LIB.*" becomes "HLQ.QUAL.LIB",
		    	// which also accepts "HLQ.QUAL.LIBX".
		    	String temp_wildcard = i_wildCardPDS.replace("*","");
				temp_wildcard = temp_wildcard.toUpperCase();
				while (temp_wildcard.endsWith(".")) {
					temp_wildcard = temp_wildcard.substring(0,temp_wildcard.length()-1);
				}
		    		
		    	_outLog.println("ClientFTP:ftp_zos_getPDScreateList:  temp_wildcard="+temp_wildcard);
		    		
		    	int accepted_size=0;
		    	boolean max_exceeded = false;
		    	boolean badchar = false;
		    		

		    	_outLog.println("ClientFTP:ftp_zos_getPDScreateList: Total PDS retrived from z/OS="+l_size );
				
		    	boolean isNonPrintable = false;
		    	int[] pos = new int[1];
		    	// When the prefix equals the wildcard, no entry is filtered or counted. Every
		    	// listed name is written, with no size cap and no non-ASCII check.
		    	if (!pdslib.equals(i_wildCardPDS) ){
		    		for (int i=0;i<l_size;i++) {
		    			tempfull= pdslib+list_array[i];
		    			badchar = Util.containsNonAscii(tempfull, pos);
		    			// Names with non-ASCII characters are always dropped. The option only
		    			// decides whether the user is warned below.
		    			if (badchar) {
		    				isNonPrintable = ftpOptions.getTransNonPrintableFlag();
		    				PrintHex.printHex(tempfull);
		    			}
		    			tempfull = tempfull.toUpperCase();
		    			if ((tempfull.startsWith(temp_wildcard))  &&  (!badchar) )  {
		    				// Once the cap is reached, every later match is dropped. The kept
		    				// names are the first max_size in listing order.
		    				if ((accepted_size >= max_size) || (max_exceeded) ) {
		    					max_exceeded = true;
		    					list_array[i]=null;
		    					continue;
		    				} else {
		    					accepted_size++;
		    					_outLog.println("Accepted ::: " +pdslib + list_array[i]);
		    				}
		    			} else 
		    				list_array[i]=null;    				
		    		}    		
		    	}
		    	
		    	if (isNonPrintable) {
		    		String tmsg = "ClientFTP:ftp_zos_getPDScreateList:" +
		    				"\n\n" + "File: " + o_lcl_list + " contains non printable characters."+
		    				"\n\n" + "Integrity of file data is in question.";
		    		_outLog.println(tmsg); 
		    		TroubleWidget.open(tmsg);
		    	}
		    	
				if (max_exceeded ) {
					TroubleWidget.open("Number of data set names exceeds " + max_size + "."+ 
						      Util.twoLineSeparator() +"The first " + max_size + " names accepted."+ 
		    					  Util.twoLineSeparator() + "Limit wild card sarch to more specific qualifier(s).");
		    	}
		    	
		    	
		    	_outLog.println("ClientFTP:ftp_zos_getPDScreateList: PDS names accepted size="+accepted_size );
		    	createListFile(newfile,pdslib,list_array,l_size);
		    } finally { 
		    	if (progressDlg == null) {
				} else {_progressDlg = null;} //reset
		    	_outLog.println("ClientFTP:ftp_zos_getPDScreateList: method exit");
		    	_outLog.println(" ");
		    }
		    return true;
 	    }

	public void createListFile(File newfile, String pdslib, String[] dlist_array, int l_size) 
	{
		try {
			// Same rule as createMembersList: a create failure is logged, and an open failure
			// throws.
			newfile.createNewFile();
		} catch (IOException e1) {
			_errLog.println(StackTrace.toString(e1));
		}
		PrintWriter pw=null;
		try {
			pw = new PrintWriter(new FileOutputStream(newfile), true);
		} catch (IOException e) {		 
			_errLog.println("ClientFtp:ftp_zos_getPDScreateDir: can't open " +newfile + " file");
			throw new RuntimeException("An unrecoverable error has occurred.");
		}
		int i;
		for(i=0;i<l_size;i++) {
			// Entries nulled by the filter are skipped. Each line written is the prefix plus the
			// listed name.
			if (dlist_array[i] == null) continue;
			pw.println(pdslib + dlist_array[i]);
		}
		pw.flush();
		pw.close();
	}			
    
    //Writes a placeholder file for a member and stamps it with the member's mainframe date.
    public void createDummyStub(File newfile, String[] list_array, int i)  
    {
		try {
		 newfile.createNewFile();
		} catch (IOException e1) {
			_errLog.println(StackTrace.toString(e1));
		}
		PrintWriter pw=null;
		try {
		 pw = new PrintWriter(new FileOutputStream(newfile), true);
		} catch (IOException e) {		 
			_errLog.println("ClientFtp:ftp_zos_getPDScreateDir: can't open " +newfile + " file");
			throw new RuntimeException("An unrecoverable error has occurred.");
		}
		// Writes a marker prefix followed by the member's full listing line.
		pw.println("<dummy!<?>!stub> "+list_array[i]);
		pw.flush();
		pw.close();	
    	long time_inmilliseconds =0;
    	time_inmilliseconds = getDateInMilliseconds (list_array[i],true);
    	// The timestamp is set after close, so that the write cannot overwrite it.
    	newfile.setLastModified( time_inmilliseconds );	
    }


    /**
     * Converts the date in a listing line to local-time epoch milliseconds.
     */
    public long getDateInMilliseconds (String list_slot,boolean i_PDS_type)
    {
    		long time_inmilliseconds =0;
			decodeMainframeDate(list_slot, i_PDS_type);
	        GregorianCalendar cal = new GregorianCalendar(TimeZone.getDefault());
	        		// Calendar months run 0 to 11, so the listing month is shifted down, e.g. 3
	        		// becomes 2 for March. The decrement changes the field itself, so it depends
	        		// on decodeMainframeDate having just set it. Milliseconds are not set here and
	        		// keep the value from the current time.
	        		date_mm--;  //month starts with 0 from 0 to 11
	        		cal.set(date_ccyy, date_mm, date_dd, time_hh, time_mm, time_ss);
	        	time_inmilliseconds = cal.getTimeInMillis();
	    	return time_inmilliseconds;
    	}
}
