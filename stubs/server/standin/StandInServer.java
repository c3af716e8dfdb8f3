// Stand-in for the database server's exec service, written for the tests and the README: it speaks
// ../shared/PROTOCOL.md on port 20020 of this machine and keeps each database in H2's memory.
package standin;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class StandInServer {

    static final int EXEC_PORT = 20020;

    /** One database: its H2 store, the options and digest it was given, its listener when started. */
    static class Database {
        final String store;
        final Connection keeper;     // holds the in-memory store open
        String options = "";
        String digest;
        ServerSocket listener;
        final Set<Socket> sessions = new HashSet<>();

        Database(String store) throws Exception {
            this.store = store;
            keeper = DriverManager.getConnection("jdbc:h2:mem:" + store + ";DB_CLOSE_DELAY=-1", "_SYSTEM", "");
        }

        synchronized void start() throws IOException {
            if (listener != null)
                return;
            ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            listener = server;
            daemon(() -> {
                try {
                    while (true) {
                        Socket socket = server.accept();
                        synchronized (this) {
                            sessions.add(socket);
                        }
                        daemon(() -> new StandInSession(this, socket).run());
                    }
                } catch (IOException e) {
                    // the listener was closed by kill
                }
            });
        }

        synchronized void kill() throws IOException {
            if (listener != null)
                listener.close();
            listener = null;
            for (Socket socket : sessions)
                socket.close();
            sessions.clear();
        }
    }

    private final Map<String, Database> databases = new HashMap<>();
    private String autoStartInfo = "";
    private int stores = 0;

    static void daemon(Runnable task) {
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        thread.start();
    }

    /** Starts the exec service on the loopback interface. */
    public static StandInServer start() throws IOException {
        StandInServer exec = new StandInServer();
        ServerSocket server = new ServerSocket(EXEC_PORT, 50, InetAddress.getLoopbackAddress());
        daemon(() -> {
            try {
                while (true) {
                    Socket socket = server.accept();
                    daemon(() -> exec.serve(socket));
                }
            } catch (IOException e) {
                System.err.println("stand-in exec service: " + e.getMessage());
            }
        });
        return exec;
    }

    public static void main(String[] args) throws Exception {
        StandInServer exec = start();
        for (String name : args)
            System.out.println(name + ": " + exec.command(new String[] { "3", name }));
        System.out.println("stand-in exec service on port " + EXEC_PORT);
        Thread.currentThread().join();
    }

    static String readString(DataInputStream in) throws IOException {
        byte[] bytes = new byte[in.readInt()];
        in.readFully(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    static void writeBytes(DataOutputStream out, byte[] bytes) throws IOException {
        out.writeInt(bytes.length);
        out.write(bytes);
    }

    private void serve(Socket socket) {
        try (socket) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            while (true) {
                String[] fields = readString(in).split("\\$", -1);
                if (fields[0].equals("12")) {
                    try (InputStream texts = StandInServer.class.getResourceAsStream("errors.txt")) {
                        writeBytes(out, texts.readAllBytes());
                    }
                } else {
                    writeBytes(out, command(fields).getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    /** Carries out one exec command; the reply is "0", "0$payload" or "1$reason". */
    synchronized String command(String[] f) {
        try {
            String payload = null;
            Database db = databases.get(f.length > 1 ? f[1] : "");
            switch (Integer.parseInt(f[0])) {
                case 1:     // register
                    break;
                case 5:     // list
                    StringBuilder list = new StringBuilder().append(databases.size());
                    for (Map.Entry<String, Database> e : databases.entrySet())
                        list.append('$').append(e.getKey()).append('$').append(e.getValue().listener != null ? 1 : 0);
                    payload = list.toString();
                    break;
                case 6:     // status
                    payload = known(db).listener != null ? "1" : "0";
                    break;
                case 7:     // port
                    if (known(db).listener == null)
                        throw new Exception("Database " + f[1] + " is not running");
                    payload = String.valueOf(db.listener.getLocalPort());
                    break;
                case 3:     // create
                case 23:
                    if (db != null)
                        throw new Exception("Database " + f[1] + " exists");
                    db = new Database("store" + (++stores));
                    databases.put(f[1], db);
                    if (f[0].equals("23"))
                        db.digest = f[2];
                    startWith(db, f, f[0].equals("23") ? 3 : 2);
                    break;
                case 2:     // start
                case 24:
                    checkDigest(known(db), f[0].equals("24") ? f[2] : null);
                    startWith(db, f, f[0].equals("24") ? 3 : 2);
                    break;
                case 4:     // kill
                    known(db).kill();
                    break;
                case 11:    // delete
                case 22:
                    checkDigest(known(db), f[0].equals("22") ? f[2] : null);
                    db.kill();
                    db.keeper.createStatement().execute("SHUTDOWN");
                    databases.remove(f[1]);
                    break;
                case 16:    // rename
                case 25:
                    checkDigest(known(db), f[0].equals("25") ? f[3] : null);
                    if (databases.containsKey(f[2]))
                        throw new Exception("Database " + f[2] + " exists");
                    databases.put(f[2], databases.remove(f[1]));
                    break;
                case 18:    // options
                    payload = known(db).options;
                    break;
                case 17:    // keywords
                    // The keywords come from an unnamed H2 in-memory database, so the list is
                    // H2's, not the one the FrontBase server would give.
                    try (Connection c = DriverManager.getConnection("jdbc:h2:mem:")) {
                        payload = c.getMetaData().getSQLKeywords();
                    }
                    break;
                case 20:
                    payload = autoStartInfo;
                    break;
                case 21:
                    autoStartInfo = String.join("$", Arrays.copyOfRange(f, 2, f.length));
                    break;
                case 13:
                case 14:
                    throw new Exception("No licence can be had from the stand-in");
                default:
                    throw new Exception("Unknown command " + f[0]);
            }
            return payload == null || payload.isEmpty() ? "0" : "0$" + payload;
        } catch (Exception e) {
            return "1$" + e.getMessage();
        }
    }

    private static Database known(Database db) throws Exception {
        if (db == null)
            throw new Exception("No such database");
        return db;
    }

    static void checkDigest(Database db, String digest) throws Exception {
        if (db.digest != null && !db.digest.equals(digest))
            throw new Exception("Wrong database password");
    }

    private static void startWith(Database db, String[] f, int optionsField) throws IOException {
        if (f.length > optionsField)
            db.options = f[optionsField];
        db.start();
    }
}
