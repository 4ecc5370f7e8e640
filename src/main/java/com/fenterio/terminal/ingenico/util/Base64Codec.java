package com.fenterio.terminal.ingenico.util;

import java.util.Arrays;

/**
 * Encodes and decodes the standard Base64 alphabet with '=' padding. Each input form (char[],
 * byte[], String) has two decoders: a strict one that skips every non-alphabet character, and a
 * lenient one that trims the ends and expects only a CRLF after every 76 characters.
 */
public class Base64Codec
{
    private static final char[] ALPHABET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();
    /**
     * Indexed by character value 0-255. An entry of -1 marks a character outside the alphabet.
     */
    private static final int[] DECODE_TABLE = new int[256];

    // Static Initializer

    static
    {
        Arrays.fill(DECODE_TABLE, -1);
        for(int i = 0, iS = ALPHABET.length; i < iS; i++)
            DECODE_TABLE[ALPHABET[i]] = i;
        // '=' decodes to 0, so padding passes the alphabet check, counts toward the multiple of 4
        // and adds no bits to its group.
        DECODE_TABLE['='] = 0;
    }

    /**
     * Encodes a byte array into Base64 notation.
     * Does not GZip-compress data.
     *
     * @param source The data to convert
     * @param breakLines Break lines at 76 characters
     * @return The Base64-encoded data as a <tt>char[]</tt>
     */
    public final static char[] encodeChars( byte[] source, boolean breakLines )
    {
        // Null and empty input both give an empty array.
        int len = source != null ? source.length : 0;
        if(len == 0)
            return new char[0];

        // Bytes covered by whole 3-byte groups, e.g. 10 bytes gives 9.
        int len43 = len / 3 * 3;
        // Four characters per started group, padding included: 10 bytes gives 16 characters.
        int outLen = ((len - 1) / 3 + 1) << 2;
        // Two extra characters for each CRLF between 76-character lines. For 152 characters (two
        // full lines), (151 / 76) * 2 = 2, so no separator follows the last line.
        outLen += breakLines ? ((outLen - 1) / 76) << 1 : 0;

        char[] outBuff = new char[outLen];
        int d = 0, e = 0, len2 = 0, lineLen = 0;

        while(d < len43)
        {
            // Masking with 0xFF keeps the sign of a negative byte from spilling into the higher
            // bits.
            len2 = (source[d++] & 0xFF) << 16 | (source[d++] & 0xFF) << 8 | source[d++] & 0xFF;

            outBuff[e++] = ALPHABET[len2 >>> 18 & 0x3F];
            outBuff[e++] = ALPHABET[len2 >>> 12 & 0x3F];
            outBuff[e++] = ALPHABET[len2 >>> 6 & 0x3F];
            outBuff[e++] = ALPHABET[len2 & 0x3F];

            // 19 groups make a 76-character line. The e < outLen - 2 check keeps a CRLF from being
            // written after the final full line.
            if(breakLines && ++lineLen == 19 && e < outLen - 2)
            {
                outBuff[e++] = '\r';
                outBuff[e++] = '\n';
                lineLen = 0;
            }
        }

        int left = len - len43;
        if(left > 0)
        {
            // One leftover byte fills bits 10-17 and a second fills bits 2-9. The 18 bits then
            // split into three 6-bit indexes, with zero fill at the bottom.
            int b0 = (source[len43] & 0xFF) << 10 | (left == 2 ? (source[len - 1] & 0xFF) << 2 : 0);

            // The last group goes into the fixed end slots, which relies on outLen being exact. b0
            // is below 2^18, so b0 >> 12 needs no mask.
            outBuff[outLen - 4] = ALPHABET[b0 >> 12];
            outBuff[outLen - 3] = ALPHABET[b0 >>> 6 & 0x3F];
            // One leftover byte yields two characters plus "==". Two leftover bytes yield three
            // characters plus "=".
            outBuff[outLen - 2] = left == 2 ? ALPHABET[b0 & 0x3F] : '=';
            outBuff[outLen - 1] = '=';
        }

        return outBuff;
    }

    // Decoding

