package com.obratix.android.uo.model;

import android.text.TextUtils;

/**
 * The game's current role and server, reported on entering a server, creating a role and
 * levelling up.
 */
public class UserExtData {

    public enum Type {
        EnterServer, CreateRole, LevelUp
    }

    public Type dataType;
    public Role roleInfo;
    public Server serverInfo;
    public int balance;
    public String vipLevel;

    public UserExtData(Type dataType, Role roleInfo, Server serverInfo) {
        this.dataType = dataType;
        this.roleInfo = roleInfo;
        this.serverInfo = serverInfo;
    }

    /**
     * True when the reports can be built: a type, a role with a name and a server with an id.
     */
    public boolean isComplete() {
        return dataType != null && roleInfo != null && serverInfo != null
                && !TextUtils.isEmpty(roleInfo.name) && !TextUtils.isEmpty(serverInfo.id);
    }

    public static class Role {
        public long id;
        public String name;
        public int level;
        public String partyName;
        /** Epoch milliseconds as a string, set on role creation. */
        public String roleCreateTime;

        public Role(long id, String name, int level) {
            this.id = id;
            this.name = name;
            this.level = level;
        }
    }

    public static class Server {
        /** The UO server id and name. */
        public String id;
        public String name;
        /** The game's own zone id and name. */
        public String cp_id;
        public String cp_name;

        public Server(String id, String name, String cp_id, String cp_name) {
            this.id = id;
            this.name = name;
            this.cp_id = cp_id;
            this.cp_name = cp_name;
        }
    }
}
