// Stand-in for the printer kit's helpers (com.briletro.print.log.Utils), written from their callers.
package com.briletro.print.log;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public final class Utils {
    private static Context context;

    private Utils() {
    }

    public static void init(Context context) {
        Utils.context = context;
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static String getStackTraceString(Throwable throwable) {
        return Log.getStackTraceString(throwable);
    }

    public static <T> T checkNotNull(T object) {
        if (object == null)
            throw new NullPointerException();
        return object;
    }

    public static String toString(Object object) {
        if (object == null)
            return "null";
        if (object instanceof Object[])
            return Arrays.deepToString((Object[]) object);
        if (object instanceof byte[])
            return Arrays.toString((byte[]) object);
        if (object instanceof int[])
            return Arrays.toString((int[]) object);
        return object.toString();
    }
}
