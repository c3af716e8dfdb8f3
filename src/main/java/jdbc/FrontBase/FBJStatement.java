/*
 * Runs SQL text on the connection and keeps the server's reply as FBJMetaData, which may hold one
 * entry per statement in a multi-statement string. metaDataIndex walks those entries through
 * execute, getResultSet, getUpdateCount and getMoreResults. Each entry is passed to checkMetaData,
 * which throws server errors and collects warnings on this statement and on the connection. JDBC
 * escape clauses are rewritten before sending unless escape processing is turned off. Batches are
 * kept as one concatenated SQL string. Calls with OUT parameters have their last reply entry split
 * off into callResultSet.
 */
package jdbc.FrontBase;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.Statement;

/**
 * FBJStatement is a class implementing the java.sql.Statement interface. It allows SQL
 * statements to be sent to the database.
 */

public class FBJStatement implements Statement {

    protected FBJConnection fbjdc;      // The parent connector.
    protected FBJMetaData metaData;     // The MetaData object of this statement.
    private FBJResultSet resultSet;     // The ResultSet associated with this statement.
    protected FBJResultSet callResultSet;      // The output Result Set
    private SQLWarning warnings;        // warnings reported by database
    private String batchedStmts;        // The batched SQL statements.
    private String cursorName;           // Name of cursor to use
    /**
     * Index of the current reply entry inside metaData, or -1 when there is none. getMoreResults
     * and getResultSet rely on -1 meaning no result.
     */
    private int metaDataIndex;
    int fetchSize;
    int fetchDirection;
    int resultSetType;
    int resultSetConcurrency;
    private int maxRows;
    // indicates whether there are OUT type parameters
    protected boolean isCallWithOutParams;
    // indicates whether or not to parse for escape syntax
    protected boolean escapeProcessing;
    
    // counter used for naming temporary cursors
    private int tempCursorCounter = 0; 

    /**
     * Create a Statement to use on the given connection.
     *
     * @param aConnection The open database connection on which the Statement is to be used.
     */

    protected FBJStatement(FBJConnection aConnection, int type, int concurrency) {
	// Defaults: forward fetching, a fetch size of 10000, escape processing on, and a maxRows of 0.
	fbjdc = aConnection;
	batchedStmts = null;
	metaData = null;
	metaDataIndex = -1;
	resultSet = null;
	fetchSize = 10000;
	fetchDirection = ResultSet.FETCH_FORWARD;
	cursorName = null;
	isCallWithOutParams = false;
	escapeProcessing = true;
	resultSetType = type;
	resultSetConcurrency = concurrency;
	maxRows = 0;
    }

    /**
     * Add an SQL statement to a current batch of statements.
     *
     * @param sql The SQL statement to be added
     */
    public void addBatch(String sql) throws SQLException {
	// Each statement is terminated with ";" and appended, so adding "A" and then "B;" gives
	// "A;B;".
	if (!sql.endsWith(";")) {
	    sql = sql + ";";
	}
	if (batchedStmts == null) {
	    batchedStmts = sql;
	} else {
	    batchedStmts = batchedStmts + sql;
	}
    }

    /**
     * Cancel can be used by one thread to cancel a statement
     * that is being executed by another thread.
     */
    public void cancel() throws SQLException {
	// do nothing
    }

    /**
     * Reset the declared batch of statements.
     */

    public void clearBatch() throws SQLException {
	batchedStmts = null;
    }

    /**
     * Clear the Warnings that this statement has gotten previously with getWarnings.
     */
    public void clearWarnings() throws SQLException{
	warnings = null;
    }

    /**
     * Close a statement and release all open resources.
     */

    public void close() throws SQLException {
	// Every owned result and metadata object is closed. Nulling fbjdc last is what makes isClosed
	// report true.
	if (callResultSet != null) {
	    callResultSet.close();
	    callResultSet = null;
	}
	if (resultSet != null) {
	    resultSet.close();
	    resultSet = null;
	}
	if (metaData != null) {
	    metaData.close();
	    metaData = null;
	}
	warnings = null;
	batchedStmts = null;
	cursorName = null;
	fbjdc = null;
    }

