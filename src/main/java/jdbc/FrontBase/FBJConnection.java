/*
 * Opens one socket session with the server and carries every request of the driver over it: SQL
 * text, row fetches, fetch-handle releases and transaction commands. The constructor picks host
 * and port from the FBJURL, sends a CONNECT line and, when the URL asks for it, sets the
 * transaction mode. From then on the socket field stays non-null until close, and every request
 * checks it first. Request methods are synchronized, so each reply is read in full before the next
 * request is written. Auto-commit is handled on the client side: executeDirectSQL sends COMMIT
 * after each error-free request. Warnings from replies are chained here until clearWarnings.
 */
package jdbc.FrontBase;

import java.io.IOException;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.Vector;

/**
 * FBJConnection is the java.sql.Connection of the driver: one session with a database server,
 * spoken to through FBJSocket. Its FBJExecHandler gives the server's port and the error texts.
 */
public class FBJConnection implements Connection {

    /**
     * Kept for the whole session; the constructor and open read host, port, credentials and
     * transaction settings from it.
     */
    private FBJURL url;
    /**
     * Null before a successful open and again after close. isClosed and getSocket test exactly
     * this.
     */
    private FBJSocket socket;
    /**
     * Set by open. It stays null when a host:port URL could not reach the exec service, and
     * getErrorMetaData then passes null to FBJErrorMetaData.
     */
    private FBJExecHandler execHandler;
    /**
     * Head of the chain that addWarning builds; null while there is none.
     */
    private SQLWarning warnings;
    /**
     * Auto-commit is done by the driver itself: while true, executeDirectSQL sends COMMIT after
     * each request whose replies carry no errors.
     */
    private boolean autoCommit = true;
    private boolean readOnly = false;
    /**
     * Client-side copy of the level, starting at SERIALIZABLE; it changes only after the server
     * has accepted a new level.
     */
    private int isolation = TRANSACTION_SERIALIZABLE;

    /**
     * Connects as the URL says: type 1 host/database, type 2 host:port, type 3 a cluster of
     * database@host pairs, tried in turn.
     */
    protected FBJConnection(FBJURL url) throws SQLException {
        this.url = url;
        try {
            // A type 3 URL lists its pairs as host0/database0, host1/database1 and so on. The loop
            // ends at the first pair whose open assigns the socket.
            if (url.getProperty("type").equals("3")) {
                int count = Integer.parseInt(url.getProperty("cluster"));
                for (int i = 0; socket == null; i++) {
                    try {
                        open(url.getProperty("host" + i), url.getProperty("database" + i));
                    } catch (Exception e) {
                        // A failed pair is skipped unless it is the last one. With cluster=3,
                        // failures at 0 and 1 are swallowed and a failure at 2 is thrown.
                        if (i + 1 >= count)
                            throw e;
                    }
                }
            } else {
                open(url.getProperty("host"), url.getProperty("database"));
            }
        } catch (SQLException e) {
            // SQLExceptions, such as an error reply checked in open, pass through unchanged. Any
            // other failure, for example an unknown host or a port that is not a number, becomes
            // SQLState 08001.
            throw e;
        } catch (Exception e) {
            throw new SQLException(e.getMessage(), "08001", e);
        }
        String level = url.getProperty("isolation");
        String locking = url.getProperty("locking");
        String accessMode = url.getProperty("accessMode");
        // The transaction mode is sent only when the URL names at least one of the three settings;
        // the missing ones then take the defaults below.
        if (level != null || locking != null || accessMode != null) {
            level = url.getProperty("isolation", "SERIALIZABLE");
            accessMode = url.getProperty("accessMode", "READ WRITE");
            // Steps through the JDBC level constants 1, 2, 4 and 8 to find the one whose words
            // match. For example, isolation=READ COMMITTED sets the field to 2. Text that matches
            // none leaves the field at SERIALIZABLE, but that text is still sent to the server.
            for (int i = TRANSACTION_READ_UNCOMMITTED; i <= TRANSACTION_SERIALIZABLE; i *= 2)
                if (level.equals(isolationWords(i)))
                    isolation = i;
            readOnly = accessMode.equals("READ ONLY");
            // One statement carries all three parts. With only locking=OPTIMISTIC given it reads:
            // SET TRANSACTION ISOLATION LEVEL SERIALIZABLE, LOCKING OPTIMISTIC, READ WRITE;
            execute("SET TRANSACTION ISOLATION LEVEL " + level + ", LOCKING "
                    + url.getProperty("locking", "PESSIMISTIC") + ", " + accessMode + ";");
        }
    }

