package validation;

import org.eclipse.swt.widgets.Shell;

import run.Install;
import run.TroubleWidget;

/***************************************************** 
Class ValFileName validates that the file name argument
complies with the requirements that:
* is not too long
* does not contain { '?', ' ' , ','}, or
  if the length_limit is 8 then 
  its is not to contain {'.', '~','-', '_', '?', ' ' , ','}.

ValFileName does not check that the argument is meant
to be  a file name rather than folder name - or overall
collection, it only checks for this file name  meeting
length and special character requirements.

If length limit argument of zero is passed, it is taken
as  40.
 
Validation of the parameters and usage should look
like the following.
<pre> 
   boolean valid;
   ValFileName vfn = new ValFileName();
   valid = vfn.validateName(shell,input,40);
   if (!valid){ more code }
</pre> 
******************************************************/
public class ValFileName
  {
   /**
    * msg is set to null only by validateName and validateNameMsgoff. A direct call to validate
    * that succeeds leaves any earlier message in place.
    */
   private String msg = "";
   private boolean ignoreMessage = false;
   private boolean dropExtension = true;

  public ValFileName ()
   {
    } // ValFileName

  /**
   * Returns null for a good name, or the message text otherwise. It never opens TroubleWidget.
   */
  public String validateNameMsgoff
   (
   Shell s, 
   String i_progName, 
   int name_length
   )
   {
   msg = null;
   validate(s,i_progName,name_length);
   return msg;
   } // validateNameMsgoff

 public boolean validateName
   (
   Shell s, 
   String i_progName, 
   int name_length
   )
  {
  msg = null;
  boolean good_name = validate(s,i_progName,name_length);
  if (!good_name)
  {
  // With ignoreMessage set, the result is still false and the text stays readable through
  // getMessage.
  if (!ignoreMessage)
   TroubleWidget.open(msg);
  return false;
  }
  return true; 
  }// validateName

 public void setIgnoreMessage(boolean flag)
 {ignoreMessage = flag;} // setIgnoreMessage

/**
 Extension drop configuration feature. When true (the
 default) the file extension is dropped from the name
 before validation of 8 character names.
 @param flag is boolean
*/
 public void setDropExtension(boolean flag)
  {dropExtension = flag;}

 /**
  * The Shell argument is not used. Returns true only when no forbidden character is present and
  * the name fits the limit.
  */
 public boolean validate
   (
   Shell s, 
   String i_progName, 
   int name_length
   )
  {
  int w_length = name_length;
  // Only zero maps to 40. A negative limit makes every name, even an empty one, too long.
  if (w_length == 0)
   w_length = 40; 
 
  String progName = i_progName;

  // drop file extension for 8 character names

  if (w_length == 8)
   {
   // The extension is dropped only under the 8-character limit, so the length is then measured
   // without it.
   if (dropExtension)
     progName = Install.inputfileDropExt(progName);
   }


  // '?' serves as the marker for forbidden characters. Turning existing '?' into '!' first means a
  // name holding '?' still differs from the original. Any difference after the replacements marks
  // the name invalid.
  String w_progName = progName;

  /*********************************************************
  1) substitute a '!' for any ? characters
  ********************************************************/
  w_progName = w_progName.replace('?','!');

  /*********************************************************
  2) substitute a '?' for any blank characters
  ********************************************************/
  w_progName = w_progName.replace(' ','?');

  /*********************************************************
  3) substitute a '?' for any comma characters
  ********************************************************/
  w_progName = w_progName.replace(',','?');
 
  // The 8-character limit also forbids '.', '~', '-' and '_'. The '.' rule relies on the extension
  // having been dropped above.
  if (w_length == 8)
   {

  /*********************************************************
  4) substitute a '?' for any period characters
  ********************************************************/
  w_progName = w_progName.replace('.','?');
 
  /*********************************************************
  5) substitute a '?' for any tilde characters
  ********************************************************/
  w_progName = w_progName.replace('~','?');

  /*********************************************************
  6) substitute a '?' for any hyphen characters
  ********************************************************/
  w_progName = w_progName.replace('-','?');

  /*********************************************************
  7) substitute a '?' for any underline characters
  ********************************************************/
  w_progName = w_progName.replace('_','?');
   }

  /*********************************************************
  8) if the resulting string has not changed from the start
  and the length criteria is met it it is accepted as okay
  *********************************************************/
  if ( (!w_progName.equals(progName)) || (progName.length() > w_length) )
   {
   String temp_auxmsg = "";
   if (!w_progName.equals(progName))
    {
    if (w_length == 8)
     temp_auxmsg = "Special characters not allowed are: spaces, '.', '~', '-' and '_'.";
    else
     temp_auxmsg = "Special characters not allowed are: spaces, '?',  and ','.";
     }

   // The message quotes the name as given, with any extension. The lengths reported below come
   // from progName after the extension was dropped.
   msg = "ValFileName: " 
       + "An invalid file name was detected: '" 
       + i_progName 
       + "'.";

   if (progName.length() > w_length)
    msg = msg + "\n\nThe length of the file name is limited to "
                  + w_length + " characters (excluding the file extension if any).";
   if (progName.length() > w_length)
   msg = msg 
             + "\nThe provided file name length is "
             + progName.length()
             + ".";


   if (temp_auxmsg.length() != 0)
     msg = msg
     + "\n\nRemove special characters from file name."
     + "\n"
     + temp_auxmsg;


   return false;
   } // invalid

   return true;

   } // validate

  public String getMessage()
   { return msg;
   } // getMessage

  } // ValFileName
