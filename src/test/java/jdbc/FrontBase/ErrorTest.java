/*
 * Checks how server error reports become JDBC exceptions and warnings. A failed query throws with
 * the server's text, SQLSTATE and code. A completion condition is not thrown but becomes a warning
 * on both the statement and its connection. FBJErrorMetaData parses raw error lists, taking
 * message texts from the exec handler when it has one.
 */
package jdbc.FrontBase;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

import org.junit.Test;

public class ErrorTest {

    @Test
    public void serverErrorsAndCompletionConditionsReachTheApplication() throws Exception {
        try (Connection c = StandIn.withTable()) {
            Statement s = c.createStatement();
            try {
                s.executeQuery("SELECT * FROM NOPE");
                fail("a missing table was read");
            } catch (SQLException e) {
                // The message is built as class, code, text and a period, e.g. SE and 2 give
                // "Semantic error 2." followed by the text.
                assertEquals("Semantic error 2. Table 'NOPE' not found.", e.getMessage());
                assertEquals("42S02", e.getSQLState());
                assertEquals(2, e.getErrorCode());
            }
            // An UPDATE that matches no rows succeeds with count 0 and a No data completion
            // condition, which is reported as a warning.
            assertEquals(0, s.executeUpdate("UPDATE T SET NAME = 'x'"));
            assertEquals("Completion condition 9. No data.", s.getWarnings().getMessage());
            SQLWarning onConnection = c.getWarnings();
            assertEquals("Completion condition 9. No data.", onConnection.getMessage());
            c.clearWarnings();
            assertNull(c.getWarnings());
        }
    }

    @Test
    public void errorListsParseIntoAChainWithWarningsApart() throws Exception {
        FBJErrorMetaData emd = new FBJErrorMetaData(StandIn.exec(),
                "((2, SE, \"Table 'A \\\"B\\\"' gone\"),(9, CC, \"\"),(1, SY, \"near X\"))");
        assertEquals(3, emd.errorCount());
        // getWarnings takes the completion conditions out of the list, so the count drops from 3
        // to 2 and only errors are left for the chain.
        SQLWarning warning = emd.getWarnings();
        assertEquals("Completion condition 9. No data.", warning.getMessage());
        assertNull(warning.getNextWarning());
        assertEquals(2, emd.errorCount());
        SQLException chain = emd.getExceptionChain();
        assertEquals("Semantic error 2. Table 'A \\\"B\\\"' gone.", chain.getMessage());
        assertEquals("Syntax error 1. near X.", chain.getNextException().getMessage());
        assertEquals("42000", chain.getNextException().getSQLState());

        // A code with an empty text and no known message falls back to "Error code N.". The emsg=
        // form carries just a connection error code.
        assertEquals("Error code 11.", new FBJErrorMetaData(StandIn.exec(), "((11, EC, \"\"))").getExceptionChain().getMessage());
        emd = new FBJErrorMetaData(StandIn.exec(), "emsg=6");
        assertEquals("Connection error 6. Invalid user name or password.", emd.getExceptionChain().getMessage());
    }

    @Test
    public void withoutTheExecServiceMessagesGiveTheCode() {
        // With a null exec handler there is no message table, so even a given text is replaced by
        // the bare code and no SQLSTATE is set.
        SQLException e = new FBJErrorMetaData(null, "((2, SE, \"x\"))").getExceptionChain();
        assertEquals("Error code 2.", e.getMessage());
        assertNull(e.getSQLState());
    }
}
