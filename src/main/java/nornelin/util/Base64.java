package nornelin.util;

public interface Base64 {

    /**
     * Values match android.util.Base64, so implementations can pass flags through unchanged.
     */
    public static final int DEFAULT = 0;
    public static final int NO_WRAP = 2;

    public String encodeToString(byte[] input, int flags);
    public byte[] decode(String str, int flags);
}