    /**
     * Opens one socket and logs in. The socket field is assigned only after the CONNECT reply has
     * passed its check, so a failed attempt leaves the connection closed and lets the cluster loop
     * try the next pair.
     */
    private void open(String host, String database) throws Exception {
        int port;
        // With a database name, the exec service must supply that database's port. Without one,
        // the port comes from the URL and the exec service is wanted only for error texts, so its
        // failure is ignored.
        if (database != null) {
            execHandler = new FBJExecHandler(host);
            port = execHandler.portNumberForDatabaseNamed(database);
        } else {
            port = Integer.parseInt(url.getProperty("port"));
            try {
                execHandler = new FBJExecHandler(host);
            } catch (Exception e) {
                execHandler = null; // the error texts are then not at hand
            }
        }
        FBJSocket s = new FBJSocket(host, port);
        try {
            s.checkForSecureCommunication();
            String dbpasswd = url.getProperty("databasePassword");
            // Builds CONNECT followed by $key=value for each setting present, for example
            // CONNECT$database=EXAMPLE and then $user=… when a user is set. The database password
            // is sent only as the digest from FBJPasswordDigest, and tz carries the JVM's default
            // time zone as FBJUtils renders it.
            StringBuffer cmd = new StringBuffer("CONNECT");
            appendKey(cmd, "database", database);
            appendKey(cmd, "user", url.getProperty("user"));
            appendKey(cmd, "password", url.getProperty("password"));
            appendKey(cmd, "dbpasswd", dbpasswd == null ? null : FBJPasswordDigest.digest("FBExec", dbpasswd));
            appendKey(cmd, "session", url.getProperty("sessionID"));
            appendKey(cmd, "system", url.getProperty("systemUser"));
            appendKey(cmd, "tz", FBJUtils.getTimezone(TimeZone.getDefault()));
            s.writeStringWithProtocol(cmd.toString());
            // An error in the reply is thrown by checkMetaData and reaches the catch below; a
            // warning is kept on the connection.
            addWarning(FBJUtils.checkMetaData(this, new FBJMetaData(s.receiveStringWithProtocol())));
        } catch (Exception e) {
            // Closes the half-opened socket, so a failed attempt leaves nothing open, inside the
            // cluster loop as well.
            s.close();
            throw e;
        }
        socket = s;
    }

    /**
     * Null values are left out entirely, so the server sees only the keys that were set.
     */
    private static void appendKey(StringBuffer cmd, String key, String value) {
        if (value != null)
            cmd.append('$').append(key).append('=').append(value);
    }

    /**
     * Every request passes through here, so a closed connection fails with SQLState 08003 rather
     * than a NullPointerException.
     */
    private FBJSocket getSocket() throws SQLException {
        if (socket == null)
            throw new SQLException("Connection is closed", "08003");
        return socket;
    }

    /**
     * Sends one SQL request and reads a meta string for each of its statements. The first one is
     * returned; with several, its metaDataArray holds them all, itself first.
     */
    private synchronized FBJMetaData send(String sql) throws SQLException {
        Vector all = new Vector();
        try {
            // The server first answers with the number of statements in the request, then sends
            // one meta string for each. Because writes and replies share one stream, the method is
            // synchronized so that no other thread writes until all of them are read.
            getSocket().writeStringWithProtocol("SQL$" + sql);
            for (int n = socket.readInt(); n > 0; n--)
                all.add(new FBJMetaData(socket.receiveStringWithProtocol()));
        } catch (IOException e) {
            // A broken stream is reported as SQLState 08006, here and in fetch, release and close.
            throw new SQLException(e.getMessage(), "08006", e);
        }
        FBJMetaData md = (FBJMetaData)all.firstElement();
        if (all.size() > 1)
            md.setMetaDataArray(all);
        return md;
    }

