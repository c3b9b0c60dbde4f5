// Stand-in for the TS server: the Microsoft SQL Server database TS with its stored procedures (reached
// by the app through the jTDS driver), the web API that TSApi calls and the image files the sheets'
// URLs point at. None of them can be reached here, so this program serves all three on 127.0.0.1:
// enough of the TDS protocol for jTDS 1.3.1 (SQL batches only, see ConnectionClass's prepareSQL=0),
// tables in an embedded H2 database loaded from a seed SQL file, and a small HTTP side.
package tsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.h2.tools.RunScript;

public class TsServer {

    /**
     * Up to two prefixes before the procedure name are dropped without being checked, so any
     * database or schema name reaches the same procedure, whereas SQL Server resolves them and
     * fails on an unknown one.
     */
    private static final Pattern EXEC = Pattern.compile("(?is)\\s*EXEC(?:UTE)?\\s+(?:\\w+\\.){0,2}(\\w+)(.*)");
    private static final byte[] COLLATION = {0x09, 0x04, (byte) 0xD0, 0x00, 0x34};
    private static final int PACKET = 4096;

    private final String sqlUser;
    private final String sqlPassword;
    private final String lastVersion;
    private final Path images;
    private final Connection db;
    private final Procedures procedures;
    private final ServerSocket tds;
    private final HttpServer http;
    private final Set<Socket> clients = ConcurrentHashMap.newKeySet();

