/*
 * Plain holder for the login answer's fields, each read through a getter; the password alone can
 * also be set.
 */
package com.EldaLio.net.model;

/**
 * The server's login answer, as handleLoginResult reads it. Its flags are 0 for true.
 */
public class LoginResult {

    private String userCode;
    private String account;
    private String userName;
    private String password;
    private String signKey;
    private String loginToken;
    private String realNameInfo;
    /**
     * An int flag never set stays 0, which under the class's rule reads as true.
     */
    private int firstDevice;
    private int guestClear;
    private int realNameStatus;
    private int registerType;

    public String getUserCode() {
        return userCode;
    }

    public String getAccount() {
        return account;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSignKey() {
        return signKey;
    }

    public String getLoginToken() {
        return loginToken;
    }

    public String getRealNameInfo() {
        return realNameInfo;
    }

    public int getFirstDevice() {
        return firstDevice;
    }

    public int getGuestClear() {
        return guestClear;
    }

    public int getRealNameStatus() {
        return realNameStatus;
    }

    public int getRegisterType() {
        return registerType;
    }
}
