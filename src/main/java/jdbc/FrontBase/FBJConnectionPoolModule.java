package jdbc.FrontBase;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;
import javax.sql.ConnectionPoolDataSource;
import javax.sql.DataSource;

/**
 * DataSource that pools the connections of the FBJConnectionPoolDataSource bound in JNDI under
 * dataSourceName. A connection that the application closes goes back to the FBJConnectionCache,
 * and the next getConnection hands it out again.
 */
public class FBJConnectionPoolModule implements DataSource, Referenceable {

    private String dataSourceName;
    private FBJConnectionCache cache = new FBJConnectionCache();
    private PrintWriter logWriter;
    private int loginTimeout;

    public void setDataSourceName(String dataSourceName) {
        this.dataSourceName = dataSourceName;
    }

    public Connection getConnection() throws SQLException {
        FBJPooledConnection pooled;
        synchronized (cache) {
            pooled = cache.lookup();
        }
        if (pooled == null) {
            try {
                ConnectionPoolDataSource source = (ConnectionPoolDataSource)new InitialContext().lookup(dataSourceName);
                pooled = (FBJPooledConnection)source.getPooledConnection();
            } catch (NamingException e) {
                throw new SQLException("No connection pool data source named " + dataSourceName, e);
            }
        }
        pooled.addConnectionEventListener(cache);
        return pooled.getConnection();
    }

    public Connection getConnection(String user, String password) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public Reference getReference() {
        Reference ref = new Reference(getClass().getName(), FBJObjectFactory.class.getName(), null);
        ref.add(new StringRefAddr("dataSourceName", dataSourceName));
        return ref;
    }

    public PrintWriter getLogWriter() throws SQLException {
        return logWriter;
    }

    public void setLogWriter(PrintWriter out) throws SQLException {
        logWriter = out;
    }

    public int getLoginTimeout() throws SQLException {
        return loginTimeout;
    }

    public void setLoginTimeout(int seconds) throws SQLException {
        loginTimeout = seconds;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }
}
