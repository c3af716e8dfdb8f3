/*
 * Keeps server, database and credentials as bean properties and turns them into an FBJURL for each
 * new FBJConnection. Nothing is cached, so every getConnection opens a fresh session. getReference
 * writes the settings as string address entries for FBJObjectFactory, and subclasses reuse getURL
 * and the protected credentials.
 */
package jdbc.FrontBase;

import java.io.PrintWriter;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;
import javax.sql.DataSource;

/**
 * DataSource for the database databaseName on the host serverName. Its Reference is turned back
 * into one by FBJObjectFactory.
 */
public class FBJDataSource implements DataSource, Referenceable, Serializable {

    private String serverName;
    private String databaseName;
    /**
     * Protected so that the subclasses' no-argument methods can pass the configured credentials
     * on.
     */
    protected String user;
    protected String password;
    /**
     * Transient, so a deserialized data source has no log writer until one is set again.
     */
    private transient PrintWriter logWriter;
    private int loginTimeout;

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * The host/database URL, with the user and password as the properties that FBJURL reads.
     */
    protected FBJURL getURL(String user, String password) {
        Properties info = new Properties();
        if (user != null)
            info.setProperty("user", user);
        if (password != null)
            info.setProperty("password", password);
        return new FBJURL("jdbc:FrontBase://" + serverName + "/" + databaseName, info);
    }

    public Connection getConnection() throws SQLException {
        return getConnection(user, password);
    }

    /**
     * Each call opens a new session; the arguments replace the stored credentials for this call
     * only.
     */
    public Connection getConnection(String user, String password) throws SQLException {
        return new FBJConnection(getURL(user, password));
    }

    /**
     * All four settings, password included, are stored as string entries.
     */
    public Reference getReference() {
        Reference ref = new Reference(getClass().getName(), FBJObjectFactory.class.getName(), null);
        ref.add(new StringRefAddr("serverName", serverName));
        ref.add(new StringRefAddr("databaseName", databaseName));
        ref.add(new StringRefAddr("user", user));
        ref.add(new StringRefAddr("password", password));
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
