package com.base.commonlib.config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Which attribute codes (AttriMapTable) go with the requests of an API path.
 */
public class AttriConfigHelper {
    private static final Map<String, List<Integer>> CODES = new HashMap<>();

    static {
        CODES.put("/collector/api/report", Arrays.asList(
                101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112, 113, 114, 115, 116, 117, 118, 119, 120, 238));
    }

    /** A new list of the path's codes; empty for a path with none. */
    public static List<Integer> getCodeListByPath(String path) {
        List<Integer> codes = CODES.get(path);
        return codes == null ? new ArrayList<Integer>() : new ArrayList<>(codes);
    }
}