    /**
     * The execute method executes an SQL statement.
     *
     * @param sql The string with the batch to execute.
     * @return Is the first result a ResultSet?
     */
    public boolean execute(String sql) throws SQLException {
	// the results of an earlier execution are no longer current
	if (resultSet != null) {
	    resultSet.close();
	    resultSet = null;
	}
	if (escapeProcessing) {
	    sql = scanForEscapeSyntax(sql);
	}
	// The whole string goes to the server in one call. A multi-statement string yields several
	// entries, with the first becoming current.
	metaData = fbjdc.executeDirectSQL(sql);
	// Check for errors
	checkMetaData(metaData);
        metaDataIndex = 0;
	// The result depends on whether the current item is a SELECT
	if (isCallWithOutParams) {
	    // the last metadata holds the OUT parameters
	    callResultSet = new FBJResultSet(this, metaData.getAndRemoveLastMetaData(),
					     "", false);
	    callResultSet.next();
	    if (metaData.metaDataArrayCount() == 0) {
		// If the OUT values were the only entry, no result is left, and execute returns false.
		metaDataIndex = -1;
	    }
	}
	// Returns true only when the current entry's statement type is exactly "SELECT".
	return metaDataIndex == -1 ? false : metaData.metaDataAtIndex(metaDataIndex).getStatementType().equals("SELECT");
    }

    /**
     * The execute method executes an SQL statement batch.
     *
     * @return The update counts associated with the batch concatenated together
     *         in an array. A count of <code>SUCCESS_NO_INFO</code> indicates that
     *         the statement succeeded but no row count is available.
     */
    public int[] executeBatch() throws java.sql.SQLException, java.sql.BatchUpdateException {
	if (batchedStmts == null) {
	    throw new SQLException("No batch statements to execute");
	}
	// The batch is sent as one SQL string and cleared whether or not it succeeds.
	metaData = fbjdc.executeDirectSQL(batchedStmts);
	batchedStmts = null;
	metaDataIndex = -1;
	int count = metaData.metaDataArrayCount();
	int[] updateCounts = new int[count];
	for (int i = 0; i < count; i++) {
	    FBJMetaData md = metaData.metaDataAtIndex(i);
	    checkMetaData(md);
	    // For example, row counts of 3 and -1 report as 3 and SUCCESS_NO_INFO.
	    updateCounts[i] = md.getRowCount() == -1 ? 
		SUCCESS_NO_INFO : md.getRowCount();
	    // check errors again for batch updates - is an exception
	    if (md.hasErrors()){
		// The counts already filled in, including the failing entry, go into the exception. Later
		// slots stay 0.
		throw new BatchUpdateException(updateCounts);
	    }
	}
	return updateCounts;
    }

    /**
     * The method executeQuery executes an SQL statement and returns a ResultSet
     * object that contains the result of the execution of the SQL query.
     *
     * @param sql The string with the query to execute.
     * @return The result in the form of a ResultSet object.
     */

    public ResultSet executeQuery(String sql) throws SQLException {
	// Close any current open resultset
	if (resultSet != null) {
	    resultSet.close();
	    resultSet = null;
	}
	// Execute the query
	String tempCursorName = "";
	if (cursorName == null) {
	    // The double quotes make the generated name a delimited identifier.
	    tempCursorName = "\"_CNAME" + (tempCursorCounter++) + "\"";
	} else {
	    tempCursorName = cursorName;
	}
	boolean sql92Cursor = false;
	if (resultSetConcurrency == ResultSet.CONCUR_UPDATABLE) {
	    // For updatable concurrency, a cursor is declared and opened first. For example, a
	    // forward-only type gives DECLARE "_CNAME0" CURSOR FOR <query> FOR UPDATE; OPEN "_CNAME0";
	    String sql2 = "DECLARE " + tempCursorName;
	    if (resultSetType == ResultSet.TYPE_SCROLL_INSENSITIVE) {
		sql2 += " INSENSITIVE SCROLL CURSOR FOR ";
 	    } else if (resultSetType == ResultSet.TYPE_SCROLL_SENSITIVE) {
		sql2 += " SCROLL CURSOR FOR ";
	    } else {
		sql2 += " CURSOR FOR ";
	    }
	    // strip trailing ";" if it exists because we're going to tack on
	    // the FOR UPDATE clause
	    if (sql.endsWith(";")) {
		sql = sql.substring(0, sql.length() - 1);
	    }
	    if (resultSetConcurrency == ResultSet.CONCUR_UPDATABLE) {
		sql2 += sql + " FOR UPDATE";
	    } else {
		sql2 += sql;
	    }
	    sql2 += "; OPEN " + tempCursorName + ";";
	    FBJMetaData cursorMetaData = fbjdc.executeDirectSQL(sql2);
	    // Each entry of the DECLARE and OPEN reply is checked, so a failed cursor setup throws
	    // before the query runs.
	    for (int i = 0; i < cursorMetaData.metaDataArrayCount(); i++) {
		checkMetaData(cursorMetaData.metaDataAtIndex(i));
	    }
	    sql92Cursor = true;
	} 
	if (escapeProcessing) {
	    sql = scanForEscapeSyntax(sql);
	}
	// The query is also executed directly. Its reply feeds the returned ResultSet, which is told
	// the cursor name and whether a declared cursor exists.
	metaData = fbjdc.executeDirectSQL(sql);
	metaDataIndex = -1;
	checkMetaData(metaData);
	if (isCallWithOutParams) {
	    // the last metadata holds the OUT parameters
	    callResultSet = new FBJResultSet(this, 
					     metaData.getAndRemoveLastMetaData(),
					     "", false);
	    callResultSet.next();	   
	}
	// Only the maxRows value is passed on. Any limiting happens in the result set.
	resultSet = new FBJResultSet(this, metaData, tempCursorName, sql92Cursor);
	resultSet.setMaxRows(maxRows);
	return resultSet;
    }


