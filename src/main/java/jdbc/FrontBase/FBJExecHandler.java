/*
 * Client for the exec daemon that manages databases on a host, reached on port 20020. A
 * constructor opens an FBJSocket and registers before any other command. Every command is a
 * '$'-separated text whose first field is an ECMD_ code. Nearly all commands go through
 * sendCommandToExecGetReply, which sends, reads one reply and either returns its payload or
 * throws; sqlErrorsText alone reads raw bytes. Password variants use their own codes and send a
 * digest from FBJPasswordDigest.digest in place of the password text.
 */
package jdbc.FrontBase;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Vector;

public class FBJExecHandler {
	/**
	 * Command codes sent as the first field of each message; the _PW codes are the password-digest
	 * forms of STARTDB, CREATEDB, DELETEDB and RENAMEDB.
	 */
	static final int ECMD_UNREGISTER = 0;
	static final int ECMD_REGISTER = 1;

	static final int ECMD_REREGISTER = 9;
	static final int ECMD_STARTDB = 2;
	static final int ECMD_CREATEDB = 3;

	static final int ECMD_KILLDB = 4;
	static final int ECMD_LISTOFDBS = 5;

	static final int ECMD_GET_DBSTATUS = 6;

	static final int ECMD_GET_PORTNUMBER = 7;
	static final int ECMD_ENABLE_BROADCASTS = 8;

	static final int ECMD_STOPEXEC = 10;
	static final int ECMD_DELETEDB = 11;

	static final int ECMD_GET_SQLERRORS_TXT = 12;
	static final int ECMD_SET_LICENSE = 13;
	static final int ECMD_GET_LICENSE = 14;
	static final int ECMD_GET_CLIENT_ID = 15;

	static final int ECMD_RENAMEDB = 16;
	static final int ECMD_GET_KEYWORDS_TXT = 17;

	static final int ECMD_GET_OPTIONS = 18;

	static final int ECMD_DIGEST_PASSWORD = 19;

	static final int ECMD_GET_AUTOSTART_INFO = 20;
	static final int ECMD_SET_AUTOSTART_INFO = 21;

	static final int ECMD_DELETEDB_PW = 22;
	static final int ECMD_CREATEDB_PW = 23;
	static final int ECMD_STARTDB_PW = 24;
	static final int ECMD_RENAMEDB_PW = 25;

	/**
	 * Used both as the socket port and as the last field of the registration message.
	 */
	static final int FBEXEC_PORT = 20020;

	/**
	 * Set by a constructor; every command writes its request and reads its reply on this one
	 * socket.
	 */
	private FBJSocket s;

	public FBJExecHandler(String host) throws UnknownHostException, Exception {
		// Gives "1$JDBC app$<host>$0$20020", where the leading 1 is ECMD_REGISTER. A rejected
		// registration closes the socket and throws out of the constructor.
		String regMsg = new StringBuffer().append(ECMD_REGISTER).append("$JDBC app$").append(host).append("$0$").append(FBEXEC_PORT).toString();

		s = new FBJSocket(host, FBEXEC_PORT);
		try {
			sendCommandToExecGetReply(regMsg);
		} catch (Exception e) {
			s.close();
			throw e;
		}
	}

	/**
	 * Same registration as the other constructor, with the local machine's host name as both
	 * socket target and registered host.
	 */
	public FBJExecHandler() throws UnknownHostException, Exception {
		String host = InetAddress.getLocalHost().getHostName();
		String regMsg = new StringBuffer().append(ECMD_REGISTER).append("$JDBC app$").append(host).append("$0$").append(FBEXEC_PORT).toString();

		s = new FBJSocket(host, FBEXEC_PORT);
		try {
			sendCommandToExecGetReply(regMsg);
		} catch (Exception e) {
			s.close();
			throw e;
		}
	}

	/**
	 * A leading '0' means success: a reply of at most two characters yields "OK", else the text
	 * after the first two, so "0$5" gives "5". Any other first character throws an Exception
	 * carrying the text after the first two characters.
	 */
	private String sendCommandToExecGetReply(String cmd) throws Exception {
		if (s == null)
			throw new Exception("Not connected");

		s.writeStringWithProtocol(cmd);

		String reply = s.receiveStringWithProtocol();

		if (reply.charAt(0) == '0') {
			if (reply.length() > 2) {
				// return results
				reply = reply.substring(2);
			} else {
				// return "OK"
				reply = "OK";
			}
			return reply;
		} else {
			// error
			throw new Exception(reply.substring(2));
		}
	}
	/**
	 * Writes a command without reading any reply.
	 */
	private void sendCommandToExec(String cmd) throws Exception {
		if (s == null)
			throw new Exception("Not connected");

		s.writeStringWithProtocol(cmd);
	}

