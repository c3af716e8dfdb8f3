// Stand-in for one session of the database server: reads the requests of ../shared/PROTOCOL.md
// and runs their SQL on a backing H2 connection.
package standin;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

import jdbc.FrontBase.FBJSecureInputStream;
import jdbc.FrontBase.FBJSecureOutputStream;

class StandInSession {

    /** The driver's stream ciphers, through their stream-and-key-bytes constructors. */
    static class SecureIn extends FBJSecureInputStream {
        SecureIn(InputStream in, byte[] keys) throws Exception {
            super(in, keys);
        }
    }

    static class SecureOut extends FBJSecureOutputStream {
        SecureOut(OutputStream out, byte[] keys) throws Exception {
            super(out, keys);
        }
    }

    /** An open cursor: the row ids of its rows and the row it is on. */
    static class Cursor {
        String select;
        List<Object> rowIds;
        int position = -1;
    }

    private static final Pattern DECLARE = Pattern.compile(
            "(?is)DECLARE\\s+(\"[^\"]+\"|\\w+)\\s*(?:INSENSITIVE\\s+)?(?:SCROLL\\s+)?(?:CURSOR\\s+FOR\\s+)?(SELECT\\s.*?)(?:\\s+FOR\\s+UPDATE)?");
    private static final Pattern CURSOR_COMMAND = Pattern.compile(
            "(?is)(OPEN|CLOSE|FETCH\\s+ABSOLUTE\\s+(-?\\d+)\\s+FROM)\\s+(\"[^\"]+\"|\\w+)");
    private static final Pattern CURRENT_OF = Pattern.compile("(?is)WHERE\\s+CURRENT\\s+OF\\s+(\"[^\"]+\"|\\w+)");
    private static final Pattern ISOLATION = Pattern.compile(
            "(?i)ISOLATION\\s+LEVEL\\s+(READ\\s+UNCOMMITTED|READ\\s+COMMITTED|REPEATABLE\\s+READ|SERIALIZABLE|VERSIONED)");
    private static final Pattern LOCKING = Pattern.compile("(?i)LOCKING\\s+(\\w+)");
    private static final Pattern ACCESS = Pattern.compile("(?i)READ\\s+(ONLY|WRITE)");

    private final StandInServer.Database db;
    private final Socket socket;
    private DataInputStream in;
    private DataOutputStream out;
    private OutputStream wire;
    private Connection h2;
    private boolean readOnly = false;
    private String locking = "PESSIMISTIC";
    private final Map<String, List<String[]>> results = new HashMap<>();
    private final Map<String, Cursor> cursors = new HashMap<>();
    private int handles = 0;

    StandInSession(StandInServer.Database db, Socket socket) {
        this.db = db;
        this.socket = socket;
    }

    void run() {
        try (socket) {
            wire = new BufferedOutputStream(socket.getOutputStream());
            in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            out = new DataOutputStream(wire);
            if (db.options.contains("secure"))
                secure();
            else
                flush(0);
            while (true) {
                String request = StandInServer.readString(in);
                int dollar = request.indexOf('$');
                String command = dollar == -1 ? request : request.substring(0, dollar);
                String argument = request.substring(dollar + 1);
                if (command.equals("CLOSE"))
                    break;
                else if (command.equals("CONNECT"))
                    writeString(connect(argument));
                else if (command.equals("SQL"))
                    sql(argument);
                else if (command.equals("FETCH"))
                    fetch(argument.split("\\$"));
                else if (command.equals("RELEASE"))
                    writeString(results.remove(argument) != null ? "00000" : error(new SQLException("No fetch handle " + argument, "24000")));
                wire.flush();
            }
        } catch (IOException e) {
            // the client went away, or the database was killed
        } finally {
            try {
                if (h2 != null)
                    h2.close();
            } catch (SQLException e) {
                // the store is gone
            }
        }
    }

    private void flush(int value) throws IOException {
        out.writeInt(value);
        out.flush();
    }

