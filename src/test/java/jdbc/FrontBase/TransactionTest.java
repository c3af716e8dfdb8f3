/*
 * Checks transaction control on a connection. Auto-commit is on by default, and commit and
 * rollback work once it is off. Isolation and read-only can be set, with an unsupported level
 * refused. A closed connection refuses new statements.
 */
package jdbc.FrontBase;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.Test;

public class TransactionTest {

    @Test
    public void commitKeepsAndRollbackUndoes() throws Exception {
        try (Connection c = StandIn.withTable()) {
            assertTrue(c.getAutoCommit());
            Statement s = c.createStatement();
            s.executeUpdate("INSERT INTO T VALUES(1, 'auto')");
            // Row 1 was already committed by auto-commit, so the rollback below removes only row
            // 2.
            c.setAutoCommit(false);
            s.executeUpdate("INSERT INTO T VALUES(2, 'undone')");
            c.rollback();
            assertEquals(1, StandIn.count(c, "T"));
            s.executeUpdate("INSERT INTO T VALUES(3, 'kept')");
            c.commit();
            s.executeUpdate("INSERT INTO T VALUES(4, 'undone')");
            // Rows 1 and 3 remain: row 3 was committed before row 4 was added and rolled back.
            c.rollback();
            assertEquals(2, StandIn.count(c, "T"));
        }
    }

    @Test
    public void isolationAndReadOnlyAreSet() throws Exception {
        try (Connection c = StandIn.withTable()) {
            // New connections start at SERIALIZABLE.
            assertEquals(Connection.TRANSACTION_SERIALIZABLE, c.getTransactionIsolation());
            c.setTransactionIsolation(Connection.TRANSACTION_REPEATABLE_READ);
            assertEquals(Connection.TRANSACTION_REPEATABLE_READ, c.getTransactionIsolation());
            try {
                // 3 is none of the JDBC isolation constants (1, 2, 4, 8). The call throws and the
                // earlier level stays.
                c.setTransactionIsolation(3);
                fail("an unknown isolation level was set");
            } catch (SQLException e) {
                assertEquals(Connection.TRANSACTION_REPEATABLE_READ, c.getTransactionIsolation());
            }
            // Read-only applies to the transactions that follow. A write then fails with exception
            // condition 8 until it is switched back off.
            c.setReadOnly(true);
            assertTrue(c.isReadOnly());
            try {
                c.createStatement().executeUpdate("INSERT INTO T VALUES(1, 'refused')");
                fail("a read-only transaction changed a table");
            } catch (SQLException e) {
                assertEquals("Exception condition 8. The transaction is read only.", e.getMessage());
            }
            c.setReadOnly(false);
            assertEquals(1, c.createStatement().executeUpdate("INSERT INTO T VALUES(1, 'taken')"));
        }
    }

    @Test
    public void closedConnectionRefusesWork() throws Exception {
        Connection c = DriverManager.getConnection(StandIn.URL + StandIn.database(null));
        c.close();
        assertTrue(c.isClosed());
        try {
            c.createStatement();
            fail("a closed connection made a statement");
        } catch (SQLException e) {
            // 08003 is the SQLSTATE for a connection that does not exist, here because it was
            // closed.
            assertEquals("08003", e.getSQLState());
        }
    }
}
