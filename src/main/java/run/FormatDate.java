/*
 * Formats epoch milliseconds as yyyy-MM-dd.HH:mm:ss, always in US/Central time with Locale.US,
 * whatever the JVM's default zone.
 */
package run;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class FormatDate
{
	public FormatDate()
	{		
	}	
	
	public static String getDate(long time_inmilliseconds) //yyyy-MM-dd.HH:mm:ss
  {
		 SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd.HH:mm:ss", Locale.US);
		 
		 GregorianCalendar calendar =
		     new GregorianCalendar(TimeZone.getTimeZone("US/Central"));
	   calendar.setTimeInMillis(time_inmilliseconds);
	   sdf.setTimeZone(calendar.getTimeZone());
	   String my_date = sdf.format(calendar.getTime());
	   
	   //epoch date is shown as an all-zero date
	   if(time_inmilliseconds == 0)
	   {
	   	my_date = "0000-00-00.00:00:00";
	   }
		
		return my_date;
	}
}
