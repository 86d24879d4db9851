/*
 * Runs login, registration, OTP, password lookup, profile and geographic list operations for
 * several account kinds (user, leader, candidate, smart-city user) over one shared
 * TrueGuideLibrary connection. Each method builds a string of table.column tokens, passes it with
 * its length and an operation code to performFulloperation, checks log.error_code, and on zero
 * copies result columns from GetValuesFromTbl into fields. Instance fields hold the current
 * session's inputs and results, with TrueGuideLoginUtility as fallback source and sink; static
 * fields hold the library handle, geo lists and profile values, shared by every instance. The
 * constructor must run first, since it sets and connects the library.
 */
package lanmeria;

import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import trueguidelibrary.TrueGuideLibrary;

public class TrueGuideLogin {

    /**
     * Static, so the handle assigned by the most recent constructor is the one every instance
     * uses; all error checks and result reads here go through it.
     */
    public static TrueGuideLibrary log = null;
    /**
     * Per-instance helper: methods pull mobile number, password and OTP from it when the matching
     * field is null or empty, and push userid, status and OTP into it after successful lookups.
     */
    public TrueGuideLoginUtility tutil = new TrueGuideLoginUtility();
    /**
     * Set by reg_get_usrid, check_number_already_registered_or_approved and
     * handleLogin_select_user_id; it is the key for get_password, check_otp_generated, set_otpfun
     * and both profile methods, and reg_get_usrid sets it to "-1" when its query fails.
     */
    public String userid = "";
    public String gen_user = "";
    public String gen_passwd = "";
    public String leader_name = "";
    public String candidate_name = "";
    public String elebatch_id = "";
    public String scuser_id = "";
    public String scuser_name = "";
    public String status_sc = "";
    
    
    public String status = "";
    public String phint = "";
    public String batch_name = "";
    public String candidate_userid = "";
    public String candidate_type = "";
    /**
     * Unlike the strings around it, this has no initializer, so it stays null until a successful
     * candidate login fills it.
     */
    public String ele_batchid;
    public String ele_batchname = "";
    /**
     * Mobile number, also sent as the login id in the leader, candidate and smart-city logins;
     * starts null, and several methods refill it from tutil when it is null or empty before
     * building their query.
     */
    public String mobno = null;
    public String otp = null;
    /**
     * Password used both as a registration value and as the login match value; null until set or
     * filled from tutil.
     */
    public String cnfrmpass = null;
    /**
     * Holds an OTP taken from tutil in resend_otp or read back from the server in
     * check_otp_generated.
     */
    public String checkOtp = null;
    public String rcv_passwd = null;
    public String user_name = "";
    /**
     * reg_insert_user_details calls isEmpty on this directly, so it must stay non-null; an empty
     * value is sent as "NA".
     */
    public String contactno = "";
    
        //------Geo Code Details ---------//
    public static List all_countries = null;
    /**
     * Each name list and its id list are filled by the same query, so position i in one pairs with
     * position i in the other as GetValuesFromTbl returns them; all are null until their first
     * successful lookup, and a failed lookup keeps the previous lists.
     */
    public static List all_country_ids = null;
    /**
     * all_types and all_type_desc are written by both the institution-type and hotel-type lookups,
     * so they hold whichever of the two succeeded last.
     */
    public static List all_types = null;
    public static List all_type_desc = null;
    public static List all_states = null;
    public static List all_state_ids = null;
    public static List all_districsts = null;
    public static List all_districst_ids = null;
    public static List all_taluks = null;
    public static List all_taluk_ids = null;
    public static List all_cities = null;
    public static List all_city_ids = null;
    public static List all_city_pin_codes = null;
    
    
    /**
     * The *_id values select the parent each geo lookup filters on; when a required id is empty
     * the lookup returns false without sending anything.
     */
    public static String cur_country = "";
    public static String cur_state = "";
    public static String cur_district = "";
    public static String cur_city = "";
    public static String cur_country_id = "";
    public static String dob = "";
    
    public static String cur_state_id = "";
    public static String cur_district_id = "";
    public static String cur_city_id = "";
    public static String svr_passwd = "";
    public static String cur_taluk_id = "";
    