    /** Sends an RSA key, takes the 64 key bytes, and runs both streams through the ciphers. */
    private void secure() throws IOException {
        try {
            flush(1);
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            KeyPair pair = generator.generateKeyPair();
            RSAPublicKey key = (RSAPublicKey)pair.getPublic();
            StandInServer.writeBytes(out, unsigned(key.getModulus()));
            StandInServer.writeBytes(out, unsigned(key.getPublicExponent()));
            out.flush();
            byte[] encrypted = new byte[in.readInt()];
            in.readFully(encrypted);
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, pair.getPrivate());
            byte[] keys = rsa.doFinal(encrypted);
            in = new DataInputStream(new SecureIn(in, Arrays.copyOfRange(keys, 0, 32)));
            out = new DataOutputStream(new SecureOut(wire, Arrays.copyOfRange(keys, 32, 64)));
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static byte[] unsigned(BigInteger value) {
        byte[] bytes = value.toByteArray();
        return bytes[0] == 0 ? Arrays.copyOfRange(bytes, 1, bytes.length) : bytes;
    }

    private void writeString(String s) throws IOException {
        StandInServer.writeBytes(out, s.getBytes(StandardCharsets.UTF_8));
    }

    private String connect(String argument) {
        Map<String, String> keys = new HashMap<>();
        for (String pair : argument.split("\\$")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                keys.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        try {
            StandInServer.checkDigest(db, keys.get("dbpasswd"));
        } catch (Exception e) {
            return "00001$errors=1$emsg=7";
        }
        String user = keys.getOrDefault("user", "_SYSTEM");
        System.out.println("stand-in session of " + user + ": session " + keys.get("session") + ", system " + keys.get("system"));
        try {
            h2 = DriverManager.getConnection("jdbc:h2:mem:" + db.store, user, keys.getOrDefault("password", ""));
            h2.setAutoCommit(false);
            if (keys.containsKey("tz")) {
                try (PreparedStatement ps = h2.prepareStatement("SET TIME ZONE ?")) {
                    ps.setString(1, keys.get("tz"));
                    ps.execute();
                }
            }
            return "00000";
        } catch (SQLException e) {
            return "00001$errors=1$emsg=" + code(e.getSQLState());
        }
    }

    /** Splits the text on ';' outside quotes and answers each statement, up to the first error. */
    private void sql(String text) throws IOException {
        List<String> statements = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        char quote = 0;
        for (char c : text.toCharArray()) {
            if (quote == 0 && c == ';') {
                statements.add(current.toString());
                current.setLength(0);
                continue;
            }
            if (c == '\'' || c == '"')
                quote = quote == 0 ? c : quote == c ? 0 : quote;
            current.append(c);
        }
        statements.add(current.toString());
        statements.removeIf(s -> s.isBlank());
        List<String> replies = new ArrayList<>();
        for (String statement : statements) {
            String reply = execute(statement.trim());
            replies.add(reply);
            if (reply.startsWith("00001"))
                break;
        }
        out.writeInt(replies.size());
        for (String reply : replies)
            writeString(reply);
    }

    private String execute(String sql) {
        String[] words = sql.toUpperCase().split("\\s+");
        String type = words[0].length() < 4 || words[0].matches("CREATE|DROP|ALTER") ? words[0] + " " + (words.length > 1 ? words[1] : "") : words[0];
        try {
            Matcher m;
            if (type.equals("SET TRANSACTION"))
                return setTransaction(sql);
            if ((m = DECLARE.matcher(sql)).matches()) {
                Cursor cursor = new Cursor();
                cursor.select = m.group(2);
                cursors.put(cursorKey(m.group(1)), cursor);
                return "00000$=DECLARE CURSOR";
            }
            if ((m = CURSOR_COMMAND.matcher(sql)).matches())
                return cursorCommand(m);
            // Read-only mode is enforced here only by matching the statement's first word against
            // this list, whereas a read-only SQL transaction refuses every statement that changes
            // data or schema, whatever word it starts with.
            if (readOnly && words[0].matches("INSERT|UPDATE|DELETE|MERGE|CREATE|DROP|ALTER|TRUNCATE"))
                throw new SQLException("The transaction is read only", "25006");
            Object rowId = null;
            if ((m = CURRENT_OF.matcher(sql)).find()) {
                Cursor cursor = openCursor(m.group(1));
                if (cursor.position < 0 || cursor.position >= cursor.rowIds.size())
                    throw new SQLException("The cursor is not on a row", "24000");
                rowId = cursor.rowIds.get(cursor.position);
                sql = m.replaceFirst("WHERE _ROWID_ = ?");
            }
            // like the server, H2 here takes no JDBC escapes: the driver rewrites them
            try (Statement st = rowId == null ? h2.createStatement() : h2.prepareStatement(sql)) {
                st.setEscapeProcessing(false);
                if (rowId != null)
                    ((PreparedStatement)st).setObject(1, rowId);
                if (rowId == null ? st.execute(sql) : ((PreparedStatement)st).execute())
                    return select(st.getResultSet());
                int rows = st.getUpdateCount();
                String reply = "$=" + type + "$rows=" + Math.max(rows, 0);
                if (rows == 0 && words[0].matches("UPDATE|DELETE"))
                    return "00003$errors=1$elist=((9, CC, \"\"))" + reply;
                return "00000" + reply;
            }
        } catch (SQLException e) {
            return error(e) + "$=" + type;
        }
    }

    private String setTransaction(String sql) throws SQLException {
        Matcher m;
        if ((m = ISOLATION.matcher(sql)).find()) {
            String level = m.group(1).toUpperCase().replaceAll("\\s+", " ");
            // VERSIONED, and any level not matched before it, falls through to H2's SERIALIZABLE,
            // so this stub has no separate versioned isolation, unlike the real server, which
            // offers VERSIONED as a level of its own.
            h2.setTransactionIsolation(level.equals("READ UNCOMMITTED") ? Connection.TRANSACTION_READ_UNCOMMITTED
                    : level.equals("READ COMMITTED") ? Connection.TRANSACTION_READ_COMMITTED
                    : level.equals("REPEATABLE READ") ? Connection.TRANSACTION_REPEATABLE_READ
                    : Connection.TRANSACTION_SERIALIZABLE);
        }
        // The locking mode is only stored and printed and no statement here reads it, so every
        // locking setting behaves the same in this stub, whereas the real server changes how it
        // locks according to this setting.
        if ((m = LOCKING.matcher(sql)).find())
            locking = m.group(1).toUpperCase();
        if ((m = ACCESS.matcher(sql)).find())
            readOnly = m.group(1).equalsIgnoreCase("ONLY");
        System.out.println("stand-in transaction: isolation " + h2.getTransactionIsolation() + ", locking " + locking + ", read only " + readOnly);
        return "00000$=SET TRANSACTION";
    }

    private static String cursorKey(String name) {
        return name.startsWith("\"") ? name.substring(1, name.length() - 1) : name.toUpperCase();
    }

    private Cursor openCursor(String name) throws SQLException {
        Cursor cursor = cursors.get(cursorKey(name));
        if (cursor == null || cursor.rowIds == null)
            throw new SQLException("No open cursor " + name, "34000");
        return cursor;
    }

    private String cursorCommand(Matcher m) throws SQLException {
        String command = m.group(1).toUpperCase();
        if (command.equals("OPEN")) {
            Cursor cursor = cursors.get(cursorKey(m.group(3)));
            if (cursor == null)
                throw new SQLException("No cursor " + m.group(3), "34000");
            cursor.rowIds = new ArrayList<>();
            try (PreparedStatement ps = h2.prepareStatement("SELECT _ROWID_, " + cursor.select.substring(6).trim());
                 ResultSet rs = ps.executeQuery()) {
                while (rs.next())
                    cursor.rowIds.add(rs.getObject(1));
            }
            return "00000$=OPEN";
        }
        Cursor cursor = openCursor(m.group(3));
        if (command.equals("CLOSE")) {
            cursors.remove(cursorKey(m.group(3)));
            return "00000$=CLOSE";
        }
        // FETCH ABSOLUTE here only moves the cursor and replies with a row count, sending no
        // column values, unlike a standard SQL fetch, which returns the row it lands on; the row
        // can then be reached only through WHERE CURRENT OF.
        cursor.position = Integer.parseInt(m.group(2)) - 1;
        if (cursor.position < 0 || cursor.position >= cursor.rowIds.size())
            return "00003$errors=1$elist=((9, CC, \"\"))$=FETCH$rows=0";
        return "00000$=FETCH$rows=1";
    }

    /** Keeps the rows as text under a new fetch handle and describes the columns. */
    private String select(ResultSet rs) throws SQLException {
        ResultSetMetaData md = rs.getMetaData();
        int count = md.getColumnCount();
        int[] codes = new int[count + 1];
        StringBuilder meta = new StringBuilder("(").append(count).append(",\"").append(name(md.getCatalogName(1))).append('"');
        for (int i = 1; i <= count; i++) {
            codes[i] = typeCode(md.getColumnType(i), md.getColumnTypeName(i));
            meta.append(",(\"").append(name(md.getSchemaName(i))).append("\",\"").append(name(md.getTableName(i)))
                .append("\",\"").append(name(md.getColumnName(i))).append("\",\"").append(name(md.getColumnLabel(i)))
                .append("\",").append(md.isNullable(i) == ResultSetMetaData.columnNoNulls ? 0 : 1).append(',').append(codes[i])
                .append(fields(codes[i], md, i)).append(')');
        }
        meta.append(')');
        List<String[]> rows = new ArrayList<>();
        while (rs.next()) {
            String[] row = new String[count];
            for (int i = 1; i <= count; i++)
                row[i - 1] = text(rs, i, codes[i]);
            rows.add(row);
        }
        String handle = "F" + (++handles);
        results.put(handle, rows);
        return "00000$=SELECT$rows=" + rows.size() + "$meta=" + meta + "$fhandle=" + handle;
    }

    private static String name(String name) {
        return name == null ? "" : name.replaceAll("[\",()$]", "");
    }

    private static int typeCode(int type, String typeName) {
        switch (type) {
            case Types.BOOLEAN: return 1;
            case Types.INTEGER: return 2;
            case Types.SMALLINT: return 3;
            case Types.FLOAT: return 4;
            case Types.REAL: return 5;
            case Types.DOUBLE: return 6;
            case Types.NUMERIC: return 7;
            case Types.DECIMAL: return 8;
            case Types.CHAR: return 9;
            case Types.BINARY: return 11;
            case Types.VARBINARY: return 12;
            case Types.DATE: return 13;
            case Types.TIME: return 14;
            case Types.TIME_WITH_TIMEZONE: return 15;
            case Types.TIMESTAMP: return 16;
            case Types.TIMESTAMP_WITH_TIMEZONE: return 17;
            case Types.CLOB: return 20;
            case Types.BLOB: return 21;
            case Types.TINYINT: return 22;
            case Types.BIGINT: return 23;
            default:
                if (typeName.startsWith("INTERVAL"))
                    return typeName.matches(".*(YEAR|MONTH).*") ? 18 : 19;
                return 10;
        }
    }

    /** The fields that FBJColumnMetaData reads after the type code. */
    private static String fields(int code, ResultSetMetaData md, int i) throws SQLException {
        String[] interval = md.getColumnTypeName(i).replace("INTERVAL ", "").split(" TO ");
        switch (code) {
            case 9: case 10: case 11: case 12:
                return "," + md.getPrecision(i);
            case 7: case 8:
                return "," + md.getPrecision(i) + ",10," + md.getScale(i);
            case 2: case 3: case 22: case 23:
                return "," + md.getPrecision(i) + ",10";
            case 4: case 5: case 6: case 14: case 15: case 16: case 17:
                return "," + md.getPrecision(i);
            case 18:
                return "," + md.getPrecision(i) + "," + interval[0] + "," + interval[interval.length - 1];
            case 19:
                return "," + md.getPrecision(i) + "," + interval[0] + "," + interval[interval.length - 1] + "," + md.getScale(i);
            default:
                return "";
        }
    }

    /** A value in the text form of the protocol, null for NULL. */
    private static String text(ResultSet rs, int i, int code) throws SQLException {
        if (rs.getObject(i) == null)
            return null;
        switch (code) {
            case 1:
                return rs.getBoolean(i) ? "TRUE" : "FALSE";
            case 4: case 5: case 6:
                return Double.toString(rs.getDouble(i));
            case 7: case 8:
                return rs.getBigDecimal(i).toPlainString();
            case 11: case 12: case 21:
                return HexFormat.of().withUpperCase().formatHex(rs.getBytes(i));
            case 15: case 17:
                String value = rs.getString(i);
                return value.matches(".*[+-]\\d\\d") ? value + ":00" : value;
            default:
                return rs.getString(i);
        }
    }

    private void fetch(String[] f) throws IOException {
        List<String[]> rows = results.get(f[0]);
        if (rows == null) {
            writeString(error(new SQLException("No fetch handle " + f[0], "24000")));
            StandInServer.writeBytes(out, new byte[0]);
            return;
        }
        int first = Integer.parseInt(f[1]);
        int last = Math.min(rows.size(), first + Integer.parseInt(f[2]));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(bytes);
        for (String[] row : rows.subList(Math.min(first, last), last)) {
            for (String value : row) {
                if (value == null) {
                    data.writeInt(-1);
                } else {
                    byte[] utf8 = value.getBytes(StandardCharsets.UTF_8);
                    data.writeInt(utf8.length);
                    data.write(utf8);
                }
            }
        }
        writeString("00000$=FETCH$rows=" + rows.size() + "$bsize=" + Math.max(0, last - first) + "$rindex=" + first);
        StandInServer.writeBytes(out, bytes.toByteArray());
    }

    /** The internal code of the error-text file for an SQLSTATE. */
    private static int code(String state) {
        String c = state == null ? "HY" : state.substring(0, 2);
        return state != null && state.matches("4200[01]") ? 1 : c.equals("42") ? 2 : c.equals("23") ? 3
                : c.equals("22") ? 4 : c.equals("28") ? 6 : c.equals("08") ? 7 : c.equals("25") ? 8
                : c.equals("02") ? 9 : c.equals("34") ? 10 : c.equals("40") ? 12 : 5;
    }

    private static String error(SQLException e) {
        int code = code(e.getSQLState());
        String kind = code == 1 ? "SY" : code == 2 ? "SE" : code == 6 || code == 7 ? "CO" : "EC";
        String info = e.getMessage().split("[;\n]")[0].replace('"', '\'').replace('$', ' ').replaceAll("\\s*\\[\\d+-\\d+\\]$", "");
        return "00001$errors=1$elist=((" + code + ", " + kind + ", \"" + info + "\"))";
    }
}
