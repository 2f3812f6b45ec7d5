package com.obratix.android.uo;

import java.util.Observable;

/**
 * Carries the protocol page's Integer result to its observers (GameSdkProxyCommonImp.update).
 */
public class ProtocolObserver extends Observable {

    private static final ProtocolObserver instance = new ProtocolObserver();

    public static ProtocolObserver getInstance() {
        return instance;
    }

    /**
     * Posts the page's result (protocol_toast_type, with 0x80 when no new consent was given).
     */
    public void postProtocolResult(int type) {
        setChanged();
        notifyObservers(type);
    }
}
