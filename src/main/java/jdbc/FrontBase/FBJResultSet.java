/*
 * Walks a server-side result by row index and reads column values from a local batch that is
 * fetched lazily. Moving the cursor only changes row; the first value read on a row outside the
 * batch fetches a new batch starting at that row through FBJConnection.fetch. Every getter goes
 * through value, which checks position and column and sets wasNull. The typed getters convert the
 * text with BigDecimal, java.time or hex decoding. With an SQL92 cursor, each move onto a row also
 * positions the named cursor on the server, and close frees both it and the fetch handle.
 */
package jdbc.FrontBase;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.util.Calendar;
import java.util.HexFormat;
import java.util.Map;

/**
 * FBJResultSet reads the rows of one SELECT. They arrive by FETCH, fetchSize rows of the
 * statement at a time, and are held as text, one string a column, null for NULL.
 */
public class FBJResultSet implements ResultSet, FBJTypes {

    /**
     * Supplies the connection (fbjdc), fetchSize and the result set type and concurrency, all read
     * directly on moves and fetches.
     */
    private FBJStatement statement;
    /**
     * Shared with the rest of the class: every load copies the new batch's values and raw data
     * into it, and typeOf and findColumn read it.
     */
    private FBJMetaData metaData;
    /**
     * Null when the result has no rows to fetch; rowCount is then 0 and close skips the release.
     */
    private String fetchHandle;
    private String cursorName;
    /**
     * When true, moves send FETCH ABSOLUTE to cursorName and close sends CLOSE for it.
     */
    private boolean sql92Cursor;
    private int rowCount;               // rows of the result, at most maxRows
    /**
     * -1 is the position before the first row and rowCount the position after the last; moveTo
     * keeps row within that range.
     */
    private int row = -1;               // current row, from 0
    private int batchStart = 0;         // index of the first row of batch
    /**
     * Starts empty, so the first read on any row triggers load. Each row is an array of column
     * strings, null for NULL.
     */
    private String[][] batch = new String[0][];
    /**
     * Set by every value read, so wasNull always reports the last column read.
     */
    private boolean wasNull = false;
    private boolean closed = false;

    protected FBJResultSet(FBJStatement statement, FBJMetaData metaData, String cursorName, boolean sql92Cursor) {
        this.statement = statement;
        this.metaData = metaData;
        this.cursorName = cursorName;
        this.sql92Cursor = sql92Cursor;
        fetchHandle = metaData.getFetchHandle();
        // The row count is taken only when there is a fetch handle; without one the result is
        // empty.
        rowCount = fetchHandle == null ? 0 : metaData.getRowCount();
    }

    /**
     * Only ever lowers rowCount: with 500 rows, a max of 100 gives 100, while 0 or 1000 leaves
     * 500. Rows past the limit can then never be reached or fetched.
     */
    protected void setMaxRows(int max) {
        if (max > 0 && max < rowCount)
            rowCount = max;
    }

    protected FBJMetaData getFBJMetaData() {
        return metaData;
    }

    private void checkOpen() throws SQLException {
        if (closed)
            throw new SQLException("ResultSet is closed");
    }

    /**
     * Clamps the target to the range -1 to rowCount and returns whether it lands on a row; no
     * column data is read here. TYPE_FORWARD_ONLY refuses any lower index, so previous, first and
     * beforeFirst fail once the cursor has passed their target. With 3 rows, relative(10) from row
     * 0 ends at 3 and returns false, and next there stays at 3.
     */
    private boolean moveTo(int index) throws SQLException {
        checkOpen();
        if (index < row && statement.resultSetType == TYPE_FORWARD_ONLY)
            throw new SQLException("ResultSet is TYPE_FORWARD_ONLY");
        row = Math.max(-1, Math.min(index, rowCount));
        if (row < 0 || row >= rowCount)
            return false;
        if (sql92Cursor)
            FBJUtils.checkMetaData(statement.fbjdc, statement.fbjdc.executeDirectSQL("FETCH ABSOLUTE " + (row + 1) + " FROM " + cursorName + ";"));
        return true;
    }

