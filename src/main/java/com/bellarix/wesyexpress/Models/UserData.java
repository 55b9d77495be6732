/*
 * The signed-in user's SIP username and password. getBalance sends them as the "l" and "p"
 * parameters.
 */
package com.bellarix.wesyexpress.Models;

/**
 * SIP credentials of the signed-in user.
 */
public class UserData {

    private String username;
    private String password;

    /**
     * The empty constructor lets the object be built first and then filled through the setters.
     */
    public UserData() {}

    public UserData(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String getUsername() { return username; }

    public void setUsername(String username) { this.username = username; }

    public String getPassword() { return password; }

    public void setPassword(String password) { this.password = password; }
}
