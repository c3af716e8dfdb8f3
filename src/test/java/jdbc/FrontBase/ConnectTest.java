/*
 * Exercises the driver's connection path through DriverManager against databases set up with
 * StandIn. It covers URL forms (a database name, a host and port, and cluster lists of
 * database@host pairs) and credentials given in the URL or in Properties. It also checks the
 * database password, URL options that set isolation and read-only mode, and the encrypted
 * transport. Failures are checked by exact message and SQLState, so any change to the driver's
 * error texts or states must be matched here. The last test goes below the driver to
 * FBJSecureInputStream and FBJSocket to check end-of-stream handling.
 */
package jdbc.FrontBase;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import org.junit.Test;

public class ConnectTest {


    @Test
    public void connectByHostAndDatabaseWithUserFromUrlOrProperties() throws Exception {
        String db = StandIn.databaseWithUser();
        // User, password, session and system come as slash-separated key=value options after the
        // database name.
        try (Connection c = DriverManager.getConnection(StandIn.URL + db + "/user=BOB/upasswd=pw/session=s1/system=sys")) {
            assertEquals("BOB", StandIn.user(c));
        }
        Properties info = new Properties();
        info.setProperty("user", "BOB");
        // The same user with a wrong password, given through Properties while the URL carries no
        // user, must fail with connection error 6 and SQLState 28000, the standard class for
        // invalid authorization.
        info.setProperty("password", "wrong");
        try {
            DriverManager.getConnection(StandIn.URL + db, info);
            fail("a wrong password connected");
        } catch (SQLException e) {
            assertEquals("Connection error 6. Invalid user name or password.", e.getMessage());
            assertEquals("28000", e.getSQLState());
        }
        info.setProperty("password", "pw");
        DriverManager.getConnection(StandIn.URL + db, info).close();
    }

    @Test
    public void protectedDatabaseNeedsItsPassword() throws Exception {
        // Adding the process id makes the name differ between test processes that run at the same
        // time.
        String db = "PROTECTED" + ProcessHandle.current().pid();
        StandIn.exec().createDatabaseNamed(db, "secret");
        // The empty string leaves the URL without a database password and the second entry gives a
        // wrong one; both must be refused with connection error 7.
        for (String wrong : new String[] { "", "/dbpasswd=other" }) {
            try {
                DriverManager.getConnection(StandIn.URL + db + wrong);
                fail("connected without the database password");
            } catch (SQLException e) {
                assertEquals("Connection error 7. The database refused the connection.", e.getMessage());
            }
        }
        DriverManager.getConnection(StandIn.URL + db + "/dbpasswd=secret").close();
    }

    @Test
    public void connectByHostAndPort() throws Exception {
        String db = StandIn.database(null);
        int port = StandIn.exec().portNumberForDatabaseNamed(db);
        // The URL names no database, only localhost and the port StandIn reported, so the driver
        // must connect by host and port alone.
        try (Connection c = DriverManager.getConnection("jdbc:FrontBase://localhost:" + port)) {
            assertEquals(0, c.createStatement().executeUpdate("CREATE TABLE P(I INT)"));
        }
    }

    @Test
    public void clusterUsesTheFirstPairThatAnswersOrThrowsTheLastFailure() throws Exception {
        String stopped = StandIn.database(null);
        // The first pair in the cluster URLs below names a database that is no longer running, so
        // the first connection can only succeed through the second pair.
        StandIn.exec().killDatabaseNamed(stopped);
        String db = StandIn.database(null);
        try (Connection c = DriverManager.getConnection("jdbc:FrontBase://" + stopped + "@localhost/" + db + "@localhost")) {
            c.createStatement().executeUpdate("CREATE TABLE C(I INT)");
        }
        try {
            // When both pairs fail, the exception comes from the last one, the absent database
            // NODB, hence the message No such database.
            DriverManager.getConnection("jdbc:FrontBase://" + stopped + "@localhost/NODB@localhost");
            fail("a cluster of no running databases connected");
        } catch (SQLException e) {
            assertEquals("No such database", e.getMessage());
        }
    }

    @Test
    public void urlOptionsSetTheTransaction() throws Exception {
        String db = StandIn.database(null);
        // The table is created on a separate connection with default options, so the read-only
        // connection below has a table to try to insert into.
        DriverManager.getConnection(StandIn.URL + db).createStatement().executeUpdate("CREATE TABLE R(I INT)");
        try (Connection c = DriverManager.getConnection(StandIn.URL + db + "/isolation=READ_COMMITTED/locking=OPTIMISTIC/readOnly=true")) {
            assertEquals(Connection.TRANSACTION_READ_COMMITTED, c.getTransactionIsolation());
            assertTrue(c.isReadOnly());
            try {
                c.createStatement().executeUpdate("INSERT INTO R VALUES(1)");
                fail("a read-only connection changed a table");
            } catch (SQLException e) {
                // 25006 is the standard SQLState for a read-only SQL transaction.
                assertEquals("25006", e.getSQLState());
            }
        }
    }

    @Test
    public void encryptedTransportCarriesStatementsAndBinaryValues() throws Exception {
        try (Connection c = DriverManager.getConnection(StandIn.URL + StandIn.database("secure"))) {
            Statement s = c.createStatement();
            s.executeUpdate("CREATE TABLE S(ID INT, B VARBINARY(300), NAME VARCHAR(300))");
            // FF00807F is read back as the Java bytes -1, 0, -128 and 127, covering all bits set,
            // zero and both sides of the signed boundary; é is a non-ASCII character.
            assertEquals(1, s.executeUpdate("INSERT INTO S VALUES(1, X'FF00807F', 'é')"));
            // Repeating FE and y 200 times makes a 200-byte binary value and a 200-character
            // string, much longer than the first row's values.
            assertEquals(1, s.executeUpdate("INSERT INTO S VALUES(2, X'" + "FE".repeat(200) + "', '" + "y".repeat(200) + "')"));
            ResultSet rs = s.executeQuery("SELECT B, NAME FROM S ORDER BY ID");
            assertTrue(rs.next());
            assertArrayEquals(new byte[] { -1, 0, -128, 127 }, rs.getBytes(1));
            assertEquals("é", rs.getString(2));
            assertTrue(rs.next());
            assertEquals(200, rs.getBytes("B").length);
            // 0xFE read as a signed Java byte is -2; checking index 199 confirms that the last
            // byte arrived.
            assertEquals(-2, rs.getBytes("B")[199]);
            assertEquals("y".repeat(200), rs.getString("NAME"));
        }
    }

    @Test
    public void theEndOfTheStreamIsSeenInPlainAndEncryptedTransport() throws Exception {
        // An empty underlying stream must give -1 through the secure stream, not an exception.
        assertEquals(-1, new FBJSecureInputStream(new ByteArrayInputStream(new byte[0])).read());
        try (ServerSocket server = new ServerSocket(0); FBJSocket socket = new FBJSocket("localhost", server.getLocalPort())) {
            // The server accepts the connection and closes it at once, so readInt on the client
            // meets the end of the stream and must throw IOException instead of returning a value.
            server.accept().close();
            assertThrows(IOException.class, socket::readInt);
        }
    }
}
