package com.EldaLio.data.model;

/**
 * A registration answer; data holds the registered account, states 0 are true.
 */
public class RegisterResponse extends BaseResponse<String> {

    private int accountState;
    private int loginState;

    public int getAccountState() {
        return accountState;
    }

    public int getLoginState() {
        return loginState;
    }
}
