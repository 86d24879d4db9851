/*
 * JUnit tests of the TrueGuideLogin client. Most run against a TrueGuideServer started once per
 * class on a free port with its own temporary database file. Each test gets a new login on a new
 * library connection, but TrueGuideLogin keeps the place ids, lookup lists, profile fields and its
 * library log in static fields shared between tests, so some are reset. Other tests use a socket
 * that answers a single request and closes, or a port with nothing listening. The cases cover
 * registration with OTP, leader, candidate and smart city logins, wrong passwords, lost
 * connections, place and type lists, profiles, and context and module setup.
 */
package lanmeria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import trueguidelibrary.TrueGuideLibrary;
import trueguideserver.TrueGuideServer;

public class TrueGuideLoginTest {

    private static TrueGuideServer server;
    /**
     * Gives each registration in the run a new number: 8000000010, then 8000000011, and so on.
     */
    private static int registered = 0;
    private TrueGuideLogin login;

    @BeforeClass
    public static void startServer() throws IOException {
        File db = new File(Files.createTempDirectory("server").toFile(), "server.db");
        // Port 0 lets the system choose a free port, which the tests read back through
        // server.server.getLocalPort().
        server = new TrueGuideServer(0, db.getPath());
        Thread serving = new Thread(server);
        // As a daemon, the serving thread does not keep the JVM alive once the tests end.
        serving.setDaemon(true);
        serving.start();
    }

    @AfterClass
    public static void stopServer() throws IOException {
        server.server.close();
    }

    @Before
    public void connect() {
        login = new TrueGuideLogin(new TrueGuideLibrary("localhost", server.server.getLocalPort()));
        // cur_country_id is static and other tests set it. Each test starts from empty, which
        // placeListsNarrowDownFromCountryToCity needs so that get_all_states fails first.
        TrueGuideLogin.cur_country_id = "";
    }

    /** Registers a new number, with its OTP confirmed, as an app's registration screens do. */
    private String register() throws IOException {
        String mobno = "80000000" + (10 + registered++);
        login.tutil.SetMobileNumber(mobno);
        login.tutil.SetPassword("pw" + mobno);
        // The number must be unknown to the server before registration starts.
        assertFalse(login.check_number_already_registered_or_approved());
        assertTrue(login.reg_insert_user_details(1));
        assertTrue(login.reg_get_usrid(1));
        assertTrue(login.set_otpfun());
        assertTrue(login.check_otp_generated());
        // The server's OTP must be exactly six digits.
        assertTrue(login.tutil.GetOTP().matches("\\d{6}"));
        assertTrue(login.confirm_otp());
        return mobno;
    }

    @Test
    public void registrationConfirmsTheOtpAndLetsTheUserIn() throws IOException {
        String mobno = register();
        assertTrue(login.check_number_already_registered_or_approved());
        assertEquals(login.userid, login.tutil.GetUserID());

        // resend_otp succeeds with the OTP held from registration. Once SetUtilityOpt sets a
        // different one, resend_otp answers false.
        assertTrue(login.resend_otp());
        login.handleLogin_confirm_otp(login.tutil.GetOTP());
        assertEquals(0, login.getErrorCode());
        login.SetUtilityOpt("000000");
        assertFalse(login.resend_otp());

        TrueGuideLogin again = new TrueGuideLogin(new TrueGuideLibrary("localhost", server.server.getLocalPort()));
        // A second client on its own connection finds the same user from the mobile number alone.
        again.setmobno(mobno);
        assertTrue(again.handleLogin_select_user_id());
        assertEquals(login.userid, again.userid);
        assertTrue(again.get_password());
        assertEquals("pw" + mobno, again.rcv_passwd);
        // log is TrueGuideLogin's static library, and its context TLV must now begin with the
        // logged-in user id.
        assertTrue(TrueGuideLogin.log.ContextRestoreTLV.startsWith("usrid#" + again.userid));
    }

