/*
 * Reply envelope whose data is one server or role entry.
 */
package com.EldaLio.data.model;

public class RoleInfoResponse extends BaseResponse<RoleInfo> {
}
