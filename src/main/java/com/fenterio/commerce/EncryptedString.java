package com.fenterio.commerce;

import java.security.SecureRandom;
import java.util.Arrays;

/**
 * A character buffer kept masked in memory: each character is stored XORed with a random
 * per-instance key, and only toPlainString and maskedString give the text back.
 */
class EncryptedString {
    private static final SecureRandom RANDOM = new SecureRandom();

    private final char key = (char) RANDOM.nextInt(0x10000);
    private char[] data = new char[0];

    EncryptedString() {
    }

    EncryptedString(String s) {
        if (s != null) {
            for (int i = 0; i < s.length(); i++)
                append(s.charAt(i));
        }
    }

    int length() {
        return data.length;
    }

    char charAt(int index) {
        return (char) (data[index] ^ key);
    }

    void append(char c) {
        data = Arrays.copyOf(data, data.length + 1);
        data[data.length - 1] = (char) (c ^ key);
    }

    void clear() {
        Arrays.fill(data, '\0');
        data = new char[0];
    }

    /** Removes the characters from start (inclusive) to end (exclusive). */
    void deleteRange(int start, int end) {
        char[] result = new char[data.length - (end - start)];
        System.arraycopy(data, 0, result, 0, start);
        System.arraycopy(data, end, result, start, data.length - end);
        Arrays.fill(data, '\0');
        data = result;
    }

    /** Replaces the characters from start (inclusive) to end (exclusive) with c. */
    void replaceRange(char c, int start, int end) {
        deleteRange(start, end);
        char[] result = new char[data.length + 1];
        System.arraycopy(data, 0, result, 0, start);
        result[start] = (char) (c ^ key);
        System.arraycopy(data, start, result, start + 1, data.length - start);
        Arrays.fill(data, '\0');
        data = result;
    }

    /** The text with the characters from start (inclusive) to end (exclusive) shown as mask. */
    String maskedString(int start, int end, int mask) {
        StringBuilder result = new StringBuilder(data.length);
        for (int i = 0; i < data.length; i++)
            result.append(i >= start && i < end ? (char) mask : charAt(i));
        return result.toString();
    }

    String toPlainString() {
        return maskedString(0, 0, 0);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof EncryptedString))
            return false;
        EncryptedString other = (EncryptedString) obj;
        if (other.length() != length())
            return false;
        for (int i = 0; i < data.length; i++) {
            if (other.charAt(i) != charAt(i))
                return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return toPlainString().hashCode();
    }
}
