/*
 * exec() and database() are synchronized, so parallel tests share one handler and each gets a name
 * no other call used. The other helpers build on database(): withTable and databaseWithUser
 * connect to URL plus the new name, and user and count return column 1 of the first row of a
 * query.
 */
package jdbc.FrontBase;

import java.net.BindException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import standin.StandInServer;

/** Starts the stand-in exec service once for all tests, and makes databases on it. */
class StandIn {

    /**
     * A database name is appended straight after the slash to make a connection URL.
     */
    static final String URL = "jdbc:FrontBase://localhost/";
    private static FBJExecHandler exec;
    private static int databases = 0;

    static synchronized FBJExecHandler exec() throws Exception {
        // Created on first use only. Holding the class lock makes the start happen once even when
        // tests call this at the same time.
        if (exec == null) {
            try {
                // Only a BindException is tolerated; any other failure to start propagates to the
                // test.
                StandInServer.start();
            } catch (BindException e) {
                // a stand-in started from the README runs already
            }
            // Loads the driver so later DriverManager.getConnection calls find it.
            Class.forName("jdbc.FrontBase.FBJDriver");
            exec = new FBJExecHandler("localhost");
        }
        return exec;
    }

    /** Creates and starts a database of a new name, with the given options or none. */
    static synchronized String database(String options) throws Exception {
        // Names combine the process id and a counter, e.g. DB4242_3 for the third database made by
        // process 4242. Two JVMs sharing one service therefore never pick the same name.
        String name = "DB" + ProcessHandle.current().pid() + "_" + (++databases);
        if (options == null)
            exec().createDatabaseNamed(name);
        else
            exec().createDatabaseNamedWithOptions(name, options);
        return name;
    }

    /** A connection to a new database holding table T(ID INT PRIMARY KEY, NAME VARCHAR(20)). */
    static Connection withTable() throws Exception {
        // The Statement is closed here, but the Connection is handed to the caller, who must close
        // it.
        Connection c = DriverManager.getConnection(URL + database(null));
        try (Statement s = c.createStatement()) {
            s.executeUpdate("CREATE TABLE T(ID INT PRIMARY KEY, NAME VARCHAR(20))");
        }
        return c;
    }

    /** A new database with the user BOB, password pw. */
    static String databaseWithUser() throws Exception {
        String db = database(null);
        try (Connection c = DriverManager.getConnection(URL + db)) {
            c.createStatement().executeUpdate("CREATE USER BOB PASSWORD 'pw' ADMIN");
        }
        return db;
    }

    static String user(Connection c) throws SQLException {
        return query(c, "SELECT CURRENT_USER");
    }

    static int count(Connection c, String table) throws SQLException {
        // COUNT(*) is read through getString and parsed, so it relies on that string being plain
        // digits.
        return Integer.parseInt(query(c, "SELECT COUNT(*) FROM " + table));
    }

    /**
     * Reads only column 1 of the first row, as a string, and expects the query to return at least
     * one row.
     */
    private static String query(Connection c, String sql) throws SQLException {
        try (Statement s = c.createStatement()) {
            java.sql.ResultSet rs = s.executeQuery(sql);
            rs.next();
            return rs.getString(1);
        }
    }
}
