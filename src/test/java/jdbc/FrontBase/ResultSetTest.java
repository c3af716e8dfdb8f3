/*
 * Reads results through the driver's ResultSet. One row of every column type is checked by index
 * and by label, together with the column metadata and a row of nulls. Ten rows are scrolled both
 * ways while arriving a few at a time. Rows are updated and deleted through a named cursor with
 * WHERE CURRENT OF. Each test gets a fresh database from StandIn, so no rows are shared between
 * tests.
 */
package jdbc.FrontBase;

import static org.junit.Assert.*;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

import org.junit.Test;

public class ResultSetTest {

    /**
     * 22 columns, one per SQL type the driver maps. Their order matches the types array and the
     * values inserted below.
     */
    private static final String COLUMNS = "BO BOOLEAN, I INT, SI SMALLINT, TI TINYINT, BI BIGINT, RE REAL, DO DOUBLE,"
            + " NU NUMERIC(10,2), DE DECIMAL(10,2), CH CHAR(3), VC VARCHAR(10), BN BINARY(2), VB VARBINARY(4), DA DATE,"
            + " TM TIME, TTZ TIME WITH TIME ZONE, TS TIMESTAMP, TSZ TIMESTAMP WITH TIME ZONE,"
            + " YM INTERVAL YEAR TO MONTH, DT INTERVAL DAY TO SECOND, CL CLOB, BL BLOB";

