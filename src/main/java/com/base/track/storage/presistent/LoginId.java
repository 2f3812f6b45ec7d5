package com.base.track.storage.presistent;

import android.content.Context;

/** The user id of the last trackLogin, sent with the config request. */
public class LoginId extends PersistentIdentity {
    public LoginId(Context context, String key) {
        super(context, key);
    }
}
