// Part of the Flutter engine stand-in: what Flutter's standard message codec can carry between Java
// and Dart. carry returns the value as the other side receives it, or throws for what the codec
// cannot encode, as the engine does.
package io.flutter.plugin.common;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class StandardCodec {
    private StandardCodec() {
    }

    public static Object carry(Object value) {
        if (value == null || value instanceof Boolean || value instanceof Integer || value instanceof Long
                || value instanceof Double || value instanceof String || value instanceof byte[]
                || value instanceof int[] || value instanceof long[] || value instanceof double[]
                || value instanceof float[])
            return value;
        if (value instanceof Short || value instanceof Byte)
            return ((Number) value).intValue();
        if (value instanceof Float)
            return ((Float) value).doubleValue();
        if (value instanceof java.math.BigInteger)
            return ((java.math.BigInteger) value).toString(16);
        if (value instanceof CharSequence)
            return value.toString();
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value)
                list.add(carry(item));
            return list;
        }
        if (value instanceof Map) {
            Map<Object, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet())
                map.put(carry(entry.getKey()), carry(entry.getValue()));
            return map;
        }
        throw new IllegalArgumentException("Unsupported value: " + value);
    }
}
