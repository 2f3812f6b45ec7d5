/*
 * Checks three signs that the app runs inside another app's container and returns them as a map.
 * The first sign is the files directory path containing a listed package name. The second is the
 * app's own package showing up more than once among installed packages. The third is `ps` output
 * showing several processes under the app's uid label that each have a /data/data directory.
 * checkVirtual ORs the three into "1" or "0" and adds the process names found by the uid scan.
 */
package com.base.deviceutils.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Process;
import android.text.TextUtils;
import android.util.Pair;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Va {
    /**
     * Process names the uid scan skips, so lines for ps or sh are never counted as app processes.
     */
    private static String[] EXEC = {"ps", "sh"};
    private static final String PS = "ps";
    private static String[] VA_PACKAGES = {
            "com.bly.dkplat",
            "com.by.chaos",
            "com.lbe.parallel",
            "com.excelliance.dualaid",
            "com.lody.virtual",
            "com.qihoo.magic"
    };
    public static final String VIRTUAL = "virtual";
    public static final String VIRTUAL_PROC = "virtual_proc";
    /**
     * Divisor that splits a uid into a user number and a remainder; see uid() for a worked split.
     */
    private static final int PER_USER_RANGE  = 100000;

    /**
     * All three checks run before the map is built, so VIRTUAL_PROC is filled even when the path
     * check already matched; an empty list is written as "[]".
     */
    public static Map<String,String> checkVirtual(Context context) {
        boolean inHostPath = path(context);
        boolean hasCopy = packages(context);
        Pair<Boolean, List<String>> pair = uid(context);
        Map<String, String> result = new HashMap<>();

        result.put(VIRTUAL, (inHostPath || hasCopy || pair.first) ? "1" : "0");
        result.put(VIRTUAL_PROC,Arrays.deepToString(pair.second.toArray()));
        return result;

    }

    /**
     * A plain substring test, so a listed name anywhere in the path counts.
     */
    private static boolean path(Context context) {
        String path = context.getFilesDir().getPath();
        for (String pkg : VA_PACKAGES) {
            if (path.contains(pkg)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 通过包名统计
     */
    private static boolean packages(Context context) {
        try {
            final String pkg = context.getPackageName();
            int count = 0;
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                List<PackageInfo> pkgs = pm.getInstalledPackages(0);
                for (PackageInfo info : pkgs) {
                    if (pkg.equals(info.packageName)) {
                        count++;
                    }
                }
            }

            // The own package normally appears once, so only a second entry counts; any exception
            // yields false.
            return count > 1;
        } catch (Exception e) {
        }
        return false;
    }


    private static String uid() {
        // Example: uid 1010045 gives userId 10 and appId 1010045 % 100000 - 10000 = 45, so the
        // label is "u10_a45".
        int uid = Process.myUid();
        int userId = uid / PER_USER_RANGE;
        int appId = uid% PER_USER_RANGE-10000;
        return "u"+userId+"_a"+appId;
    }

    private static Pair<Boolean, List<String>> uid(Context context) {
        List<String> list = new ArrayList<>();
        final String uidLabel = uid();
        boolean isVa = false;
        int dataDirCount = 0;
        try {
            String psOutput = Bridge.execByRuntime(PS);
            if (!TextUtils.isEmpty(psOutput)) {
                String[] lines = psOutput.split("\n");
                for (String line : lines) {
                    // The uid label must be a whole column, so u0_a45 does not match u0_a450.
                    if (Arrays.asList(line.trim().split("\\s+")).contains(uidLabel)) {
                        // Takes the text after the last space as the name; a line with no space
                        // yields the whole trimmed line.
                        String name = line.substring(Math.max(0, line.lastIndexOf(" "))).trim();
                        if (!Arrays.asList(EXEC).contains(name)) {
                            list.add(name);
                            try {
                                if (new File("/data/data/" + name).exists()) {
                                    dataDirCount++;
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
            // Names are returned only when more than one matching process has a data directory;
            // otherwise an empty list goes back.
            isVa = dataDirCount > 1;
            return new Pair<>(isVa,isVa?list:new ArrayList<String>());
        } catch (Exception e) {

        }
        isVa = dataDirCount > 1;
        return new Pair<>(isVa,isVa?list:new ArrayList<String>());
    }


}
