/*
 * Receives one request's result or failure message, as called by ApiCallback.
 */
package com.EldaLio.data.net.callback;

public interface ResponseListener<T> {

    void onSuccess(T response);

    void onFailure(String msg);
}