    /**
     * Decodes Base64 data into octets.
     * Characters outside the Base64 alphabet are skipped.
     *
     * @param source Base64-encoded data as a <tt>char[]</tt>
     * @return decoded data or null if not valid Base64 data
     */
    public final static byte[] decodeChars( char[] source )
    {
        // Null and empty input give an empty array, not null.
        int len = source != null ? source.length : 0;
        if(len == 0)
            return new byte[0];

        // Count characters outside the alphabet (line separators and the like)
        int illegalCount = 0;
        for(int i = 0; i < len; i++)
            if(DECODE_TABLE[source[i]] < 0)
                illegalCount++;

        // Skipped characters do not count. If the alphabet characters (padding included) are not a
        // multiple of 4, the method returns null.
        int validLen = len - illegalCount;
        if(validLen % 4 != 0)
            return null;

        // Count padding characters at the end
        int encodedPadCount = 0;
        // Walks back from the end and stops at the first character that decodes above zero.
        // Characters decoding to 0 ('A' and '=') and skipped ones are passed over, only '=' is
        // counted, and index 0 is never examined.
        while(len > 1)
        {
            len--;
            if(DECODE_TABLE[source[len]] > 0)
                break;
            if(source[len] == '=')
                encodedPadCount++;
        }

        // Six bits per character, less one byte per pad: "TWE=" gives 4 * 6 / 8 - 1 = 2 bytes.
        int outLen = (validLen * 6 >> 3) - encodedPadCount;
        byte[] outBuff = new byte[outLen];

        int outBuffPos = 0;
        int i = 0;
        while(outBuffPos < outLen)
        {
            // Collect four valid characters into 24 bits
            int accum = 0;
            // A skipped character steps quantum back, so each group always collects four alphabet
            // characters.
            for(int quantum = 0; quantum < 4; quantum++)
            {
                int sbiDecode = DECODE_TABLE[source[i++]];
                if(sbiDecode >= 0)
                    accum |= sbiDecode << 18 - quantum * 6;
                else
                    quantum--;
            }

            outBuff[outBuffPos++] = (byte) (accum >> 16);
            // The outLen checks drop the zero bytes that stand for padding in the last group.
            if(outBuffPos < outLen)
            {
                outBuff[outBuffPos++] = (byte) (accum >> 8);
                if(outBuffPos < outLen)
                    outBuff[outBuffPos++] = (byte) accum;
            }
        }

        return outBuff;
    }

    /**
     * Decodes Base64 data, ignoring characters outside the Base64 alphabet at both ends
     * and line separators after every 76 characters.
     *
     * @param source Base64-encoded data as a <tt>char[]</tt>
     * @return decoded data
     */
    public final static byte[] decodeLenientChars( char[] source )
    {
        // There is no null check here, so a null source throws NullPointerException.
        int len = source.length;
        if(len == 0)
            return new byte[0];

        int startIndex = 0;
        int endIndex = len - 1;
        int padNum = 0;
        int i;

        // Trims non-alphabet characters from the start. This loop never trims the last character.
        for(i = startIndex; i < endIndex; i++)
            if(DECODE_TABLE[source[i]] < 0)
                startIndex++;
            else
                break;

        // Trims non-alphabet characters from the end. Only the two ends are trimmed; everything in
        // between is decoded unchecked, apart from the expected CRLFs.
        for(i = endIndex; i > 0; i--)
            if(DECODE_TABLE[source[i]] < 0)
                endIndex--;
            else
                break;

        // Counts at most two trailing '=' in the trimmed range.
        if(source[endIndex] == '=')
        {
            padNum++;
            if(source[endIndex - 1] == '=')
                padNum++;
        }

        int newLen = endIndex - startIndex + 1;
        int insertterSize = 0;

        // Line separators are assumed only when index 76 of the untrimmed input is '\r'. Then one
        // CRLF per 78 characters is removed: 154 characters gives 154 / 78 * 2 = 2 removed,
        // leaving 152.
        if(len > 76)
        {
            insertterSize = source[76] == '\r' ? newLen / 78 : 0;
            insertterSize <<= 1;
        }
        newLen -= insertterSize;

        // For example, 152 characters with no padding gives 114 bytes.
        byte[] buff = new byte[newLen * 6 / 8 - padNum];
        // Bytes decoded three at a time from whole groups. The last one or two bytes, if any, are
        // decoded below; "TWE=" gives 2 bytes and a tail of 0.
        int tail = buff.length - buff.length % 3;

        int outBuffPos = 0;
        int lineQuads = 0;

        while(outBuffPos < tail)
        {
            // Inner characters must be alphabet characters; they are not checked here.
            int quad = DECODE_TABLE[source[startIndex++]] << 18
                    | DECODE_TABLE[source[startIndex++]] << 12
                    | DECODE_TABLE[source[startIndex++]] << 6
                    | DECODE_TABLE[source[startIndex++]];

            buff[outBuffPos++] = (byte) (quad >> 16);
            buff[outBuffPos++] = (byte) (quad >> 8);
            buff[outBuffPos++] = (byte) quad;

            // Skips the CRLF after every 19 groups (76 characters), but only when separators were
            // detected.
            if(insertterSize > 0 && ++lineQuads == 19)
            {
                // skip '\r\n'
                startIndex += 2;
                lineQuads = 0;
            }
        }

        if(outBuffPos < buff.length)
        {
            int accum = 0;
            i = 0;
            // Gathers the remaining characters, stopping before the padding, and places them from
            // the top 6 bits down.
            for(; startIndex <= endIndex - padNum; startIndex++)
            {
                accum |= DECODE_TABLE[source[startIndex]] << 18 - i * 6;
                i++;
            }

            // Emits the 1 or 2 remaining bytes from the top of accum. For "TWE=" these are bits
            // 16-23 and 8-15.
            for(int shift = 16; outBuffPos < buff.length; outBuffPos++)
            {
                buff[outBuffPos] = (byte) (accum >> shift);
                shift -= 8;
            }
        }
        return buff;
    }

