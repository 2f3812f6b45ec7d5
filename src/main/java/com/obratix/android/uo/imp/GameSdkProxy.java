package com.obratix.android.uo.imp;

import com.obratix.android.uo.GameSdkProxyCommonImp;

/**
 * The one proxy of this build, over the Mi channel.
 */
public class GameSdkProxy extends GameSdkProxyCommonImp {

    private static GameSdkProxy instance;

    private GameSdkProxy() {
        super(new MiGameSdkImpl());
    }

    public static synchronized GameSdkProxy sharedInstance() {
        if (instance == null) {
            instance = new GameSdkProxy();
        }
        return instance;
    }
}
