package com.base.commonlib.callback;

import android.util.Log;

/**
 * Holds the callback that base components (e.g. the web container) report events through.
 * Until an opener sets its own, events go to a callback that only logs them.
 */
public class CallbackManager {

    public interface Callback {
        void callback(String event, String data);
    }

    private static final Callback LOG_CALLBACK = new Callback() {
        @Override
        public void callback(String event, String data) {
            Log.d("CallbackManager", "event " + event + ", data " + data);
        }
    };

    private static volatile CallbackManager instance;

    private volatile Callback callback = LOG_CALLBACK;

    public static CallbackManager getInstance() {
        if (instance == null) {
            synchronized (CallbackManager.class) {
                if (instance == null) {
                    instance = new CallbackManager();
                }
            }
        }
        return instance;
    }

    /**
     * Sets the callback that hears the events; null goes back to the logging one.
     */
    public void setCallback(Callback callback) {
        this.callback = callback == null ? LOG_CALLBACK : callback;
    }

    public Callback getCallback() {
        return callback;
    }
}
