/*
 * Turns remote listing fields and local file modification times into "date_HH:mmAM" or
 * "date_HH:mmPM" strings, so the two stamps for a member read alike side by side.
 */
package remoteTimeStamp;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import run.ParseEztString;

public class TimeStampDateFormat
	{

	public TimeStampDateFormat()
		{
		}
	/**
	 * Uses fields 3 and 4 as date and time; the time needs at least two characters or substring
	 * throws.
	 */
	public String formatRemoteDate(ArrayList<String> fields)
		{
		String remote_date;
		String remote_time;
		String remote_24;

		remote_date = fields.get(3);
		remote_time = fields.get(4);
		remote_24 = remote_time.substring(0,2);
		// hours 12 and later are PM
		if( remote_24.charAt(0) > '1' )
			remote_time += "PM";	
		else if( remote_24.charAt(0) == '1' && remote_24.charAt(1) > '1'  )
			remote_time += "PM";	
		else
			remote_time += "AM";	

		return remote_date + "_" + remote_time;
		}
	public String formatLocalDate(long time_inmilliseconds)
		{
		String local_date;
		String local_time;
		String local_24;

		// The trailing GMT offset is formatted but discarded; only the date and time words are
		// kept.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm 'GMT' XXX", Locale.getDefault());

		// Local times are shown in US/Central whatever the machine's zone is.
		GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone("US/Central"));
		dateFormat.setTimeZone(calendar.getTimeZone());

		calendar.setTimeInMillis(time_inmilliseconds);
		ArrayList<String> parts = ParseEztString.parseWords(dateFormat.format(calendar.getTime()), ' ');
		local_date = parts.get(0);
		local_time = parts.get(1);
		local_24 = local_time.substring(0,2);
		// hours 12 and later are PM
		if( local_24.charAt(0) > '1' )
			local_time += "PM";	
		else if( local_24.charAt(0) == '1' && local_24.charAt(1) > '1'  )
			local_time += "PM";	
		else
			local_time += "AM";	

		return local_date + "_" + local_time;
		}
	public String formatLocalDate(File lclNodeFile)
		{
		// lastModified returns 0 for a missing file, which would format as the epoch instant.
		long time_inmilliseconds = lclNodeFile.lastModified();

		return formatLocalDate(time_inmilliseconds);

		}

	}