    /**
     * Profile values read by check_user_profile_details and sent back by
     * update_user_profile_details; being static, an edit made through one instance is seen by all.
     */
    public static String username = "";
    public static String candidate_id  ="";
    /**
     * Filled by leader login and used as the key in get_password_leader.
     */
    public static String leader_id  ="";
    public static String leader_status  ="";
    public static String leader_statusdob  ="";
    public static String area  ="";
    public static String street  ="";
    public static String landmark  ="";
    public static String statusquote  ="";
    
    
    /**
     * Constructor
     *
     * @param ob
     */
    public TrueGuideLogin(TrueGuideLibrary ob) {

        // Assigns the static field through this, so constructing a second instance replaces the
        // library for every existing instance too.
        this.log = ob;
        // connect leaves its outcome in error_code; 0 and 101/102 print a message, other codes
        // print nothing. A 101 left here makes the leader, candidate and smart-city logins return
        // at once.
        log.connect();
        if (log.error_code == 0) {
            System.out.println("Connected !!");
        }
        else if ((log.error_code == 101) || (log.error_code == 102)) {
            System.out.println("Uanble to connect");
        }
    }

    public void setmobno(String mblno) {
        mobno = mblno;
    }

    /**
     * RestoreContextState
     *
     * @param contextStr
     * @return boolean
     */
    public boolean setRestoreContextState(String contextStr) {
        // Only stores the context string; unlike RestoreContextState it does not call
        // RestoreContext, and it returns true in every case.
        log.ContextRestoreTLV = contextStr;
        return true;
    }

    /**
     * RestoreContextState
     *
     * @param contextStr
     * @return
     */
    public boolean RestoreContextState(String contextStr) {
        log.ContextRestoreTLV = contextStr;
        // The context string must be in place before RestoreContext is called with code 15; the
        // result is whatever that call returns.
        return log.RestoreContext(15);
    }

    /**
     * set application details to framework
     *
     * @param module
     * @param role
     * @param version
     * @return
     */
    public boolean SetttingModuleAndRole(String module, String role, String version) {
        // Module, role and version are written onto the library before setModule(25) is called,
        // and the method returns setModule's result.
        log.Module_ID = module;
        log.Role_id = role;
        log.version = version;
        return log.setModule(25);
    }

    public boolean getOTP() {
        return true;
    }

    public boolean resend_otp() throws IOException {
        boolean check = false;
        // Both OTP and mobile number are taken from tutil unconditionally, overwriting checkOtp
        // and mobno even if they were already set.
        checkOtp = tutil.GetOTP();
        mobno = tutil.GetMobileNumber();
        // Payload is the plain OTP and number joined by "&", e.g. OTP "4821" and number
        // "9000000001" give "4821&9000000001", length 15, sent with operation 5.
        String tlv = checkOtp + "&" + mobno;
        System.out.println("resend otp for--->" + mobno);
        // skip_comp is raised only around this one call and lowered again right after, so other
        // operations run with it false.
        log.skip_comp = true;
        log.performFulloperation(5, tlv.length(), tlv);
        log.skip_comp = false;
        if (log.error_code == 0) {
            check = true;
        } else {
            check = false;
        }
        return check;
    }

    public List get_all_institution_Ids() {
        // Sends no request; it reads the pinsttbl id column from whatever result the library last
        // parsed.
        return log.GetValuesFromTbl("pinsttbl.1_instid");
    }

    public List get_all_institution_names() {
        // Like the id getter, it reads the last parsed result without a request.
        return log.GetValuesFromTbl("pinsttbl.2_instname");
    }

    public boolean reg_get_usrid(int status) throws IOException {
        // Columns ending "#?" are the ones read back later; the others carry match values in
        // quotes. With mobno "9000000001", cnfrmpass "pw" and status 1 the conditions end
        // "...mobno_?#='9000000001'&...password_?$#='pw'&...status_?$#='1'".
        String tlv = "tusertbl.1_usrid#?&tusertbl.1_mobno_?#='" + mobno + "'&tusertbl.2_password_?$#='" + cnfrmpass + "'&tusertbl.3_status_?$#='" + status + "'";
        log.performFulloperation(8, tlv.length(), tlv);
        if (log.error_code == 0) {
            System.out.println("Recv buff in login--->" + log.rcv_buff);
            // Only the first row (index 0) is taken, and tutil is given the same id.
            userid = log.GetValuesFromTbl("tusertbl.1_usrid").get(0).toString();
            tutil.SetUserid(userid);
            return true;
        } else {
            // On a non-zero error code, "-1" is stored here and in tutil so callers can tell the
            // lookup failed.
            userid = "-1";
            tutil.SetUserid(userid);
            return false;
        }
    }

