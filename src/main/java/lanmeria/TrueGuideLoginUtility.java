/*
 * Holds one login's account details (username, password, mobile number, status, institution, user,
 * module and role IDs, OTP) as string fields set and read through paired accessors, and keeps a
 * TrueGuideLibrary and TrueGuideLogin in static fields shared by every instance.
 */
package lanmeria;

import trueguidelibrary.TrueGuideLibrary;

public class TrueGuideLoginUtility {
    /**
     * Every field starts null, so each getter returns null until its setter has run.
     */
    public String Username,Confirm_pass,MobileNumber,status,instid,Userid,moduleid,roleid,OTP;
    /**
     * Static, so each constructor that assigns it replaces the value seen by all instances.
     */
    public static TrueGuideLibrary log=null;
    public static TrueGuideLogin login=null;
public TrueGuideLoginUtility(TrueGuideLibrary l){
    log=l;
}
public TrueGuideLoginUtility(TrueGuideLibrary l,TrueGuideLogin lgn){
    log=l;
    login=lgn;
}
/**
 * Leaves the shared static references as they were, possibly still null.
 */
public TrueGuideLoginUtility(){
    
}
    public void SetUsername(String Uname)
    {
        Username=Uname;
    }
    public void SetStatus(String status)
    {
        this.status=status;
    }
    /**
     * The password goes into Confirm_pass, which GetPassword returns.
     */
    public void SetPassword(String pass)
    {
        Confirm_pass=pass;
    }
    public void SetMobileNumber(String Mbl)
    {
        MobileNumber=Mbl;
    }
    public String GetUsername()
    {
        return Username;
    }
    public void SetModuleID(String id)
    {
        moduleid=id;
    }
    public String GetModuleID()
    {
        return moduleid;
    }    
    public void SetRoleID(String id)
    {
        roleid=id;
    }
    public String GetRoleID()
    {
        return roleid;
    } 
     public String GetStatus()
    {
        return status;
    }
    public String GetMobileNumber()
    {
        return MobileNumber;
    }
    public String GetPassword()
    {
        return Confirm_pass;
    }
    public void SetUserid(String user)
    {
        Userid=user;
    }
    public String GetUserID()
    {
        return Userid;
    }
    public void SetInstiId(String inst)
    {
        instid=inst;
    }
    public String GetInstiId()
    {
        return instid;
    } 
     public void SetOTP(String otp)
     {
         OTP=otp;
     }
     public String GetOTP()
     {
         return OTP;
     }
}