    /**
     * Returns the reply unchecked and leaves errors to the caller's checkMetaData. A COMMIT
     * follows only when no statement of the request reports errors and auto-commit is on, so a
     * failed request is neither committed nor rolled back here.
     */
    protected synchronized FBJMetaData executeDirectSQL(String sql) throws SQLException {
        FBJMetaData md = send(sql);
        for (int i = 0; i < md.metaDataArrayCount(); i++)
            if (md.metaDataAtIndex(i).hasErrors())
                return md;
        if (autoCommit)
            execute("COMMIT;");
        return md;
    }

    /**
     * Runs one statement of the driver's own, throwing its errors and keeping its warnings.
     */
    private void execute(String sql) throws SQLException {
        // Goes through send rather than executeDirectSQL; otherwise the COMMIT sent from
        // executeDirectSQL would itself trigger another COMMIT, and so on without end.
        addWarning(FBJUtils.checkMetaData(this, send(sql)));
    }

    /**
     * Reads count rows of a result from row rindex on; the meta data holds them as raw data.
     */
    protected synchronized FBJMetaData fetch(String fhandle, int rindex, int count) throws SQLException {
        try {
            // Sends FETCH$handle$first$count; for example, first 200 and count 50 asks for rows
            // 200 to 249, counted from 0. The reply is a meta string followed by a block of bytes
            // that FBJResultSet.load splits into column values.
            getSocket().writeStringWithProtocol("FETCH$" + fhandle + "$" + rindex + "$" + count);
            FBJMetaData md = new FBJMetaData(socket.receiveStringWithProtocol());
            // The byte block is read before the check, so the stream stays in step even when the
            // reply reports an error.
            md.setRawData(socket.receiveBytes(0));
            FBJUtils.checkMetaData(this, md);
            return md;
        } catch (IOException e) {
            throw new SQLException(e.getMessage(), "08006", e);
        }
    }

    protected synchronized void release(String fhandle) throws SQLException {
        try {
            // Frees the server's fetch handle; FBJResultSet.close calls this once for each handle.
            getSocket().writeStringWithProtocol("RELEASE$" + fhandle);
            FBJUtils.checkMetaData(this, new FBJMetaData(socket.receiveStringWithProtocol()));
        } catch (IOException e) {
            throw new SQLException(e.getMessage(), "08006", e);
        }
    }

    protected FBJErrorMetaData getErrorMetaData(FBJMetaData md) {
        // Prefers the full error list. Without one, it builds a one-entry list of the form
        // emsg=<message> from the single message.
        String elist = md.getValueForKey("elist");
        return new FBJErrorMetaData(execHandler, elist != null ? elist : "emsg=" + md.getValueForKey("emsg"));
    }

    protected void addWarning(SQLWarning warning) {
        // Null is ignored. Otherwise the warning is appended to the end of the existing chain, and
        // the first warning stays the head.
        if (warning == null)
            return;
        if (warnings == null)
            warnings = warning;
        else
            warnings.setNextWarning(warning);
    }

    /**
     * Maps the four JDBC level constants to the SQL words the server takes. Anything else,
     * TRANSACTION_NONE included, gives null; setTransactionIsolation rejects that, and the
     * constructor's loop never matches it.
     */
    private static String isolationWords(int level) {
        switch (level) {
            case TRANSACTION_READ_UNCOMMITTED:
                return "READ UNCOMMITTED";
            case TRANSACTION_READ_COMMITTED:
                return "READ COMMITTED";
            case TRANSACTION_REPEATABLE_READ:
                return "REPEATABLE READ";
            case TRANSACTION_SERIALIZABLE:
                return "SERIALIZABLE";
            default:
                return null;
        }
    }

    public Statement createStatement() throws SQLException {
        return createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
    }

    public Statement createStatement(int type, int concurrency) throws SQLException {
        // Called only for its check: creating a statement on a closed connection fails here with
        // 08003.
        getSocket();
        return new FBJStatement(this, type, concurrency);
    }

    /**
     * Holdability is accepted and ignored.
     */
    public Statement createStatement(int type, int concurrency, int holdability) throws SQLException {
        return createStatement(type, concurrency);
    }