    /**
     * Confirms the otp generated
     *
     * @return true if the otp is confirmed
     */
    public boolean confirm_otp() throws IOException {
        boolean val = false;
        // mobno and otp come from tutil only when missing, so values set directly on the fields
        // win.
        if (mobno == null || mobno.isEmpty()) {
            mobno = tutil.GetMobileNumber();
        }
        if (otp == null || otp.isEmpty()) {
            otp = tutil.GetOTP();
        }
        System.out.println("Enterred otp received");
        // The trailing space is part of the payload and counted in tlv.length(); the result
        // columns are not read, only error_code decides the return value.
        String tlv = "otptabel.1_usrid#?&otptabel.1_otp_?#='" + otp + "'&otptabel.2_mobno_?$#='" + mobno + "' ";
        System.out.println("performing tlv 6...");
        log.performFulloperation(6, tlv.length(), tlv);
        if (log.error_code == 0) {
            val = true;
        }
        return val;
    }

    public boolean check_number_already_registered_or_approved() throws IOException {
        boolean check = false;
        if (mobno == null || mobno.isEmpty()) {
            mobno = tutil.GetMobileNumber();
        }

        // Looks up by mobile number only and asks for id, status, name and password; operation 3.
        String tlv = "tusertbl.1_usrid#?&tusertbl.2_status#?&tusertbl.3_usrname#?&tusertbl.4_password#?&tusertbl.1_mobno_?#='" + mobno + "'";

        log.performFulloperation(3, tlv.length(), tlv);
        System.out.println("error_code=" + log.error_code);
        // On success the first row fills userid, status, gen_user and gen_passwd, and userid and
        // status are also passed to tutil.
        if (log.error_code == 0) {
            userid = log.GetValuesFromTbl("tusertbl.1_usrid").get(0).toString();
            status = log.GetValuesFromTbl("tusertbl.2_status").get(0).toString();
            gen_user = log.GetValuesFromTbl("tusertbl.3_usrname").get(0).toString();
            gen_passwd = log.GetValuesFromTbl("tusertbl.4_password").get(0).toString();
            tutil.SetUserid(userid);
            tutil.SetStatus(status);
            check = true;
        } else {
            check = false;
        }
        return check;
    }

    /**
     * getting else password related to the userid, which is already registered
     *
     * @return
     */
    public boolean get_password() throws IOException {
        // Keyed by the current userid, so it needs a prior lookup that set it; skip_parsing is
        // cleared before sending.
        String tlv = "tusertbl.1_password#?&tusertbl.1_usrid_?#='" + userid + "'";
        log.skip_parsing = false;
        log.performFulloperation(4, tlv.length(), tlv);

        if (log.error_code == 0) {
            // Only the first row's password is kept, in rcv_passwd.
            rcv_passwd = log.GetValuesFromTbl("tusertbl.1_password").get(0).toString();
            System.out.println("receive password in login lib");
            return true;
        } else {
            return false;
        }
    }

    public boolean check_otp_generated() throws IOException {

        // Uses both userid and mobno as conditions, so both must be set; operation 4 with a
        // trailing space like confirm_otp.
        String tlv = "otptabel.1_otp#?&otptabel.1_usrid_?#='" + userid + "'&otptabel.2_mobno_?$#='" + mobno + "' ";
        log.performFulloperation(4, tlv.length(), tlv);

        if (log.error_code == 0) {
            // The stored OTP is copied into checkOtp and into tutil.
            checkOtp = log.GetValuesFromTbl("otptabel.1_otp").get(0).toString();
            tutil.SetOTP(checkOtp);

            return true;
        } else {
            return false;
        }
    }

    public boolean handleLogin_select_user_id()
    {
        boolean check = false;
        // mobno and cnfrmpass are filled from tutil when missing; the query below matches on mobno
        // alone.
        if (mobno == null || mobno.isEmpty()) {
            mobno = tutil.GetMobileNumber();
        }

        if (cnfrmpass == null || cnfrmpass.isEmpty()) {
            cnfrmpass = tutil.GetPassword();
        }

        String tlv = "tusertbl.1_usrid#?&tusertbl.2_status#?&tusertbl.1_mobno_?#='" + mobno + "'";
        // An IOException is only logged here, so the branch below still runs on whatever
        // error_code the library holds.
        try {
            log.performFulloperation(10, tlv.length(), tlv);
        } catch (IOException ex) {
            Logger.getLogger(TrueGuideLogin.class.getName()).log(Level.SEVERE, null, ex);
        }
        System.out.println("Eoor code----------" + log.error_code);

        if (log.error_code == 0) {
            // The first row's id becomes userid and also log.userid, so later library operations
            // carry it.
            userid = log.GetValuesFromTbl("tusertbl.1_usrid").get(0).toString();
            log.userid = userid;
            status = log.GetValuesFromTbl("tusertbl.2_status").get(0).toString();
            tutil.SetUserid(userid);
            tutil.SetStatus(status);

            // Status is parsed as an integer, so a non-numeric value throws NumberFormatException;
            // only status 1 triggers collect_startup_info.
            if (Integer.parseInt(status) == 1) {

                //update startup info to framework
                log.collect_startup_info();
            }
            check = true;

            // error_code is set back to 0 so getErrorCode reports success after the status
            // handling.
            log.error_code = 0;
        } else {
            // On failure the library's error code is left as it was for callers to read through
            // getErrorCode.
            int err = log.error_code;
            System.out.println("Error saved===" + err);
            log.error_code = err;
            System.out.println("added err into log" + log.error_code);

        }
        return check;
    }

