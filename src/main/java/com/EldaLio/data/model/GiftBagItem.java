package com.EldaLio.data.model;

/**
 * A gift bag; giftCode is set once the user has claimed it.
 */
public class GiftBagItem {

    private String giftId;
    private String giftName;
    private String content;
    private String giftCode;

    public String getGiftId() {
        return giftId;
    }

    public String getGiftName() {
        return giftName;
    }

    public String getContent() {
        return content;
    }

    public String getGiftCode() {
        return giftCode;
    }
}
