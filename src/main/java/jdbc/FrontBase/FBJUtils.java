package jdbc.FrontBase;

import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

/**
 *  FBJUtils
 *  Internal helper functions.
 */

final class FBJUtils
{

	protected static Vector componentsSeparatedByChar(String aStr, char aChar)
	{
		// Null gives null. Repeated or edge delimiters yield no empty strings.
		if (aStr == null)
			return null;
		StringTokenizer	st = new StringTokenizer(aStr, String.valueOf(aChar));
		Vector			components = new Vector(st.countTokens());
		while (st.hasMoreTokens())
			components.add(st.nextToken());
		return components;
	}

	/*
		Throws the exception chain if the metadata has errors.
		@return The warnings, or null if there are none.
	*/
	protected static SQLWarning checkMetaData(FBJConnection fbjdc, FBJMetaData md) throws SQLException
	{
		FBJErrorMetaData emd;
		SQLWarning warnings = null;

		// Warnings are fetched first but are not returned if errors cause a throw.
		if (md.hasErrors() || md.hasWarnings())
		{
			emd = fbjdc.getErrorMetaData(md);

			if (md.hasWarnings())
				warnings = emd.getWarnings();
			if (emd.errorCount() > 0)
				throw emd.getExceptionChain();
		}
		return warnings;
	}

	/**	Get the current GMT offset of the given timezone.
		The result is a string of the form +HH:MM.
	*/
	protected static String getTimezone(TimeZone tz)
	{
		String sign = "+";
		int tzOffset = tz.getRawOffset();
		// Daylight saving adds a flat hour, judged by the current time. For example, a raw offset
		// of -18000000 in summer gives "-04:00".
		if (tz.useDaylightTime() && tz.inDaylightTime(new Date(System.currentTimeMillis())))
			tzOffset += 3600000;
		if (tzOffset < 0)
		{
			tzOffset = -tzOffset;
			sign = "-";
		}
		// The sign is already split off, so these parts are non-negative. For example, 19800000
		// gives "05:30".
		int hour = tzOffset / 3600000;
		int minute = (tzOffset % 3600000) / 60000;
		String hourString = String.valueOf(hour);
		String minuteString = String.valueOf(minute);
		if (hourString.length() < 2)
			hourString = "0" + hourString;
		if (minuteString.length() < 2)
			minuteString = "0" + minuteString;
		return sign + hourString + ":" + minuteString;
	}

}