    @Test
    public void everyColumnTypeReadsByIndexAndLabel() throws Exception {
        try (Connection c = StandIn.withTable()) {
            Statement s = c.createStatement();
            s.executeUpdate("CREATE TABLE A(" + COLUMNS + ")");
            s.executeUpdate("INSERT INTO A VALUES(TRUE, -7, 300, 9, 12345678901, 1.5, -2.25, 12.5, 0.01, 'ab', 'text',"
                    + " X'0AFF', X'00FF10', DATE '2024-02-29', TIME '23:59:58', TIME WITH TIME ZONE '10:00:00+02:00',"
                    + " TIMESTAMP '2024-01-02 03:04:05.25', TIMESTAMP WITH TIME ZONE '2024-01-02 03:04:05-05:30',"
                    + " INTERVAL '1-2' YEAR TO MONTH, INTERVAL '1 02:03:04' DAY TO SECOND, 'clob', X'CAFE')");
            // BO is given as NULL, so every column of this row is null. ORDER BY I NULLS LAST
            // makes it the second row.
            s.executeUpdate("INSERT INTO A(BO) VALUES(NULL)");
            ResultSet rs = s.executeQuery("SELECT * FROM A ORDER BY I NULLS LAST");
            assertTrue(rs.next());
            // Labels match without regard to case, as the lower-case bo shows.
            assertEquals(Boolean.TRUE, rs.getObject("bo"));
            assertEquals(Integer.valueOf(-7), rs.getObject(2));
            assertEquals(-7L, rs.getLong("I"));
            assertEquals(Integer.valueOf(300), rs.getObject("SI"));
            // SMALLINT and TINYINT both come back as Integer, BIGINT as Long and REAL as Float.
            assertEquals(Integer.valueOf(9), rs.getObject("TI"));
            assertEquals(Long.valueOf(12345678901L), rs.getObject("BI"));
            assertEquals(Float.valueOf(1.5f), rs.getObject("RE"));
            assertEquals(Double.valueOf(-2.25), rs.getObject("DO"));
            // getInt on a DOUBLE drops the fraction toward zero, so -2.25 gives -2.
            assertEquals(-2, rs.getInt("DO"));
            // NUMERIC(10,2) keeps its scale, so 12.5 reads back as 12.50. BigDecimal.equals only
            // matches when the scale is also 2.
            assertEquals(new BigDecimal("12.50"), rs.getObject("NU"));
            assertEquals(0.01, rs.getDouble("DE"), 0);
            // CHAR(3) pads with spaces, so 'ab' reads back as "ab ".
            assertEquals("ab ", rs.getString("CH"));
            assertEquals("text", rs.getObject("VC"));
            // X'0AFF' gives bytes 10 and -1, since Java bytes are signed and 0xFF is -1.
            assertArrayEquals(new byte[] { 10, -1 }, (byte[])rs.getObject("BN"));
            assertArrayEquals(new byte[] { 0, -1, 16 }, rs.getBytes("VB"));
            assertEquals("2024-02-29", rs.getDate("DA").toString());
            assertEquals("23:59:58", rs.getTime("TM").toString());
            // The time is held in UTC milliseconds with its zone kept for display: 10:00 at +02:00
            // is 08:00 UTC, or 8 × 3600000 ms.
            FBJTime time = (FBJTime)rs.getObject("TTZ");
            assertEquals(8 * 3600000, time.getTime());
            assertEquals("GMT+02:00", time.getTimezoneDisplayName());
            assertEquals("2024-01-02 03:04:05.25", rs.getTimestamp("TS").toString());
            FBJTimestamp ts = (FBJTimestamp)rs.getObject("TSZ");
            // The -05:30 value is moved to UTC by adding 5 h 30 min, so 03:04:05 becomes 08:34:05.
            // The offset is kept as -5.5 × 3600000 = -19800000 ms.
            assertEquals(java.time.Instant.parse("2024-01-02T08:34:05Z").toEpochMilli(), ts.getTime());
            assertEquals(-19800000, ts.getTimezoneMilli());
            // Intervals come back as their SQL literal text and report Types.OTHER, since JDBC has
            // no interval type.
            assertEquals("INTERVAL '1-2' YEAR TO MONTH", rs.getString("YM"));
            assertEquals("INTERVAL '1 02:03:04' DAY TO SECOND", rs.getObject("DT"));
            assertEquals("clob", rs.getString("CL"));
            assertArrayEquals(new byte[] { -54, -2 }, rs.getBytes("BL"));
            assertTrue(rs.getBoolean(1));
            assertFalse(rs.wasNull());

            ResultSetMetaData md = rs.getMetaData();
            assertEquals(22, md.getColumnCount());
            // Expected JDBC type codes in column order: entry i is for column i + 1.
            int[] types = { Types.BOOLEAN, Types.INTEGER, Types.SMALLINT, Types.TINYINT, Types.BIGINT, Types.REAL,
                Types.DOUBLE, Types.NUMERIC, Types.DECIMAL, Types.CHAR, Types.VARCHAR, Types.BINARY, Types.VARBINARY,
                Types.DATE, Types.TIME, Types.TIME_WITH_TIMEZONE, Types.TIMESTAMP, Types.TIMESTAMP_WITH_TIMEZONE,
                Types.OTHER, Types.OTHER, Types.CLOB, Types.BLOB };
            for (int i = 0; i < types.length; i++)
                assertEquals(md.getColumnName(i + 1), types[i], md.getColumnType(i + 1));
            // Column 19 is YM. Its type name keeps the SQL interval name even though the type code
            // is only OTHER.
            assertEquals("INTERVAL YEAR TO MONTH", md.getColumnTypeName(19));
            assertEquals("A", md.getTableName(1));
            assertEquals("NU", md.getColumnLabel(8));
            // Precision and scale come from the declared NUMERIC(10,2). For CHAR(3) the precision
            // is the length, 3.
            assertEquals(10, md.getPrecision(8));
            assertEquals(2, md.getScale(8));
            assertEquals(3, md.getPrecision(10));
            assertEquals(ResultSetMetaData.columnNullable, md.isNullable(1));

            // Every getObject on the null row returns null, and wasNull is true after each call.
            assertTrue(rs.next());
            for (int i = 1; i <= 22; i++) {
                assertNull(rs.getObject(i));
                assertTrue(rs.wasNull());
            }
            // Primitive getters give 0 and false for SQL NULL.
            assertEquals(0, rs.getInt("I"));
            assertFalse(rs.getBoolean("BO"));
            try {
                // An unknown label throws rather than returning null.
                rs.getString("NOSUCH");
                fail("an unknown label was found");
            } catch (SQLException e) {
                assertEquals("Column not found: NOSUCH", e.getMessage());
            }
            assertFalse(rs.next());
        }
    }

