/*
 * Receives a share, tagged with one of five Type targets.
 */
package com.EldaLio.common;

public interface IShareCallback {

    enum Type {
        QQ, QQZone, WeChat, Moments, WeiBo
    }

    void shared(Type type);
}
