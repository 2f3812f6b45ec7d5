// Stand-in for the XG host (the publisher's multi-channel framework on the Unity engine), not served here.
package com.syverio.client.core.service;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthService {

    /** The auth info the game sends its own server: the channel's token, uid, name and extra JSON. */
    public static String authInfo(String token, String uid, String uname, String ext) {
        JSONObject json = new JSONObject();
        try {
            json.put("token", token);
            json.put("uid", uid);
            json.put("username", uname);
            json.put("ext", ext);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }
}
