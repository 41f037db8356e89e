/*
 * Prints a text file on a printer the user picks, one file line per printed line, with a page
 * number at the foot of each page. printData runs gui_printData on the SWT display thread.
 * gui_printData opens the file, shows the print dialog through a second syncExec, then draws the
 * lines with a GC on the chosen printer. The only state is the shell, path and font given to the
 * constructor. Failures are reported through TroubleWidget and standard error, not thrown.
 */
package printer;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.printing.PrintDialog;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.printing.PrinterData;
import org.eclipse.swt.widgets.Shell;

import miraTro.Guilog;
import miraTro.StackTrace;

import run.TroubleWidget;

public class PrintFile
{
   private static final String _classStr = "PrintFile";
   final Shell shell;
   private String        dataFile;
   private FontData      fontData;
  

   /**
    * Keeps the shell that owns the dialogs and supplies the display, the path of the text file,
    * and the font used for every printed line. The log call builds an Exception only to record the
    * constructing call stack; nothing is thrown.
    */
   public PrintFile(Shell s, String dF, FontData fD)
   {
      shell       = s;
      dataFile    = dF;
      fontData    = fD;
      Guilog.out_println(StackTrace.toString(
         new Exception("PrintFile::constr:: dataFile==" + dataFile)));
   }
   
   public void printData()
   {
     // syncExec blocks the caller until the runnable has run on the display thread; if the shell
     // was disposed in the meantime, nothing prints.
     shell.getDisplay().syncExec (new Runnable() { public void run()
        {
          if(shell.isDisposed()) return;
          gui_printData();
          return;
        }});
   }

