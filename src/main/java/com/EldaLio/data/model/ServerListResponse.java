/*
 * Reply envelope whose data lists servers as RoleInfo entries.
 */
package com.EldaLio.data.model;

import java.util.List;

public class ServerListResponse extends BaseResponse<List<RoleInfo>> {
}
