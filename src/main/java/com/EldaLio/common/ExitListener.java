/*
 * Callback for an exit: ExitSuccess with a message, or fail.
 */
package com.EldaLio.common;

public interface ExitListener {

    void ExitSuccess(String msg);

    void fail(String msg);
}
