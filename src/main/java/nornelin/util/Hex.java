/*
 * Converts between strings and uppercase hexadecimal of their UTF-8 bytes. On any exception both
 * methods log a warning and return an empty string instead of throwing.
 */
package nornelin.util;

import java.nio.charset.Charset;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Hex {

    private static final Logger logger = LoggerFactory.getLogger(Hex.class);

    private Hex(){}

    public static String encodeToHex(final String string){

        // Stays empty if encoding throws, for example when the input string is null.
        String message = "";
        try {

            // Each byte becomes exactly two hex digits. For example, "A" (0x41) becomes "41".
            StringBuilder builder = new StringBuilder();
            for (byte b : string.getBytes(Charset.forName("UTF-8"))) {
                // The %x conversion treats a negative byte as unsigned, so byte 0xC3 gives "c3"
                // and not a sign-extended value.
                builder.append(String.format("%02x", b));
            }
            message = builder.toString();
            message = message.toUpperCase();

        }catch (Exception e){

            logger.warn("Error encoding from String to Hex", e);
        }
        return message;
    }

    public static String decode(String s) {

        String decodedString = "";

        try {

            int len = s.length();
            // An odd length makes s.charAt(i+1) throw on the last pair, so the catch returns ""
            // with no partial result.
            byte[] data = new byte[len / 2];
            for (int i = 0; i < len; i += 2) {
                // Character.digit accepts both letter cases. For example, "41" gives (4<<4)+1 =
                // 65, which decodes to "A".
                data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                        + Character.digit(s.charAt(i+1), 16));
            }

            decodedString = new String(data, Charset.forName("UTF-8"));

        } catch (Exception e){

            logger.warn("Error decoding from Hex to String", e);

        }

        return decodedString;
    }

}
