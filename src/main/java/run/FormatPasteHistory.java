/*
 * Builds one-line history records for paste operations: the option text, then each file's path
 * passed through Install.setToPercentHome and its last-modified date from FormatDate.getDate, all
 * joined by single spaces.
 */
package run;

import java.io.File;

public class FormatPasteHistory
{

  //----------------------------------------------------------------------------
  public static String getString(String option, File temp_pasteFrom, File temp_pasteTo)
  {
    String fromDate;
    String toDate;
    String temp;

    // get the files' modified dates
    fromDate = FormatDate.getDate(temp_pasteFrom.lastModified());
    // If a file does not exist, lastModified returns 0, and that 0 is still formatted as a date.
    toDate = FormatDate.getDate(temp_pasteTo.lastModified());

    temp =   option
           + " "
           + Install.setToPercentHome(temp_pasteFrom.toString())
           + " "
           + fromDate
           + " "
           + Install.setToPercentHome(temp_pasteTo.toString())
           + " "
           + toDate;
    return temp;
  }

  //----------------------------------------------------------------------------
  public static String getString(String option, File temp_inputFile)
  {
    String fromDate;
    String temp;

    // get file's modified date
    fromDate = FormatDate.getDate(temp_inputFile.lastModified());

    // Same layout as the two-file form, without the second path and date.
    temp =   option
           + " "
           + Install.setToPercentHome(temp_inputFile.toString())
           + " "
           + fromDate;
    return temp;
  }

}