	// commands
	public Vector availableDatabases() throws Exception {
		String reply = sendCommandToExecGetReply(Integer.toString(ECMD_LISTOFDBS));

		// the reply starts with a count; we keep only the elements at odd
		// indices (strings[index%2==1])
		Vector comps = FBJUtils.componentsSeparatedByChar(reply, '$');
		// Example: "2$a$x$b$y" splits into five parts; removing indices 4, 2 and 0, highest first
		// so lower indices stay put, leaves [a, b]. The reply needs at least 2*count+1 parts.
		int count = Integer.parseInt((String)comps.elementAt(0));
		for (int i = count*2; i >= 0; i -= 2) {
			comps.removeElementAt(i);
		}

		return comps;
	}

	/**
	 * The success payload must be a decimal number; a bare success becomes "OK", which parseInt
	 * rejects with NumberFormatException.
	 */
	public int statusForDatabaseNamed(String dbName) throws Exception {
		return Integer.parseInt(sendCommandToExecGetReply(new StringBuffer().append(Integer.toString(ECMD_GET_DBSTATUS)).append("$").append(dbName).toString()));
	}
	public int portNumberForDatabaseNamed(String dbName) throws Exception {
		return Integer.parseInt(sendCommandToExecGetReply(new StringBuffer().append(Integer.toString(ECMD_GET_PORTNUMBER)).append("$").append(dbName).toString()));
	}

	public void startDatabaseNamed(String dbName) throws Exception {
		// Sends for example "2$mydb"; the reply is only checked for success.
		sendCommandToExecGetReply(new StringBuffer().append(Integer.toString(ECMD_STARTDB)).append("$").append(dbName).toString());
	}
	/**
	 * Sends "24$<name>$<digest>", the digest made from the password with the fixed first argument
	 * "FBExec".
	 */
	public void startDatabaseNamed(String dbName, String password) throws Exception {
		StringBuffer cmd = new StringBuffer();

		cmd.append(ECMD_STARTDB_PW);
		cmd.append("$");
		cmd.append(dbName);
		cmd.append("$");
		cmd.append(FBJPasswordDigest.digest("FBExec", password));

		sendCommandToExecGetReply(cmd.toString());
	}
	public void startDatabaseNamedWithOptions(String dbName, String options) throws Exception {
		sendCommandToExecGetReply(new StringBuffer().append(Integer.toString(ECMD_STARTDB)).append("$").append(dbName).append("$").append(options).toString());
	}
	/**
	 * Here the digest comes before the options, while the plain variant puts the options right
	 * after the name.
	 */
	public void startDatabaseNamedWithOptions(String dbName, String options, String password) throws Exception {
		StringBuffer cmd = new StringBuffer();

		cmd.append(ECMD_STARTDB_PW);
		cmd.append("$");
		cmd.append(dbName);
		cmd.append("$");
		cmd.append(FBJPasswordDigest.digest("FBExec", password));
		cmd.append("$");
		cmd.append(options);

		sendCommandToExecGetReply(cmd.toString());
	}

	public void deleteDatabaseNamed(String dbName) throws Exception {
		sendCommandToExecGetReply(new StringBuffer().append(Integer.toString(ECMD_DELETEDB)).append("$").append(dbName).toString());
	}
	public void deleteDatabaseNamed(String dbName, String password) throws Exception {
		StringBuffer cmd = new StringBuffer();

		cmd.append(ECMD_DELETEDB_PW);
		cmd.append("$");
		cmd.append(dbName);
		cmd.append("$");
		cmd.append(FBJPasswordDigest.digest("FBExec", password));

		sendCommandToExecGetReply(cmd.toString());
	}

