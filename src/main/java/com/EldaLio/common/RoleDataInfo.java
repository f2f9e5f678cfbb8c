/*
 * Mutable bean of nine string fields describing a role. ExtraDataInfo and PaymentInfo extend it,
 * and ParamBuilder's extraDataParams and orderParams copy its getters into request maps. Even
 * level, vip and balance are strings, so they reach the request exactly as the game set them. An
 * unset field stays null and goes into the map as a null value.
 */
package com.EldaLio.common;

/**
 * The game's role as the SDK's requests carry it: its user, role, server and standing.
 */
public class RoleDataInfo {

    /**
     * ParamBuilder sends this under the key uid, not userCode.
     */
    private String userCode;
    private String roleId;
    private String roleName;
    private String serverId;
    private String serverName;
    /**
     * Kept as text; nothing here checks that it is numeric.
     */
    private String level;
    private String vip;
    private String currency;
    private String balance;

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }
}
