/*
 * Reply envelope whose data is a single gift bag.
 */
package com.EldaLio.data.model;

public class GiftBagDetailResponse extends BaseResponse<GiftBagItem> {
}
