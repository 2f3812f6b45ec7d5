// Stand-in for the Mi game-center SDK (sign-in and billing), which is not served here.
package com.xiaomi.gamecenter.sdk;

/** The role a game reports; MiCommplatform.submitRoleData keeps the last one. */
public class RoleData {
    String level;
    String roleId;
    String roleName;
    String zoneId;
    String zoneName;
    String serverId;
    String serverName;

    public void setLevel(String level) { this.level = level; }

    public void setRoleId(String roleId) { this.roleId = roleId; }

    public void setRoleName(String roleName) { this.roleName = roleName; }

    public void setZoneId(String zoneId) { this.zoneId = zoneId; }

    public void setZoneName(String zoneName) { this.zoneName = zoneName; }

    public void setServerId(String serverId) { this.serverId = serverId; }

    public void setServerName(String serverName) { this.serverName = serverName; }

    @Override
    public String toString() {
        return "RoleData{roleId=" + roleId + ", roleName=" + roleName + ", level=" + level
                + ", serverId=" + serverId + ", serverName=" + serverName + "}";
    }
}
