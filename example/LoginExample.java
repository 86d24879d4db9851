/*
 * Exercises the program's two client parts in turn. First it builds a desktop SQLite store from
 * DBTables' central schema on a temporary file, writes one row as a TLV, selects it back and
 * deletes the file. Then it logs in to the server given by host and port, registering and
 * confirming an OTP for a fresh mobile number when the server does not know it. Finally it fetches
 * the country list and the states of the first country.
 */
import java.io.File;

import ixvivia.sqlitedbdesktop;
import lanmeria.TrueGuideLogin;
import lorvoro.DBTables;
import sqliteDB.parseMakeExecute;
import trueguidelibrary.TrueGuideLibrary;

/** Run: LoginExample <server host> <server port> */
public class LoginExample {

    public static void main(String[] args) throws Exception {
        // The desktop store: DBTables' schema on a new file, one row in and out.
        File file = File.createTempFile("example", ".db");
        // createTempFile only reserves a unique name; deleting the file leaves a path with no
        // file, so the schema is created on a new file.
        file.delete();
        // The parser and the store handle are static fields, so they are set before any call that
        // reads them.
        sqlitedbdesktop.pme = new parseMakeExecute();
        sqlitedbdesktop store = sqlitedbdesktop.dbhand = new sqlitedbdesktop(file.getPath());
        store.schema = DBTables.CentralizeSchema;
        store.CreateDBAcademicSchema(file.getPath());
        store.get_from_db("tcenterbanktbl.cbankid#'1'&tcenterbanktbl.bankname#'Canara Bank'&tcenterbanktbl.cid#'7'");
        // Numbered '#?' columns with a '_?#=' condition make this request a select; its records
        // land in the static pme.Reply_Buff printed below.
        store.get_from_db("tcenterbanktbl.1_cbankid#?&tcenterbanktbl.2_bankname#?&tcenterbanktbl.1_cid_?#='7'");
        System.out.println("Stored in the desktop store: " + sqlitedbdesktop.pme.Reply_Buff);
        store.DeleteDB();

        // The login library against the server.
        TrueGuideLogin login = new TrueGuideLogin(new TrueGuideLibrary(args[0], Integer.parseInt(args[1])));
        // currentTimeMillis has 13 digits, so dropping the first four leaves 9, and the leading 7
        // makes a 10-digit number that is unlikely to be registered yet.
        String mobno = "7" + String.valueOf(System.currentTimeMillis()).substring(4);
        login.tutil.SetMobileNumber(mobno);
        login.tutil.SetPassword("secret");
        if (!login.check_number_already_registered_or_approved()) {
            login.reg_insert_user_details(1);
            login.reg_get_usrid(1);
            login.set_otpfun();
            login.check_otp_generated();
            System.out.println("OTP confirmed: " + login.confirm_otp());
        }
        System.out.println("Logged in: " + login.handleLogin_select_user_id() + " as user " + login.userid);

        login.get_all_countries();
        System.out.println("Countries: " + TrueGuideLogin.all_countries);
        // get_all_states reads the static cur_country_id, so it is set to the first id that
        // get_all_countries fetched.
        TrueGuideLogin.cur_country_id = TrueGuideLogin.all_country_ids.get(0).toString();
        login.get_all_states();
        System.out.println("States of " + TrueGuideLogin.all_countries.get(0) + ": " + TrueGuideLogin.all_states);
    }
}
