/*
 * STAND-IN for the app's server, which can't be had here. It serves TrueGuideLibrary's protocol
 * (op, length and TLV in; error code and reply buffer out) on a local port, over an SQLite file made
 * from stubs/server.sql, and runs each TLV through the project's own sqlitedbdesktop. In place of an
 * SMS gateway it prints the message that op 5 would send.
 * Run: TrueGuideServer <port> <database file>
 */
package trueguideserver;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import ixvivia.sqlitedbdesktop;
import sqliteDB.parseMakeExecute;

public class TrueGuideServer implements Runnable {

    public final ServerSocket server;
    private final sqlitedbdesktop store;

    public TrueGuideServer(int port, String dbFile) throws IOException {
        store = new sqlitedbdesktop(dbFile);
        sqlitedbdesktop.dbhand = store;
        sqlitedbdesktop.pme = new parseMakeExecute();
        if (!store.CheckSchemaExits(dbFile)) {
            try (InputStream sql = TrueGuideServer.class.getResourceAsStream("/server.sql")) {
                for (String statement : new String(sql.readAllBytes(), StandardCharsets.UTF_8).split(";")) {
                    if (!statement.isBlank()) {
                        store.SendQuery(statement);
                    }
                }
            }
        }
        server = new ServerSocket(port);
    }

    public static void main(String[] args) throws IOException {
        TrueGuideServer stand_in = new TrueGuideServer(Integer.parseInt(args[0]), args[1]);
        System.out.println("Server stand-in on port " + stand_in.server.getLocalPort());
        stand_in.run();
    }

    @Override
    public void run() {
        while (!server.isClosed()) {
            try {
                Socket client = server.accept();
                Thread connection = new Thread(() -> serve(client));
                connection.setDaemon(true);
                connection.start();
            } catch (IOException ex) {
                return;
            }
        }
    }

    private void serve(Socket client) {
        String context = "", module = "";
        try (client) {
            DataInputStream in = new DataInputStream(client.getInputStream());
            DataOutputStream out = new DataOutputStream(client.getOutputStream());
            while (true) {
                int op = in.readInt();
                char[] chars = new char[in.readInt()];
                for (int i = 0; i < chars.length; i++) {
                    chars[i] = in.readChar();
                }
                String tlv = new String(chars), reply = "";
                int code = 1;
                if (op == 5) {
                    String[] otp_mobno = tlv.split("&");
                    if (otp_mobno.length == 2 && otpExists(otp_mobno[0], otp_mobno[1])) {
                        System.out.println("SMS to " + otp_mobno[1] + ": " + otp_mobno[0]);
                        code = 0;
                    }
                } else if (op == 15) {
                    context = tlv;
                    code = context.isEmpty() ? 1 : 0;
                } else if (op == 25) {
                    module = tlv;
                    code = module.matches("[^&]+&[^&]+&[^&]+") ? 0 : 1;
                } else {
                    synchronized (TrueGuideServer.class) {
                        try {
                            code = store.get_from_db(tlv) ? 0 : 1;
                        } catch (Exception ex) {
                            System.out.println("get_from_db failed: " + ex);
                        }
                        reply = sqlitedbdesktop.pme.Reply_Buff;
                    }
                }
                out.writeInt(code);
                out.writeInt(reply.length());
                out.writeChars(reply);
                out.flush();
            }
        } catch (EOFException ex) {
            // the client closed the connection
        } catch (IOException ex) {
            System.out.println("connection ended: " + ex);
        }
    }

    private boolean otpExists(String otp, String mobno) {
        synchronized (TrueGuideServer.class) {
            try (Connection conn = DriverManager.getConnection(sqlitedbdesktop.DB_NAME_PATH);
                 PreparedStatement find = conn.prepareStatement("select otp from otptabel where otp = ? and mobno = ?")) {
                find.setString(1, otp);
                find.setString(2, mobno);
                return find.executeQuery().next();
            } catch (Exception ex) {
                System.out.println("OTP look-up failed: " + ex);
                return false;
            }
        }
    }
}
