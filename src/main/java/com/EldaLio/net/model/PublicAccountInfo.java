/*
 * Holds one picture URL from a server answer, read through its only getter.
 */
package com.EldaLio.net.model;

public class PublicAccountInfo {

    private String picUrl;

    public String getPicUrl() {
        return picUrl;
    }
}