    /**
     * The method executeUpdate executes an SQL statement.
     *
     * @param sql The string with the statement to execute.
     * @return Update count or 0 if there are no updates.
     */
    public int executeUpdate(String sql) throws SQLException {
	if (escapeProcessing) {
	    sql = scanForEscapeSyntax(sql);
	}
	metaData = fbjdc.executeDirectSQL(sql);
	metaDataIndex = -1;
	checkMetaData(metaData);
	if (isCallWithOutParams) {
	    // the last metadata holds the OUT parameters
	    callResultSet = new FBJResultSet(this, 
					     metaData.getAndRemoveLastMetaData(),
					     "", false);
	    callResultSet.next();	   
	} else if (metaData.metaDataAtIndex(0).getStatementType().equals("SELECT")) {
	    throw new SQLException("Statement.executeUpdate generated a ResultSet");
	}
	// The row count comes from the whole reply object, not from a single entry.
	return metaData.getRowCount();
    }

    /**
     * Get warnings reported, if any.
     *
     * @result The first SQLWarning or null
     */

    public SQLWarning getWarnings() throws SQLException {
	return warnings;
    }

    public int getMaxFieldSize() throws SQLException {

	return 0;
    }
    
    public int getMaxRows() throws SQLException {

	return maxRows;
    }

    public int getQueryTimeout() throws SQLException {

	return 0;
    }


    public Connection getConnection() throws SQLException {
	return fbjdc;
    }

    public int  getFetchSize() throws SQLException {
	return fetchSize;
    }

    public int  getResultSetConcurrency() throws SQLException {
	return resultSetConcurrency;
    }


    public int  getResultSetType() throws SQLException {
	return resultSetType;
    }


    public int getFetchDirection() throws SQLException {
	return fetchDirection;
    }

    public ResultSet getResultSet() throws SQLException {
	if (metaDataIndex == -1) {
	    return null;
	}
	FBJMetaData md = metaData.metaDataAtIndex(metaDataIndex);
	// reuse the current ResultSet if it belongs to this result
	if (resultSet != null && (resultSet.getFBJMetaData() == md)) {
	    return resultSet;
	}
	resultSet = new FBJResultSet(this, md, "", false);
	return resultSet;
    }

    public int getUpdateCount() throws SQLException {
	// Creates the result set lazily so the current entry's type and row count can be read.
	if (resultSet == null && metaDataIndex != -1) {
	    resultSet = new FBJResultSet(this, metaData.metaDataAtIndex(metaDataIndex), "", false);
	}
	// Returns -1 for a SELECT entry or when no entry is current, and the row count otherwise.
	if (resultSet == null || resultSet.getFBJMetaData().getStatementType().equals("SELECT")) {
	    return -1;
	}
	return resultSet.getFBJMetaData().getRowCount();
    }

    public boolean getMoreResults() throws SQLException {
	if (metaDataIndex == -1 || metaData == null) {
	    return false;
	}
	// The previous result set is closed before advancing, so objects returned earlier are no
	// longer usable.
	if (resultSet != null) {
	    resultSet.close();
	    resultSet = null;
	}
	metaDataIndex++;
	// Moving past the last entry sets the index to -1, so later calls keep returning false.
	if (metaDataIndex >= metaData.metaDataArrayCount()) {
	    metaDataIndex = -1;
	    return false;
	}
	// Errors in the next entry surface here, when it becomes current.
	checkMetaData(metaData.metaDataAtIndex(metaDataIndex));
	return metaData.metaDataAtIndex(metaDataIndex).getStatementType().equals("SELECT");
    }

    public void setCursorName(String name) throws SQLException {
	cursorName = name;
    }


    public void setFetchSize(int rows) throws SQLException {
	if (rows <= 0) {
	    throw new SQLException("Illegal fetch size");
	}
	fetchSize = rows;
    }



    public void setMaxFieldSize(int max) 
	throws SQLException {
    }

    public void	setFetchDirection(int direction) throws SQLException {
	// Any value other than the three ResultSet constants is rejected.
	if ((direction != ResultSet.FETCH_FORWARD)&&
	    (direction != ResultSet.FETCH_REVERSE)&&
	    (direction != ResultSet.FETCH_UNKNOWN)) { 
	    throw new SQLException("Illegal fetch size");
	}
	// only forward fetching is supported; the direction is just a hint
	fetchDirection = ResultSet.FETCH_FORWARD;
    }