   public void gui_printData()
   {
      String prefixStr   = _classStr + "::gui_printData:: ";
      /**** GET THE FILE TO PRINT ****/
      try
      {
        // The file is opened before the dialog is shown, so a missing file is reported by the
        // outer catch without the dialog ever appearing; try-with-resources closes both readers on
        // every exit, a cancel included.
        try (FileInputStream fis = new FileInputStream(dataFile)) {
          try (
              InputStreamReader isr = new InputStreamReader(fis);
              BufferedReader br = new BufferedReader(isr);
          ) {

            /***************************/
            /* GET THE PRINTER    */ 
            /***************************/  
            Guilog.out_println("PrintFile: in printFile method, fontData=" + fontData.toString());
            // Carries the dialog and its result back out of syncExec. return_obj stays null when
            // the shell is gone, when no printers exist, or when the dialog is cancelled, because
            // open returns null then; all three are treated as a cancel below.
            class OpenPrintDlg implements Runnable
            {
              public PrintDialog pdialog;
              public Object return_obj = null;
              public void run()
              {
                if(shell.isDisposed()) return;

                PrinterData[] printerList = Printer.getPrinterList();
                if(printerList.length == 0)
                {
                  TroubleWidget.open(shell, "No Printers Installed");
                  return;
                }
                pdialog = new PrintDialog(shell, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
                return_obj = pdialog.open();
              }
            }
            OpenPrintDlg openPrintDlg = new OpenPrintDlg();
            // When this already runs on the display thread, as it does through printData, syncExec
            // runs the runnable at once instead of queueing it.
            shell.getDisplay().syncExec(openPrintDlg);
            if(openPrintDlg.return_obj == null)
            {
              Guilog.out_println("PrintFile::gui_printData:: cancel was hit");
              return;
            }
            PrinterData pdata = openPrintDlg.pdialog.getPrinterData();
            int endpage    = openPrintDlg.pdialog.getEndPage();
            boolean printfile = openPrintDlg.pdialog.getPrintToFile();
            int scope         = openPrintDlg.pdialog.getScope();
            int startpage     = openPrintDlg.pdialog.getStartPage();
            Guilog.out_println("   pdata=" + pdata);
            Guilog.out_println("  endpage=" + endpage);
            Guilog.out_println("printfile=" + printfile);
            Guilog.out_println("    scope=" + scope);
            Guilog.out_println("startpage=" + startpage);
            Guilog.out_println("orientation1=" + pdata.orientation);

            /** Print the file **/
            Printer printer1 = null;
            GC gc = null;
            Font gcFont = null;
            try
            {
               printer1 = new Printer(pdata);
               PrinterData pd[] = Printer.getPrinterList();
               for (PrinterData printerData : pd) {
                  Guilog.out_println("PrintFile: printerData=" + printerData);
               }

               int x_offset, y_offset;
               
               // Margins come from the printer's dots per inch: half an inch on the left, a
               // quarter inch at the top. At 600 DPI x_offset is 300 and y_offset starts at 150.
               Point p           = printer1.getDPI();
               x_offset = p.x/2;
               y_offset = p.y/4;
               Guilog.out_println("x_offset=" + x_offset);
               Guilog.out_println("y_offset=" + y_offset);
               // If startJob fails nothing is drawn, and the finally block still disposes the
               // printer.
               if (printer1.startJob("Printing "+dataFile)) {
                  gc = new GC(printer1);
                  // The font is created on the printer device, because the GC draws there; the
                  // finally disposes it before the GC and the printer.
                  gcFont = new Font(gc.getDevice(), fontData);
                  gc.setFont(gcFont);

                  FontMetrics fontMetrics = gc.getFontMetrics();
                  int height = fontMetrics.getHeight();
                  int page_size = 50;
                  int page_number = 1;
                  int line_number = 0;
                  Guilog.out_println("PrintFile: height="+height+" page size="+page_size);
                  if (printer1.startPage()) {
                     String line = null;
                     try
                     {
                                 while ((line = br.readLine()) != null) {
                                    line_number++;
                                    if(line_number == page_size)
                                    {
                                       line_number = 0;
                                       // The page number goes three inches from the left edge and
                                       // a third of an inch below the last line; at 600 DPI after
                                       // 49 lines, y is 150 + 49*100 + 200 = 5250.
                                       gc.drawText("Page "+page_number, p.x*3, y_offset+p.y*1/3, true);
                                       page_number++;
                                       printer1.endPage();
                                       printer1.startPage();
                                       // Back to the top margin, so the line that caused the break
                                       // starts the new page.
                                       y_offset = p.y/4;
                                    }
                                    gc.drawText(line, x_offset, y_offset, true);
                                    // Each line moves down one sixth of an inch, six lines per
                                    // inch, or 100 dots at 600 DPI.
                                    y_offset += p.y*1/6;
                                 }
                     }
                     catch (IOException ioe)
                     {
                        String msg = ioe.getMessage();
                        TroubleWidget.open("PrintFile - IOException: " + msg);
                        System.err.println("PrintFile - IOException: " + msg);
                        // Returning here skips endPage and endJob, but the finally below still
                        // disposes the font, GC and printer.
                        return;
                     }
                     /* write last page number*/
                     if(line_number != 0 || page_number > 1)
                     {
                      // An empty file leaves line_number 0 and page_number 1, so no page number is
                      // drawn; otherwise the last page gets one.
                      gc.drawText("Page "+page_number, p.x*3, y_offset+p.y*1/3, true);
                     }
                     printer1.endPage ();
                  }
                  printer1.endJob();
               }
            }
            finally
            {
               // The nested finally blocks make each dispose run even if an earlier one throws,
               // releasing the font, then the GC, then the printer.
               try 
               {
                 if (gcFont != null) gcFont.dispose();
               }
               finally
               {
                 try 
                 {
                   if (gc != null) gc.dispose();
                 }
                 finally
                 {
                   if (printer1 != null) printer1.dispose();
                 }
               }
            }
          }}
        }
      catch (IOException ioe)
      {
         // Reached when the file cannot be opened or closed; the message names the path.
         String msg = "PrintFile:: File IO error (" + dataFile + "): " + ioe.getMessage();
         System.err.println(msg);
         TroubleWidget.open(shell, msg);
      }
   }
}
