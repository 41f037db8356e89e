/*
 * Shows a popup that compares a file's current last-modified time on disk with a stored time
 * stamp. Both values are formatted as yyyy-MM-dd HH:mm:ss in the US/Central zone and shown next to
 * their raw millisecond values. The XMLData overload just takes the path and stored stamp from the
 * node.
 */
package run;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import treeData.XMLData;

public class ShowTimeStamps {

    public static void open(XMLData xmlData, String i_message1, String i_message2, String i_message3) {
        open(xmlData.getFullPath(), xmlData.getTimeStamp(), i_message1, i_message2, i_message3);
    }

    public static void open(String xmlFullPath, long xmlTimeStamp, String i_message1, String i_message2, String i_message3) {
        File sourceFile = new File(xmlFullPath);
        String message1 = "";
        // A null message is left out; messages 1 and 2 go before the file line and message 3 after
        // it, each set apart by a blank line.
        if (i_message1 != null) message1 = i_message1 + "\n\n";
        String message2 = "";
        if (i_message2 != null) message2 = i_message2 + "\n\n";
        String message3 = "";
        if (i_message3 != null) message3 = "\n\n" + i_message3;

        // File.lastModified returns 0 for a missing file, so that case shows the epoch in Central
        // time with "(0)".
        long time_stamp = sourceFile.lastModified();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone("US/Central"));
        calendar.setTimeInMillis(time_stamp);
        sdf.setTimeZone(calendar.getTimeZone());

        SimpleDateFormat sdf_new = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        GregorianCalendar calendar_new = new GregorianCalendar(TimeZone.getTimeZone("US/Central"));
        calendar_new.setTimeInMillis(xmlTimeStamp);
        sdf_new.setTimeZone(calendar_new.getTimeZone());

        TroubleWidget.open(message1 + message2 + "File: " + sourceFile.toString() +
                "\n\n" + "Date modified: " + sdf.format(calendar.getTime()) + " " + "(" + time_stamp + ")" +
                "\n\n" + "Edit original: " + sdf_new.format(calendar_new.getTime()) + " " + "(" + xmlTimeStamp + ")" +
                message3);
    }

}
