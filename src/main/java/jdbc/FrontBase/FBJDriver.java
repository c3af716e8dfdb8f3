/*
 * JDBC driver entry point: loading the class registers one instance with DriverManager, which then
 * calls acceptsURL and connect. URL checking and property info come from FBJURL, and a valid URL
 * yields a new FBJConnection built from it.
 */
package jdbc.FrontBase;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

// FBJDriver registers itself with Javas DriverManager
public final class FBJDriver implements Driver {
    // version number
    protected final static int major_version = 1;
    protected final static int minor_version = 27;

    // Register with the driver manager when the class is loaded.
    static {
        // A failed registration is only printed, so the class still loads but DriverManager has no
        // instance of this driver.
        try {
            DriverManager.registerDriver(new FBJDriver());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    } 

    //
    // we just return our version numbers.
    //
    public int getMajorVersion() {
        return major_version;
    }
    public int getMinorVersion() {
        return minor_version;
    }

    public boolean acceptsURL(String url) {
        return new FBJURL(url).isValid();
    }

    public boolean jdbcCompliant() {
        return true;
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
        return new FBJURL(url, info).getPropertyInfo();
    }

    public Connection connect(String url, Properties info) throws SQLException {
        FBJURL fbjurl = new FBJURL(url, info);
        // Returning null for a URL this driver does not accept lets DriverManager try its other
        // registered drivers, as the Driver contract expects.
        return fbjurl.isValid() ? new FBJConnection(fbjurl) : null;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        // Always throws; the driver offers no parent logger.
        throw new SQLFeatureNotSupportedException();
    }
}
