package com.base.commonlib.device;

import java.util.HashMap;
import java.util.Map;

/**
 * Attribute codes and their names. Apart from the ids (101 udid, 102 buvid, 238 bd_id) a name is
 * also the key BaseDevice collects the value under.
 */
public class AttriMapTable {
    private static final Map<Integer, String> NAMES = new HashMap<>();

    static {
        NAMES.put(101, "udid");
        NAMES.put(102, "buvid");
        NAMES.put(103, "oaid");
        NAMES.put(104, "a_id");
        NAMES.put(105, "brand");
        NAMES.put(106, "model");
        NAMES.put(107, "os");
        NAMES.put(108, "sys_ver");
        NAMES.put(109, "osapi");
        NAMES.put(110, "manu");
        NAMES.put(111, "net");
        NAMES.put(112, "dp");
        NAMES.put(113, "cpu_model");
        NAMES.put(114, "cpu_count");
        NAMES.put(115, "total_ram");
        NAMES.put(116, "total_rom");
        NAMES.put(117, "lang");
        NAMES.put(118, "time_zone");
        NAMES.put(119, "app_ver");
        NAMES.put(120, "pkg_name");
        NAMES.put(238, "bd_id");
    }

    /**
     * The name of the code in that scene ("" for an unknown code). REPORT is the only scene, and
     * it uses the names above.
     */
    public static String getAttriNameByCode(int code, Scene scene) {
        String name = NAMES.get(code);
        return name == null ? "" : name;
    }
}
