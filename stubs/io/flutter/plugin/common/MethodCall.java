// Stand-in for the Flutter engine's MethodCall (io.flutter.plugin.common): a method name and its
// arguments, as they arrive from Dart.
package io.flutter.plugin.common;

import java.util.Map;

public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /** The value under key in a map of arguments; null when there are no arguments. */
    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        if (arguments == null)
            return null;
        if (!(arguments instanceof Map))
            throw new ClassCastException("arguments are not a map: " + arguments);
        return (T) ((Map<?, ?>) arguments).get(key);
    }
}
