/*
 * Opens one connection, creates the FRUIT table, inserts three rows, prints them in ID order and
 * drops the table again. The try-with-resources block closes the connection however the block
 * ends.
 */
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * Loads the driver, connects to the database EXAMPLE through the exec service on this machine,
 * fills a table and prints it.
 */
public class Example {
    public static void main(String[] args) throws Exception {
        Class.forName("jdbc.FrontBase.FBJDriver");
        try (Connection c = DriverManager.getConnection("jdbc:FrontBase://localhost/EXAMPLE")) {
            Statement s = c.createStatement();
            s.executeUpdate("CREATE TABLE FRUIT(ID INT PRIMARY KEY, NAME VARCHAR(20), PRICE DECIMAL(5,2))");
            s.executeUpdate("INSERT INTO FRUIT VALUES(1, 'apple', 0.40), (2, 'pear', 0.55), (3, 'plum', 0.25)");
            ResultSet rs = s.executeQuery("SELECT * FROM FRUIT ORDER BY ID");
            // next returns false once the cursor has passed the third row. Each printed line holds
            // ID, NAME and PRICE joined by single spaces.
            while (rs.next())
                System.out.println(rs.getInt("ID") + " " + rs.getString("NAME") + " " + rs.getBigDecimal("PRICE"));
            s.executeUpdate("DROP TABLE FRUIT");
        }
    }
}
