/*
 * A plain holder that RequestService fills setter by setter from the code-request JSON through opt
 * getters. A missing key therefore leaves an empty string, 0 or false rather than null. Some
 * fields are addresses for later requests: registerRequest sends sign-up to sms_register and
 * callPriceRequest sends numbers to rate. sip_ip and sip_port name the SIP server.
 */
package com.bellarix.wesyexpress.Models;

/**
 * The operator's settings, as answered to a code request and kept by UserProfile.
 */
public class User {

    private String name;
    private String image;
    /**
     * optInt gives 0 when the key is absent or its value is not a number.
     */
    private int user_id;
    private String sip_ip;
    /**
     * The port is kept as a string because it is read with optString.
     */
    private String sip_port;
    private String balance_link;
    private String account_link;
    private String about_us_link;
    /**
     * optBoolean accepts true or false, or the strings "true" or "false", and gives false for
     * anything else.
     */
    private boolean sms_status;
    private String sms_link;
    /**
     * This is 0 when the answer carries no limit_sessions.
     */
    private int limit_sessions;
    private String protocols;
    private String proxy;
    private String support_email;
    private boolean rcs_vps;
    /**
     * registerRequest sends the phone number, code, country code and prefix to this address.
     */
    private String sms_register;
    private String call_back_register;
    /**
     * callPriceRequest sends the dialled number to this address.
     */
    private String rate;
    /**
     * This is read with optBoolean, so it is false when the key is missing.
     */
    private boolean login;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getSip_ip() {
        return sip_ip;
    }

    public void setSip_ip(String sip_ip) {
        this.sip_ip = sip_ip;
    }

    public String getSip_port() {
        return sip_port;
    }

    public void setSip_port(String sip_port) {
        this.sip_port = sip_port;
    }

    public String getBalance_link() {
        return balance_link;
    }

    public void setBalance_link(String balance_link) {
        this.balance_link = balance_link;
    }

    public String getAccount_link() {
        return account_link;
    }

    public void setAccount_link(String account_link) {
        this.account_link = account_link;
    }

    public String getAbout_us_link() {
        return about_us_link;
    }

    public void setAbout_us_link(String about_us_link) {
        this.about_us_link = about_us_link;
    }

    public boolean isSms_status() {
        return sms_status;
    }

    public void setSms_status(boolean sms_status) {
        this.sms_status = sms_status;
    }

    public String getSms_link() {
        return sms_link;
    }

    public void setSms_link(String sms_link) {
        this.sms_link = sms_link;
    }

    public int getLimit_sessions() {
        return limit_sessions;
    }

    public void setLimit_sessions(int limit_sessions) {
        this.limit_sessions = limit_sessions;
    }

    public String getProtocols() {
        return protocols;
    }

    public void setProtocols(String protocols) {
        this.protocols = protocols;
    }

    public String getProxy() {
        return proxy;
    }

    public void setProxy(String proxy) {
        this.proxy = proxy;
    }

    public String getSupport_email() {
        return support_email;
    }

    public void setSupport_email(String support_email) {
        this.support_email = support_email;
    }

    public boolean isRcs_vps() {
        return rcs_vps;
    }

    public void setRcs_vps(boolean rcs_vps) {
        this.rcs_vps = rcs_vps;
    }

    public String getSms_register() {
        return sms_register;
    }

    public void setSms_register(String sms_register) {
        this.sms_register = sms_register;
    }

    public String getCall_back_register() {
        return call_back_register;
    }

    public void setCall_back_register(String call_back_register) {
        this.call_back_register = call_back_register;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public boolean isLogin() {
        return login;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }
}
