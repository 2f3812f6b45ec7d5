// Stand-in for the Mi game-center SDK (sign-in and billing), which is not served here.
package com.xiaomi.gamecenter.sdk.entry;

/** The signed-in Mi account handed to OnLoginProcessListener. */
public class MiAccountInfo {
    private final String uid;
    private final String sessionId;
    private final String nikename;

    public MiAccountInfo(String uid, String sessionId, String nikename) {
        this.uid = uid;
        this.sessionId = sessionId;
        this.nikename = nikename;
    }

    public String getUid() { return uid; }

    public String getSessionId() { return sessionId; }

    public String getNikename() { return nikename; }
}