    /**
     * Fetches the batch that starts at the given row and splits its raw data into columns.
     */
    private void load(int first) throws SQLException {
        // Asks for at most fetchSize rows and never past rowCount: with fetchSize 100, rowCount
        // 250 and first 200 it asks for 50.
        FBJMetaData md = statement.fbjdc.fetch(fetchHandle, first, Math.min(statement.fetchSize, rowCount - first));
        // takeValuesFrom refreshes the shared meta data, whose batch size and column count then
        // size the array below.
        metaData.takeValuesFrom(md);
        metaData.setRawData(md.getRawData());
        try {
            // Each value is a big-endian int length followed by that many UTF-8 bytes, row after
            // row and column after column. A length of 5 followed by the bytes of apple gives
            // apple. A negative length stands for NULL and leaves the slot null.
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(metaData.getRawData()));
            batch = new String[metaData.getBatchSize()][metaData.getColumnCount()];
            for (int r = 0; r < batch.length; r++) {
                for (int c = 0; c < batch[r].length; c++) {
                    int length = in.readInt();
                    if (length >= 0) {
                        byte[] bytes = new byte[length];
                        in.readFully(bytes);
                        batch[r][c] = new String(bytes, StandardCharsets.UTF_8);
                    }
                }
            }
        } catch (IOException e) {
            // Data that ends early makes readFully throw, and that surfaces as an SQLException
            // rather than an IOException.
            throw new SQLException("Bad row data: " + e.getMessage());
        }
        batchStart = first;
    }

    /**
     * Checks open state, then current row, then column range, and fetches only when row lies
     * outside the batch. A new batch always starts at row itself. With fetchSize 100, reading row
     * 0 loads rows 0-99, row 150 loads 150-249, and going back to row 120 loads 120-219.
     */
    private String value(int column) throws SQLException {
        checkOpen();
        if (row < 0 || row >= rowCount)
            throw new SQLException("No current row");
        if (column < 1 || column > metaData.getColumnCount())
            throw new SQLException("Column index out of range: " + column);
        if (row < batchStart || row >= batchStart + batch.length)
            load(row);
        String value = batch[row - batchStart][column - 1];
        // Updated on every read, NULL or not.
        wasNull = value == null;
        return value;
    }

    /**
     * Column numbers are counted from 1 here and from 0 in the meta data.
     */
    private int typeOf(int column) {
        return metaData.getColumn(column - 1).getDataType();
    }

    /**
     * Backs every numeric getter and getBoolean. TRUE and FALSE become 1 and 0; any other text
     * must parse as a BigDecimal, or SQLState 22018 is thrown. NULL gives null, and each caller
     * picks its own default.
     */
    private BigDecimal number(int column) throws SQLException {
        String value = value(column);
        if (value == null)
            return null;
        try {
            return new BigDecimal(value.equals("TRUE") ? "1" : value.equals("FALSE") ? "0" : value);
        } catch (NumberFormatException e) {
            throw new SQLException("Not a number: " + value, "22018");
        }
    }

    /**
     * Dates, times and timestamps all become an FBJTimestamp; the WITH TIME ZONE types keep their
     * offset, the others are in the default time zone.
     */
    private FBJTimestamp timestamp(int column) throws SQLException {
        String value = value(column);
        if (value == null)
            return null;
        int type = typeOf(column);
        // Before parsing, a TIME value gets the epoch date in front and a DATE value gets midnight
        // appended. The space then becomes a T, so all three kinds parse in ISO form; a TIME of
        // 12:30:00 is read as that time on the epoch day.
        if (type == FB_Time || type == FB_TimeTZ)
            value = "1970-01-01 " + value;
        else if (type == FB_Date)
            value = value + " 00:00:00";
        value = value.replace(' ', 'T');
        FBJTimestamp ts;
        try {
            // The zone types must carry an offset in their text. An offset of +02:00 is kept as
            // 7200000 ms beside the instant.
            if (type == FB_TimeTZ || type == FB_TimestampTZ) {
                OffsetDateTime odt = OffsetDateTime.parse(value);
                ts = new FBJTimestamp(odt.toInstant().toEpochMilli(), odt.getOffset().getTotalSeconds() * 1000);
                ts.setNanos(odt.getNano());
            } else {
                LocalDateTime ldt = LocalDateTime.parse(value);
                // Timestamp.valueOf reads the local date-time in the JVM's default time zone.
                // setNanos then restores the full fraction, so .123456 keeps its microseconds.
                ts = new FBJTimestamp(Timestamp.valueOf(ldt).getTime());
                ts.setNanos(ldt.getNano());
            }
        } catch (RuntimeException e) {
            // Any parse failure becomes SQLState 22007; the message shows the rewritten text, T
            // included.
            throw new SQLException("Not a date or time: " + value, "22007");
        }
        return ts;
    }

    public boolean next() throws SQLException {
        return moveTo(row + 1);
    }

    public boolean previous() throws SQLException {
        return moveTo(row - 1);
    }

    public boolean first() throws SQLException {
        return moveTo(0);
    }

    public boolean last() throws SQLException {
        return moveTo(rowCount - 1);
    }

    public void beforeFirst() throws SQLException {
        moveTo(-1);
    }

    public void afterLast() throws SQLException {
        moveTo(rowCount);
    }

    /**
     * Uses JDBC numbering: absolute(1) is row 0, absolute(-1) the last row and absolute(0) the
     * position before the first. Targets past either end are clamped by moveTo.
     */
    public boolean absolute(int index) throws SQLException {
        return moveTo(index < 0 ? rowCount + index : index - 1);
    }

    public boolean relative(int rows) throws SQLException {
        return moveTo(row + rows);
    }

    /**
     * On an empty result all four position tests are false, even though row starts at -1.
     */
    public boolean isBeforeFirst() throws SQLException {
        return rowCount > 0 && row < 0;
    }

    public boolean isAfterLast() throws SQLException {
        return rowCount > 0 && row >= rowCount;
    }

    public boolean isFirst() throws SQLException {
        return rowCount > 0 && row == 0;
    }

    public boolean isLast() throws SQLException {
        return rowCount > 0 && row == rowCount - 1;
    }

    /**
     * Counted from 1; 0 before the first row or after the last.
     */
    public int getRow() throws SQLException {
        return row >= 0 && row < rowCount ? row + 1 : 0;
    }

    public int getType() throws SQLException {
        return statement.resultSetType;
    }

    public int getConcurrency() throws SQLException {
        return statement.resultSetConcurrency;
    }

    /**
     * Releases the fetch handle and, with an SQL92 cursor, closes the cursor.
     */
    public void close() throws SQLException {
        // closed is set first, so a second close returns at once even when the release below
        // threw.
        if (closed)
            return;
        closed = true;
        // Dropping the batch frees the row strings; any getter called after close fails in
        // checkOpen before it touches them.
        batch = null;
        FBJConnection connection = statement.fbjdc;
        // No request can be sent over a closed or missing connection, so close ends here without
        // releasing anything.
        if (connection == null || connection.isClosed())
            return;
        if (fetchHandle != null)
            connection.release(fetchHandle);
        if (sql92Cursor)
            FBJUtils.checkMetaData(connection, connection.executeDirectSQL("CLOSE " + cursorName + ";"));
    }

    public boolean isClosed() throws SQLException {
        return closed;
    }

    public boolean wasNull() throws SQLException {
        return wasNull;
    }

    /**
     * Returns the text exactly as received, for example 0.55 for a DECIMAL column, or null for
     * NULL.
     */
    public String getString(int column) throws SQLException {
        return value(column);
    }

    /**
     * Any non-zero number is true, for example -1 or 0.5. NULL is false, and text that is neither
     * a number nor TRUE or FALSE throws.
     */
    public boolean getBoolean(int column) throws SQLException {
        BigDecimal value = number(column);
        return value != null && value.signum() != 0;
    }

    /**
     * The narrowing getters use BigDecimal's conversions, which drop the fraction, so 0.55 reads
     * as 0 and 3.9 as 3. Values outside the target range keep only their low-order bits. NULL
     * reads as 0, with wasNull true.
     */
    public byte getByte(int column) throws SQLException {
        BigDecimal value = number(column);
        return value == null ? 0 : value.byteValue();
    }

    public short getShort(int column) throws SQLException {
        BigDecimal value = number(column);
        return value == null ? 0 : value.shortValue();
    }

    public int getInt(int column) throws SQLException {
        BigDecimal value = number(column);
        return value == null ? 0 : value.intValue();
    }

    public long getLong(int column) throws SQLException {
        BigDecimal value = number(column);
        return value == null ? 0 : value.longValue();
    }

    public float getFloat(int column) throws SQLException {
        BigDecimal value = number(column);
        return value == null ? 0 : value.floatValue();
    }

    public double getDouble(int column) throws SQLException {
        BigDecimal value = number(column);
        return value == null ? 0 : value.doubleValue();
    }

    public BigDecimal getBigDecimal(int column) throws SQLException {
        return number(column);
    }

    /**
     * FB_Bit, FB_VBit and FB_BLOB columns arrive as hex text and are decoded, so 0aff gives two
     * bytes. Every other type returns the UTF-8 bytes of its text.
     */
    public byte[] getBytes(int column) throws SQLException {
        String value = value(column);
        if (value == null)
            return null;
        int type = typeOf(column);
        if (type == FB_Bit || type == FB_VBit || type == FB_BLOB)
            return HexFormat.of().parseHex(value);
        return value.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * The milliseconds are kept whole, so on a timestamp column the Date still holds the time of
     * day.
     */
    public Date getDate(int column) throws SQLException {
        FBJTimestamp ts = timestamp(column);
        return ts == null ? null : new Date(ts.getTime());
    }

    public Time getTime(int column) throws SQLException {
        FBJTimestamp ts = timestamp(column);
        return ts == null ? null : new FBJTime(ts);
    }

    public Timestamp getTimestamp(int column) throws SQLException {
        return timestamp(column);
    }

    /**
     * The first value call checks row and column and catches NULL; the typed getter then reads the
     * same row again from the batch without another fetch. All integer widths up to FB_Integer
     * become Integer, FB_Real becomes Float, FB_Float and FB_Double become Double, and any type
     * not listed returns its text.
     */
    public Object getObject(int column) throws SQLException {
        if (value(column) == null)
            return null;
        switch (typeOf(column)) {
            case FB_Boolean:
                return Boolean.valueOf(getBoolean(column));
            case FB_Integer:
            case FB_SmallInteger:
            case FB_TinyInteger:
                return Integer.valueOf(getInt(column));
            case FB_LongInteger:
                return Long.valueOf(getLong(column));
            case FB_Float:
            case FB_Double:
                return Double.valueOf(getDouble(column));
            case FB_Real:
                return Float.valueOf(getFloat(column));
            case FB_Numeric:
            case FB_Decimal:
                return getBigDecimal(column);
            case FB_Bit:
            case FB_VBit:
            case FB_BLOB:
                return getBytes(column);
            case FB_Date:
                return getDate(column);
            case FB_Time:
            case FB_TimeTZ:
                return getTime(column);
            case FB_Timestamp:
            case FB_TimestampTZ:
                return getTimestamp(column);
            default:
                return getString(column);
        }
    }

    /**
     * metaData.findColumn gives -1 for an unknown label, which becomes SQLState 42S22. The label
     * getters below resolve the label anew on every call.
     */
    public int findColumn(String label) throws SQLException {
        checkOpen();
        int column = metaData.findColumn(label);
        if (column == -1)
            throw new SQLException("Column not found: " + label, "42S22");
        return column;
    }

    public String getString(String label) throws SQLException {
        return getString(findColumn(label));
    }

    public boolean getBoolean(String label) throws SQLException {
        return getBoolean(findColumn(label));
    }

    public byte getByte(String label) throws SQLException {
        return getByte(findColumn(label));
    }

    public short getShort(String label) throws SQLException {
        return getShort(findColumn(label));
    }

    public int getInt(String label) throws SQLException {
        return getInt(findColumn(label));
    }

    public long getLong(String label) throws SQLException {
        return getLong(findColumn(label));
    }

    public float getFloat(String label) throws SQLException {
        return getFloat(findColumn(label));
    }

    public double getDouble(String label) throws SQLException {
        return getDouble(findColumn(label));
    }

    public BigDecimal getBigDecimal(String label) throws SQLException {
        return getBigDecimal(findColumn(label));
    }

    public byte[] getBytes(String label) throws SQLException {
        return getBytes(findColumn(label));
    }

    public Date getDate(String label) throws SQLException {
        return getDate(findColumn(label));
    }

    public Time getTime(String label) throws SQLException {
        return getTime(findColumn(label));
    }

    public Timestamp getTimestamp(String label) throws SQLException {
        return getTimestamp(findColumn(label));
    }

    public Object getObject(String label) throws SQLException {
        return getObject(findColumn(label));
    }

    public ResultSetMetaData getMetaData() throws SQLException {
        checkOpen();
        return new FBJResultSetMetaData(metaData);
    }

    public String getCursorName() throws SQLException {
        return cursorName;
    }

    public Statement getStatement() throws SQLException {
        return statement;
    }

    /**
     * No warnings are kept per result set: getWarnings always returns null and clearWarnings has
     * nothing to clear.
     */
    public SQLWarning getWarnings() throws SQLException {
        return null;
    }

    public void clearWarnings() throws SQLException {
    }

    /**
     * Every method from here on throws SQLFeatureNotSupportedException: streams, updates, Calendar
     * and scaled getters, and fetch size and direction, which come only from the statement.
     */
    public InputStream getAsciiStream(int a) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public InputStream getUnicodeStream(int a) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public InputStream getBinaryStream(int a) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public InputStream getAsciiStream(String a) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public InputStream getUnicodeStream(String a) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public InputStream getBinaryStream(String a) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public Reader getCharacterStream(int a) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public Reader getCharacterStream(String a) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setFetchDirection(int a) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public int getFetchDirection() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void setFetchSize(int a) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public int getFetchSize() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean rowUpdated() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean rowInserted() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean rowDeleted() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateNull(int a) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateBoolean(int a, boolean b) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateByte(int a, byte b) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateShort(int a, short b) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateInt(int a, int b) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateLong(int a, long b) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateFloat(int a, float b) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateDouble(int a, double b) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateBigDecimal(int a, BigDecimal b) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateString(int a, String b) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateBytes(int a, byte[] b) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateDate(int a, Date b) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateTime(int a, Time b) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateTimestamp(int a, Timestamp b) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateAsciiStream(int a, InputStream b, int c) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateBinaryStream(int a, InputStream b, int c) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateCharacterStream(int a, Reader b, int c) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateObject(int a, Object b, int c) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateObject(int a, Object b) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateNull(String a) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateBoolean(String a, boolean b) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateByte(String a, byte b) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateShort(String a, short b) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateInt(String a, int b) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateLong(String a, long b) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateFloat(String a, float b) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateDouble(String a, double b) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateBigDecimal(String a, BigDecimal b) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateString(String a, String b) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateBytes(String a, byte[] b) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateDate(String a, Date b) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateTime(String a, Time b) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateTimestamp(String a, Timestamp b) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateAsciiStream(String a, InputStream b, int c) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateBinaryStream(String a, InputStream b, int c) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateCharacterStream(String a, Reader b, int c) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateObject(String a, Object b, int c) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateObject(String a, Object b) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void insertRow() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateRow() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void deleteRow() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void refreshRow() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void cancelRowUpdates() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void moveToInsertRow() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void moveToCurrentRow() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public Object getObject(int a, Map<String, Class<?>> b) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public Ref getRef(int a) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public Blob getBlob(int a) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public Clob getClob(int a) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public Array getArray(int a) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public Object getObject(String a, Map<String, Class<?>> b) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public Ref getRef(String a) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public Blob getBlob(String a) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public Clob getClob(String a) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public Array getArray(String a) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public Date getDate(int a, Calendar b) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public Date getDate(String a, Calendar b) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public Time getTime(int a, Calendar b) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public Time getTime(String a, Calendar b) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public Timestamp getTimestamp(int a, Calendar b) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public Timestamp getTimestamp(String a, Calendar b) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public URL getURL(int a) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public URL getURL(String a) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateRef(int a, Ref b) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateRef(String a, Ref b) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateBlob(int a, Blob b) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateBlob(String a, Blob b) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateClob(int a, Clob b) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateClob(String a, Clob b) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateArray(int a, Array b) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateArray(String a, Array b) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public RowId getRowId(int a) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public RowId getRowId(String a) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateRowId(int a, RowId b) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateRowId(String a, RowId b) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public int getHoldability() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateNString(int a, String b) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateNString(String a, String b) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateNClob(int a, NClob b) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateNClob(String a, NClob b) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public NClob getNClob(int a) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public NClob getNClob(String a) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public SQLXML getSQLXML(int a) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public SQLXML getSQLXML(String a) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateSQLXML(int a, SQLXML b) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateSQLXML(String a, SQLXML b) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public String getNString(int a) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public String getNString(String a) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public Reader getNCharacterStream(int a) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public Reader getNCharacterStream(String a) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateNCharacterStream(int a, Reader b, long c) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateNCharacterStream(String a, Reader b, long c) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateAsciiStream(int a, InputStream b, long c) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateBinaryStream(int a, InputStream b, long c) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateCharacterStream(int a, Reader b, long c) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateAsciiStream(String a, InputStream b, long c) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateBinaryStream(String a, InputStream b, long c) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateCharacterStream(String a, Reader b, long c) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateBlob(int a, InputStream b, long c) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateBlob(String a, InputStream b, long c) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateClob(int a, Reader b, long c) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateClob(String a, Reader b, long c) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateNClob(int a, Reader b, long c) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateNClob(String a, Reader b, long c) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateNCharacterStream(int a, Reader b) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateNCharacterStream(String a, Reader b) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateAsciiStream(int a, InputStream b) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateBinaryStream(int a, InputStream b) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateCharacterStream(int a, Reader b) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateAsciiStream(String a, InputStream b) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateBinaryStream(String a, InputStream b) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateCharacterStream(String a, Reader b) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateBlob(int a, InputStream b) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateBlob(String a, InputStream b) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateClob(int a, Reader b) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateClob(String a, Reader b) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateNClob(int a, Reader b) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public void updateNClob(String a, Reader b) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public <T> T getObject(int a, Class<T> b) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public <T> T getObject(String a, Class<T> b) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public <T> T unwrap(Class<T> a) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean isWrapperFor(Class<?> a) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public BigDecimal getBigDecimal(int a, int b) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public BigDecimal getBigDecimal(String a, int b) throws SQLException { throw new SQLFeatureNotSupportedException(); }
}
