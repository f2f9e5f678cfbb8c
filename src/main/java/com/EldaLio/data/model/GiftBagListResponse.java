/*
 * Reply envelope whose data is a list of gift bags.
 */
package com.EldaLio.data.model;

import java.util.List;

public class GiftBagListResponse extends BaseResponse<List<GiftBagItem>> {
}