    /**
     * Inserts the registered user details
     *
     * @return true
     */
    public boolean reg_insert_user_details(int status) throws IOException {
        // Same tutil fallbacks as the login lookup, so a registration can run from values gathered
        // in tutil alone.
        if (mobno == null || mobno.isEmpty()) {
            mobno = tutil.GetMobileNumber();
        }
        if (cnfrmpass == null || cnfrmpass.isEmpty()) {
            cnfrmpass = tutil.GetPassword();
        }
        System.out.println("mbl=" + mobno);

        if(contactno.isEmpty()){
            contactno = "NA";
        }
        // Insert form: each column is written as "table.column#'value'" with no "?" markers. For
        // example, status 0 and an empty phint send
        // "...phint#''&tusertbl.status#'0'&tusertbl.contactno#'NA'".
        String tlv = "tusertbl.mobno#'" + mobno + "'&tusertbl.password#'" + cnfrmpass + "'&tusertbl.phint#'" + phint + "'&tusertbl.status#'" + status + "'&tusertbl.contactno#'" +contactno+ "'";
        // The user name column is added only when a name was given, so an empty name leaves it out
        // of the insert.
        if (!user_name.isEmpty()) {
            tlv += "&tusertbl.usrname#'" + user_name + "'";
        }

        log.performFulloperation(7, tlv.length(), tlv);
        // Returns true whatever the outcome; callers that need it read getErrorCode.
        return true;
    }

    public void SetUtilityOpt(String op) {
        // Hands an OTP to tutil, where resend_otp and confirm_otp later read it.
        tutil.SetOTP(op);

    }

    public boolean set_otpfun() throws IOException {
        boolean check = false;
        // Stores a row pairing userid with mobno via operation 9; both fields must already be set.
        String tlv = "otptabel.usrid#'" + userid + "'&otptabel.mobno#'" + mobno + "'";
        log.performFulloperation(9, tlv.length(), tlv);
        if (log.error_code == 0) {
            check = true;
        }
        return check;
    }

    public void handleLogin_confirm_otp(String otp) throws IOException {
        // The otp parameter hides the otp field, so the value passed in is sent. Operation 43
        // returns nothing here; the outcome is only visible through getErrorCode.
        String tlv = "otptabel.1_usrid#?&otptabel.1_otp_?#='" + otp + "'&otptabel.2_mobno_?$#='" + mobno + "'";
        log.performFulloperation(43, tlv.length(), tlv);
    }

    /**
     * Getting all cities of the current taluk
     *
     * @return
     */
    public boolean get_all_cities() {
        boolean check = false;
        // Needs all four parent ids; with any one empty it returns false and leaves the city lists
        // unchanged.
        if(cur_country_id.isEmpty() || cur_state_id.isEmpty() || cur_district_id.isEmpty() || cur_taluk_id.isEmpty()){
            return false;
        }
        // Filters cities by country, state, district and taluk ids; the trailing "&__o__cityname"
        // token is sent as part of the request, as in the other list queries.
        String tlv = "pcitytbl.1_cityid#?&pcitytbl.2_cityname#?&pcitytbl.1_countryid_?#='" + cur_country_id + "'"+
                "&pcitytbl.2_stateid_?$#='" + cur_state_id + "'" + "&pcitytbl.3_distid_?$#='" + cur_district_id + "'" +
                "&pcitytbl.4_talukid_?$#='" + cur_taluk_id + "'" + "&__o__cityname";
        // IOException is logged and not rethrown, so the result depends on error_code alone.
        try {
            log.performFulloperation(8, tlv.length(), tlv);
        } catch (IOException ex) {
            Logger.getLogger(TrueGuideLogin.class.getName()).log(Level.SEVERE, null, ex);
        }
        if (log.error_code == 0) {
            check = true;
            // Names and ids are stored together so their positions stay paired.
            all_cities = log.GetValuesFromTbl("pcitytbl.2_cityname");
            all_city_ids = log.GetValuesFromTbl("pcitytbl.1_cityid");
        } else {
            check = false;
        }
        return check;
    }

