/*
 * Holds a share's URL, title and image, read only through getters; nothing here sets them.
 */
package com.EldaLio.net.model;

public class ShareInfo {

    private String shareUrl;
    private String shareTitle;
    private String shareImage;

    public String getShareUrl() {
        return shareUrl;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public String getShareImage() {
        return shareImage;
    }
}
