package com.EldaLio.user;

/**
 * A user of the SDK: the one logged in now (UserManager), or one of the saved accounts
 * (AccountUtil).
 */
public class LoginUser {

    public enum LoginType {
        FAST_LOGIN, ACCOUNT_PWD, PHONE_CODE
    }

    private String userName = "";
    private String password = "";
    private String uid = "";
    private LoginType type = LoginType.ACCOUNT_PWD;
    private transient boolean login;

    /** The logged-out user. */
    public LoginUser() {
    }

    public LoginUser(String userName, String password, String uid) {
        this.userName = userName;
        this.password = password;
        this.uid = uid;
        this.login = true;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public String getUid() {
        return uid;
    }

    public LoginType getType() {
        return type;
    }

    public boolean isLogin() {
        return login;
    }
}
