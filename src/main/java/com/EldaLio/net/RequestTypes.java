/*
 * Maps a request number to a relative path through a switch, in one shared instance from
 * getInstance. The numbers are not contiguous: 3, 5 and 21 have no case and fall to the default.
 */
package com.EldaLio.net;

/**
 * The relative URL of each request number that ApiClient's request methods pass to getUrl.
 */
public class RequestTypes {

    private static final RequestTypes instance = new RequestTypes();

    public static RequestTypes getInstance() {
        return instance;
    }

    /**
     * Every returned path has no leading slash.
     */
    public String getUrl(int type) {
        switch (type) {
            case 1: return "user/code";
            case 2: return "list";
            case 4: return "user/password/reset";
            case 6: return "user/password/update";
            case 7: return "user/password/change";
            case 8: return "user/register";
            case 9: return "user/login";
            case 10: return "rank";
            case 11: return "notice";
            case 12: return "game/servers";
            case 13: return "gift/receive";
            case 14: return "role/upload";
            case 15: return "game/roles";
            case 16: return "comment/page";
            case 17: return "comment/detail";
            case 18: return "like/status";
            case 19: return "like/count";
            case 20: return "share/count";
            case 22: return "pay/order";
            case 23: return "banner";
            case 24: return "role/extra";
            case 25: return "splash";
            case 26: return "feedback";
            case 27: return "profile";
            case 28: return "sdk/init";
            case 29: return "gift/list";
            case 30: return "gift/detail";
            case 31: return "role/info";
            case 32: return "hot_words";
            case 33: return "recommend";
            case 34: return "gift/mine";
            case 35: return "share/url";
            case 36: return "pay/query";
            case 37: return "share/info";
            case 38: return "share/public_pic";
            case 39: return "share/record";
            // An unknown number still gives a path, never null, e.g. 3 gives "unknown/3".
            default: return "unknown/" + type;
        }
    }
}