	public void killDatabaseNamed(String dbName) throws Exception {
		sendCommandToExecGetReply(new StringBuffer().append(Integer.toString(ECMD_KILLDB)).append("$").append(dbName).toString());
	}
	public void createDatabaseNamed(String dbName) throws Exception {
		sendCommandToExecGetReply(new StringBuffer().append(Integer.toString(ECMD_CREATEDB)).append("$").append(dbName).toString());
	}
	public void createDatabaseNamed(String dbName, String password) throws Exception {
		StringBuffer cmd = new StringBuffer();

		cmd.append(ECMD_CREATEDB_PW);
		cmd.append("$");
		cmd.append(dbName);
		cmd.append("$");
		cmd.append(FBJPasswordDigest.digest("FBExec", password));

		sendCommandToExecGetReply(cmd.toString());
	}
	public void createDatabaseNamedWithOptions(String dbName, String options) throws Exception {
		sendCommandToExecGetReply(new StringBuffer().append(Integer.toString(ECMD_CREATEDB)).append("$").append(dbName).append("$").append(options).toString());
	}
	public void createDatabaseNamedWithOptions(String dbName, String options, String password) throws Exception {
		StringBuffer cmd = new StringBuffer();

		cmd.append(ECMD_CREATEDB_PW);
		cmd.append("$");
		cmd.append(dbName);
		cmd.append("$");
		cmd.append(FBJPasswordDigest.digest("FBExec", password));
		cmd.append("$");
		cmd.append(options);

		sendCommandToExecGetReply(cmd.toString());
	}

	public void renameDatabaseNamed(String oldName, String newName) throws Exception {
		sendCommandToExecGetReply(new StringBuffer().append(Integer.toString(ECMD_RENAMEDB)).append("$").append(oldName).append("$").append(newName).toString());
	}
	/**
	 * Field order is old name, new name, then the digest.
	 */
	public void renameDatabaseNamed(String oldName, String newName, String password) throws Exception {
		StringBuffer cmd = new StringBuffer();

		cmd.append(ECMD_RENAMEDB_PW);
		cmd.append("$");
		cmd.append(oldName);
		cmd.append("$");
		cmd.append(newName);
		cmd.append("$");
		cmd.append(FBJPasswordDigest.digest("FBExec", password));

		sendCommandToExecGetReply(cmd.toString());
	}

	public FBJAutoStartInfo getAutoStartInfo() throws Exception {
		// The success payload, or "OK" when there is none, is handed to FBJAutoStartInfo to parse.
		return new FBJAutoStartInfo(sendCommandToExecGetReply(Integer.toString(ECMD_GET_AUTOSTART_INFO)));
	}
	/**
	 * Sends "21$<digest>$" followed by info.toString(), so that method's text is what goes on the
	 * wire.
	 */
	public void setAutoStartInfo(FBJAutoStartInfo info, String password) throws Exception {
		StringBuffer cmd = new StringBuffer();

		cmd.append(ECMD_SET_AUTOSTART_INFO);
		cmd.append("$");
		cmd.append(FBJPasswordDigest.digest("FBExec", password));
		cmd.append("$");
		cmd.append(info.toString());

		sendCommandToExecGetReply(cmd.toString());
	}
	/**
	 * Returns the payload as text; a success without a payload gives "OK".
	 */
	public String getOptionsForDatabaseNamed(String dbName) throws Exception {
		return sendCommandToExecGetReply(new StringBuffer().append(Integer.toString(ECMD_GET_OPTIONS)).append("$").append(dbName).toString());
	}

	public String getKeywordsText() throws Exception {
		return sendCommandToExecGetReply(Integer.toString(ECMD_GET_KEYWORDS_TXT));
	}

	/**
	 * The given text is sent as is after "13$".
	 */
	public void setLicenseString(String licenseWithCheck) throws Exception {
		sendCommandToExecGetReply(new StringBuffer().append(Integer.toString(ECMD_SET_LICENSE)).append("$").append(licenseWithCheck).toString());
	}
	public String licenseString() throws Exception {
		return sendCommandToExecGetReply(Integer.toString(ECMD_GET_LICENSE));
	}

	/**
	 * Reads the reply as raw bytes instead of going through sendCommandToExecGetReply. The result
	 * is null when the first two bytes are both '1'; any other reply is returned unchanged, first
	 * bytes included. FBJErrorMetaData treats a throw or a null here as no templates.
	 */
	public byte[] sqlErrorsText() throws Exception {
		if (s == null)
			throw new Exception("Not connected");

		s.writeStringWithProtocol(Integer.toString(ECMD_GET_SQLERRORS_TXT));

		byte[] reply = s.receiveBytes(0);

		if (reply.length>1 && reply[0] == '1' && reply[1] == '1')
			reply = null;

		return reply;
	}
}
