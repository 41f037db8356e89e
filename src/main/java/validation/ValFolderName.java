package validation;

import org.eclipse.swt.widgets.Shell;

import run.TroubleWidget;

/**
 * Same marker check as ValFileName, without extension handling or the 8-character rule. It always
 * opens TroubleWidget on failure, and the Shell argument is not used.
 */
public class ValFolderName
  {

  public ValFolderName ()
  {}

  public boolean validateName(Shell s, String i_folderName, int name_length)
  {
   /*****************************************************
   Note: the folder name is limited to 40 characters
   if no limit is stated.
   *****************************************************/

  int w_length = name_length;
  // Only zero maps to 40. A negative limit rejects every name.
  if (w_length == 0)
   w_length = 40; 

  String folderName = i_folderName;
  // Existing '?' become '!' so that any replacement below, including of '?' itself, makes the copy
  // differ from folderName.
  String w_folderName = folderName;

  /*********************************************************
  1) substitute a '!' for any ? characters
  ********************************************************/
  w_folderName = w_folderName.replace('?','!');

  /*********************************************************
  2) substitute a '?' for any blank characters
  ********************************************************/
  w_folderName = w_folderName.replace(' ','?');

  /*********************************************************
  3) substitute a '?' for any comma characters
  ********************************************************/
  w_folderName = w_folderName.replace(',','?');
  
  /*********************************************************
  4) if the resulting string has not changed from the start
  and the length criteria is met it is accepted as okay
  *********************************************************/
  if ( (!w_folderName.equals(folderName)) || (folderName.length() > w_length) )
   {

   TroubleWidget.open("ValFolderName: "
   + "invalid folder name."
   + "\n\n"
   + "\"" + folderName + "\""
   + "\n\nRemove spaces and any special characters."
   + "\n\n The folder name length limit is " + w_length + " characters."
   );

   return false;
   }
   return true;
  }// validateName
  } // ValFolderName
