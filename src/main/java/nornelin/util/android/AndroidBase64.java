/*
 * Implements the Base64 interface by passing input and flags unchanged to the Android codec, so
 * the interface's flag values are read as platform flag bits.
 */
package nornelin.util.android;

import nornelin.util.Base64;

public class AndroidBase64 implements Base64 {


    @Override
    public String encodeToString(final byte[] input, final int flags) {
        return android.util.Base64.encodeToString(input, flags);
    }

    @Override
    public byte[] decode(final String str, final int flags) {
        return android.util.Base64.decode(str, flags);
    }
}
