package com.base.deviceutils.utils;

import java.util.ArrayList;
import java.util.List;

public class StringUtils {
    /**
     * The entries of list that removeList does not hold, in their order. A null removeList removes
     * nothing; a null list gives null.
     */
    public static List<String> filtrateList(List<String> list, List<String> removeList) {
        if (list == null) return null;
        List<String> result = new ArrayList<>();
        for (String s : list) {
            if (removeList == null || !removeList.contains(s)) {
                result.add(s);
            }
        }
        return result;
    }
}
