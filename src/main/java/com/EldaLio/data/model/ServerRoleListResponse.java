/*
 * Reply envelope whose data lists a server's roles as RoleInfo.
 */
package com.EldaLio.data.model;

import java.util.List;

public class ServerRoleListResponse extends BaseResponse<List<RoleInfo>> {
}
