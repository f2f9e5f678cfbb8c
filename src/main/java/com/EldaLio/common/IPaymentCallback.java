/*
 * Receives a payment result string; ExampleGameActivity only prints it.
 */
package com.EldaLio.common;

public interface IPaymentCallback {

    void paySuccess(String result);
}