    /**
     * Encodes a byte array into Base64 notation.
     * Does not GZip-compress data.
     *
     * @param source The data to convert
     * @param breakLines Break lines at 76 characters
     * @return The Base64-encoded data as a <tt>byte[]</tt>
     */
    public final static byte[] encodeBytes( byte[] source, boolean breakLines )
    {
        int len = source != null ? source.length : 0;
        if(len == 0)
            return new byte[0];

        int len43 = len / 3 * 3;
        int outLen = ((len - 1) / 3 + 1) << 2;
        outLen += breakLines ? ((outLen - 1) / 76) << 1 : 0;

        byte[] outBuff = new byte[outLen];
        int d = 0, e = 0, len2 = 0, lineLen = 0;

        while(d < len43)
        {
            len2 = (source[d++] & 0xFF) << 16 | (source[d++] & 0xFF) << 8 | source[d++] & 0xFF;

            // The alphabet is ASCII, so the casts to byte keep each character's value.
            outBuff[e++] = (byte) ALPHABET[len2 >>> 18 & 0x3F];
            outBuff[e++] = (byte) ALPHABET[len2 >>> 12 & 0x3F];
            outBuff[e++] = (byte) ALPHABET[len2 >>> 6 & 0x3F];
            outBuff[e++] = (byte) ALPHABET[len2 & 0x3F];

            if(breakLines && ++lineLen == 19 && e < outLen - 2)
            {
                outBuff[e++] = '\r';
                outBuff[e++] = '\n';
                lineLen = 0;
            }
        }

        int left = len - len43;
        if(left > 0)
        {
            int b0 = (source[len43] & 0xFF) << 10 | (left == 2 ? (source[len - 1] & 0xFF) << 2 : 0);

            outBuff[outLen - 4] = (byte) ALPHABET[b0 >> 12];
            outBuff[outLen - 3] = (byte) ALPHABET[b0 >>> 6 & 0x3F];
            outBuff[outLen - 2] = left == 2 ? (byte) ALPHABET[b0 & 0x3F] : (byte) '=';
            outBuff[outLen - 1] = '=';
        }

        return outBuff;
    }

    // Decoding

