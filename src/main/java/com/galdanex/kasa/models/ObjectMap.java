/*
 * String-keyed HashMap that can be seeded by copying every entry of another map.
 */
package com.galdanex.kasa.models;

import java.util.HashMap;
import java.util.Map;

public class ObjectMap extends HashMap<String, Object> {
    public ObjectMap() { }

    public ObjectMap(Map<String, Object> source) {
        putAll(source);
    }
}
