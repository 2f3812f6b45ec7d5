package com.calvalio.webcontainer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The native handlers a page can call by name through the bridge (BridgeWebView).
 */
public class BridgeHandlerController {

    /**
     * Answers a page's call: data is what the page sent, the result goes back to the page.
     */
    public interface BridgeHandler {
        String handle(String data);
    }

    private static final Map<String, BridgeHandler> HANDLERS = new ConcurrentHashMap<String, BridgeHandler>();

    /**
     * Handlers every page may use: "hasHandler" tells whether the handler named in data exists.
     */
    public static void registerGeneralHandler() {
        HANDLERS.put("hasHandler", new BridgeHandler() {
            @Override
            public String handle(String data) {
                return String.valueOf(data != null && HANDLERS.containsKey(data));
            }
        });
    }

    /**
     * Lets the page ask for the device, game and user info the container was opened with.
     */
    public static void registerBusinessHandler(String deviceInfo, String gameInfo, String userInfo) {
        HANDLERS.put("getDeviceInfo", valueHandler(deviceInfo));
        HANDLERS.put("getGameInfo", valueHandler(gameInfo));
        HANDLERS.put("getUserInfo", valueHandler(userInfo));
    }

    /**
     * Lets the page ask for the native route the container was opened with.
     */
    public static void registerNativeSchemeBridgeHandler(String route) {
        HANDLERS.put("getRoute", valueHandler(route));
    }

    /**
     * Calls the handler registered under name; null when there is none.
     */
    public static String callHandler(String name, String data) {
        BridgeHandler handler = name == null ? null : HANDLERS.get(name);
        return handler == null ? null : handler.handle(data);
    }

    private static BridgeHandler valueHandler(final String value) {
        return new BridgeHandler() {
            @Override
            public String handle(String data) {
                return value;
            }
        };
    }
}
