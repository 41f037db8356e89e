/*
 * Gives a freshly transferred local file a type extension when it has none. rename first records
 * the transfer encoding unless interpolate mode is on. It then picks the suffix: .bin for a binary
 * transfer, or one chosen by AssignFileType from the contents. It resolves a clash with an
 * existing file by asking, archiving or deleting, renames the file and moves its encoding file to
 * match. Each early exit returns input_file, which still names the data because no rename has
 * happened yet.
 */
package run;

import codeSet.FtpUserCodeset;
import codeSet.RegisterFileEncoding;

import commits.CommitPrgChanges;

import melleRo.TransferCodeset;

import dialogues.AcceptDialog;
import dialogues.RemoteFileDialog;

import java.io.File;
import java.io.IOException;

import org.eclipse.swt.widgets.Shell;

import miraTro.Guilog;
import miraTro.StackTrace;

public class CheckAndDoReassign
{
   private static final String _classStr="CheckAndDoReassign";

   public static File rename(Shell parent,RemoteFileDialog remoteDialog,File input_file,boolean archive, boolean autoReplace)
   {
       final String prefixStr=_classStr+"::rename:: ";

       Guilog.out_println(prefixStr+"ENTER");

    // Outside interpolate mode, register the file's transfer encoding.
    if(!Install.getFtpDialog().getClientFTP().isInterpolate_isOn())// accommodates the interpolate option
    {
        FtpUserCodeset ftpTransferCodeset = remoteDialog.getUserCodeset();
        String encodingRecord = ftpTransferCodeset.getFTP_codesetXName();
        boolean map_toLocal = true;
        RegisterFileEncoding.register(parent,input_file,encodingRecord,map_toLocal);
    }

    boolean autoExtension=remoteDialog.getAutoExtension();
    String temp_type=Install.getExtension(input_file.toString());
    // Files that already have an extension keep their name; nothing below runs for them.
    if(autoExtension && "".equals(temp_type))
    {
        AssignFileType assignTest = new AssignFileType();

        File new_file=null;
        if(Install.getFtpDialog().getClientFTP().getFtpOptions().getCodeSetXName().equals(TransferCodeset.Binary))
        {
            temp_type="bin";
            new_file = new File(input_file+".bin");

        } else {
            // Check file type and re-assign extensions.
            new_file=assignTest.open(parent,input_file);
        }


        if(new_file==null)
        {
            Guilog.out_println(prefixStr+"new_file==null ;EXIT");
            return input_file;
        }

        // An empty scan result leaves the name unchanged, e.g. an empty file named report stays
        // report, so no rename is attempted.
        if(!new_file.toString().equals(input_file.toString()))
        {
            String new_name = Install.inputfileName(new_file.toString());


            if(new_file.exists())
            {
                // With autoReplace set, the existing file is replaced without asking.
                if(!autoReplace)
                {
                    String msg1 = "Caution!";
                    String msg2 = "File "+new_name+" exists; would you like to replace it?";

                    AcceptDialog acceptDlg = new AcceptDialog(parent, msg1, msg2);
                    acceptDlg.setUseBeep(true);
                    acceptDlg.open();

                    if (acceptDlg.hitYes() == false)
                    {
                        // User chose "No", so we will not replace the pre-existing file
                        Guilog.out_println(prefixStr+"acceptDlg.hitYes()==fale; EXIT");
                        return input_file;
                    }

                }

                // When archive is set, the existing target is archived before deletion; if
                // archiving throws, it is kept and the rename is abandoned.
                if(archive)
                {
                    CommitPrgChanges commit=new CommitPrgChanges();

                    try
                    {
                        commit.archiveSource(parent,null,new_file);
                        new_file.delete();

                    } catch (IOException ex) {
                        TroubleWidget.open(_classStr+":checkAndDoReassign: File I/O error: File  "+new_name+": "+ex.toString());
                        StackTrace.toString(ex);
                        Guilog.err_println(prefixStr+"IOExcption caught; EXIT");
                        return input_file;
                    }
                }
                else
                {
                    new_file.delete();
                }

            }//  End if new file exists.

            // Move the encoding file along with the renamed file.
            File old_encodingFile = new File(Install.getEncodingFile(input_file));
            // Both paths are computed before the rename, while input_file still names the old
            // file.
            File new_encodingFile = new File(Install.getEncodingFile(new_file));

            if(!input_file.renameTo(new_file))
            {
                Guilog.err_println(prefixStr+"renameTo failed; EXIT");
                return input_file;
            }
            Guilog.out_println(_classStr+": old_encodingFile="+old_encodingFile.toString());
            Guilog.out_println(_classStr+": new_encodingFile="+new_encodingFile.toString());


            // Any encoding file left by the replaced target is removed first so the old one can
            // take its name.
            new_encodingFile.delete();
            old_encodingFile.renameTo(new_encodingFile);

            // From here the method returns the renamed path.
            input_file=new_file;
        }
    }//  END if Auto Extension

    Guilog.out_println(prefixStr+"EXIT");
    return input_file;

   }
}// end class
