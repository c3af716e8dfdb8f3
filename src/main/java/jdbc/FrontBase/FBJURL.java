package jdbc.FrontBase;

import java.sql.DriverPropertyInfo;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 *	FBJURL
 *	Internal class
 */

final class FBJURL
{
	private Hashtable	values;
	/**
	 * Starts true and only parseURL clears it.
	 */
	private boolean	valid = true;

	/*
		Parses the URL into key-values.
		With a null or non-FrontBase URL, isValid returns false.
	*/
	protected FBJURL(String strURL)
	{
		values = new Hashtable();
		parseURL(strURL);
	}

	/*
		Parses the URL, then puts the key-values in info in the object
		unless there is already a key with that name.
	*/
	protected FBJURL(String strURL, Properties info)
	{
		values = new Hashtable();

		parseURL(strURL);
		// The URL is parsed first, so its values win. Properties only fill keys the URL left
		// unset.
		takeKeyValuePairsFrom(info);
	}

	protected String	getURL()
	{
		return (String)values.get("URL");
	}

	/*
		Puts the URL components as key-values in the object.
		Returns whether the URL is valid.
	*/
	private boolean	parseURL(String strURL)
	{
		int pos;

		if (strURL == null)
			valid = false;
		else if (!strURL.regionMatches(true, 0, "jdbc:FrontBase://", 0, 17))
			valid = false;
		else
		{
			String	s;
			Vector	urlcomponents;

			urlcomponents = FBJUtils.componentsSeparatedByChar(strURL, '/');
			values.put("URL", strURL);

			// JDBC prefix
			values.put("prefix", urlcomponents.get(0));

			// With fewer than two components there is no host part, and the URL is invalid.
			if ( urlcomponents.size() >= 2 )
			{
				// Second component
				s = (String)urlcomponents.get(1);
				if ((s.indexOf(":") == -1) &&
					(s.indexOf("@") == -1))
				{
					// host/database
					values.put("type", String.valueOf(1));
					values.put("host", s);
					// In the host/database form the database must be component 2; without it,
					// the URL is invalid.
					if (urlcomponents.size() < 3)
						valid = false;
					else
						values.put("database", (String)urlcomponents.elementAt(2));
				}
				else if ((pos = s.indexOf(":")) != -1)
				{
					// host:port
					values.put("type", String.valueOf(2));
					values.put("host", s.substring(0, pos));
					// The port stays a string holding everything after the first colon.
					values.put("port", s.substring(pos + 1));
				}
				else if ((pos = s.indexOf("@")) != -1)
				{
					// database@host components
					values.put("type", String.valueOf(3));
					int n = 0;
					// Each component is split at its first '@'. The loop stops at the first
					// component without one, or at the end of the list.
					while ((pos = s.indexOf("@")) != -1)
					{
						values.put("database" + n, s.substring(0, pos));
						values.put("host" + n, s.substring(pos + 1));
						n++;
						if (n + 1 >= urlcomponents.size())
							break;
						s = (String)urlcomponents.elementAt(n + 1);
					}
					// Records how many databaseN/hostN pairs were stored.
					values.put("cluster", String.valueOf(n));
				}
				// Options are read from component 2 on in every form. Unknown options are ignored,
				// and a repeated key keeps its last value.
				for (pos = 2; pos < urlcomponents.size(); pos++)
				{
					s = (String)urlcomponents.get(pos);
					if (s.startsWith("user="))
						values.put("user", s.substring(5)); // user=name
					else if (s.startsWith("session="))
						values.put("sessionID", s.substring(8)); // session=name
					else if (s.startsWith("system="))
						values.put("systemUser", s.substring(7)); // system=name
					else if (s.startsWith("dbpasswd="))
						values.put("databasePassword", s.substring(9)); // dbpasswd=pwd
					else if (s.startsWith("upasswd="))
						values.put("password", s.substring(8)); // upasswd=pwd
					else if (s.startsWith("locking="))
						values.put("locking", parseLocking(s.substring(8))); // locking=LOCKINGNAME
					else if (s.startsWith("isolation="))
						values.put("isolation", parseIsolation(s.substring(10))); // isolation=LEVELNAME
					else if (s.startsWith("readOnly="))
						values.put("accessMode", parseAccessMode(s.substring(9))); // readOnly=BOOLEAN
				}
			}
			else
				valid = false;
		}
		return valid;
	}

	/*
		returns the default if s is not valid
	*/
	private String parseIsolation(String s)
	{
		// Unrecognised names fall back to SERIALIZABLE. Underscores in URL names become spaces.
		String r = "SERIALIZABLE";
		if (s.equalsIgnoreCase("READ_UNCOMMITTED"))
			r = "READ UNCOMMITTED";
		else if (s.equalsIgnoreCase("READ_COMMITTED"))
			r = "READ COMMITTED";
		else if (s.equalsIgnoreCase("REPEATABLE_READ"))
			r = "REPEATABLE READ";
		else if (s.equalsIgnoreCase("VERSIONED"))
			r = "VERSIONED";
		return r;
	}

	/*
		returns the default if s is not valid
	*/
   	private String parseLocking(String s)
	{
		// Unrecognised names fall back to PESSIMISTIC.
		String r = "PESSIMISTIC";
		if (s.equalsIgnoreCase("OPTIMISTIC"))
			r = "OPTIMISTIC";
		else if (s.equalsIgnoreCase("DEFERRED"))
			r = "DEFERRED";
		return r;
	}

	/*
		returns the default if s is not valid
	*/
   	private String parseAccessMode(String s)
	{
		// Only "true", in any case, gives READ ONLY. Anything else means read-write.
		String r = "READ WRITE";
		if (s.equalsIgnoreCase("true"))
			r = "READ ONLY";
		return r;
	}

	/*
		Put values from properties in object, unless there is already
		a value for that key.
	*/
	private void	takeKeyValuePairsFrom(Properties p)
	{
		if (p == null)
			return;
		String key;
		Enumeration e = p.propertyNames();
		while (e.hasMoreElements())
		{
			key = (String)e.nextElement();
			if (values.get(key) == null)
				values.put(key, p.getProperty(key));
		}
	}

	/**
		@return		value or null
	*/
	protected String getProperty(String key)
	{
		return (String)values.get(key);
	}

	/**
		@return		value or defaultvalue
	*/
	protected String getProperty(String key, String defaultvalue)
	{
		String s = (String)values.get(key);
		return	(s != null) ? s : defaultvalue;
	}

	protected boolean	isValid()
	{
		return valid;
	}

	protected DriverPropertyInfo[] getPropertyInfo()
	{
		DriverPropertyInfo[]	dpi;
		Enumeration				e;
		String					key;
		int						i;

		if (values == null)
			return null;

		// The array is sized to the key count, so each key fills exactly one slot.
		dpi		= new DriverPropertyInfo[values.size()];
		e		= values.keys();
		for (i = 0; i < dpi.length; i++)
		{
			key = (String)e.nextElement();
			dpi[i] = new DriverPropertyInfo(key, getProperty(key));
		}
		return dpi;
	}

	/*
		Print key-value pairs to standard output, with passwords masked.
		Can be used to debug.
	*/
	protected void	printValues()
	{
		// Masks a clone, so the stored passwords are left unchanged.
		Hashtable printable = (Hashtable)values.clone();
		if (printable.get("password") != null)
			printable.put("password", "****");
		if (printable.get("databasePassword") != null)
			printable.put("databasePassword", "****");
		System.out.println(printable);
	}
}
