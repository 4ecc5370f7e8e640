/*
 * Static helpers for reading untyped maps. A missing key gives false or null, and extract copies
 * only the keys that are present. A key whose value is null still counts as present.
 */
package com.galdanex.kasa.models;

import java.util.HashMap;
import java.util.Map;

public class MapUtils {
    public static boolean getBoolean(Map map, Object key) {
        return map.containsKey(key)
                ? (boolean)map.get(key)
                : false;
    }

    public static String getString(Map map, Object key) {
        return map.containsKey(key)
                ? (String)map.get(key)
                : null;
    }

    public static Map<String, Object> extract(Map<String, Object> map, String[] keys) {
        Map<String, Object> ret = new HashMap<>();

        for (String key : keys)
            if (map.containsKey(key))
                ret.put(key, map.get(key));

        return ret;
    }
}