    public void setAutoCommit(boolean autoCommit) throws SQLException {
        // Turning auto-commit back on commits the work done while it was off. Turning it off sends
        // nothing, because the driver simply stops adding COMMITs.
        if (autoCommit && !this.autoCommit)
            commit();
        this.autoCommit = autoCommit;
    }

    public boolean getAutoCommit() throws SQLException {
        return autoCommit;
    }

    public void commit() throws SQLException {
        execute("COMMIT;");
    }

    public void rollback() throws SQLException {
        execute("ROLLBACK;");
    }

    /**
     * The field changes only after the server accepts the level, because execute throws on an
     * error reply. An unknown constant never reaches the server.
     */
    public void setTransactionIsolation(int level) throws SQLException {
        String words = isolationWords(level);
        if (words == null)
            throw new SQLException("Illegal transaction isolation level " + level);
        execute("SET TRANSACTION ISOLATION LEVEL " + words + ";");
        isolation = level;
    }

    public int getTransactionIsolation() throws SQLException {
        return isolation;
    }

    /**
     * As with the isolation level, the readOnly flag follows only a reply without errors.
     */
    public void setReadOnly(boolean readOnly) throws SQLException {
        execute(readOnly ? "SET TRANSACTION READ ONLY;" : "SET TRANSACTION READ WRITE;");
        this.readOnly = readOnly;
    }

    public boolean isReadOnly() throws SQLException {
        return readOnly;
    }

    /**
     * Returns the head of the chain; later warnings hang off it through getNextWarning.
     */
    public SQLWarning getWarnings() throws SQLException {
        return warnings;
    }

    public void clearWarnings() throws SQLException {
        warnings = null;
    }

    /**
     * Writes CLOSE, then shuts the socket. The finally block clears the field even when the write
     * fails, so the connection counts as closed either way and a second close does nothing.
     */
    public synchronized void close() throws SQLException {
        if (socket == null)
            return;
        try {
            socket.writeStringWithProtocol("CLOSE");
            socket.close();
        } catch (IOException e) {
            throw new SQLException(e.getMessage(), "08006", e);
        } finally {
            socket = null;
        }
    }

    public boolean isClosed() throws SQLException {
        return socket == null;
    }

    /**
     * Every method from here on throws SQLFeatureNotSupportedException, including prepared and
     * callable statements, savepoints, metadata and isValid.
     */
    public PreparedStatement prepareStatement(String a) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public CallableStatement prepareCall(String a) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public String nativeSQL(String a) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public DatabaseMetaData getMetaData() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setCatalog(String a) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public String getCatalog() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public PreparedStatement prepareStatement(String a, int b, int c) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public CallableStatement prepareCall(String a, int b, int c) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public Map<String, Class<?>> getTypeMap() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setTypeMap(Map<String, Class<?>> a) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setHoldability(int a) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public int getHoldability() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public Savepoint setSavepoint() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public Savepoint setSavepoint(String a) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void rollback(Savepoint a) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void releaseSavepoint(Savepoint a) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public PreparedStatement prepareStatement(String a, int b, int c, int d) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public CallableStatement prepareCall(String a, int b, int c, int d) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public PreparedStatement prepareStatement(String a, int b) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public PreparedStatement prepareStatement(String a, int[] b) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public PreparedStatement prepareStatement(String a, String[] b) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public Clob createClob() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public Blob createBlob() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public NClob createNClob() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public SQLXML createSQLXML() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean isValid(int a) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * setClientInfo throws SQLClientInfoException because the interface lets it declare no other
     * checked exception.
     */
    public void setClientInfo(String a, String b) throws SQLClientInfoException { throw new SQLClientInfoException(); }
    public void setClientInfo(Properties a) throws SQLClientInfoException { throw new SQLClientInfoException(); }
    public String getClientInfo(String a) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public Properties getClientInfo() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public Array createArrayOf(String a, Object[] b) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public Struct createStruct(String a, Object[] b) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setSchema(String a) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public String getSchema() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void abort(java.util.concurrent.Executor a) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setNetworkTimeout(java.util.concurrent.Executor a, int b) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public int getNetworkTimeout() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public <T> T unwrap(Class<T> a) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean isWrapperFor(Class<?> a) throws SQLException { throw new SQLFeatureNotSupportedException(); }
}