    /**
     * Decodes Base64 data into octets.
     * Characters outside the Base64 alphabet are skipped.
     *
     * @param source Base64-encoded data as a <tt>byte[]</tt>
     * @return decoded data or null if not valid Base64 data
     */
    public final static byte[] decodeBytes( byte[] source )
    {
        // There is no null check, so null throws NullPointerException. An empty array passes every
        // check and returns an empty array.
        int len = source.length;

        // Count characters outside the alphabet (line separators and the like)
        int illegalCount = 0;
        // Masking with 0xFF maps negative bytes to table indexes 128-255.
        for(int i = 0; i < len; i++)
            if(DECODE_TABLE[source[i] & 0xFF] < 0)
                illegalCount++;

        int validLen = len - illegalCount;
        if(validLen % 4 != 0)
            return null;

        // Count padding characters at the end
        int encodedPadCount = 0;
        while(len > 1)
        {
            len--;
            if(DECODE_TABLE[source[len] & 0xFF] > 0)
                break;
            if(source[len] == '=')
                encodedPadCount++;
        }

        int outLen = (validLen * 6 >> 3) - encodedPadCount;
        byte[] outBuff = new byte[outLen];

        int outBuffPosn = 0;
        int i = 0;
        while(outBuffPosn < outLen)
        {
            // Collect four valid characters into 24 bits
            int accum = 0;
            for(int quantum = 0; quantum < 4; quantum++)
            {
                int sbiDecode = DECODE_TABLE[source[i++] & 0xFF];
                if(sbiDecode >= 0)
                    accum |= sbiDecode << 18 - quantum * 6;
                else
                    quantum--;
            }

            outBuff[outBuffPosn++] = (byte) (accum >> 16);
            if(outBuffPosn < outLen)
            {
                outBuff[outBuffPosn++] = (byte) (accum >> 8);
                if(outBuffPosn < outLen)
                    outBuff[outBuffPosn++] = (byte) accum;
            }
        }

        return outBuff;
    }

    /**
     * Decodes Base64 data, ignoring characters outside the Base64 alphabet at both ends
     * and line separators after every 76 characters.
     *
     * @param source Base64-encoded data as a <tt>byte[]</tt>
     * @return decoded data
     */
    public final static byte[] decodeLenientBytes( byte[] source )
    {
        // Same steps as decodeLenientChars. Null throws NullPointerException.
        int len = source.length;
        if(len == 0)
            return new byte[0];

        int startIndex = 0;
        int endIndex = len - 1;
        int padNum = 0;
        int i;

        for(i = startIndex; i < endIndex; i++)
            if(DECODE_TABLE[source[i] & 0xFF] < 0)
                startIndex++;
            else
                break;

        for(i = endIndex; i > 0; i--)
            if(DECODE_TABLE[source[i] & 0xFF] < 0)
                endIndex--;
            else
                break;

        if(source[endIndex] == '=')
        {
            padNum++;
            if(source[endIndex - 1] == '=')
                padNum++;
        }

        int newLen = endIndex - startIndex + 1;
        int insertterSize = 0;

        if(len > 76)
        {
            insertterSize = source[76] == '\r' ? newLen / 78 : 0;
            insertterSize <<= 1;
        }
        newLen -= insertterSize;

        byte[] buff = new byte[newLen * 6 / 8 - padNum];
        int tail = buff.length - buff.length % 3;

        int outBuffPos = 0;
        int lineQuads = 0;

        while(outBuffPos < tail)
        {
            // These lookups do not mask with 0xFF, so an inner byte above 0x7F gives a negative
            // index and throws.
            int quad = DECODE_TABLE[source[startIndex++]] << 18
                    | DECODE_TABLE[source[startIndex++]] << 12
                    | DECODE_TABLE[source[startIndex++]] << 6
                    | DECODE_TABLE[source[startIndex++]];

            buff[outBuffPos++] = (byte) (quad >> 16);
            buff[outBuffPos++] = (byte) (quad >> 8);
            buff[outBuffPos++] = (byte) quad;

            if(insertterSize > 0 && ++lineQuads == 19)
            {
                // skip '\r\n'
                startIndex += 2;
                lineQuads = 0;
            }
        }

        if(outBuffPos < buff.length)
        {
            int accum = 0;
            i = 0;
            for(; startIndex <= endIndex - padNum; startIndex++)
            {
                accum |= DECODE_TABLE[source[startIndex]] << 18 - i * 6;
                i++;
            }

            for(int shift = 16; outBuffPos < buff.length; outBuffPos++)
            {
                buff[outBuffPos] = (byte) (accum >> shift);
                shift -= 8;
            }
        }
        return buff;
    }

    // 'Public' Convenience Methods

    /**
     * Encodes a byte array to a Base64 string.
     * Does not GZip-compress data.
     *
     * @param source The data to convert
     * @return String containing Base64-encoded text
     */
    public final static String encodeToString( byte[] source, boolean breaklines )
    {
        return new String(encodeChars(source, breaklines));
    }

