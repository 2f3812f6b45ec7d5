package com.base.deviceutils.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class Bridge {
    /**
     * Runs the command and returns what it wrote to stdout, lines joined by "\n"; "" when it could
     * not be run.
     */
    public static String execByRuntime(String command) {
        Process process = null;
        StringBuilder sb = new StringBuilder();
        try {
            process = Runtime.getRuntime().exec(command);
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                if (sb.length() > 0) sb.append('\n');
                sb.append(line);
            }
            reader.close();
            process.waitFor();
        } catch (Exception e) {
            return "";
        } finally {
            if (process != null) process.destroy();
        }
        return sb.toString();
    }
}