    /**
     * Getting all districts of the current state
     *
     * @return
     */
    public boolean get_all_districsts() {
        boolean check = false;
        // Districts need country and state ids; with either empty nothing is sent and the old
        // lists remain.
        if(cur_country_id.isEmpty() || cur_state_id.isEmpty()){
            return false;
        }
        String tlv = "pdisttbl.1_distid#?&pdisttbl.2_distname#?&pdisttbl.1_countryid_?#='" + cur_country_id + "'" +
                "&pdisttbl.2_stateid_?$#='" + cur_state_id + "'&__o__distname";
        try {
            log.performFulloperation(8, tlv.length(), tlv);
        } catch (IOException ex) {
            Logger.getLogger(TrueGuideLogin.class.getName()).log(Level.SEVERE, null, ex);
        }
        if (log.error_code == 0) {
            check = true;
            // Both lists are replaced only on success.
            all_districst_ids = log.GetValuesFromTbl("pdisttbl.1_distid");
            all_districsts = log.GetValuesFromTbl("pdisttbl.2_distname");
        } else {
            check = false;
        }
        return check;
    }

    /**
     * Getting all taluks of the current district
     *
     * @return
     */
    public boolean get_all_talukas() {
        boolean check = false;
        // Taluks need country, state and district ids; the chain is country, state, district,
        // taluk, then city.
        if(cur_country_id.isEmpty() || cur_state_id.isEmpty() || cur_district_id.isEmpty()){
            return false;
        }
        String tlv = "ptaluktbl.1_talukid#?&ptaluktbl.2_talukname#?" +
                "&ptaluktbl.1_countryid_?#='" + cur_country_id + "'" +
                "&ptaluktbl.2_stateid_?$#='" + cur_state_id + "'" +
                "&ptaluktbl.3_distid_?$#='" + cur_district_id + "'" +
                "&__o__talukname";
        try {
            log.performFulloperation(8, tlv.length(), tlv);
        } catch (IOException ex) {
            Logger.getLogger(TrueGuideLogin.class.getName()).log(Level.SEVERE, null, ex);
        }
        if (log.error_code == 0) {
            check = true;
            // On success ids and names replace the previous taluk lists together.
            all_taluk_ids = log.GetValuesFromTbl("ptaluktbl.1_talukid");
            all_taluks = log.GetValuesFromTbl("ptaluktbl.2_talukname");
        } else {
            check = false;
        }
        
        return check;
    }

    /**
     * Getting all states of the current country
     *
     * @return
     */
    public boolean get_all_states() {
        boolean check = false;
        // States are filtered by country only, so cur_country_id must be chosen first, usually
        // from all_country_ids.
        if(cur_country_id.isEmpty()){
            return false;
        }
        String tlv = "pstatetbl.1_stateid#?&pstatetbl.2_statename#?&pstatetbl.1_countryid_?#='"+cur_country_id+"'&__o__statename";
        try {
            log.performFulloperation(8, tlv.length(), tlv);
        } catch (IOException ex) {
            Logger.getLogger(TrueGuideLogin.class.getName()).log(Level.SEVERE, null, ex);
        }
        if (log.error_code == 0) {
            check = true;
            // Fills the pair that get_all_districsts' caller picks cur_state_id from.
            all_state_ids = log.GetValuesFromTbl("pstatetbl.1_stateid");
            all_states = log.GetValuesFromTbl("pstatetbl.2_statename");
        } else {
            check = false;
        }
        return check;
    }

    /**
     * Getting all countries
     *
     * @return
     */
    public boolean get_all_countries() {
        boolean check = false;
        // The only geo query with no filter, so it can run before any cur_*_id is set.
        String tlv = "pcountrytbl.1_countryid#?&pcountrytbl.2_countryname#?&__o__countryname";
        try {
            log.performFulloperation(8, tlv.length(), tlv);
        } catch (IOException ex) {
            Logger.getLogger(TrueGuideLogin.class.getName()).log(Level.SEVERE, null, ex);
        }
        if (log.error_code == 0) {
            check = true;
            // Starting point for the chain: a chosen id from all_country_ids goes into
            // cur_country_id for get_all_states.
            all_countries = log.GetValuesFromTbl("pcountrytbl.2_countryname");
            all_country_ids = log.GetValuesFromTbl("pcountrytbl.1_countryid");
            System.out.println("all_countries=" + all_countries+ " all_country_ids=" + all_country_ids);

        } else {
            check = false;
        }
        return check;
    }

