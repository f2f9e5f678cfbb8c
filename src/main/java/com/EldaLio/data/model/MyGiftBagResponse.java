/*
 * Reply envelope listing gift bags, same shape as GiftBagListResponse.
 */
package com.EldaLio.data.model;

import java.util.List;

public class MyGiftBagResponse extends BaseResponse<List<GiftBagItem>> {
}
