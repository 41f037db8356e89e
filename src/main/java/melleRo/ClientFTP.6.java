package melleRo;
import dialogues.ProgressDlgIface;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import miraTro.Util;

import printer.PrintHex;

import run.FileService;
import run.FileServiceLoadArgs;
import run.Install;
import run.ParseEztString;
import run.TroubleWidget;
import run.WildCardFilter;

import pelmeLor.Logger;

/**

 FTP client functions used to communicate with a z/OS mainframe.<br>
  
*/
public class ClientFTP

	{

    private FtpOptions ftpOptions;
	/**
	 * Selects member or sequential-dataset handling in the receive and verify methods; callers set
	 * it before those calls.
	 */
	public boolean PDS_type=false;

	private int date_ccyy;
	private int date_mm;
	private int date_dd;
	private int time_hh;
	private int time_mm;
	private int time_ss;

	private ProgressDlgIface _progressDlg=null;
	private Logger _outLog=new Logger(true,5,"ClientFTP");

	/**
	 
	 This method will be used to extract time stamp fetched from z/OS for the dataset
	 containing Pdslib's members. Time format is CCYY:MM:DD HH:MM:SS
	<br><br>
	*/
	public void decodeMainframeDate(String line,boolean i_PDS_type)
		{
		
		// These defaults stay in effect for a null or short line and for any field that is not a
		// plain integer.
		date_ccyy=1970;
		date_mm=01;
		date_dd=01;
		time_hh=00;
		time_mm=00;
		time_ss=00;
		
		String date="1970:01:01 00:00:00";
		
		if (line!=null)
			{
			line=line.trim();
			if (i_PDS_type)
				{//PDS list type
				// PDS listing: characters 27-36 hold the date and 38-42 the hour and minute;
				// seconds are set to 00. This gives the 19-character form the cuts below expect.
				if (line.length()>42) 
					{
					date=line.substring(27,37);
					date=date+" "+line.substring(38,43)+":00";
					}
				}
			else 
				{//PS list type
				if (line.length()>42) 
					{
					// PS listing: characters 14-24 hold the date; the time is set to midnight.
					date=line.substring(14,25);
					date=date+" "+"00:00:00";
					}
				}
			}
					
		String wdate_ccyy=date.substring(0,4);
		String wdate_mm=date.substring(5,7);
		String wdate_dd=date.substring(8,10);
		
		String wtime_hh=date.substring(11,13);
		String wtime_mm=date.substring(14,16);
		String wtime_ss=date.substring(17,19);
		
		if (isInteger(wdate_ccyy)) date_ccyy=Integer.valueOf(wdate_ccyy);
		if (isInteger(wdate_mm)) date_mm=Integer.valueOf(wdate_mm);
		if (isInteger(wdate_dd)) date_dd=Integer.valueOf(wdate_dd);
		
		if (isInteger(wtime_hh)) time_hh=Integer.valueOf(wtime_hh);
		if (isInteger(wtime_mm)) time_mm=Integer.valueOf(wtime_mm);
		if (isInteger(wtime_ss)) time_ss=Integer.valueOf(wtime_ss);
		
		// Clamping: a year below 1970 becomes 1970, a month outside 1..12 or a day outside 1..31
		// becomes 1, and an hour outside 1..24, including 00, becomes 12. Minutes and seconds are
		// not range-checked.
		if (date_ccyy<1970) date_ccyy=1970;
		if (date_mm>12 || date_mm<1) date_mm=1;
		if (date_dd<1 || date_dd>31) date_dd=1;
		
		if (time_hh<1 || time_hh>24) time_hh=12;
		
		_outLog.println("CliendFtp:decodeMainframeDate: date string="+date);
		_outLog.println("CliendFtp:decodeMainframeDate: date extrct="+date_ccyy+":"+date_mm+":"+date_dd+" "+time_hh+":"+time_mm+":"+time_ss);
		_outLog.println(" ");
		}
	
	/**
	 
	 This method will be used to verify if input string represents integer value.
	<br><br>
	*/
	public boolean isInteger(String input) {
		 
	    // input must be non-null. Integer.parseInt accepts a leading sign but rejects spaces, so "
	    // 5" is not an integer.
	    if(input.length()<1) {
	    	return false;
	    }
	 
	    try {
	    	Integer.parseInt(input);
	        return true;
	    } catch(NumberFormatException e) {
	        return false;
	    }
	}

	/**
	 
	 This method will be used to receive from z/OS PDS content (members or PS,LIB or another PDS).<br>
	 
	 @param i_request 			:"nlst" or "list".
	 @param i_DSN_file 			:DSN file name,pdsmembe. May contain wildcards (*). end with '.'.
	 @param o_lcl_dir			:Local directory.
	 
	<br><br>
	@return "true" if successful. 
	@exception FtpException,IOException if protocol or FTP problems.
	*/
	public boolean ftp_zos_getDSNList(String i_request, String i_DSN_file, String o_lcl_dir) throws FtpException, IOException 

		{
		String i_wildCard=i_DSN_file;
		return ftp_zos_getDSNListCommon(i_request, i_DSN_file, o_lcl_dir, null, i_wildCard);
		}

	/**
	 
	 This method will be used to receive from z/OS PDS content (members or PS,LIB or another PDS).<br>
	 
	 @param i_request 			:"nlst" or "list".
	 @param i_DSN_file 			:DSN file name,pdsmembe. May contain wildcards (*). end with '.'.
	 @param o_lcl_dir			:Local directory.
	 @param progressDlg			:Progress Dialog.
	 
	<br><br>
	@return "true" if successful. 
	@exception FtpException,IOException if protocol or FTP problems.
	*/
	public boolean ftp_zos_getDSNList(String i_request, String i_DSN_file, String o_lcl_dir, ProgressDlgIface progressDlg) throws FtpException, IOException 

		{
		String i_wildCard=i_DSN_file;
		return ftp_zos_getDSNListCommon(i_request, i_DSN_file, o_lcl_dir, progressDlg, i_wildCard);
		}

	/**
	 
	 This method will be used to receive from z/OS PDS content (members or PS,LIB or another PDS).<br>
	 
	 @param i_request 			:"nlst" or "list".
	 @param i_DSN_file 			:DSN file name,pdsmembe. May contain wildcards (*). end with '.'.
	 @param o_lcl_dir			:Local directory.
	 @param progressDlg			:Progress Dialog.
	 @param i_wildCard			:The wildCards used to define input. Like : "PDS.LIB.A*"
	 
	<br><br>
	@return "true" if successful. 
	@exception FtpException,IOException if protocol or FTP problems.
	*/
	public boolean ftp_zos_getDSNList(String i_request, String i_DSN_file, String o_lcl_dir, ProgressDlgIface progressDlg, String i_wildCard) throws FtpException, IOException 

		{
		return ftp_zos_getDSNListCommon(i_request, i_DSN_file, o_lcl_dir, progressDlg, i_wildCard);
		}
	

	/**
	 
	 This method will be used to receive from z/OS PDS content (members or PS,LIB or another PDS).<br>
	 
	 @param i_request 			:"nlst" or "list".
	 @param i_DSN_file 			:DSN file name,pdsmembe. May contain wildcards (*). end with '.'.
	 @param o_lcl_dir			:Local directory.
	 @param progressDlg			:Progress Dialog.
	 @param i_wildCard			:The wildCards used to define input. Like : "PDS.LIB.A*"
	 
	<br><br>
	@return "true" if successful. 
	@exception FtpException,IOException if protocol or FTP problems.
	*/
	public boolean ftp_zos_getDSNListCommon(String i_request, String i_DSN_file, String o_lcl_dir, ProgressDlgIface progressDlg, 
		String i_wildCard) throws FtpException, IOException 

		{
		String prefixStr="ClientFTP::ftp_zos_getDSNList:: ";
		_outLog.println("ClientFTP::ftp_zos_getDSNList:: ENTER");
		_outLog.println("ClientFTP::ftp_zos_getDSNList:: i_DSN_file="+i_DSN_file+System.lineSeparator()+"o_lcl_dir="+o_lcl_dir+
			System.lineSeparator()+"i_wildCard="+i_wildCard);
		_outLog.println(" ");

		_outLog.println("------------------------------------------------------------------");
		_outLog.println("ClientFTP:ftp_zos_getDSNList: request entered");
		
		// Without a pattern the dataset name itself is the pattern; a null name then returns
		// false.
		if (i_wildCard==null) i_wildCard=i_DSN_file;
			
		if (i_DSN_file==null) return false;
		i_DSN_file=dropQuotes(i_DSN_file);
		i_wildCard=dropQuotes(i_wildCard);
		
		//check High Level Q
		ArrayList<String> dsnArray=ParseEztString.parseWords(i_DSN_file, '.');
		// A '*' in the first qualifier is rejected, otherwise no wildcard-free level would remain
		// to CWD into.
		if (!dsnArray.get(0).replace("*","").equals(dsnArray.get(0)))
			{
			TroubleWidget.open("ClientFtp:ftp_zos_getDSNList: High qualifier cannot be a wild card, DSN="+i_DSN_file);
			return false;
			}

		boolean endIs_period=false;
		// Strips trailing '*' and '.' levels by repeated Install.inputfileDropExt calls until the
		// name ends with neither.
		while (i_DSN_file.endsWith("*") || i_DSN_file.endsWith("."))
			{	
			endIs_period=i_DSN_file.endsWith(".");
			i_DSN_file=Install.inputfileDropExt(i_DSN_file);
			}

		dsnArray=ParseEztString.parseWords(i_DSN_file, '.');
		i_DSN_file="";
		// Keeps qualifiers up to the first one containing '*', each followed by '.'. For example,
		// PDS, LIB, A* give "PDS.LIB.".
		for (int j=0;j<dsnArray.size();j++)
			{
			if (dsnArray.get(j).equals(dsnArray.get(j).replace("*","")))
				i_DSN_file=i_DSN_file+dsnArray.get(j)+".";
			else
				break;
			}
		if (i_DSN_file.length()==0)
			i_DSN_file=dsnArray.get(0);

		//drop last qualifies on DSN level:
		endIs_period=i_DSN_file.endsWith(".");
	
		// The trailing '.' added by the rebuild loop is removed here.
		if (endIs_period)		
			i_DSN_file=Install.inputfileDropExt(i_DSN_file);

		//drop trailing qualifiers while they name a PDS
		boolean isPds=true;
		// Climbs while the name is a PDS, so the CWD target ends up above any PDS level in the
		// name. Stops only when ftp_zos_isPDS returns false.
		while (isPds)
			{
			isPds=ftp_zos_isPDS(i_DSN_file);
			if (isPds) i_DSN_file=Install.inputfileDropExt(i_DSN_file);
			}

		// When the remaining name equals the whole pattern (ignoring case), one more level is
		// dropped. The listing is then taken from the parent, and the pattern selects the dataset
		// itself.
		if (i_DSN_file.equalsIgnoreCase(i_wildCard)) i_DSN_file=Install.inputfileDropExt(i_DSN_file);;
		
		// The z/OS FTP server takes a quoted name as fully qualified. Later concatenations strip
		// the quotes again with dropQuotes.
		i_DSN_file="'"+dropQuotes(i_DSN_file)+"'";

		try
			{ 
			requestCWD(i_DSN_file);

			// working directory:
			String path = null; // default
			String src = null;
			String dest = null;
			// FILETYPE=SEQ selects ordinary dataset transfer on the z/OS FTP server rather than
			// job submission.
			String siteArg = "filetype=seq";
			requestSite(siteArg);

			// setting passive mode
			PasvInfo pasvInfo=new PasvInfo();

			// _progressDlg holds the caller's dialog only for this call. The finally block clears
			// it only when this call set it, so a null argument leaves an existing one in place.
			if (progressDlg!=null) _progressDlg=progressDlg;
			requestSetPasvMode(pasvInfo);
			_outLog.println("ClientFTP:ftp_zos_getDSNList: >>>> PASV host=" + pasvInfo.host + " port=" + pasvInfo.port);

			_outLog.println("ClientFTP:ftp_zos_getDSNList: path=" + path);
			
			List<String> listing=null;
			
			listing=requestList(pasvInfo, path);
			
			String[] list_array=listing.toArray(new String[0]); //to be consistent with local file list we cast to string array
			int l_size=listing.size();
			
			String temp="";
			// Records after the header at index 0 with at least 56 characters have their name,
			// from column 56 on, prefixed with the working dataset, and are uppercased. For
			// example, working dataset 'PDS.LIB' and name "a1" give "PDS.LIB.A1".
			for (int j=0;j<l_size;j++)
				{
				if (list_array[j]==null) continue;
				if (j>0 && list_array[j].length()>=56)
					{
					temp=dropQuotes(i_DSN_file)+"."+list_array[j].substring(56,list_array[j].length());
					list_array[j]=list_array[j].substring(0,56)+temp;
					list_array[j]=list_array[j].toUpperCase();
					}
					
				_outLog.println("ClientFtp: getDSNList: record="+j+" "+list_array[j]);
				}
			String temp_wildcard=i_wildCard;
			temp_wildcard=temp_wildcard.toUpperCase();
			int accepted_size=0;
			boolean max_exceeded=false;
			boolean badchar=false;

			_outLog.println("ClientFTP:ftp_zos_getPDScreateList: Total PDS retrived from z/OS="+l_size);

			boolean isNonPrintable=false;
			WildCardFilter wildCardFilter=new WildCardFilter();

			if (!i_DSN_file.equals(i_wildCard))
				{
				String tempfull="";
				//picks each member: starting with 1 because [0] is not a member but directory path
				for(int j=1;j<l_size;j++)
					{
					tempfull=list_array[j].substring(56,list_array[j].length());

					int[] pos=new int[1];
					badchar=Util.containsNonAscii(tempfull,pos);

					if (badchar)
						{
						// The warning below is raised only when this option is set; bad records
						// are dropped either way.
						isNonPrintable=ftpOptions.getTransNonPrintableFlag();
						PrintHex.printHex(tempfull);
						}

					tempfull=tempfull.toUpperCase();

					// A record is nulled when its name holds a non-ASCII character or fails the
					// wildcard. Survivors stay full records for "list" and become the bare
					// qualified name for "nlst".
					if (badchar)
						{
						//drop bad char:
						list_array[j]=null;
						}
					else if (!wildCardFilter.test(tempfull,i_wildCard))
						{
						//drop not in wildCard:
						list_array[j]=null;
						}
					else 
						{//only members & "."
						if (i_request.equals("nlst"))
							list_array[j]=tempfull;
						}
					}//for
				}
			
			//Display message befor exiting
			if (isNonPrintable)
				{
				String tmsg="ClientFTP:ftp_zos_getPDSmebersList:"+"\n\n"+
				"File: "+i_DSN_file+
				" contains non printable characters."+"\n\n"+
				"Integrity of file data is in question.";
				_outLog.println(tmsg);
				TroubleWidget.open(tmsg);
				}


			File newfile=new File(o_lcl_dir);

			// For "nlst" the header record is dropped too. Null entries mark records left out of
			// the list file.
			if (i_request.equals("nlst"))
				list_array[0]=null;
			
			createListFile(newfile,"",list_array,l_size);
	
			} 
 		finally
			{
			if (progressDlg!=null) _progressDlg=null;
			_outLog.println("ClientFTP:ftp_zos_getPDSmebersList: request exit");
			_outLog.println(" ");
			}

		_outLog.println("ClientFTP::ftp_zos_getDSNList:: EXIT");
		return true;	
		}


	/**
	 
	 This method will be used to receive one PDS file from z/OS dataset.
	 This method will be also used to receive file content form input z/OS Directory.
	 
	@param i_pds_lib : pdslib.
	@param i_member : member name or fileNmae.
	@param o_path : local path.
	@param o_file : local file name.
	 
	<br><br>
	@return "true" or "false". 
	@exception FtpException,IOException if protocol or FTP problems.
	*/
	public boolean ftp_zos_receivePDSfile(String i_pds_lib, String i_member, String o_path,String o_file) throws FtpException, IOException	
		{
		return ftp_zos_receivePDSfile(i_pds_lib, i_member, o_path,o_file,null);
		}

	/**
	 
	 This method will be used to receive one PDS file from z/OS dataset.
	 This method will be also used to receive file content form input z/OS Directory.
	 
	@param i_pds_lib : pdslib.
	@param i_member : member name or fileNmae.
	@param o_path : local path.
	@param o_file : local file name.
	@param progressDlg:   progress dialog Window entry.
	 
	<br><br>
	@return "true" or "false". 
	@exception FtpException,IOException if protocol or FTP problems.
	*/
	public boolean ftp_zos_receivePDSfile(String i_pds_lib, String i_member, String o_path,String o_file, 
		ProgressDlgIface progressDlg)	throws FtpException, IOException	
		{
		String prefixStr="ClientFTP::ftp_zos_receivePDSfile:: ";
		boolean success = false;
		try
			{
			// Log level 5 applies for this call only and is restored in finally, even if the
			// transfer throws.
			_outLog.setCurrentLogLevel(5);
			_outLog.println("ClientFTP::ftp_zos_receivePDSfile:: ENTER");
			long startTimeMs0=System.currentTimeMillis();
			success=ftp_zos_receivePDSfile_common(i_pds_lib, i_member, o_path,o_file, progressDlg);
			long endTimeMs0=System.currentTimeMillis();
			_outLog.println("ClientFTP::ftp_zos_receivePDSfile:: time to complete ftp_zos_receivePDSfile_common()=="+
				(endTimeMs0-startTimeMs0));
			}
		finally
			{
			_outLog.println("ClientFTP::ftp_zos_receivePDSfile:: EXIT");
			_outLog.resetCurrentLogLevel();
			}
		return success;
		}

	/**
	 
	 This method will be used to receive one PDS file from z/OS dataset.
	 This method will be also used to receive file content form input z/OS Directory.
	 
	@param i_receiveScreen : instance of ReceiveScreen.
	@param i_pds_lib : pdslib.
	@param i_member : member name or fileNmae.
	@param o_path : local path.
	@param o_file : local file name.
	 
	<br><br>
	@return "true" or "false". 
	@exception FtpException,IOException if protocol or FTP problems.
	*/
	public boolean ftp_zos_receivePDSfile_multi(Object i_receiveScreen,String i_pds_lib, String i_member, String o_path,String o_file) throws FtpException, IOException	
		{
		return ftp_zos_receivePDSfile_multi(i_receiveScreen,i_pds_lib, i_member, o_path,o_file, null);
		}

	/**
	 
	 This method will be used to receive one PDS file from z/OS dataset.
	 This method will be also used to receive file content form input z/OS Directory.
	 
	@param i_receiveScreen : instance of ReceiveScreen.
	@param i_pds_lib : pdslib.
	@param i_member : member name or fileNmae.
	@param o_path : local path.
	@param o_file : local file name.
	@param progressDlg:   progress dialog Window entry.
	 
	<br><br>
	@return "true" or "false". 
	@exception FtpException,IOException if protocol or FTP problems.
	*/
	public boolean ftp_zos_receivePDSfile_multi(Object i_receiveScreen,String i_pds_lib, String i_member, String o_path,String o_file, 
		ProgressDlgIface progressDlg)	throws FtpException, IOException	
		{
		_outLog.println("ClientFTP:ftp_zos_receivePDSfile_multi: method enter1");
		boolean success=ftp_zos_receivePDSfile_common(i_pds_lib, i_member, o_path,o_file, progressDlg);
		_outLog.println("ClientFTP:ftp_zos_receivePDSfile_multi: method exit");
		return success;
		}

	/**
	 
	 This method will be used to receive one PDS file from z/OS dataset.
	 This method will be also used to receive file content form input z/OS Directory.
	 
	@param i_pds_lib : pdslib.
	@param i_member : member name or fileNmae.
	@param o_path : local path.
	@param o_file : local file name.
	 
	<br><br>
	@return "true" or "false". 
	@exception FtpException,IOException if protocol or FTP problems.
	*/
	public boolean ftp_zos_receivePDSfile_common(String i_pds_lib, String i_member, String o_path,String o_file) throws FtpException, IOException	
		{
		return ftp_zos_receivePDSfile_common(i_pds_lib,i_member,o_path,o_file,null);
		}

	/**
	 
	 This method will be used to receive one PDS file from z/OS dataset.
	 
	@param i_pds_lib : pdslib.
	@param i_member : member name or fileNmae.
	@param o_path : local path.
	@param o_file : local file name.
	@param progressDlg:   progress dialog Window entry.
	 
	<br><br>
	@return "true" or "false". 
	@exception FtpException,IOException if protocol or FTP problems.
	*/
	public boolean ftp_zos_receivePDSfile_common(String i_pds_lib, String i_member, String o_path,String o_file, 
		ProgressDlgIface progressDlg) throws FtpException, IOException	
		{
		_outLog.println(" ");
		_outLog.println("------------------------------------------------------------------");
		_outLog.println("ClientFTP:ftp_zos_receivePDSfile_common: request entered pdslib="+i_pds_lib);
		_outLog.println("ClientFTP:ftp_zos_receivePDSfile_common: request entered imember="+i_member);
		_outLog.println("ClientFTP:ftp_zos_receivePDSfile_common: request entered opath="+o_path);
		_outLog.println("ClientFTP:ftp_zos_receivePDSfile_common: request entered ofile="+o_file);

		try
			{

			String src=Install.inputfileDropExt(i_member);
			String dest=o_path+File.separator+o_file;

			if (progressDlg==null)
				{
				_outLog.println("ClientFTP:ftp_zos_receivePDSfile_common: progressDlg==null");
				}
			else
				{
				_outLog.println("ClientFTP:ftp_zos_receivePDSfile_common: using progressDlg");
				_progressDlg=progressDlg;
				}
			
			
			//create local directory and capture time stamp of the local file

			File newdir=new File(o_path);
			if(!newdir.exists())
				newdir.mkdir();

			File destFile=new File(dest);
			_outLog.println("ClientFTP:ftp_zos_receivePDSfile_common: destFile=="+destFile);
		
			long time_inmilliseconds=destFile.lastModified();

			// changing working directory:
			requestCWD(i_pds_lib);
			
			_outLog.println("ClientFTP:ftp_zos_receivePDSfile_common: !!! PDS_type="+PDS_type);
			
			// PDS_type must be set before the call. For a sequential dataset, the dataset itself
			// is listed and retrieved instead of the member.
			if (!PDS_type)
				src=i_pds_lib;

			 // transmission type
			 String siteArg = "filetype=seq"; // default

			 requestSite(siteArg);

			 // setting passive mode

			 PasvInfo pasvInfo=new PasvInfo();
			 requestSetPasvMode(pasvInfo);

			 _outLog.println("ClientFTP:ftp_zos_receivePDSfile_common: >>>> PASV host=" + pasvInfo.host + ":" + pasvInfo.port);

			List<String> listing=requestList(pasvInfo, src);

			for(int i=0;i<listing.size();i++) 
				{
				_outLog.println("ClientFTP:ftp_zos_receivePDSfile_common:Dir List: record="+i+" "+listing.get(i));
				}

			if (listing.size()>1)                                       
				{
				if (PDS_type)
					{//if PDS get timestamp here
					// Padding before the cut keeps substring from throwing on a short header.
					// "Name" becomes "Name     " and then "Name ", which matches.
					String temp=listing.get(0).trim()+"     ";
					temp=temp.substring(0,5);
					if (temp.equalsIgnoreCase("name ") && PDS_type) 
						time_inmilliseconds=getDateInMilliseconds(listing.get(1),PDS_type);
					}
				else 
					{
					//take the file data
					String temp=listing.get(0).trim()+"       ";
					// Same padding for a seven character test: "Volume" becomes "Volume       "
					// and then "Volume ".
					temp=temp.substring(0,7);
					// For a sequential dataset, any listing date is overwritten by the current
					// time on the next line, so the local copy always carries the download time.
					if (temp.equalsIgnoreCase("Volume ") && !PDS_type) 
						time_inmilliseconds=getDateInMilliseconds(listing.get(1),PDS_type);
					//set current time:
					time_inmilliseconds=System.currentTimeMillis();
					}
				}

			// Each passive data transfer needs its own PASV; the earlier one was used by
			// requestList.
			requestSetPasvMode(pasvInfo);
			requestRetrieve(pasvInfo, src, dest);

			// Must run after requestRetrieve, because writing the file resets its modification
			// time. When no listing date applies, the value is the local file's earlier time, or 0
			// from lastModified if no local file existed.
			destFile.setLastModified(time_inmilliseconds);
			_outLog.println("ClientFTP:ftp_zos_receivePDSfile_common: destFile created, file="+destFile.toString());
							
			//inspect new downloaded file for non printable characters
			//if found display a warning

			boolean isNonPrintable=false;

			// Scans only when the option is set and the transfer codeset is ASCII. Every line with
			// a non-ASCII character is hex-dumped, and one warning is shown afterwards.
			if (ftpOptions.getTransNonPrintableFlag() && ftpOptions.getCodeSetXName().equals(TransferCodeset.ASCII))
				{
				String tempFile=destFile.toString();
				FileServiceLoadArgs args=FileService.loadFileArrayList(null,tempFile,false);
				if (args!=null)
					{
					if (args.lineList!=null)
						{
						boolean  badchar=false;
						for(int j=0;j<args.lineList.size();j++)
							{
							//full record
							String tempfull=args.lineList.get(j);

							int[] pos=new int[1];
							badchar=Util.containsNonAscii(tempfull,pos);

							if (badchar)
								{
								isNonPrintable=true;
								PrintHex.printHex(tempfull);
								}
							}
						}
					}
				}//if

			//Display message befor exiting
			if (isNonPrintable)
				{
				String tmsg="ClientFTP:ftp_zos_receivePDSfile_common:"+"\n\n"+
				"File: "+destFile.toString()+"\n\n"+
				"Contains non printable characters."+"\n\n"+
				"Integrity of file data is in question.";
				_outLog.println(tmsg);
				TroubleWidget.open(tmsg);
				}


			_outLog.println("ClientFTP:ftp_zos_receivePDSfile_common: method exit");
			return true;			

			}
		finally
			{
			if (progressDlg!=null)_progressDlg=null;
			}
		}

	/**
	 
	 This method will be used to verify one PDS member exists on mainframe.
	 
	<i_pds_lib> : pdslib.
	<i_member> : member name or fileNmae.
	<br><br>
	@return "true" on verified
	@exception FtpException,IOException if protocol or FTP problems.
	*/
	public boolean ftp_zos_verifyPdsMember(String i_pds_lib, String i_member,ArrayList<String> returnArray, 
		ProgressDlgIface progressDlg )	throws FtpException, IOException	
		{
		_outLog.println(" ");
		_outLog.println("------------------------------------------------------------------");
		_outLog.println("ClientFTP:ftp_zos_verifyPdsMember: request entered pdslib="+i_pds_lib);
		_outLog.println("ClientFTP:ftp_zos_verifyPdsMember: request entered imember="+i_member);

		boolean return_flag=false;

		try
			{
			String src=Install.inputfileDropExt(i_member);

			if (progressDlg==null)
				{
				_outLog.println("ClientFTP:ftp_zos_verifyPdsMember: progressDlg==null");
				}
			else
				{
				_outLog.println("ClientFTP:ftp_zos_verifyPdsMember: using progressDlg");
				_progressDlg=progressDlg;
				}
			
			// changing working directory:
			requestCWD(i_pds_lib);
			
			_outLog.println("ClientFTP:ftp_zos_verifyPdsMember: !!! PDS_type="+PDS_type);
			
			if (!PDS_type)
				src=i_pds_lib;
				
			// transmission type

			String siteArg = "filetype=seq";

			requestSite(siteArg);

			// setting passive mode

			PasvInfo pasvInfo=new PasvInfo();

			requestSetPasvMode(pasvInfo);

			// Only a PDS is listed; for a sequential dataset nothing is checked and false is
			// returned.
			if (PDS_type)
				{
				List<String> listing=requestListIgnoreNOTF(pasvInfo, src);

				for(int i=0;i<listing.size();i++) 
					_outLog.println("ClientFTP:ftp_zos_verifyPdsMember: Dir List: record="+i+" "+listing.get(i));

				// Both branches return true, so a found member shows up only as its padded listing
				// entry added to returnArray, which must then be non-null.
				if (listing.size()>1)                                       
					{
					return_flag=true;
					//check if PDS type, read dates
					String temp=listing.get(0).trim()+"     ";
					temp=temp.substring(0,5);

					if (temp.equalsIgnoreCase("name ")) 
						{
						temp=listing.get(1).trim()+"     ";
						returnArray.add(temp);//send back the member's list entry
						}
					}
				else // <=1 
					{
					return_flag=true;
					}
				}
			_outLog.println("<<< ");
			_outLog.println("ClientFTP:ftp_zos_verifyPdsMember: method exit");
			}
		finally
			{
			if (progressDlg!=null) _progressDlg=null;
			}
		return return_flag;
		}

}