    /**
     * Getting all institution types
     *
     * @return
     */
    public boolean get_all_institution_types() {

        boolean check = false;
        // No filter; results go into the shared all_type_desc and all_types lists.
        String tlv = "pinsttypetbl.1_description#?&pinsttypetbl.2_type#?";
        try {
            log.performFulloperation(8, tlv.length(), tlv);
        } catch (IOException ex) {
            Logger.getLogger(TrueGuideLogin.class.getName()).log(Level.SEVERE, null, ex);
        }
        if (log.error_code == 0) {
            check = true;
            all_type_desc = log.GetValuesFromTbl("pinsttypetbl.1_description");
            all_types = log.GetValuesFromTbl("pinsttypetbl.2_type");

        } else {
            check = false;
        }
        return check;
    }

    /**
     * Getting all hotels types
     *
     * @return
     */
    public boolean get_all_hotel_types() {

        boolean check = false;
        // Writes the same two lists as the institution-type lookup, replacing them on success.
        String tlv = "photeltypetbl.1_description#?&photeltypetbl.2_type#?";
        try {
            log.performFulloperation(8, tlv.length(), tlv);
        } catch (IOException ex) {
            Logger.getLogger(TrueGuideLogin.class.getName()).log(Level.SEVERE, null, ex);
        }
        if (log.error_code == 0) {
            check = true;
            all_type_desc = log.GetValuesFromTbl("photeltypetbl.1_description");
            all_types = log.GetValuesFromTbl("photeltypetbl.2_type");
        } else {
            check = false;
        }
        return check;
    }
    
    public boolean check_user_profile_details() {
        boolean check = false;

        // Reads nine profile columns for the current userid with operation 556; userid must be set
        // first.
        String tlv = "tusertbl.1_usrname#?&tusertbl.2_dob#?&tusertbl.3_countryid#?&tusertbl.4_stateid#?"
                + "&tusertbl.5_distid#?&tusertbl.6_cityid#?&tusertbl.7_area#?&tusertbl.8_street#?&tusertbl.9_landmark#?"
                + "&tusertbl.1_usrid_?#='" + userid + "'";

        try {
            log.performFulloperation(556, tlv.length(), tlv);
        } catch (IOException ex) {
            Logger.getLogger(TrueGuideLogin.class.getName()).log(Level.SEVERE, null, ex);
        }
        if (log.error_code == 0) {
            check = true;
            // Each value is the first row's; the country, state, district and city ids overwrite
            // the static cur_*_id fields, so later geo lookups filter by this profile's location,
            // while cur_taluk_id is left untouched.
            username = log.GetValuesFromTbl("tusertbl.1_usrname").get(0).toString();
            dob = log.GetValuesFromTbl("tusertbl.2_dob").get(0).toString();
            cur_country_id = log.GetValuesFromTbl("tusertbl.3_countryid").get(0).toString();
            cur_state_id = log.GetValuesFromTbl("tusertbl.4_stateid").get(0).toString();
            cur_district_id = log.GetValuesFromTbl("tusertbl.5_distid").get(0).toString();
            cur_city_id = log.GetValuesFromTbl("tusertbl.6_cityid").get(0).toString();
            
            area = log.GetValuesFromTbl("tusertbl.7_area").get(0).toString();
            street = log.GetValuesFromTbl("tusertbl.8_street").get(0).toString();
            landmark = log.GetValuesFromTbl("tusertbl.9_landmark").get(0).toString();
        } else {
            check = false;
        }
        return check;
    }
    
    
    /*
     * Update user Profile details
     */
    public boolean update_user_profile_details() {
        
        boolean check = false;
        
        // Sends every static profile field with the userid as the match condition, so values
        // should be loaded by check_user_profile_details or set by the caller before this runs.
        String tlv = "tusertbl.usrname#='"+username+"'&tusertbl.dob=#'"+dob+"'&tusertbl.countryid#='"+cur_country_id+"'&"
                + "tusertbl.stateid=#'"+cur_state_id+"'&tusertbl.distid#='"+cur_district_id+"'&tusertbl.cityid#='"+cur_city_id+"'&"
                + "tusertbl.area#='"+area+"'&tusertbl.street#='"+street+"'&tusertbl.landmark#='"+landmark+"'&"
                + "tusertbl.1_usrid_?#='"+userid+"'";
        
        try {
            // Operation 555; an IOException is logged and the outcome is then read from
            // error_code.
            log.performFulloperation(555, tlv.length(), tlv);
        } catch (IOException ex) {
            Logger.getLogger(TrueGuideLogin.class.getName()).log(Level.SEVERE, null, ex);
        }
        if (log.error_code == 0) {
            check = true;
        } else {
            check = false;
        }
        return check;
    }
    
    
    
    
    
    
    
    
    /**
     * Login authentication for user and password matching
     *
     * @return If matching success true if not false
     */
    public boolean handleLogin_select_user_id_leader()
    {
        boolean check = false;
        boolean ret = false;
        // A 101 left by connect or by an earlier failed login makes this return false without
        // sending anything.
        if (log.error_code == 101) {
            return false;
        }

        // Matches on mobno as login id and cnfrmpass; unlike handleLogin_select_user_id there is
        // no tutil fallback, so both must already be set.
        String tlv = "tleadertbl.1_leaderid#?&tleadertbl.2_leadername#?&tleadertbl.3_status#?&tleadertbl.4_candid#?&tleadertbl.5_candidatename#?"
                + "&tleadertbl.6_elebatchid#?&tleadertbl.7_batchname#?"
                + "&tleadertbl.1_loginid_?#='" + mobno + "'&tleadertbl.2_password_?$#='" + cnfrmpass + "'";

        try {
            // Both the returned boolean and error_code must indicate success. An IOException sets
            // error_code to 101, which then blocks later leader, candidate and smart-city logins
            // on this library until something resets it.
            ret = log.performFulloperation(10, tlv.length(), tlv);
        } catch (IOException ex) {
            Logger.getLogger(TrueGuideLogin.class.getName()).log(Level.SEVERE, null, ex);
            log.error_code = 101;
            return false;
        }
        System.out.println("Eoor code----------" + log.error_code);

        if (log.error_code == 0 && ret) {
            // The first row fills the leader fields, and leader_id becomes log.userid for later
            // library operations.
            leader_id = log.GetValuesFromTbl("tleadertbl.1_leaderid").get(0).toString();
            log.userid = leader_id;
            leader_name = log.GetValuesFromTbl("tleadertbl.2_leadername").get(0).toString();
            status = log.GetValuesFromTbl("tleadertbl.3_status").get(0).toString();
            candidate_id = log.GetValuesFromTbl("tleadertbl.4_candid").get(0).toString();
            candidate_name = log.GetValuesFromTbl("tleadertbl.5_candidatename").get(0).toString();
            elebatch_id = log.GetValuesFromTbl("tleadertbl.6_elebatchid").get(0).toString();
            batch_name = log.GetValuesFromTbl("tleadertbl.7_batchname").get(0).toString();

            // Status is parsed as an integer; only 1 calls collect_startup_info.
            if (Integer.parseInt(status) == 1) {

                //update startup info to framework
                log.collect_startup_info();
            }

            check = true;
            log.error_code = 0;
        }
        return check;
    }

