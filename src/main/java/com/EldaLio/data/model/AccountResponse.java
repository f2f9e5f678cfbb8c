package com.EldaLio.data.model;

/**
 * A password change answer; accountState 0 is changed.
 */
public class AccountResponse {

    private int accountState;
    private String message;

    public int getAccountState() {
        return accountState;
    }

    public String getMessage() {
        return message;
    }
}
