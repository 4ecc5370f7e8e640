package com.fenterio.terminal.roam.util;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Checks on track strings from the reader.
 */
public class EncryptedTrackChecker {

    /** Charset for text the reader sends hex-encoded. */
    public static final Charset CHARSET = StandardCharsets.UTF_8;

    private EncryptedTrackChecker() {
    }

    /**
     * An encrypted track arrives as a non-empty, even-length string of hex digits; clear tracks
     * carry sentinels and separators and so fail.
     */
    public static boolean isEncryptedTrack(String track) {
        return isNotEmpty(track) && track.length() % 2 == 0 && track.matches("[0-9A-Fa-f]+");
    }

    /**
     * False for null, empty or blank text.
     */
    public static boolean isNotEmpty(String text) {
        return text != null && !text.trim().isEmpty();
    }
}