    /**
     * Login authentication for user and password matching
     *
     * @return status of the smart city user, empty if the connection failed
     */
    public String handleLogin_select_user_id_smartcity(int prev)
    {
        boolean check = false;
        boolean ret = false;
        // Returns an empty string instead of false when the connection is marked as failed.
        if (log.error_code == 101) {
            return "";
        }

        // Adds the prev argument as a third match condition next to login id and password, e.g.
        // prev 2 adds "&tscusertbl.3_prv_?$#='2'".
        String tlv = "tscusertbl.1_scusrid#?&tscusertbl.2_name#?&tscusertbl.3_status#?"                
                + "&tscusertbl.1_loginid_?#='" + mobno + "'&tscusertbl.2_password_?$#='" + cnfrmpass + "'&tscusertbl.3_prv_?$#='"+prev+"'";

        try {
            // An IOException sets error_code to 101 and returns "", the same as the early exit
            // above.
            ret = log.performFulloperation(10, tlv.length(), tlv);
        } catch (IOException ex) {
            Logger.getLogger(TrueGuideLogin.class.getName()).log(Level.SEVERE, null, ex);
            log.error_code = 101;
            return "";
        }
        System.out.println("Eoor code----------" + log.error_code);

        if (log.error_code == 0 && ret) {
            scuser_id = log.GetValuesFromTbl("tscusertbl.1_scusrid").get(0).toString();
            log.userid = scuser_id;
            scuser_name = log.GetValuesFromTbl("tscusertbl.2_name").get(0).toString();
            // The returned status comes from here; if the query fails, the method returns whatever
            // status_sc held before, which is empty unless an earlier login on this instance
            // filled it.
            status_sc = log.GetValuesFromTbl("tscusertbl.3_status").get(0).toString();

            // As in the other logins, only status 1 triggers collect_startup_info, and parseInt
            // throws on a non-numeric status.
            if (Integer.parseInt(status_sc) == 1) {

                //update startup info to framework
                log.collect_startup_info();
            }

            check = true;
            log.error_code = 0;
        }
        return status_sc;
    }