    @Test
    public void leaderCandidateAndSmartCityLoginsFindTheirPasswords() throws IOException {
        // These logins read mobno and cnfrmpass from public fields; the test expects the server's
        // database to hold each number with its password.
        login.mobno = "9000000001";
        login.cnfrmpass = "leaderpw";
        assertTrue(login.handleLogin_select_user_id_leader());
        assertEquals("Asha Rao", login.leader_name);
        assertTrue(login.get_password_leader());
        assertEquals("leaderpw", login.rcv_passwd);

        login.mobno = "9000000002";
        login.cnfrmpass = "candpw";
        assertTrue(login.handleLogin_select_user_id_Candidate());
        assertEquals("MLA", login.candidate_type);
        assertEquals(login.candidate_userid, login.tutil.GetUserID());
        assertTrue(login.get_password_candidate());
        assertEquals("candpw", login.rcv_passwd);

        login.mobno = "9000000003";
        login.cnfrmpass = "citypw";
        // The smart city lookup returns a string rather than a boolean.
        assertEquals("1", login.handleLogin_select_user_id_smartcity(1));
        assertEquals("Ravi Kumar", login.scuser_name);
        assertTrue(login.get_password_smartcity());
        assertEquals("citypw", login.rcv_passwd);
    }

    @Test
    public void wrongPasswordFindsNobody() {
        login.mobno = "9000000001";
        login.cnfrmpass = "guess";
        assertFalse(login.handleLogin_select_user_id_leader());
        // A password that matches no row gives false and error code 1.
        assertEquals(1, login.getErrorCode());
        // A password holding quotes and an or-clause must find nobody either.
        login.cnfrmpass = "x' or '1'='1";
        assertFalse(login.handleLogin_select_user_id_leader());
    }

    @Test
    public void aDroppedConnectionIsNoSuccess() throws Exception {
        try (ServerSocket once = new ServerSocket(0)) {
            // Reads one request (op, char count, then that many chars), answers error 0 with a
            // single user record, and closes the socket.
            Thread answer = new Thread(() -> {
                try (Socket peer = once.accept()) {
                    DataInputStream in = new DataInputStream(peer.getInputStream());
                    in.readInt();
                    // The count is in chars, each of which readChar reads as two bytes.
                    for (int len = in.readInt(); len > 0; len--) {
                        in.readChar();
                    }
                    String reply = "record#1&tusertbl.1_usrid#7&tusertbl.2_status#0";
                    DataOutputStream out = new DataOutputStream(peer.getOutputStream());
                    out.writeInt(0);
                    out.writeInt(reply.length());
                    out.writeChars(reply);
                } catch (IOException ex) {
                    throw new RuntimeException(ex);
                }
            });
            answer.start();
            TrueGuideLogin dropped = new TrueGuideLogin(new TrueGuideLibrary("localhost", once.getLocalPort()));
            dropped.mobno = "9000000009";
            // The first login succeeds on the single reply. After join the peer has closed, so
            // every later exchange must answer false instead of reusing that reply's values.
            assertTrue(dropped.handleLogin_select_user_id());
            answer.join();
            assertFalse(dropped.handleLogin_select_user_id());
            assertFalse(dropped.update_user_profile_details());
            // The four static place ids are set so that get_all_cities has the ids it needs to
            // send its request.
            TrueGuideLogin.cur_country_id = TrueGuideLogin.cur_state_id = TrueGuideLogin.cur_district_id = TrueGuideLogin.cur_taluk_id = "1";
            assertFalse(dropped.get_all_cities());
        }
    }

    @Test
    public void noServerGivesErrorCode101AndNoLogin() throws IOException {
        int closedPort;
        // Binding port 0 and closing the socket at once gives a port where, most likely, nothing
        // listens.
        try (java.net.ServerSocket probe = new java.net.ServerSocket(0)) {
            closedPort = probe.getLocalPort();
        }
        TrueGuideLogin offline = new TrueGuideLogin(new TrueGuideLibrary("localhost", closedPort));
        // The error code is already 101 right after construction, before any request.
        assertEquals(101, offline.getErrorCode());
        assertFalse(offline.handleLogin_select_user_id_leader());
        assertFalse(offline.RestoreContextState("usrid#1"));
    }

