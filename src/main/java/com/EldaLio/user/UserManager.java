package com.EldaLio.user;

import com.EldaLio.utils.AccountUtil;

/**
 * Holds the logged-in user; before login, and after cleanUser, an empty logged-out one.
 */
public class UserManager {

    private static final UserManager instance = new UserManager();

    private LoginUser user = new LoginUser();

    public static UserManager getInstance() {
        return instance;
    }

    public LoginUser getUser() {
        return user;
    }

    /** Logs the user in and keeps the account among the saved ones. */
    public void saveUser(String userName, String password, String userCode) {
        user = new LoginUser(userName, password, userCode);
        AccountUtil.saveLoginUser(user);
    }

    public void cleanUser() {
        user = new LoginUser();
    }
}