    /**
     * Decodes a Base64 String into octets.
     * Characters outside the Base64 alphabet are skipped.
     *
     * @param encoded Base64-encoded data
     * @return decoded data or null if invalid Base64 data
     */
    public final static byte[] decodeString( String encoded )
    {
        // Same rules as decodeChars: null or empty gives an empty array, and an alphabet count
        // that is not a multiple of 4 gives null.
        int len = encoded != null ? encoded.length() : 0;
        if(len == 0)
            return new byte[0];

        // Count characters outside the alphabet (line separators and the like)
        int illegalCount = 0;
        for(int i = 0; i < len; i++)
            if(DECODE_TABLE[encoded.charAt(i)] < 0)
                illegalCount++;

        int validLen = len - illegalCount;
        if(validLen % 4 != 0)
            return null;

        // Count padding characters at the end
        int encodedPadCount = 0;
        while(len > 1)
        {
            len--;
            if(DECODE_TABLE[encoded.charAt(len)] > 0)
                break;
            if(encoded.charAt(len) == '=')
                encodedPadCount++;
        }

        int outLen = (validLen * 6 >> 3) - encodedPadCount;
        byte[] outBuff = new byte[outLen];

        int outBuffPosn = 0;
        int i = 0;
        while(outBuffPosn < outLen)
        {
            // Collect four valid characters into 24 bits
            int accum = 0;
            for(int quantum = 0; quantum < 4; quantum++)
            {
                int sbiDecode = DECODE_TABLE[encoded.charAt(i++)];
                if(sbiDecode >= 0)
                    accum |= sbiDecode << 18 - quantum * 6;
                else
                    quantum--;
            }

            outBuff[outBuffPosn++] = (byte) (accum >> 16);
            if(outBuffPosn < outLen)
            {
                outBuff[outBuffPosn++] = (byte) (accum >> 8);
                if(outBuffPosn < outLen)
                    outBuff[outBuffPosn++] = (byte) accum;
            }
        }

        return outBuff;
    }

    /**
     * Decodes Base64 data, ignoring characters outside the Base64 alphabet at both ends
     * and line separators after every 76 characters.
     *
     * @param source Base64-encoded data as a <tt>String</tt>
     * @return decoded data
     */
    public final static byte[] decodeLenientString( String source )
    {
        // Same steps as decodeLenientChars. Null throws NullPointerException.
        int len = source.length();
        if(len == 0)
            return new byte[0];

        int startIndex = 0;
        int endIndex = len - 1;
        int padNum = 0;
        int i;

        for(i = startIndex; i < endIndex; i++)
            if(DECODE_TABLE[source.charAt(i) & 0xFF] < 0)
                startIndex++;
            else
                break;

        for(i = endIndex; i > 0; i--)
            if(DECODE_TABLE[source.charAt(i) & 0xFF] < 0)
                endIndex--;
            else
                break;

        if(source.charAt(endIndex) == '=')
        {
            padNum++;
            if(source.charAt(endIndex - 1) == '=')
                padNum++;
        }

        int newLen = endIndex - startIndex + 1;
        int insertterSize = 0;

        if(len > 76)
        {
            insertterSize = source.charAt(76) == '\r' ? newLen / 78 : 0;
            insertterSize <<= 1;
        }
        newLen -= insertterSize;

        byte[] buff = new byte[newLen * 6 / 8 - padNum];
        int tail = buff.length - buff.length % 3;

        int outBuffPos = 0;
        int lineQuads = 0;

        while(outBuffPos < tail)
        {
            int quad = DECODE_TABLE[source.charAt(startIndex++)] << 18
                    | DECODE_TABLE[source.charAt(startIndex++)] << 12
                    | DECODE_TABLE[source.charAt(startIndex++)] << 6
                    | DECODE_TABLE[source.charAt(startIndex++)];

            buff[outBuffPos++] = (byte) (quad >> 16);
            buff[outBuffPos++] = (byte) (quad >> 8);
            buff[outBuffPos++] = (byte) quad;

            if(insertterSize > 0 && ++lineQuads == 19)
            {
                // skip '\r\n'
                startIndex += 2;
                lineQuads = 0;
            }
        }

        if(outBuffPos < buff.length)
        {
            int accum = 0;
            i = 0;
            for(; startIndex <= endIndex - padNum; startIndex++)
            {
                accum |= DECODE_TABLE[source.charAt(startIndex)] << 18 - i * 6;
                i++;
            }

            for(int shift = 16; outBuffPos < buff.length; outBuffPos++)
            {
                buff[outBuffPos] = (byte) (accum >> shift);
                shift -= 8;
            }
        }
        return buff;
    }
}
