/*
 * Hands out connections taken from the cache and creates a new pooled connection through JNDI only
 * when the cache has none. Each pooled connection handed out gets the cache registered as its
 * event listener. Only dataSourceName matters here: the inherited server, database, user and
 * password take no part in getConnection.
 */
package jdbc.FrontBase;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.StringRefAddr;
import javax.sql.ConnectionPoolDataSource;

/**
 * DataSource that pools the connections of the FBJConnectionPoolDataSource bound in JNDI under
 * dataSourceName. A connection that the application closes goes back to the FBJConnectionCache,
 * and the next getConnection hands it out again.
 */
public class FBJConnectionPoolModule extends FBJDataSource {

    private String dataSourceName;
    private FBJConnectionCache cache = new FBJConnectionCache();

    public void setDataSourceName(String dataSourceName) {
        this.dataSourceName = dataSourceName;
    }

    public Connection getConnection() throws SQLException {
        FBJPooledConnection pooled;
        // Only the lookup runs under the cache's lock. Creating a connection on a miss happens
        // outside it, so a slow connect does not hold up other threads.
        synchronized (cache) {
            pooled = cache.lookup();
        }
        if (pooled == null) {
            try {
                // The JNDI lookup runs on every cache miss. The bound source must hand out
                // FBJPooledConnections, or the cast fails with ClassCastException.
                ConnectionPoolDataSource source = (ConnectionPoolDataSource)new InitialContext().lookup(dataSourceName);
                pooled = (FBJPooledConnection)source.getPooledConnection();
            } catch (NamingException e) {
                throw new SQLException("No connection pool data source named " + dataSourceName, e);
            }
        }
        // The listener is added each time a pooled connection is handed out, whether it came from
        // the cache or was just created.
        pooled.addConnectionEventListener(cache);
        return pooled.getConnection();
    }

    /**
     * Connections cannot be requested per user here, so this always throws.
     */
    public Connection getConnection(String user, String password) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    /**
     * The reference carries only dataSourceName; the inherited settings are not written into it.
     */
    public Reference getReference() {
        Reference ref = new Reference(getClass().getName(), FBJObjectFactory.class.getName(), null);
        ref.add(new StringRefAddr("dataSourceName", dataSourceName));
        return ref;
    }
}