    public void setEscapeProcessing(boolean enable) throws SQLException {
	escapeProcessing = enable;
    }


    public void setMaxRows(int max) throws SQLException {
	if (max < 0) {
	    throw new SQLException("Illegal fetch size");
	}
	maxRows = max;
    }


    /**
     * The timeout is ignored, and getQueryTimeout always returns 0.
     */
    public void setQueryTimeout(int seconds) throws SQLException {
    }

    /**
     * Scan for JDBC escape syntax.
     * 
     * @param sql The sql String
     * @returns The scanned sql String
     */

    private String scanForEscapeSyntax(String sql) throws SQLException {
	// Replaces each {...} escape clause with its FrontBase form
	if (sql.indexOf("{") != -1) {
	    StringBuffer sb = new StringBuffer();
	    // Copies text up to each "{", rewrites the clause up to the next "}", and sets i to that
	    // "}" so the loop's increment resumes after it. For example, "WHERE t = {t 'x'}" becomes
	    // "WHERE t = TIME 'x'".
	    for (int i = 0; i < sql.length(); i++) {
		int j;
		if ((j = sql.indexOf("{", i)) == -1 || 
		    sql.indexOf("}", j) == -1) {
		    // no more open braces or no closing brace -
		    // let the server complain or not
		    sb.append(sql.substring(i));
		    break;
		}
		sb.append(sql.substring(i, j));
		i = sql.indexOf("}", j);
		sb.append(parseEscape(sql.substring(j, i + 1)));
	    }
	    return sb.toString();
	}
	return sql;
    }

    private String parseEscape(String escapeClause) throws SQLException {
        // Changes JDBC escape syntax into FrontBase syntax, e.g.
        // {d '1999-01-08'} becomes DATE '1999-01-08'.
        // Only {d ...}, {ts ...} and {t ...} are handled.
        if (escapeClause.startsWith("{d \'")) {
            // The substring drops the leading "{d " and the closing brace. For example, "{d 'x'}"
            // becomes "DATE 'x'". The ts case skips four characters instead of three.
            return "DATE " + escapeClause.substring(3, escapeClause.length() - 1);
        } else if (escapeClause.startsWith("{ts \'")) {
            return "TIMESTAMP " + escapeClause.substring(4, escapeClause.length() - 1);
        } else if (escapeClause.startsWith("{t \'")) {
	    return "TIME " + escapeClause.substring(3, escapeClause.length() - 1);
	}
	// Any other clause, such as a function or call escape, is returned unchanged, braces included.
	return escapeClause;
    }

    /**
     * Checks the metadata and throws any exceptions.
     *
     * @param md The metadata to be checked.
     */

    private void checkMetaData(FBJMetaData md) throws SQLException {
	// Check for errors and/or warnings
	if (md.hasErrors() || md.hasWarnings()) {
	    // Error details are fetched from the connection only when the entry flags errors or
	    // warnings.
	    FBJErrorMetaData emd = fbjdc.getErrorMetaData(md);
	    SQLWarning w = null;
	    if (md.hasWarnings()) {
		w = emd.getWarnings();
	    }
	    // Errors are thrown before any warning is recorded, so warnings from a failing entry are
	    // not kept.
	    if (emd.errorCount() > 0) {
		throw emd.getExceptionChain();
	    }

	    if (w != null) {
		if (warnings == null) {
		    warnings = w;
		} else {
		    // New warnings are appended to the chain headed by the first warning this statement
		    // got.
		    warnings.setNextWarning(w);
		}
	    }
	    
	    while (w != null) {
		// Also add the warnings to the connection
		fbjdc.addWarning(new SQLWarning(w.getMessage(), w.getSQLState(), w.getErrorCode()));
		w = w.getNextWarning();
	    }
	}
    }

    public boolean isClosed() throws SQLException {
	return fbjdc == null;
    }

    /**
     * The JDBC features below are not supported, and each throws SQLFeatureNotSupportedException.
     */
    public boolean getMoreResults(int a) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public ResultSet getGeneratedKeys() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public int executeUpdate(String a, int b) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public int executeUpdate(String a, int[] b) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public int executeUpdate(String a, String[] b) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean execute(String a, int b) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean execute(String a, int[] b) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean execute(String a, String[] b) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public int getResultSetHoldability() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setPoolable(boolean a) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean isPoolable() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void closeOnCompletion() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean isCloseOnCompletion() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public <T> T unwrap(Class<T> a) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean isWrapperFor(Class<?> a) throws SQLException { throw new SQLFeatureNotSupportedException(); }
}
