package jdbc.FrontBase;

import java.sql.Date;
import java.sql.Time;

/**
 *	FrontBase JDBC Time data type extension.
 */

public class FBJTime extends Time
{
	/**
	 * Offset from GMT in milliseconds. It stays 0 unless a constructor or setTimeZone sets it, and
	 * positive values print as GMT+.
	 */
	private int tz = 0;

	/**	Create a <code>FBJTime</code> object representing the given time
		and using 0 milliseconds as timezone.
		@param	milliseconds	The number of milliseconds since the epoch,
								January 1, 1970 00:00:00 GMT.
	*/
	public FBJTime(long milliseconds)
	{
		super(milliseconds);
	}

	/**	Create a <code>FBJTime</code> object representing the given time
		and using the second argument as timezone.
		@param	milliseconds	The number of milliseconds since the epoch,
								January 1, 1970 00:00:00 GMT.
		
		@param	timezone		The timezone in milliseconds after 00:00:00 GMT.
	*/
	public FBJTime(long milliseconds, int timezone)
	{
		super(milliseconds);
		setTimeZone(timezone);
	}

	/**	Create a <code>FBJTime</code> object representing the date specified
		by the {@link java.sql.Date} argument.
		@param	date	The date.
	*/
	protected FBJTime(Date date)
	{
		// Only the instant is copied, so tz keeps its default of 0.
		super(date.getTime());
	}

	/**	Create a <code>FBJTime</code> object.
		@param	timestamp	A FrontBase JDBC timestamp, the timezone will be
							of wherever the timestamp was created.
	*/
	protected FBJTime(FBJTimestamp timestamp)
	{
		super(timestamp.getTime());
		// Takes the offset along with the instant, so the time formats with the timestamp's zone.
		setTimeZone(timestamp.getTimezoneMilli());
	}

	protected void setTimeZone(int timezone)
	{
		tz = timezone;
	}

	/**	Get the time zone as a milliseconds offset from GMT time zone.
		@return	The time zone as a milliseconds offset from GMT time zone.
	*/
	public int getTimezoneMilli()
	{
		return tz;
	}

	/**	Get the time zone as a seconds offset from GMT time zone.
		@return	The time zone as a seconds offset from GMT time zone.
	*/
	public int getTimezoneSecond()
	{
		// Integer division truncates toward zero, so leftover milliseconds are dropped.
		return tz / 1000;
	}

	/**	Get the time zone in GMT format.
		@return	A string looking like <code>GMT+HH:MM</code>.
	*/
	public String getTimezoneDisplayName()
	{
		int hour;
		int minute;
		String	hourString;
		String	minuteString;
		
		if (tz == 0)
		{
			return "GMT+00:00";
		}
		else if (tz > 0)
		{
			// Seconds are dropped. For example, 19800000 gives hour 5, minute 30, "GMT+05:30".
			hour = tz / 3600000;
			minute = (tz % 3600000) / 60000;
			hourString = "" + hour;
			minuteString = "" + minute;
			if (hourString.length() < 2)
				hourString = "0" + hourString;
			if (minuteString.length() < 2)
				minuteString = "0" + minuteString;
			return "GMT+" + hourString + ":" + minuteString;
		}
		else
		{
			// The offset is negated first so the sign appears only in the prefix. For example,
			// -16200000 gives "GMT-04:30".
			hour = -tz / 3600000;
			minute = (-tz % 3600000) / 60000;
			hourString = "" + hour;
			minuteString = "" + minute;
			if (hourString.length() < 2)
				hourString = "0" + hourString;
			if (minuteString.length() < 2)
				minuteString = "0" + minuteString;
			return "GMT-" + hourString + ":" + minuteString;
		}
	}

}
