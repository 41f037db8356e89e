package melriVel;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import run.ParseEztString;

public class TimeStampDateFormat
{
    /** return a date_time string from a parsed remote listing.
       input words of the listing, date at index 3 and time at index 4
     */
    public String formatRemoteDate( ArrayList<String> arraym )
    {
        String remote_date = arraym.get( 3 );
        String remote_time = arraym.get( 4 );
        String remote_24 = remote_time.substring( 0, 2 );
        // Only the first two digits of the 24-hour clock decide the suffix: "09:30" gives
        // "09:30AM", "11:59" gives "11:59AM", and both "12:00" and "14:05" give PM. The hour
        // itself is not converted.
        if( remote_24.charAt( 0 ) > '1')
            remote_time += "PM";
        else if( remote_24.charAt( 0 ) == '1' )
        {
            if( remote_24.charAt( 1 ) > '1' )
                remote_time += "PM";
            else
                remote_time += "AM";
        }
        else
            remote_time += "AM";

        return( remote_date+"_"+remote_time );
    }

    /** return a US/Central time for local works folder on a normal file tree.
       input local file Date (fileLocal.lastModified())
     */
    public String formatLocalDate( long time_inmilliseconds )
    {
        SimpleDateFormat sdf0 = new SimpleDateFormat( "yyyy/MM/dd HH:mm 'GMT' XXX", Locale.getDefault() );
        GregorianCalendar calendar = new GregorianCalendar( TimeZone.getTimeZone("US/Central") );
        ArrayList<String> arrayl;

        // get US/Central date and time of local node
        calendar.setTimeInMillis( time_inmilliseconds );
        sdf0.setTimeZone( calendar.getTimeZone() );
        // The formatted text splits on spaces into date, time, "GMT" and the offset; only the
        // first two words are used.
        arrayl = ParseEztString.parseWords( sdf0.format( calendar.getTime() ),' ' );

        String local_date = arrayl.get( 0 );
        String local_time = arrayl.get( 1 );
        String local_24 = local_time.substring( 0, 2 );
        if( local_24.charAt( 0 ) > '1')
            local_time += "PM";
        else if( local_24.charAt( 0 ) == '1' )
        {
            if( local_24.charAt( 1 ) > '1' )
                local_time += "PM";
            else
                local_time += "AM";
        }
        else
            local_time += "AM";

        // This gives a "yyyy/MM/dd_HH:mmAM" or "..PM" form, matching what formatRemoteDate()
        // returns, so local and remote stamps can be compared.
        return( local_date+"_"+local_time );
    }

    /** return a local time for local works folder on a normal file tree.
       input local tree node File (new File( nodePath) )
     */
    public String formatLocalDate( File lclNodeFile )
    {
        long time_inmilliseconds = lclNodeFile.lastModified();
        return formatLocalDate( time_inmilliseconds);
    }
}
