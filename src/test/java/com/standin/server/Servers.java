package com.standin.server;

import java.io.IOException;

/** Starts one stand-in server per class loader and points the app's base URLs at it. */
public final class Servers {
    private static StandInServer server;

    private Servers() {
    }

    public static synchronized String ensureStarted() {
        if (server == null) {
            try {
                server = StandInServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        String url = server.baseUrl();
        System.setProperty("uo_server_url", url);
        System.setProperty("uo_hot_config_url", url);
        System.setProperty("track_server_url", url);
        return url;
    }
}
