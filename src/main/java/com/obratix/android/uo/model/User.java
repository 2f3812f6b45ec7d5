package com.obratix.android.uo.model;

/**
 * A logged-in user, as the login binding (bind.session) returned it.
 */
public class User {

    /** The UO user id. */
    public String userID;
    public String sessionid;
    public String channelID;
    public String channelUID;
    public String channelUName;
    public String channelToken;
    /** From the binding reply (0 until it sends them); auth_stats 1: the real name is verified. */
    public int age;
    public int auth_stats;

    public String hf_verified_uid;
    public String toutiao_channel_uid;
    public String coolpadExpiresIn;
    public String coolpadOpenId;
    public String coolpadRefrestoken;
    public String creator;
}
