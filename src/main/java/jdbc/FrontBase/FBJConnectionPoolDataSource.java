/*
 * Both methods build a fresh FBJURL from the inherited server and database names and return a new
 * FBJPooledConnection around it. The no-argument form uses the user and password set on this
 * source.
 */
package jdbc.FrontBase;

import java.sql.SQLException;

import javax.sql.ConnectionPoolDataSource;
import javax.sql.PooledConnection;

/**
 * ConnectionPoolDataSource with the settings and Reference of FBJDataSource; it gives
 * FBJPooledConnections.
 */
public class FBJConnectionPoolDataSource extends FBJDataSource implements ConnectionPoolDataSource {

    public PooledConnection getPooledConnection() throws SQLException {
        return getPooledConnection(user, password);
    }

    public PooledConnection getPooledConnection(String user, String password) throws SQLException {
        return new FBJPooledConnection(getURL(user, password));
    }
}
