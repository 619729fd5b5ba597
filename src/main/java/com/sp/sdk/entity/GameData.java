/*
 * Mutable holder for one role's details sent to the SDK. Setters fill each field, but only
 * dataType and serverid can be read back in this class. Unset strings stay null and numbers 0; the
 * two times are longs.
 */
package com.sp.sdk.entity;

/**
 * 游戏角色数据; dataType 2 为进入游戏
 */
public class GameData {
    /**
     * Defaults to 0 when never set; GameActivity passes the data type to setGameData separately
     * instead of setting it here.
     */
    private int dataType;
    private String gameName;
    private String serverid;
    private String serverName;
    private String roleId;
    private String roleName;
    private String roleType;
    private String level;
    private String partyName;
    private String vip;
    private String gamemoney;
    /**
     * Role creation and change times held as long values; this class fixes no unit for them.
     */
    private long roleCTime;
    private long rolechangeTime;

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getServerid() {
        return serverid;
    }

    public void setServerid(String serverid) {
        this.serverid = serverid;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleType(String roleType) {
        this.roleType = roleType;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public void setGamemoney(String gamemoney) {
        this.gamemoney = gamemoney;
    }

    public void setRoleCTime(long roleCTime) {
        this.roleCTime = roleCTime;
    }

    public void setRolechangeTime(long rolechangeTime) {
        this.rolechangeTime = rolechangeTime;
    }
}
