/*
 * Persists the signed-in user's state in the app's default SharedPreferences: a generated device
 * identifier, a code, the profile fields of a User, the username and password, and a logged-in
 * flag. A single instance is shared through shared(), and all its methods use one Editor. Edits
 * from one call therefore stay pending until some method calls apply(). saveUser, saveCode,
 * setIsLoggedIn and removeUDID apply, as does the first read of a missing identifier. removeUser
 * and removeUserData only stage removals, which are written by the next apply from any method.
 */
package com.bellarix.wesyexpress.Utilites;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.bellarix.wesyexpress.Models.User;
import com.bellarix.wesyexpress.Models.UserData;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UserProfile {

    private static UserProfile instance;
    public static UserProfile shared(Context context){

        // The instance is created lazily and never reset. The context from the first call builds
        // the preferences, and contexts passed later are ignored.
        if (instance != null)
            return instance;
        instance = new UserProfile(context);
        return instance;
    }

    private SharedPreferences sharedPreferences;
    /**
     * Every method reuses this editor, so pending puts and removes accumulate across calls until
     * one apply() writes them all together.
     */
    private SharedPreferences.Editor editor;

    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_NAME = "name";
    private static final String KEY_IMAGE = "image";
    private static final String KEY_SIP_IP = "sip_ip";
    private static final String KEY_SIP_PORT = "sip_port";
    private static final String KEY_BALANCE_LINK = "balance_link";
    private static final String KEY_ACCOUNT_LINK = "account_link";
    private static final String KEY_ABOUT_US_LINK = "about_us_link";
    private static final String KEY_SMS_STATUS = "sms_status";
    private static final String KEY_SMS_LINK = "sms_link";
    private static final String KEY_LIMIT_SESSIONS = "limit_sessions";
    private static final String KEY_PROTOCOLS = "protocols";
    private static final String KEY_PROXY = "proxy";
    private static final String KEY_SUPPORT_EMAIL = "support_email";
    private static final String KEY_RATE = "rate";
    private static final String KEY_UDID = "udid";
    private static final String KEY_CODE = "code";
    private static final String KEY_RCS_VPS = "rcs_vps";
    private static final String KEY_SMS_REGISTER = "sms_register";
    private static final String KEY_CALL_BACK_REGISTER = "call_back_register";
    private static final String KEY_LOGIN = "login";

    private static final String KEY_USERNAME = "username";
    private static final String KEY_PASSWORD = "password";

    private static final String KEY_IS_LOGGED_IN = "is_logged_in";

    private UserProfile(Context context){

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
    }

    /*
     * keys for device data
     * */
    public Map<String,String> getDeviceData(){

        Map<String,String> deviceData = new HashMap<String,String>();

        // The identifier is created on first use, so calling this method also persists it. The
        // other three entries are constant strings.
        deviceData.put(KEY_UDID,                getUDID());
        deviceData.put("name",                  "Nexus 6");
        deviceData.put("system",                "and");
        deviceData.put("model",                 "Nexus");

        return deviceData;
    }

    public void removeUDID(){
        // After this removal, the next getDeviceData call generates and stores a fresh UUID.
        editor.remove(KEY_UDID);
        editor.apply();
    }

    private String getUDID(){

        String udid = sharedPreferences.getString(KEY_UDID, "");
        // An empty string stands for "not yet stored", so a new random UUID is written here. This
        // apply also flushes any removals that other methods have staged.
        if (udid.isEmpty()){
            udid = randomString();
            editor.putString(KEY_UDID, udid);
            editor.apply();
        }
        return udid;
    }

    private String randomString(){
        return UUID.randomUUID().toString();
    }

    /*
     * User Code
     * */

    public void saveCode(String code){

        editor.putString(KEY_CODE, code);
        editor.apply();
    }

    public String getUserCode(){

        // Returns "" when no code has been saved.
        return sharedPreferences.getString(KEY_CODE, "");
    }

    /*
     * Users data
     * */

    /**
     * @param user user data to save in SharedPreferences
     * */
    public void saveUser(User user){

        // All fields are written by a single apply at the end, together with anything else pending
        // on the shared editor.
        editor.putString(KEY_NAME, user.getName());
        editor.putString(KEY_IMAGE, user.getImage());
        editor.putInt(KEY_USER_ID, user.getUser_id());
        editor.putString(KEY_SIP_IP, user.getSip_ip());
        editor.putString(KEY_SIP_PORT, user.getSip_port());
        editor.putString(KEY_BALANCE_LINK, user.getBalance_link());
        editor.putString(KEY_ACCOUNT_LINK, user.getAccount_link());
        editor.putString(KEY_ABOUT_US_LINK, user.getAbout_us_link());
        editor.putBoolean(KEY_SMS_STATUS, user.isSms_status());
        editor.putString(KEY_SMS_LINK, user.getSms_link());
        editor.putInt(KEY_LIMIT_SESSIONS, user.getLimit_sessions());
        editor.putString(KEY_PROTOCOLS, user.getProtocols());
        editor.putString(KEY_PROXY, user.getProxy());
        editor.putString(KEY_SUPPORT_EMAIL, user.getSupport_email());
        editor.putBoolean(KEY_RCS_VPS, user.isRcs_vps());
        editor.putString(KEY_SMS_REGISTER, user.getSms_register());
        editor.putString(KEY_CALL_BACK_REGISTER, user.getCall_back_register());
        editor.putString(KEY_RATE, user.getRate());
        editor.putBoolean(KEY_LOGIN, user.isLogin());
        editor.apply();
    }

    /**
     * @return user data
     * */
    public User getUser(){

        User user = new User();

        // Absent keys read back as "", 0 or false. A profile that was never saved therefore looks
        // the same as one saved with those values.
        user.setName(sharedPreferences.getString(KEY_NAME, ""));
        user.setImage(sharedPreferences.getString(KEY_IMAGE, ""));
        user.setUser_id(sharedPreferences.getInt(KEY_USER_ID, 0));
        user.setSip_ip(sharedPreferences.getString(KEY_SIP_IP, ""));
        user.setSip_port(sharedPreferences.getString(KEY_SIP_PORT, ""));
        user.setBalance_link(sharedPreferences.getString(KEY_BALANCE_LINK, ""));
        user.setAccount_link(sharedPreferences.getString(KEY_ACCOUNT_LINK, ""));
        user.setAbout_us_link(sharedPreferences.getString(KEY_ABOUT_US_LINK, ""));
        user.setSms_status(sharedPreferences.getBoolean(KEY_SMS_STATUS, false));
        user.setSms_link(sharedPreferences.getString(KEY_SMS_LINK, ""));
        user.setLimit_sessions(sharedPreferences.getInt(KEY_LIMIT_SESSIONS, 0));
        user.setProtocols(sharedPreferences.getString(KEY_PROTOCOLS, ""));
        user.setProxy(sharedPreferences.getString(KEY_PROXY, ""));
        user.setSupport_email(sharedPreferences.getString(KEY_SUPPORT_EMAIL, ""));
        user.setRcs_vps(sharedPreferences.getBoolean(KEY_RCS_VPS, false));
        user.setSms_register(sharedPreferences.getString(KEY_SMS_REGISTER, ""));
        user.setCall_back_register(sharedPreferences.getString(KEY_CALL_BACK_REGISTER, ""));
        user.setRate(sharedPreferences.getString(KEY_RATE, ""));
        user.setLogin(sharedPreferences.getBoolean(KEY_LOGIN, false));

        return user;
    }

    /**
     * Remove the stored user fields (changes are not applied here)
     * */
    public void removeUser(){

        // These removals persist only with the next apply() from any method on this instance, such
        // as setIsLoggedIn.
        editor.remove(KEY_NAME);
        editor.remove(KEY_IMAGE);
        editor.remove(KEY_USER_ID);
        editor.remove(KEY_SIP_IP);
        editor.remove(KEY_SIP_PORT);
        editor.remove(KEY_BALANCE_LINK);
        editor.remove(KEY_ACCOUNT_LINK);
        editor.remove(KEY_ABOUT_US_LINK);
        editor.remove(KEY_SMS_STATUS);
        editor.remove(KEY_SMS_LINK);
        editor.remove(KEY_LIMIT_SESSIONS);
        editor.remove(KEY_PROTOCOLS);
        editor.remove(KEY_PROXY);
        editor.remove(KEY_SUPPORT_EMAIL);
        editor.remove(KEY_RCS_VPS);
        editor.remove(KEY_SMS_REGISTER);
        editor.remove(KEY_CALL_BACK_REGISTER);
        editor.remove(KEY_RATE);
        editor.remove(KEY_LOGIN);
    }

    /*
     * User credentials (username, password)
     * */

    /**
     * @param userData user credentials (username, password)
     * */
    public void saveUserData(UserData userData){

        // There is no apply here; setIsLoggedIn applies the credentials and the flag together.
        editor.putString(KEY_USERNAME, userData.getUsername());
        editor.putString(KEY_PASSWORD, userData.getPassword());
        setIsLoggedIn(true);
    }

    /**
     * @return return user data (username, password)
     * */
    public UserData getUserData(){

        UserData userData = new UserData();

        userData.setUsername(sharedPreferences.getString(KEY_USERNAME, ""));
        userData.setPassword(sharedPreferences.getString(KEY_PASSWORD, ""));

        return userData;
    }

    /**
     * Remove user credentials from SharedPreferences
     * */
    public void removeUserData(){

        editor.remove(KEY_USERNAME);
        editor.remove(KEY_PASSWORD);
    }

    /*
     * Login state
     * */

    public void setIsLoggedIn(boolean isLoggedIn){

        // This flag is separate from the login field stored by saveUser, and the two are read and
        // written independently.
        editor.putBoolean(KEY_IS_LOGGED_IN, isLoggedIn);
        editor.apply();
    }

    public boolean isLoggedIn(){

        // The default is false, so a fresh install reports logged out.
        return sharedPreferences.getBoolean(KEY_IS_LOGGED_IN, false);
    }

    /*
     * Remove the user credentials and mark the user as logged out
     * */

    public void logout(){

        // Order matters here. removeUserData only stages the removals, and setIsLoggedIn's apply
        // then writes them along with the false flag. If the calls were reversed, the credential
        // removals would stay pending until some later apply.
        removeUserData();
        setIsLoggedIn(false);
    }

}
