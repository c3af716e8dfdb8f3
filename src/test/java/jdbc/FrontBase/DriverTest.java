/*
 * Checks driver registration and URL parsing without opening any connection. FBJDriver is found
 * through DriverManager. FBJURL turns single-database, cluster and host-only URLs into named
 * properties. Options written in the URL win over a Properties object, and option values the
 * parser does not know fall back to defaults.
 */
package jdbc.FrontBase;

import static org.junit.Assert.*;

import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.Test;

public class DriverTest {

    @Test
    public void driverManagerFindsTheDriverByUrlForm() throws Exception {
        // Loading the class by name is the only setup before getDriver, so loading it must be what
        // registers it with DriverManager.
        Class.forName("jdbc.FrontBase.FBJDriver");
        Driver driver = DriverManager.getDriver("jdbc:FrontBase://nohost:1");
        assertTrue(driver instanceof FBJDriver);
        assertEquals(1, driver.getMajorVersion());
        assertEquals(27, driver.getMinorVersion());
        // The prefix is matched without regard to case, but a URL with nothing after the slashes
        // is rejected.
        assertTrue(driver.acceptsURL("jdbc:frontbase://nohost/NODB"));
        assertFalse(driver.acceptsURL("jdbc:other://nohost/NODB"));
        assertFalse(driver.acceptsURL("jdbc:FrontBase://"));
        // JDBC has connect return null, not throw, for another driver's URL, so DriverManager can
        // move on to the next driver.
        assertNull(driver.connect("jdbc:other://nohost/NODB", new Properties()));
        Map<String, String> keys = new HashMap<>();
        // Properties is null here, so host, database and user can only come from the URL path.
        for (DriverPropertyInfo info : driver.getPropertyInfo("jdbc:FrontBase://h/DB/user=u", null))
            keys.put(info.name, info.value);
        assertEquals("h", keys.get("host"));
        assertEquals("DB", keys.get("database"));
        assertEquals("u", keys.get("user"));
    }

    @Test
    public void urlForms() {
        // Two database@host parts make a cluster: type 3, the pair count in cluster, and numbered
        // database/host pairs counted from 0.
        FBJURL url = new FBJURL("jdbc:FrontBase://DB1@hostA/DB2@hostB/user=x");
        assertEquals("3", url.getProperty("type"));
        assertEquals("2", url.getProperty("cluster"));
        assertEquals("DB1", url.getProperty("database0"));
        assertEquals("hostA", url.getProperty("host0"));
        assertEquals("DB2", url.getProperty("database1"));
        assertEquals("hostB", url.getProperty("host1"));
        assertEquals("x", url.getProperty("user"));

        // A host:port with no database gives type 2 and no database property, unlike host/DB
        // below, which gives type 1.
        url = new FBJURL("jdbc:FrontBase://h:2001/user=u");
        assertEquals("2", url.getProperty("type"));
        assertEquals("h", url.getProperty("host"));
        assertEquals("2001", url.getProperty("port"));
        assertNull(url.getProperty("database"));
    }

    @Test
    public void urlOptionsWinOverPropertiesAndFallBackToDefaults() {
        Properties info = new Properties();
        info.setProperty("user", "fromProperties");
        info.setProperty("password", "pw");
        // The URL's upasswd, dbpasswd, session and system become password, databasePassword,
        // sessionID and systemUser. Option values become SQL phrases, e.g. read_committed gives
        // READ COMMITTED and readOnly=TRUE gives READ ONLY.
        FBJURL url = new FBJURL("jdbc:FrontBase://h/DB/user=u/upasswd=p/dbpasswd=d/session=s/system=y"
                + "/isolation=read_committed/locking=deferred/readOnly=TRUE", info);
        assertEquals("1", url.getProperty("type"));
        assertEquals("u", url.getProperty("user"));
        assertEquals("p", url.getProperty("password"));
        assertEquals("d", url.getProperty("databasePassword"));
        assertEquals("s", url.getProperty("sessionID"));
        assertEquals("y", url.getProperty("systemUser"));
        assertEquals("READ COMMITTED", url.getProperty("isolation"));
        assertEquals("DEFERRED", url.getProperty("locking"));
        assertEquals("READ ONLY", url.getProperty("accessMode"));

        // With no user or password in the URL, the Properties values are used. Values the parser
        // does not know give SERIALIZABLE, PESSIMISTIC and READ WRITE, so readOnly=yes counts as
        // false.
        url = new FBJURL("jdbc:FrontBase://h/DB/isolation=bogus/locking=bogus/readOnly=yes", info);
        assertEquals("fromProperties", url.getProperty("user"));
        assertEquals("pw", url.getProperty("password"));
        assertEquals("SERIALIZABLE", url.getProperty("isolation"));
        assertEquals("PESSIMISTIC", url.getProperty("locking"));
        assertEquals("READ WRITE", url.getProperty("accessMode"));
    }
}
