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
	
	/**
	 * Formats in the US/Central zone whatever the machine's default zone is, with US locale
	 * symbols.
	 */
	public static String getDate(long time_inmilliseconds) //yyyy-MM-dd.hh:mm:ss
  {
		 SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd.hh:mm:ss", Locale.US);
		 
		 GregorianCalendar calendar =
		     new GregorianCalendar(TimeZone.getTimeZone("US/Central"));
	   calendar.setTimeInMillis(time_inmilliseconds);
	   String my_date = sdf.format(calendar.getTime());
	   
	   //epoch date is shown as an all-zero date
	   if(my_date.equals("1970-01-01.00:00:00"))
	   {
	   	// The zeroed form keeps the same field widths as a real date.
	   	my_date = "0000-00-00.00:00:00";
	   }
		
		return my_date;
	}
}
