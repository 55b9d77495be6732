package com.bellarix.wesyexpress.Models;

/**
 * Answer to a code request: the server's message ("success" for an accepted code) and the
 * operator's settings that came with it.
 */
public class CodeResponse {

    private String message;
    private User user;

    public CodeResponse(String message, User user) {
        this.message = message;
        this.user = user;
    }

    public String getMessage() {
        return message;
    }

    public User getUser() {
        return user;
    }
}
