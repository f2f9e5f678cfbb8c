/*
 * Receives a login outcome: user info on success, message on failure.
 */
package com.EldaLio.common;

public interface LoginListener {

    /** Receives a LoginMessageInfo. */
    void loginSuccess(Object loginMessageInfo);

    void fail(String msg);
}
