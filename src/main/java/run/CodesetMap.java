/*
 * Works out two codeset names for a local file: the one it is stored in and the one to transfer it
 * with. compute must run before the getters, which otherwise return null.
 */
package run;

import codeSet.LocalFilesCodeset;

import melleRo.TransferCodeset;

import java.io.File;

import org.eclipse.swt.widgets.Shell;

import miraTro.Guilog;

public class CodesetMap
{
    private static final String _classStr = "CodesetMap";

    private String _fileCodeset;
    private String _transferCodeset;


    public CodesetMap()
    {

    }

    /**
     * Transfer defaults to ASCII. Only a CP037 file, matched in any case, whose extension is not
     * BIN switches to EBCDIC text; e.g. prog.cbl becomes EBCDIC_TEXT while data.bin stays ASCII.
     */
    public void compute(Shell pShell, String filePath)
    {
        final String prefixStr = _classStr+"::getMap:: ";
        String transferCodeset = TransferCodeset.ASCII;  // default



        LocalFilesCodeset localCodeset = new LocalFilesCodeset(pShell,new File(filePath));
        String codesetName = localCodeset.getLCL_codesetName();
        Guilog.out_println(prefixStr+"codesetName=="+codesetName);

        _fileCodeset = codesetName;

        // Default specs for transferCodeset.
        if(codesetName.equalsIgnoreCase("CP037"))
        {
           String ext0 = Install.getExtension(filePath);
           Guilog.out_println(prefixStr+"file extension=="+ext0);

           if(!ext0.equalsIgnoreCase("BIN"))  // CP037 files other than binaries transfer as EBCDIC text
           {
              transferCodeset = TransferCodeset.EBCDIC_TEXT;
           }

        }// End default

        Guilog.out_println(prefixStr+"transferCodeset=="+transferCodeset);

        _transferCodeset = transferCodeset;
    }

    public String getTransferCodeset()
    {
        return _transferCodeset;
    }

    public String getFileCodeset()
    {
        return _fileCodeset;
    }
}
