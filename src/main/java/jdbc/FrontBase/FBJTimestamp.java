package jdbc.FrontBase;

import java.sql.Date;
import java.sql.Timestamp;

/**
 *	FrontBase JDBC Timestamp data type extension.
 */

public class FBJTimestamp extends Timestamp
{
	/**
	 * Offset from GMT in milliseconds. It is 0 unless a constructor or setTimeZone sets it, and
	 * negative values print as GMT-.
	 */
	private int tz = 0;

	/**	Create a <code>FBJTimestamp</code> object representing the given time
		and using 0 milliseconds as timezone.
		@param	milliseconds	The number of milliseconds since the epoch,
								January 1, 1970 00:00:00 GMT.
	*/
	public FBJTimestamp(long milliseconds)
	{
		super(milliseconds);
	}

	/**	Create a <code>FBJTimestamp</code> object representing the given time
		and using the second argument as timezone.
		@param	milliseconds	The number of milliseconds since the epoch,
								January 1, 1970 00:00:00 GMT.
		
		@param	timezone		The timezone in milliseconds after 00:00:00 GMT.
	*/
	public FBJTimestamp(long milliseconds, int timezone)
	{
		super(milliseconds);
		setTimeZone(timezone);
	}

	/**	Create a <code>FBJTimestamp</code> object representing the date specified
		by the {@link java.sql.Date} argument.
		@param	date	The date.
	*/
	protected FBJTimestamp(Date date)
	{
		// Only the instant is copied, so tz keeps its default of 0.
		super(date.getTime());
	}

	/**	Create a <code>FBJTimestamp</code> object.
		@param	time	A FrontBase JDBC time, the timezone will be
						of wherever the time was created.
	*/
	protected FBJTimestamp(FBJTime time)
	{
		super(time.getTime());
		// The offset comes from the time value together with its instant.
		setTimeZone(time.getTimezoneMilli());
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
		// Truncates toward zero: -5400500 gives -5400.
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
			// Any seconds within the offset are not shown. For example, 3600000 gives "GMT+01:00".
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
			// Both parts are computed from the positive magnitude, so padding sees no minus sign.
			// For example, -34200000 gives "GMT-09:30".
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
