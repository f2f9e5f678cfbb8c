package com.EldaLio.data.model;

/** data: the claimed gift code. */
public class GiftBagResponse extends BaseResponse<String> {
}
