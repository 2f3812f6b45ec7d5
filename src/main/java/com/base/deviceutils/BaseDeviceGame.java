package com.base.deviceutils;

import java.util.Map;

/**
 * The game side's device map. It is null until a game-side caller sets it; BaseDevice mirrors
 * bat_level into it when it exists.
 */
public class BaseDeviceGame {
    public static Map<String, String> bsGameMap;
}
