// Part of the stand-in for the payment terminal SDK com.alnolix.rba_sdk (no registry serves it):
// the terminal itself, played from a properties file the tester writes.
package com.alnolix.rba_sdk;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Properties;

final class Terminal {

    private final Properties file;

    private Terminal(Properties file) {
        this.file = file;
    }

    static Terminal load(String path) {
        if (path == null) {
            return null;
        }
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(path)) {
            p.load(in);
        } catch (IOException e) {
            RBA_API.log("no terminal file " + path);
            return null;
        }
        return new Terminal(p);
    }

    boolean isOnline() {
        return true;
    }

    void onConnected() {
    }

    ERROR_ID process(MESSAGE_ID msgId, Map<PARAMETER_ID, List<String>> params, List<byte[]> tags) {
        return ERROR_ID.RESULT_SUCCESS;
    }

    ERROR_ID processRaw(String raw) {
        return ERROR_ID.RESULT_SUCCESS;
    }

    /** A tag list entry: 4 bytes of tag id, then the value. */
    static byte[] tagEntry(int tag, byte[] value) {
        byte[] entry = new byte[4 + value.length];
        entry[0] = (byte) (tag >>> 24);
        entry[1] = (byte) (tag >>> 16);
        entry[2] = (byte) (tag >>> 8);
        entry[3] = (byte) tag;
        System.arraycopy(value, 0, entry, 4, value.length);
        return entry;
    }

    static int tagOf(byte[] entry) {
        return ((entry[0] & 0xff) << 24) | ((entry[1] & 0xff) << 16) | ((entry[2] & 0xff) << 8) | (entry[3] & 0xff);
    }
}
