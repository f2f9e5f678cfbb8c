/*
 * Receives logout notices; ExampleGameActivity prints the object it gets.
 */
package com.EldaLio.common;

public interface UserApiListenerInfo {

    void onLogout(Object obj);
}