    @Test
    public void placeListsNarrowDownFromCountryToCity() {
        // With no country id, the states lookup fails.
        assertFalse(login.get_all_states());
        assertTrue(login.get_all_countries());
        assertEquals(Arrays.asList("India", "Nepal"), TrueGuideLogin.all_countries);
        // Each level reads the static id picked from the previous level's id list. Each id list
        // lines up with its name list, so index 1 of all_state_ids belongs to the second state
        // listed.
        TrueGuideLogin.cur_country_id = TrueGuideLogin.all_country_ids.get(0).toString();
        assertTrue(login.get_all_states());
        assertEquals(Arrays.asList("Goa", "Karnataka"), TrueGuideLogin.all_states);
        TrueGuideLogin.cur_state_id = TrueGuideLogin.all_state_ids.get(1).toString();
        assertTrue(login.get_all_districsts());
        assertEquals(Arrays.asList("Mysuru", "Udupi"), TrueGuideLogin.all_districsts);
        TrueGuideLogin.cur_district_id = TrueGuideLogin.all_districst_ids.get(1).toString();
        assertTrue(login.get_all_talukas());
        assertEquals(Arrays.asList("Karkala", "Kundapura"), TrueGuideLogin.all_taluks);
        TrueGuideLogin.cur_taluk_id = TrueGuideLogin.all_taluk_ids.get(0).toString();
        assertTrue(login.get_all_cities());
        assertEquals(Arrays.asList("Bajagoli", "Nitte"), TrueGuideLogin.all_cities);
    }

    @Test
    public void institutionAndHotelTypesAndInstitutions() throws IOException {
        assertTrue(login.get_all_institution_types());
        assertEquals(Arrays.asList("School", "College"), TrueGuideLogin.all_type_desc);
        assertTrue(login.get_all_hotel_types());
        // Both type lookups fill the same static all_type_desc, so the hotel types replace the
        // institution types read just before.
        assertEquals(Arrays.asList("1", "2"), TrueGuideLogin.all_types);
        assertEquals(Arrays.asList("Lodge", "Resort"), TrueGuideLogin.all_type_desc);

        String tlv = "pinsttbl.1_instid#?&pinsttbl.2_instname#?&__o__instid";
        // A raw select sent through the static log, with an op code taken as given; the getters
        // below must return the ids and names in this reply's order.
        assertTrue(TrueGuideLogin.log.performFulloperation(8, tlv.length(), tlv));
        assertEquals(Arrays.asList("1", "2"), login.get_all_institution_Ids());
        assertEquals(Arrays.asList("Nitte College", "Karkala School"), login.get_all_institution_names());
    }

    @Test
    public void profileIsReadAndUpdated() throws IOException {
        register();
        assertTrue(login.check_user_profile_details());
        // The profile fields are static. Clearing them before the second check shows the values
        // came back from the server.
        TrueGuideLogin.username = "Meena";
        TrueGuideLogin.cur_country_id = "1";
        TrueGuideLogin.area = "Market Road";
        assertTrue(login.update_user_profile_details());
        TrueGuideLogin.username = TrueGuideLogin.cur_country_id = TrueGuideLogin.area = "";
        assertTrue(login.check_user_profile_details());
        assertEquals("Meena", TrueGuideLogin.username);
        assertEquals("1", TrueGuideLogin.cur_country_id);
        assertEquals("Market Road", TrueGuideLogin.area);
    }

    @Test
    public void contextAndModuleAreHandedToTheServer() {
        assertTrue(login.RestoreContextState("usrid#1&moduleid#2&roleid#3"));
        // An empty context is refused, and so is an empty role on the next call.
        assertFalse(login.RestoreContextState(""));
        assertTrue(login.SetttingModuleAndRole("2", "3", "1.0"));
        assertFalse(login.SetttingModuleAndRole("2", "", "1.0"));
    }
}
