/*
 * Exercises Statement. It covers update counts, single queries, several statements in one execute
 * walked with getMoreResults, and JDBC escape rewriting. It also checks that executeUpdate refuses
 * a query, that maxRows caps rows, that closing a statement closes its result, and how batches
 * run. Each test starts from the empty table T made by StandIn.withTable.
 */
package jdbc.FrontBase;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.Test;

public class StatementTest {

    @Test
    public void statementsGiveCountsResultsAndWalkSeveralResults() throws Exception {
        try (Connection c = StandIn.withTable()) {
            Statement s = c.createStatement();
            assertEquals(1, s.executeUpdate("INSERT INTO T VALUES(1, 'a')"));
            // A multi-row VALUES counts every row inserted. The UPDATE then matches IDs 2 and 3.
            assertEquals(2, s.executeUpdate("INSERT INTO T VALUES(2, 'b'), (3, 'c')"));
            assertEquals(2, s.executeUpdate("UPDATE T SET NAME = 'x' WHERE ID > 1"));
            ResultSet rs = s.executeQuery("SELECT NAME FROM T WHERE ID = 1");
            assertTrue(rs.next());
            assertEquals("a", rs.getString(1));

            // execute returns false because the first result is a count. Results then come in
            // statement order: count 1, the query's rows, and the DELETE's count.
            assertFalse(s.execute("INSERT INTO T VALUES(4, 'd'); SELECT ID FROM T ORDER BY ID; DELETE FROM T WHERE ID > 2"));
            assertEquals(1, s.getUpdateCount());
            assertTrue(s.getMoreResults());
            // While a result set is current, the update count is -1.
            assertEquals(-1, s.getUpdateCount());
            rs = s.getResultSet();
            int rows = 0;
            while (rs.next())
                rows++;
            // IDs 1 to 4 exist when the SELECT runs, before the DELETE removes any.
            assertEquals(4, rows);
            assertFalse(s.getMoreResults());
            // getMoreResults also returns false when the next result is a count, so the DELETE's 2
            // (IDs 3 and 4) is read through getUpdateCount.
            assertEquals(2, s.getUpdateCount());
            assertFalse(s.getMoreResults());
            // The end shows as false together with a count of -1 and no result set. Both must be
            // checked to tell it apart from a count.
            assertEquals(-1, s.getUpdateCount());
            assertNull(s.getResultSet());

            // The second statement's error only surfaces when getMoreResults moves to it, after
            // the first INSERT has already counted 1.
            assertFalse(s.execute("INSERT INTO T VALUES(5, 'e'); INSERT INTO NOPE VALUES(1)"));
            assertEquals(1, s.getUpdateCount());
            try {
                s.getMoreResults();
                fail("the second statement's error was lost");
            } catch (SQLException e) {
                assertEquals("42S02", e.getSQLState());
                assertTrue(e.getMessage(), e.getMessage().contains("NOPE"));
            }
        }
    }

    @Test
    public void escapesAreRewrittenUnlessTurnedOff() throws Exception {
        try (Connection c = StandIn.withTable()) {
            Statement s = c.createStatement();
            // The {d}, {t} and {ts} escapes become typed literals, while braces inside a quoted
            // string are left alone.
            ResultSet rs = s.executeQuery("SELECT {d '2024-01-02'}, {t '12:34:56'}, {ts '2024-01-02 12:34:56'}, 'x{y}'");
            assertTrue(rs.next());
            assertEquals("2024-01-02", rs.getDate(1).toString());
            assertEquals("12:34:56", rs.getTime(2).toString());
            // A timestamp with no fraction prints ".0", as Timestamp.toString does.
            assertEquals("2024-01-02 12:34:56.0", rs.getTimestamp(3).toString());
            assertEquals("x{y}", rs.getString(4));
            // Without escape processing the braces reach the server, which rejects them as a
            // syntax error (42000).
            s.setEscapeProcessing(false);
            try {
                s.executeQuery("SELECT {d '2024-01-02'}");
                fail("an escape reached the server and ran");
            } catch (SQLException e) {
                assertEquals("42000", e.getSQLState());
            }
        }
    }

    @Test
    public void executeUpdateRefusesSelectAndMaxRowsCapsAndCloseClosesResult() throws Exception {
        try (Connection c = StandIn.withTable()) {
            Statement s = c.createStatement();
            s.executeUpdate("INSERT INTO T VALUES(1, 'a'), (2, 'b'), (3, 'c')");
            try {
                s.executeUpdate("SELECT * FROM T");
                fail("executeUpdate ran a SELECT");
            } catch (SQLException e) {
                // executeUpdate looks at what came back and throws when the statement produced
                // rows.
                assertEquals("Statement.executeUpdate generated a ResultSet", e.getMessage());
            }
            // With maxRows 2, only two of the three rows are seen.
            s.setMaxRows(2);
            ResultSet rs = s.executeQuery("SELECT * FROM T");
            assertTrue(rs.next());
            assertTrue(rs.next());
            assertFalse(rs.next());
            // Closing the statement also closes its current ResultSet, and next then throws.
            s.close();
            assertTrue(rs.isClosed());
            try {
                rs.next();
                fail("a closed result set moved");
            } catch (SQLException e) {
                assertEquals("ResultSet is closed", e.getMessage());
            }
        }
    }

    @Test
    public void batchesRunTogetherAndReportInOrder() throws Exception {
        try (Connection c = StandIn.withTable()) {
            Statement s = c.createStatement();
            s.addBatch("INSERT INTO T VALUES(1, 'a')");
            // A trailing semicolon is accepted in a batch entry.
            s.addBatch("INSERT INTO T VALUES(2, 'b');");
            s.addBatch("UPDATE T SET NAME = 'z'");
            // Counts come back in the order the entries were added, and the UPDATE hits both rows.
            assertArrayEquals(new int[] { 1, 1, 2 }, s.executeBatch());
            s.addBatch("INSERT INTO T VALUES(4, 'd')");
            // The first executeBatch emptied the batch, so only the new INSERT runs here.
            assertArrayEquals(new int[] { 1 }, s.executeBatch());
            // Clearing leaves nothing to run, and executeBatch throws on an empty batch instead of
            // returning an empty array.
            s.clearBatch();
            try {
                s.executeBatch();
                fail("an empty batch ran");
            } catch (SQLException e) {
                assertEquals("No batch statements to execute", e.getMessage());
            }
            s.addBatch("INSERT INTO T VALUES(3, 'c')");
            // ID 1 already exists, so this entry breaks the primary key and the whole executeBatch
            // throws with SQLSTATE 23000.
            s.addBatch("INSERT INTO T VALUES(1, 'again')");
            try {
                s.executeBatch();
                fail("a batch with a duplicate key ran");
            } catch (SQLException e) {
                assertEquals("23000", e.getSQLState());
                assertTrue(e.getMessage(), e.getMessage().startsWith("Exception condition 3. Unique index or primary key violation"));
            }
        }
    }
}
