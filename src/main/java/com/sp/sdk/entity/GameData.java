/*
 * Immutable role snapshot that a game passes to IChannelAPI.setGameData. All six fields, level and
 * creation time included, are Strings kept exactly as given, with no null or format checks.
 */
package com.sp.sdk.entity;

public class GameData {
    private final String roleId;
    private final String roleName;
    private final String level;
    private final String roleCTime;
    /**
     * SPChannelAPITest expects serverid to reach the channel SDK as zoneId and serverName as
     * zoneName.
     */
    private final String serverid;
    private final String serverName;

    public GameData(String roleId, String roleName, String level, String roleCTime, String serverid, String serverName) {
        this.roleId = roleId;
        this.roleName = roleName;
        this.level = level;
        this.roleCTime = roleCTime;
        this.serverid = serverid;
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getLevel() {
        return level;
    }

    public String getRoleCTime() {
        return roleCTime;
    }

    public String getServerid() {
        return serverid;
    }

    public String getServerName() {
        return serverName;
    }
}
