package com.EldaLio.data.model;

/**
 * The login answer's state; loginState 0 is logged in.
 */
public class LoginResponse {

    private int loginState;
    private String message;

    public int getLoginState() {
        return loginState;
    }

    public String getMessage() {
        return message;
    }
}
