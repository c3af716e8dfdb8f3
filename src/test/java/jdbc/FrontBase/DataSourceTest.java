/*
 * Checks the data sources by binding their JNDI references in an InitialContext and looking them
 * up again, so the objects that connect are rebuilt from their references rather than being the
 * instances that were configured. settings fills in the shared server, database, user and password
 * properties. The pool test checks that FBJConnectionPoolModule, which finds an
 * FBJConnectionPoolDataSource by its JNDI name, hands out FBJPooledConnection objects whose close
 * returns them for reuse instead of closing them.
 */
package jdbc.FrontBase;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import javax.naming.InitialContext;

import org.junit.Test;

public class DataSourceTest {

    /**
     * The type parameter lets the pooled data source use the same setters and keep its own type
     * for getReference.
     */
    private static <T extends FBJDataSource> T settings(T source, String db) {
        source.setServerName("localhost");
        source.setDatabaseName(db);
        source.setUser("BOB");
        source.setPassword("pw");
        return source;
    }


    @Test
    public void dataSourceConnectsAndComesBackFromItsReference() throws Exception {
        String db = StandIn.databaseWithUser();
        InitialContext context = new InitialContext();
        context.rebind("jdbc/plain", settings(new FBJDataSource(), db).getReference());
        FBJDataSource source = (FBJDataSource)context.lookup("jdbc/plain");
        try (Connection c = source.getConnection()) {
            assertEquals("BOB", StandIn.user(c));
        }
        try {
            // The credentials passed here take the place of the stored password pw for this call,
            // so the connection is refused with SQLState 28000.
            source.getConnection("BOB", "wrong");
            fail("a wrong password connected");
        } catch (SQLException e) {
            assertEquals("28000", e.getSQLState());
        }
    }

    @Test
    public void poolModuleHandsBackTheSamePhysicalConnection() throws Exception {
        String db = StandIn.databaseWithUser();
        InitialContext context = new InitialContext();
        context.rebind("jdbc/pooled", settings(new FBJConnectionPoolDataSource(), db).getReference());
        FBJConnectionPoolModule module = new FBJConnectionPoolModule();
        module.setDataSourceName("jdbc/pooled");
        context.rebind("jdbc/module", module.getReference());
        module = (FBJConnectionPoolModule)context.lookup("jdbc/module");

        Connection first = module.getConnection();
        assertTrue(first instanceof FBJPooledConnection);
        assertEquals("BOB", StandIn.user(first));
        Connection second = module.getConnection();
        assertNotSame(first, second);
        // Closing a pooled connection leaves it open and available, so the next getConnection
        // returns the same object.
        first.close();
        assertFalse(first.isClosed());
        Connection again = module.getConnection();
        assertSame(first, again);
        try {
            ((FBJPooledConnection)again).getConnection();
            fail("a connection in use was handed out twice");
        } catch (SQLException e) {
            assertEquals("Connection not available", e.getMessage());
        }
        again.close();
        second.close();
    }
}
