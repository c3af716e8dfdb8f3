/*
 * Drives FBJExecHandler against the exec service that StandIn starts. It covers the life of a
 * database (create, status, port, kill, restart with new options, rename, delete), the password
 * checks on protected databases, and the keyword, error-text, auto-start and licence commands.
 * Names carry the process id, so runs that share one service do not collide.
 */
package jdbc.FrontBase;

import static org.junit.Assert.*;

import org.junit.Test;

public class ExecHandlerTest {

    /**
     * Passes only if the command throws and the exception message equals reason exactly.
     */
    private static void refused(ExecCommand command, String reason) {
        try {
            command.run();
            fail("the exec service took a command it should refuse");
        } catch (Exception e) {
            assertEquals(reason, e.getMessage());
        }
    }

    interface ExecCommand {
        void run() throws Exception;
    }

    @Test
    public void databasesAreAdministered() throws Exception {
        FBJExecHandler exec = StandIn.exec();
        String db = "ADMIN" + ProcessHandle.current().pid();
        exec.createDatabaseNamedWithOptions(db, "opt1");
        assertTrue(exec.availableDatabases().contains(db));
        // Status is 1 while the database listens and 0 after kill. A port request for a database
        // that is not running is refused with a message naming it.
        assertEquals(1, exec.statusForDatabaseNamed(db));
        assertTrue(exec.portNumberForDatabaseNamed(db) > 0);
        assertEquals("opt1", exec.getOptionsForDatabaseNamed(db));
        exec.killDatabaseNamed(db);
        assertEquals(0, exec.statusForDatabaseNamed(db));
        refused(() -> exec.portNumberForDatabaseNamed(db), "Database " + db + " is not running");
        exec.startDatabaseNamedWithOptions(db, "opt2");
        assertEquals("opt2", exec.getOptionsForDatabaseNamed(db));
        exec.renameDatabaseNamed(db, db + "R");
        assertFalse(exec.availableDatabases().contains(db));
        assertEquals(1, exec.statusForDatabaseNamed(db + "R"));
        exec.deleteDatabaseNamed(db + "R");
        // After delete the name is unknown, so even a status request fails.
        refused(() -> exec.statusForDatabaseNamed(db + "R"), "No such database");
    }

    @Test
    public void protectedDatabasesTakeOnlyTheirPassword() throws Exception {
        FBJExecHandler exec = StandIn.exec();
        String db = "SAFE" + ProcessHandle.current().pid();
        exec.createDatabaseNamedWithOptions(db, "opt", "pw");
        exec.killDatabaseNamed(db);
        // A database created with a password cannot be started, renamed or deleted without it. A
        // wrong password is refused with the same message as a missing one.
        refused(() -> exec.startDatabaseNamed(db), "Wrong database password");
        refused(() -> exec.startDatabaseNamed(db, "other"), "Wrong database password");
        exec.startDatabaseNamed(db, "pw");
        exec.killDatabaseNamed(db);
        exec.startDatabaseNamedWithOptions(db, "secure", "pw");
        assertEquals("secure", exec.getOptionsForDatabaseNamed(db));
        refused(() -> exec.renameDatabaseNamed(db, db + "R"), "Wrong database password");
        exec.renameDatabaseNamed(db, db + "R", "pw");
        refused(() -> exec.deleteDatabaseNamed(db + "R"), "Wrong database password");
        exec.deleteDatabaseNamed(db + "R", "pw");
        assertFalse(exec.availableDatabases().contains(db + "R"));

        // With two arguments createDatabaseNamed takes a password, not options. Creating the same
        // name again fails, whether or not a password is given.
        exec.createDatabaseNamed(db + "2", "pw");
        refused(() -> exec.createDatabaseNamed(db + "2"), "Database " + db + "2 exists");
        exec.deleteDatabaseNamed(db + "2", "pw");
    }

    @Test
    public void textsAutostartInfoAndLicence() throws Exception {
        FBJExecHandler exec = StandIn.exec();
        assertTrue(exec.getKeywordsText().contains("LIMIT"));
        // sqlErrorsText returns raw bytes, turned into a String here only to search for one entry.
        assertTrue(new String(exec.sqlErrorsText()).contains("internalCode = 9;"));
        // Auto-start info is a $-separated list of names, and it comes back unchanged through
        // toString.
        exec.setAutoStartInfo(new FBJAutoStartInfo("DB1$DB2"), "pw");
        assertEquals("DB1$DB2", exec.getAutoStartInfo().toString());
        refused(() -> exec.licenseString(), "No licence can be had from the stand-in");
        refused(() -> exec.setLicenseString("key"), "No licence can be had from the stand-in");
    }
}
