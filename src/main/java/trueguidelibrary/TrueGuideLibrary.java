/*
 * Client for the app's server over a single socket, which connect opens and every exchange reuses.
 * performFulloperation writes an int op, an int char count and that many chars of the TLV. It then
 * reads an int error code and a length-prefixed char reply into rcv_buff. Unless skip_parsing is
 * set, the reply's '&'-separated key#value items, other than record markers, are collected per key
 * in reply order; GetValuesFromTbl reads them out. RestoreContext and setModule send TLVs built
 * from the public context fields through the same exchange, turning an IOException into false. The
 * static versions map is shared by all instances.
 */
package trueguidelibrary;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The client side of the app's server: each operation writes its op, the TLV's length and the TLV,
 * and reads back an error code and a reply buffer of "record#N&tbl.key#value" items.
 */
public class TrueGuideLibrary {

    public int error_code = 0;
    public String rcv_buff = "";
    public String userid = "";
    public String ContextRestoreTLV = "";
    public String Module_ID = "";
    public String Role_id = "";
    public String version = "";
    public boolean skip_comp = false;
    public boolean skip_parsing = false;

    /** Versions of the parts that registered themselves, by library name. */
    public static final Map<String, String> versions = new HashMap<String, String>();

    private final String host;
    private final int port;
    private DataOutputStream out = null;
    private DataInputStream in = null;
    /**
     * Values from the last parsed reply, keyed by the text before '#'; each parse clears the map
     * first, so no keys carry over from an earlier reply.
     */
    private final Map<String, List> values = new HashMap<String, List>();

    public TrueGuideLibrary(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public static void addVersionInfo(String libname, String version_id) {
        versions.put(libname, version_id);
    }

    public void connect() {
        try {
            Socket socket = new Socket(host, port);
            out = new DataOutputStream(socket.getOutputStream());
            in = new DataInputStream(socket.getInputStream());
            error_code = 0;
        } catch (IOException ex) {
            // 101 marks a failed connect. When no earlier connect succeeded, out stays null and
            // the next exchange throws.
            error_code = 101;
        }
    }

    public boolean performFulloperation(int op, int len, String tlv) throws IOException {
        error_code = 101; // stays when the exchange fails, so no caller reads the last reply's values
        if (out == null) {
            throw new IOException("not connected to " + host + ":" + port);
        }
        out.writeInt(op);
        out.writeInt(len);
        // writeChars sends two bytes per char, so len counts chars, not bytes. A len above the
        // TLV's length makes substring throw before anything is written.
        out.writeChars(tlv.substring(0, len));
        out.flush();

        error_code = in.readInt();
        // The reply's length prefix also counts chars, which are read one at a time with readChar.
        char[] reply = new char[in.readInt()];
        for (int i = 0; i < reply.length; i++) {
            reply[i] = in.readChar();
        }
        rcv_buff = new String(reply);

        if (!skip_parsing) {
            values.clear();
            for (String item : rcv_buff.split("&")) {
                // The split happens at the first '#' only, so a value may itself hold '#'. For
                // example, 'tusertbl.1_usrid#7' adds "7" under 'tusertbl.1_usrid', and an item
                // with no '#' is dropped.
                String[] pair = item.split("#", 2);
                if (pair.length == 2 && !pair[0].equals("record")) {
                    values.computeIfAbsent(pair[0], k -> new ArrayList()).add(pair[1]);
                }
            }
        }
        return error_code == 0;
    }

    public List GetValuesFromTbl(String key) {
        // A key the reply did not hold gives a new empty list rather than null.
        return values.getOrDefault(key, new ArrayList());
    }

    public boolean RestoreContext(int op) {
        return send(op, ContextRestoreTLV);
    }

    public boolean setModule(int op) {
        return send(op, Module_ID + "&" + Role_id + "&" + version);
    }

    public void collect_startup_info() {
        // For example, userid 5, module 2 and role 3 give "usrid#5&moduleid#2&roleid#3", which
        // RestoreContext then sends.
        ContextRestoreTLV = "usrid#" + userid + "&moduleid#" + Module_ID + "&roleid#" + Role_id;
    }

    public int getErrorCode() {
        return error_code;
    }

    /**
     * The length sent is always the whole TLV's length, so performFulloperation's substring keeps
     * all of it.
     */
    private boolean send(int op, String tlv) {
        try {
            return performFulloperation(op, tlv.length(), tlv);
        } catch (IOException ex) {
            Logger.getLogger(TrueGuideLibrary.class.getName()).log(Level.SEVERE, null, ex);
            return false;
        }
    }
}
