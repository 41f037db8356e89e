/*
 * Shared state between a worker thread and the SWT user interface: flags and volatile counters for
 * progress, and a colour-tagged, timestamped log that setLogScreen renders into a StyledText. The
 * log lives in four parallel lists that addLogMessage appends to together, so index i of each list
 * describes the same message. Colours are fetched once on the MainGui display thread in the
 * constructor. setLogScreen then rebuilds the whole text on the infobox's display thread,
 * recording where each message starts so the time and the message body can be coloured separately.
 */
package run;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import mainShell.MainGui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

import miraTro.Guilog;

public class ProgressLoopFlag {  
   public boolean loop_end = false;
   public boolean end_forced = false;
   public boolean ioexception = false;
   public boolean transferStopped = false;

   public volatile String progress_message = "Please Wait";  
   public volatile int total_count = -1;
   public volatile int item_count = 1;
   public volatile int success_count = 0;
   public volatile int bytes_count = 0;

   public Display threadDisplay;
   /**
    * Parallel to msg_colors, msg_colorStart and msg_textLength; all four grow in step, one entry
    * per addLogMessage call.
    */
   public volatile ArrayList<String> log_messages;
   public volatile ArrayList<Color> msg_colors;
   /**
    * Character offset of each message within progresslog; a placeholder 0 until setLogScreen fills
    * it in.
    */
   public volatile ArrayList<Integer> msg_colorStart;
   public volatile ArrayList<Integer> msg_textLength;
   public String progresslog = "";
   private Color _colorRed;
   private Color _colorGreen;
   private Color _colorBlue;
   private Color _colorBlack;
   private Color _colorDarkBlue;
   private Color _colorDarkMagenta;
   private Color _colorDarkGreen;


   public ProgressLoopFlag() {
      log_messages = new ArrayList<String>();
      msg_colors = new ArrayList<Color>();
      msg_colorStart = new ArrayList<Integer>();
      msg_textLength = new ArrayList<Integer>();
      Display display = MainGui.display;
      // System colours must be read on the display's own thread, so syncExec blocks the caller
      // until the UI thread has filled the colour fields.
      display.syncExec(new Runnable() {
         public void run() {
            _colorRed = display.getSystemColor(SWT.COLOR_RED);
            _colorGreen = display.getSystemColor(SWT.COLOR_GREEN);
            _colorBlack = display.getSystemColor(SWT.COLOR_BLACK);
            _colorBlue = display.getSystemColor(SWT.COLOR_BLUE);
            _colorDarkBlue = display.getSystemColor(SWT.COLOR_DARK_BLUE);
            _colorDarkMagenta = display.getSystemColor(SWT.COLOR_DARK_MAGENTA);
            _colorDarkGreen = display.getSystemColor(SWT.COLOR_DARK_GREEN);
         }
      });
   }
   public void addLogMessageRed(String message) {
      addLogMessage(message,_colorRed);
   }
   public void addLogMessageGreen(String message) {
      addLogMessage(message,_colorGreen);
   }
   public void addLogMessageBlack(String message) {
      addLogMessage(message,_colorBlack);
   }
   public void addLogMessageDarkBlue(String message) {
      addLogMessage(message,_colorDarkBlue);
   }
   public void addLogMessageBlue(String message) {
      addLogMessage(message,_colorBlue);
   }
   public void addLogMessageDarkMagenta(String message) {
      addLogMessage(message,_colorDarkMagenta);
   }
   public void addLogMessageDarkGreen(String message) {
      addLogMessage(message,_colorDarkGreen);
   }
   
   public void addLogMessage(String message, Color color) {
      if (message == null) return;
      // An empty message becomes one blank so its coloured range has a length of at least one.
      if (message.length() < 1) message = " ";
      long time_inmilliseconds = System.currentTimeMillis();
      SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss",Locale.US );
      GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone("US/Central"));
      sdf.setTimeZone(calendar.getTimeZone());
      calendar.setTimeInMillis(time_inmilliseconds);
      
      // Each entry is the eight-character HH:mm:ss time in US Central time, two spaces, the
      // message and a newline; the stored length covers only the message, so the newline is not
      // coloured.
      String tempmsg = sdf.format(calendar.getTime())+ "  " + message + "\n";
      this.log_messages.add(tempmsg);
      this.msg_colors.add(color);
      this.msg_colorStart.add(0);
      this.msg_textLength.add(Integer.valueOf(message.length()));
   }
   public StyledText setLogScreen(StyledText infobox,int i_count) {
      String prefixStr = "ProgressLoopFlag::setLogScreen:: ";
      class LogJob implements Runnable {
         public void run() {
            if (infobox.isDisposed()) {
               Guilog.out_println(prefixStr+"infobox.isDisposed() == true; EXIT");
               return;
            }
            int count = i_count;
            progresslog = "";
            // Show only the last i_count messages when a valid count is given
            if (count < log_messages.size() && count > 0) {
               count = log_messages.size() - (count);
            } else {
               count = 0;
            }
            for (int i = count; i < log_messages.size(); i++) {
               // The offset is taken before appending, so it points at the first character of this
               // message's timestamp.
               msg_colorStart.set(i, Integer.valueOf(progresslog.length()));
               progresslog = progresslog + log_messages.get(i);
            }
            infobox.setText(progresslog);
            for (int i = count; i < log_messages.size(); i++) {
               StyleRange styleRange1 = new StyleRange();
               styleRange1.start = (msg_colorStart.get(i)).intValue();
               styleRange1.length = (8);
               styleRange1.foreground = Display.getCurrent().getSystemColor(SWT.COLOR_DARK_BLUE);
               StyleRange styleRange2 = new StyleRange();
               // The sample string is ten characters, the time plus its two spaces, so this range
               // starts at the message body; for an entry at offset 40 the time colour covers 40
               // to 47 and the message colour starts at 50.
               styleRange2.start = (msg_colorStart.get(i)).intValue() + ("10:33:55  ".length());
               styleRange2.length = (msg_textLength.get(i)).intValue();
               styleRange2.foreground = msg_colors.get(i);
               infobox.setStyleRange(styleRange1);
               infobox.setStyleRange(styleRange2);
            }
         }
      }
      LogJob logJob = new LogJob();
      // syncExec runs the rebuild on the StyledText's UI thread and returns only after it
      // finishes, so the returned widget already shows the new log.
      infobox.getDisplay().syncExec(new LogJob());
      return infobox;
   }
}