    private TsServer(int tdsPort, int httpPort, String seedSqlPath, String sqlUser, String sqlPassword,
                     String lastVersion) throws Exception {
        this.sqlUser = sqlUser;
        this.sqlPassword = sqlPassword;
        this.lastVersion = lastVersion;
        Path seed = Paths.get(seedSqlPath).toAbsolutePath();
        images = seed.getParent().resolve("images").normalize();
        InetAddress local = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(local, httpPort), 0);
        http.createContext("/", this::serveHttp);
        tds = new ServerSocket(tdsPort, 50, local);
        db = DriverManager.getConnection("jdbc:h2:mem:ts" + System.identityHashCode(this) + System.nanoTime()
                + ";DATABASE_TO_LOWER=TRUE");
        RunScript.execute(db, new StringReader(Procedures.SCHEMA));
        String text = Files.readString(seed, StandardCharsets.UTF_8)
                .replace("{HTTP}", "http://127.0.0.1:" + http.getAddress().getPort());
        RunScript.execute(db, new StringReader(text));
        procedures = new Procedures(db);
    }

    public static TsServer start(int tdsPort, int httpPort, String seedSqlPath, String sqlUser, String sqlPassword,
                                 String lastVersion) throws Exception {
        TsServer server = new TsServer(tdsPort, httpPort, seedSqlPath, sqlUser, sqlPassword, lastVersion);
        server.http.start();
        Thread accept = new Thread(server::acceptLoop, "ts-tds");
        accept.setDaemon(true);
        accept.start();
        return server;
    }

    public int getTdsPort() {
        return tds.getLocalPort();
    }

    public int getHttpPort() {
        return http.getAddress().getPort();
    }

    /** The H2 connection holding the tables, for tests to check or change rows. */
    public Connection db() {
        return db;
    }

    public void stop() {
        http.stop(0);
        try {
            tds.close();
            for (Socket s : clients) {
                s.close();
            }
            db.close();
        } catch (IOException | SQLException e) {
            // closing anyway
        }
    }

    /** Args: tdsPort httpPort seedPath user password version. Runs until killed. */
    public static void main(String[] args) throws Exception {
        TsServer server = start(Integer.parseInt(args[0]), Integer.parseInt(args[1]), args[2], args[3], args[4], args[5]);
        System.out.println("TS stand-in: TDS on 127.0.0.1:" + server.getTdsPort()
                + ", HTTP on http://127.0.0.1:" + server.getHttpPort());
        Thread.currentThread().join();
    }

    // ---- HTTP ----

    private void serveHttp(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = null;
        String type = "application/json; charset=utf-8";
        if (path.equals("/ts")) {
            body = ("{\"ip\":\"127.0.0.1\",\"port\":\"" + getTdsPort() + "\",\"database\":\"TS\",\"user\":"
                    + json(sqlUser) + ",\"password\":" + json(sqlPassword) + "}").getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/versions/ts_hi")) {
            body = ("{\"version\":" + json(lastVersion) + "}").getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith("/images/")) {
            Path file = images.resolve(path.substring(8)).normalize();
            if (file.startsWith(images) && Files.isRegularFile(file)) {
                body = Files.readAllBytes(file);
                type = "image/png";
            }
        }
        if (body == null) {
            body = "Not found".getBytes(StandardCharsets.UTF_8);
            type = "text/plain";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(type.equals("text/plain") ? 404 : 200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static String json(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    // ---- TDS ----

    private void acceptLoop() {
        while (!tds.isClosed()) {
            try {
                Socket s = tds.accept();
                clients.add(s);
                Thread t = new Thread(() -> session(s), "ts-session");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // socket closed by stop()
            }
        }
    }

    private void session(Socket s) {
        try (s) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            byte[] login = readMessage(in);
            if (login[0] != 0x10) {
                return;
            }
            String user = loginString(login, 40, false);
            if (!user.equals(sqlUser) || !loginString(login, 44, true).equals(sqlPassword)) {
                Reply r = new Reply();
                r.error(18456, 14, "Login failed for user '" + user + "'.");
                r.done(0x02, 0);
                r.send(out);
                return;
            }
            Reply ack = new Reply();
            // The database named in the login is never read: every session is put in TS, whereas
            // SQL Server opens the database the login asks for or refuses the login.
            ack.envChange(1, "TS", "master");
            ack.b(0xE3).s(8).b(7).b(5).raw(COLLATION).b(0);
            ack.b(0xAD).s(1 + 4 + 1 + 40 + 4).b(1).b(0x71).b(0).b(0).b(1).b(20).text("Microsoft SQL Server")
                    .b(8).b(0).b(0).b(0);
            ack.envChange(4, String.valueOf(PACKET), "512");
            ack.done(0, 0);
            ack.send(out);
            while (true) {
                byte[] msg = readMessage(in);
                Reply r = new Reply();
                if (msg[0] == 0x01) {
                    batch(new String(msg, 1, msg.length - 1, StandardCharsets.UTF_16LE), r);
                } else if (msg[0] == 0x06) {
                    r.done(0x20, 0);
                } else {
                    // SQL Server also runs RPC requests (packet type 3), such as prepared or
                    // parameterised calls; here every message other than a batch or an attention
                    // gets this error instead.
                    r.error(50000, 16, "Solo se aceptan lotes SQL (prepareSQL=0).");
                    r.done(0x02, 0);
                }
                r.send(out);
            }
        } catch (IOException e) {
            // client gone
        } finally {
            clients.remove(s);
        }
    }

    /** Reads one client message; element 0 is the packet type, the rest the joined packet data. */
    private static byte[] readMessage(DataInputStream in) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] header = new byte[8];
        do {
            in.readFully(header);
            if (data.size() == 0) {
                data.write(header[0]);
            }
            byte[] part = new byte[(((header[2] & 0xFF) << 8) | (header[3] & 0xFF)) - 8];
            in.readFully(part);
            data.write(part);
        } while ((header[1] & 0x01) == 0);
        return data.toByteArray();
    }

    /** A LOGIN7 string at the given offset of the data (message byte 0 is the type, so data starts at 1). */
    private static String loginString(byte[] m, int at, boolean password) {
        int off = (m[1 + at] & 0xFF) | (m[2 + at] & 0xFF) << 8;
        int len = (m[3 + at] & 0xFF) | (m[4 + at] & 0xFF) << 8;
        byte[] b = new byte[len * 2];
        for (int i = 0; i < b.length; i++) {
            int v = m[1 + off + i] & 0xFF;
            if (password) {
                v ^= 0xA5;
                v = ((v & 0x0F) << 4) | (v >> 4);
            }
            b[i] = (byte) v;
        }
        return new String(b, StandardCharsets.UTF_16LE);
    }

    private void batch(String sql, Reply r) {
        Matcher m = EXEC.matcher(sql);
        if (m.matches()) {
            String name = m.group(1);
            List<Procedures.Table> tables;
            try {
                synchronized (db) {
                    tables = procedures.call(name, arguments(m.group(2)));
                }
            } catch (SQLException e) {
                r.error(50000, 16, e.getMessage());
                r.done(0x02, 0);
                return;
            }
            if (tables == null) {
                r.error(2812, 16, "Could not find stored procedure '" + name + "'.");
                r.done(0x02, 0);
                return;
            }
            for (int i = 0; i < tables.size(); i++) {
                r.table(tables.get(i));
                r.done(i < tables.size() - 1 ? 0x11 : 0x10, tables.get(i).rows.size());
            }
        } else if (sql.toUpperCase().contains("@@MAX_PRECISION")) {
            Procedures.Table t = new Procedures.Table(new String[] {""}, new char[] {'T'});
            t.rows.add(new Object[] {38});
            r.table(t);
            r.done(0x10, 1);
        } else {
            // Any other batch, such as SET, USE or a plain SELECT, is answered with an empty DONE
            // and never run, whereas SQL Server would execute it and return its results or errors.
            r.done(0, 0);
        }
    }

    /** The literals after the procedure name: numbers, N'..' or '..' strings, NULL. */
    private static List<String> arguments(String text) {
        // Arguments are taken by position only: a named form such as @x = 1 stays one token, name
        // included, so a numeric parameter fails to parse, whereas SQL Server binds it by name.
        List<String> args = new ArrayList<>();
        int i = 0;
        int n = text.length();
        while (i < n) {
            char c = text.charAt(i);
            if (c == ',' || Character.isWhitespace(c)) {
                i++;
            } else if (c == '\'' || ((c == 'N' || c == 'n') && i + 1 < n && text.charAt(i + 1) == '\'')) {
                StringBuilder sb = new StringBuilder();
                i = text.indexOf('\'', i) + 1;
                while (i < n) {
                    if (text.charAt(i) == '\'' && (i + 1 >= n || text.charAt(i + 1) != '\'')) {
                        break;
                    }
                    if (text.charAt(i) == '\'') {
                        i++;
                    }
                    sb.append(text.charAt(i++));
                }
                i++;
                args.add(sb.toString());
            } else {
                int end = text.indexOf(',', i);
                end = end < 0 ? n : end;
                String token = text.substring(i, end).trim();
                args.add(token.equalsIgnoreCase("NULL") ? null : token);
                i = end;
            }
        }
        return args;
    }

    /** One server reply (tokens), sent as type 0x04 packets. */
    private static final class Reply {
        private final ByteArrayOutputStream buf = new ByteArrayOutputStream();

        Reply b(int v) {
            buf.write(v);
            return this;
        }

        Reply s(int v) {
            return b(v & 0xFF).b((v >> 8) & 0xFF);
        }

        Reply i(int v) {
            return s(v).s(v >> 16);
        }

        Reply raw(byte[] bytes) {
            buf.write(bytes, 0, bytes.length);
            return this;
        }

        Reply text(String t) {
            return raw(t.getBytes(StandardCharsets.UTF_16LE));
        }

        void envChange(int type, String now, String old) {
            b(0xE3).s(3 + 2 * (now.length() + old.length())).b(type).b(now.length()).text(now).b(old.length()).text(old);
        }

        void done(int status, int count) {
            b(0xFD).s(status).s(0).i(count);
        }

        void error(int number, int severity, String msg) {
            String server = "TS";
            b(0xAA).s(4 + 1 + 1 + 2 + 2 * msg.length() + 1 + 2 * server.length() + 1 + 2);
            i(number).b(1).b(severity).s(msg.length()).text(msg).b(server.length()).text(server).b(0).s(1);
        }

        void table(Procedures.Table t) {
            b(0x81).s(t.names.length);
            for (int c = 0; c < t.names.length; c++) {
                s(0).s(1);
                switch (t.kinds[c]) {
                    case 'T': b(0x26).b(1); break;
                    case 'I': b(0x26).b(4); break;
                    case 'B': b(0x68).b(1); break;
                    case 'D': b(0x6F).b(8); break;
                    default: b(0xE7).s(8000).raw(COLLATION);
                }
                b(t.names[c].length()).text(t.names[c]);
            }
            for (Object[] row : t.rows) {
                b(0xD1);
                for (int c = 0; c < row.length; c++) {
                    value(t.kinds[c], row[c]);
                }
            }
        }

        private void value(char kind, Object v) {
            if (v == null) {
                if (kind == 'S') {
                    s(0xFFFF);
                } else {
                    b(0);
                }
            } else if (kind == 'T') {
                b(1).b((Integer) v);
            } else if (kind == 'I') {
                b(4).i((Integer) v);
            } else if (kind == 'B') {
                b(1).b((Boolean) v ? 1 : 0);
            } else if (kind == 'D') {
                LocalDateTime t = ((Timestamp) v).toLocalDateTime();
                b(8).i((int) ChronoUnit.DAYS.between(LocalDate.of(1900, 1, 1), t.toLocalDate()));
                i((int) Math.round(t.toLocalTime().toNanoOfDay() * 3 / 1e7));
            } else {
                String text = v.toString();
                text = text.length() > 4000 ? text.substring(0, 4000) : text;
                s(text.length() * 2).text(text);
            }
        }

        void send(OutputStream out) throws IOException {
            byte[] data = buf.toByteArray();
            int id = 1;
            for (int at = 0; at == 0 || at < data.length; at += PACKET - 8) {
                int len = Math.min(PACKET - 8, data.length - at);
                boolean last = at + len >= data.length;
                out.write(new byte[] {4, (byte) (last ? 1 : 0), (byte) ((len + 8) >> 8), (byte) (len + 8), 0, 0,
                        (byte) id++, 0});
                out.write(data, at, len);
            }
            out.flush();
        }
    }
}
