package com.fenterio.terminal.roam.util;

import com.fenterio.terminal.roam.dto.TLV;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses BER-TLV data given as hex (EMV tags). Constructed tags are returned with their inner
 * tags in tlvList; values stay as upper-case hex.
 */
public class TlvParser {

    private TlvParser() {
    }

    /**
     * A null or empty string gives an empty list. Parsing stops at data that runs short.
     */
    public static List<TLV> parse(String hex) {
        List<TLV> result = new ArrayList<>();
        if (hex == null) {
            return result;
        }
        String data = hex.replaceAll("\\s", "").toUpperCase();
        int pos = 0;
        while (pos + 4 <= data.length()) {
            int start = pos;
            int first = Integer.parseInt(data.substring(pos, pos + 2), 16);
            pos += 2;
            // multi-byte tag: low five bits all set, then bytes while bit 8 is set
            if ((first & 0x1F) == 0x1F) {
                while (pos + 2 <= data.length() && (Integer.parseInt(data.substring(pos, pos + 2), 16) & 0x80) != 0) {
                    pos += 2;
                }
                pos += 2;
            }
            if (pos + 2 > data.length()) {
                break;
            }
            String tag = data.substring(start, pos);
            int lengthByte = Integer.parseInt(data.substring(pos, pos + 2), 16);
            pos += 2;
            int length = lengthByte;
            if ((lengthByte & 0x80) != 0) {
                int count = lengthByte & 0x7F;
                if (pos + count * 2 > data.length()) {
                    break;
                }
                length = count == 0 ? 0 : Integer.parseInt(data.substring(pos, pos + count * 2), 16);
                pos += count * 2;
            }
            if (pos + length * 2 > data.length()) {
                break;
            }
            TLV tlv = new TLV();
            tlv.tag = tag;
            tlv.length = Integer.toString(length);
            tlv.value = data.substring(pos, pos + length * 2);
            tlv.isNested = (first & 0x20) != 0;
            if (tlv.isNested) {
                tlv.tlvList = parse(tlv.value);
            }
            result.add(tlv);
            pos += length * 2;
        }
        return result;
    }
}