    public boolean get_password_candidate() throws IOException {
        // Keyed by candidate_userid, which only a successful candidate login sets; skip_parsing is
        // cleared before sending.
        String tlv = "tcandidatetbl.1_password#?&tcandidatetbl.1_candid_?#='" + candidate_userid + "'";
        log.skip_parsing = false;
        log.performFulloperation(4, tlv.length(), tlv);

        if (log.error_code == 0) {
            rcv_passwd = log.GetValuesFromTbl("tcandidatetbl.1_password").get(0).toString();
            System.out.println("receive password in login lib");
            return true;
        } else {
            return false;
        }
    }

    public boolean handleLogin_select_user_id_Candidate()
    {
        boolean check = false;
        boolean ret = false;
        // Same early exit and IOException handling as the leader login, with error_code 101 as the
        // shared failure marker.
        if (log.error_code == 101) {
            return false;
        }

        // Asks for id, type, status, batch id, batch name and name, matching on mobno and
        // cnfrmpass, which must already be set.
        String tlv = "tcandidatetbl.1_candid#?&tcandidatetbl.2_type#?&tcandidatetbl.3_status#?"
                + "&tcandidatetbl.4_elebatchid#?&tcandidatetbl.5_batchname#?&tcandidatetbl.6_candidatename#?"
                + "&tcandidatetbl.1_loginid_?#='" + mobno + "'&tcandidatetbl.2_password_?$#='" + cnfrmpass + "'";

        try {
            ret = log.performFulloperation(10, tlv.length(), tlv);
        } catch (IOException ex) {
            Logger.getLogger(TrueGuideLogin.class.getName()).log(Level.SEVERE, null, ex);
            log.error_code = 101;
            return false;
        }
        System.out.println("Eoor code----------" + log.error_code);

        if (log.error_code == 0 && ret) {
            // The first row fills the candidate fields; the candidate id becomes log.userid and is
            // given to tutil.
            candidate_userid = log.GetValuesFromTbl("tcandidatetbl.1_candid").get(0).toString();
            log.userid = candidate_userid;
            candidate_type = log.GetValuesFromTbl("tcandidatetbl.2_type").get(0).toString();
            status = log.GetValuesFromTbl("tcandidatetbl.3_status").get(0).toString();
            ele_batchid = log.GetValuesFromTbl("tcandidatetbl.4_elebatchid").get(0).toString();
            ele_batchname = log.GetValuesFromTbl("tcandidatetbl.5_batchname").get(0).toString();
            candidate_name = log.GetValuesFromTbl("tcandidatetbl.6_candidatename").get(0).toString();
            tutil.SetUserid(candidate_userid);
            tutil.SetStatus(status);
            tutil.SetStatus(candidate_type);
            // Only status 1 calls collect_startup_info; a non-numeric status throws
            // NumberFormatException.
            if (Integer.parseInt(status) == 1) {

                //update startup info to framework
                log.collect_startup_info();
            }
            check = true;
            log.error_code = 0;
        }
        return check;
    }

    /**
     * getting else password related to the userid, which is already registered
     *
     * @return
     */
    public boolean get_password_leader() throws IOException {
        // Keyed by leader_id, which only a successful leader login sets; the result lands in
        // rcv_passwd like the other password lookups.
        String tlv = "tleadertbl.1_password#?&tleadertbl.1_leaderid_?#='" + leader_id + "'";
        log.skip_parsing = false;
        log.performFulloperation(4, tlv.length(), tlv);

        if (log.error_code == 0) {
            rcv_passwd = log.GetValuesFromTbl("tleadertbl.1_password").get(0).toString();
            System.out.println("receive password in login lib");
            return true;
        } else {
            return false;
        }
    }

    /**
     * getting else password related to the userid, which is already registered
     *
     * @return
     */
    public boolean get_password_smartcity() throws IOException {
        // Keyed by scuser_id from a successful smart-city login; operation 4 as in the other
        // password lookups.
        String tlv = "tscusertbl.1_password#?&tscusertbl.1_scusrid_?#='" + scuser_id + "'";
        log.skip_parsing = false;
        log.performFulloperation(4, tlv.length(), tlv);

        if (log.error_code == 0) {
            rcv_passwd = log.GetValuesFromTbl("tscusertbl.1_password").get(0).toString();
            System.out.println("receive password in login lib");
            return true;
        } else {
            return false;
        }
    }

    public int getErrorCode() {
        // Returns the library's own error code, which is how callers learn the outcome of methods
        // that return void or always true.
        return log.getErrorCode();
    }

}
