package com.fenterio.commerce.datatype.util;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Utility methods for common object operations: comparison, equality, hashing, null checks and string conversion.
 */
public final class ObjectUtils {

    private ObjectUtils() {
    }

    /**
     * Returns 0 for the same reference, including both null. Otherwise the comparator decides, so
     * it must accept a null in either argument.
     */
    public static <T> int compareNullable(T a, T b, Comparator<? super T> c) {
        if (a == b) return 0; // Both null or same reference
        return c.compare(a, b);
    }

    /**
     * Arrays are compared by content, and nested Object[] elements are compared deeply. Arrays of
     * different component types, such as int[] against long[], fall through to equals() and
     * compare unequal.
     */
    public static boolean deepEqualsArrayAware(Object a, Object b) {
        if (a == null || b == null) return a == b;
        if (a instanceof Object[]  && b instanceof Object[])  return Arrays.deepEquals((Object[])  a, (Object[])  b);
        if (a instanceof boolean[] && b instanceof boolean[]) return Arrays.equals((boolean[]) a, (boolean[]) b);
        if (a instanceof byte[]    && b instanceof byte[])    return Arrays.equals((byte[])    a, (byte[])    b);
        if (a instanceof char[]    && b instanceof char[])    return Arrays.equals((char[])    a, (char[])    b);
        if (a instanceof double[]  && b instanceof double[])  return Arrays.equals((double[])  a, (double[])  b);
        if (a instanceof float[]   && b instanceof float[])   return Arrays.equals((float[])   a, (float[])   b);
        if (a instanceof int[]     && b instanceof int[])     return Arrays.equals((int[])     a, (int[])     b);
        if (a instanceof long[]    && b instanceof long[])    return Arrays.equals((long[])    a, (long[])    b);
        if (a instanceof short[]   && b instanceof short[])   return Arrays.equals((short[])   a, (short[])   b);
        return a.equals(b);
    }

    /**
     * Null-safe equality check.
     */
    public static boolean nullSafeEquals(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Order matters: hashAll(a, b) and hashAll(b, a) usually differ. Array elements hash by
     * identity, not by content. A null varargs array gives 0.
     */
    public static int hashAll(Object... values) {
        return Arrays.hashCode(values);
    }

    /**
     * Returns {@code 0} if {@code value} is null, otherwise {@code value.hashCode()}.
     *
     * @param value the object to hash, may be null
     * @return 0 if null, hashCode() otherwise
     */
    public static int nullSafeHash(Object value) {
        return value == null ? 0 : value.hashCode();
    }

    /**
     * Checks that the specified object reference is not null.
     *
     * @param obj the object reference to check for null
     * @return {@code obj} if not null
     * @throws NullPointerException if {@code obj} is null
     */
    public static <T> T requireNonNull(T obj) {
        if (obj == null) {
            throw new NullPointerException();
        }
        return obj;
    }

    /**
     * Checks that the specified object reference is not null and throws a
     * customized {@link NullPointerException} if it is.
     *
     * @param obj the object reference to check for null
     * @param message detail message to be used in the event that a {@code NullPointerException}
     *                is thrown; may be null
     * @return {@code obj} if not null
     * @throws NullPointerException if {@code obj} is null
     */
    public static <T> T requireNonNullWithMessage(T obj, String message) {
        if (obj == null) {
            throw new NullPointerException(message);
        }
        return obj;
    }

    /**
     * Returns the string representation of a value, or the string {@code "null"} if the value is null.
     *
     * @param value the object to convert, may be null
     * @return {@code value.toString()} or {@code "null"} if value is null
     */
    public static String nullSafeToString(Object value) {
        return value == null ? "null" : value.toString();
    }

    /**
     * Returns the string representation of a value, or the given default if the value is null.
     *
     * @param value        the object to convert, may be null
     * @param defaultValue the string to return when value is null
     * @return {@code value.toString()} or {@code defaultValue} if value is null
     */
    public static String toStringOrDefault(Object value, String defaultValue) {
        return value != null ? value.toString() : defaultValue;
    }

}