    @Test
    public void rowsArriveInBatchesAndScrollBothWays() throws Exception {
        try (Connection c = StandIn.withTable()) {
            // Scroll-insensitive makes previous, absolute and relative legal. The default
            // statement further down refuses them.
            Statement s = c.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            for (int i = 1; i <= 10; i++)
                s.addBatch("INSERT INTO T VALUES(" + i + ", 'n" + i + "')");
            s.executeBatch();
            // With a fetch size of 3, the ten rows make batches of 3, 3, 3 and 1, so the forward
            // loop and the later jumps cross batch boundaries.
            s.setFetchSize(3);
            ResultSet rs = s.executeQuery("SELECT * FROM T ORDER BY ID");
            for (int i = 1; i <= 10; i++) {
                assertTrue(rs.next());
                assertEquals(i, rs.getInt(1));
                assertEquals("n" + i, rs.getString(2));
            }
            assertFalse(rs.next());
            assertTrue(rs.isAfterLast());
            assertTrue(rs.previous());
            assertTrue(rs.isLast());
            assertEquals(10, rs.getInt("ID"));
            assertTrue(rs.absolute(2));
            assertEquals(2, rs.getInt(1));
            // relative counts from the current row, so +5 from row 2 lands on row 7.
            assertTrue(rs.relative(5));
            assertEquals(7, rs.getRow());
            assertEquals("n7", rs.getString(2));
            // A negative absolute counts from the end: -1 is row 10, so -3 is row 8.
            assertTrue(rs.absolute(-3));
            assertEquals(8, rs.getInt(1));
            assertTrue(rs.first());
            assertTrue(rs.isFirst());
            assertEquals(1, rs.getInt(1));
            // previous from row 1 leaves the cursor before the first row and returns false.
            // absolute(11) is past the last row and also returns false.
            assertFalse(rs.previous());
            assertTrue(rs.isBeforeFirst());
            assertFalse(rs.absolute(11));
            assertTrue(rs.last());
            assertEquals(10, rs.getInt(1));

            // A default statement is forward-only, so previous throws even though the cursor is on
            // a row.
            rs = c.createStatement().executeQuery("SELECT * FROM T");
            rs.next();
            rs.next();
            try {
                rs.previous();
                fail("a forward-only result set moved back");
            } catch (SQLException e) {
                assertEquals("ResultSet is TYPE_FORWARD_ONLY", e.getMessage());
            }
        }
    }

    @Test
    public void positionedUpdateAndDeleteActOnTheCurrentRow() throws Exception {
        try (Connection c = StandIn.withTable()) {
            Statement s = c.createStatement();
            s.executeUpdate("INSERT INTO T VALUES(1, 'a'), (2, 'b'), (3, 'c')");
            ResultSet rs = c.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE)
                    .executeQuery("SELECT * FROM T ORDER BY ID");
            // The cursor name comes back already quoted, so it goes into WHERE CURRENT OF as it
            // is.
            String cursor = rs.getCursorName();
            assertEquals("\"_CNAME0\"", cursor);
            rs.next();
            rs.next();
            // The UPDATE runs on another statement of the same connection, yet it changes the row
            // rs stands on, which is row 2.
            assertEquals(1, s.executeUpdate("UPDATE T SET NAME = 'changed' WHERE CURRENT OF " + cursor));
            rs.next();
            // rs is now on row 3, which this DELETE removes, leaving rows 1 and 2 as checked
            // below.
            assertEquals(1, s.executeUpdate("DELETE FROM T WHERE CURRENT OF " + cursor));
            rs.close();
            try {
                // Closing rs ends the cursor, so a later positioned DELETE fails with SQLSTATE
                // 34000.
                s.executeUpdate("DELETE FROM T WHERE CURRENT OF " + cursor);
                fail("a closed cursor deleted");
            } catch (SQLException e) {
                assertEquals("34000", e.getSQLState());
            }
            rs = s.executeQuery("SELECT NAME FROM T ORDER BY ID");
            rs.next();
            assertEquals("a", rs.getString(1));
            rs.next();
            assertEquals("changed", rs.getString(1));
            assertFalse(rs.next());
            try {
                // The updatable cursor cannot be opened over SELECT DISTINCT, so executeQuery
                // throws with 42000 instead of returning a result set.
                c.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE).executeQuery("SELECT DISTINCT NAME FROM T");
                fail("a cursor that did not open gave a result set");
            } catch (SQLException e) {
                assertEquals("42000", e.getSQLState());
            }
        }
    }
}
