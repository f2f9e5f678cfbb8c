/*
 * Receives an ad's start and its end, with view-completion and download flags.
 */
package com.EldaLio.common;

public interface OnVungleAdListener {

    void onAdStart(String placementId);

    void onAdEnd(String placementId, boolean completedView, boolean didDownload);
}
