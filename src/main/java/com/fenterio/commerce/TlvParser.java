/*
 * Decodes hex strings of BER-style tag-length-value data into ItemNode lists: label holds the tag
 * hex, value the raw length bytes as hex, key the value bytes as hex, and selected the constructed
 * bit. Constructed entries are decoded again into children, which findTag and findTagValue search
 * depth-first. The public parse methods return null when decoding throws, for example on malformed
 * hex or data ending inside a tag or length.
 */
package com.fenterio.commerce;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

class TlvParser {
  public static List<ItemNode> parseTlv(String tlvHexLinear) {
    try {
      return decodeTlvs(hexToBytes(tlvHexLinear));
    } catch (Exception e) {
      return null;
    }
  }

  private static List<ItemNode> decodeTlvs(byte[] data) {
    List<ItemNode> tlvs = new ArrayList<ItemNode>();
    int i = 0;
    byte[] tag = null;
    byte[] length = null;
    byte[] value = null;
    while (i < data.length) {
      //
      // Tag
      //
      boolean constructed = (data[i] & 0x20) == 0x20;
      // Low five bits all set marks a multi-byte tag: following bytes belong to it while their top
      // bit is set, so 9F 02 gives the two-byte tag 9f02.
      if ((data[i] & 0x1F) == 0x1F) {
        int j = i + 1;
        while ((data[j] & 0x80) == 0x80) {
          ++j;
        }
        tag = new byte[j - i + 1];
        System.arraycopy(data, i, tag, 0, tag.length);
        i += tag.length;
      } else {
        tag = new byte[1];
        tag[0] = data[i++]; // TAG
        // A single zero byte ends the list, so any bytes after it are ignored.
        if (tag[0] == 0) {
          return tlvs;
        }
      }
      //
      // Length
      //
      if ((data[i] & 0x80) == 0x80) {
        int lenBits = data[i] & 0x7F;
        length = new byte[lenBits + 1];
        System.arraycopy(data, i, length, 0, length.length);
        i += length.length;
      } else {
        length = new byte[1];
        length[0] = data[i++]; // LENGTH
      }
      //
      // Value
      //
      int len = Math.min(TlvParser.decodeLength(length), data.length - i);
      value = new byte[len];
      System.arraycopy(data, i, value, 0, value.length);
      i += value.length;
      ItemNode tlv = new ItemNode();
      tlv.label = bytesToHex(tag);
      tlv.value = bytesToHex(length);
      tlv.key = bytesToHex(value);
      tlv.selected = constructed;
      if (constructed) {
        tlv.children = TlvParser.decodeTlvs(value);
      }
      tlvs.add(tlv);
    }
    return tlvs;
  }

  public static List<ItemNode> parseTlvNoLength(String tlvHexLinear) {
    try {
      return decodeTlvsNoLength(hexToBytes(tlvHexLinear));
    } catch (Exception e) {
      return null;
    }
  }

  private static List<ItemNode> decodeTlvsNoLength(byte[] data) {
    List<ItemNode> tlvs = new ArrayList<ItemNode>();
    int i = 0;
    byte[] tag = null;
    byte[] length = null;
    while (i < data.length) {
      //
      // Tag
      //
      boolean constructed = (data[i] & 0x20) == 0x20;
      if ((data[i] & 0x1F) == 0x1F) {
        int j = i + 1;
        while ((data[j] & 0x80) == 0x80) {
          ++j;
        }
        tag = new byte[j - i + 1];
        System.arraycopy(data, i, tag, 0, tag.length);
        i += tag.length;
      } else {
        tag = new byte[1];
        tag[0] = data[i++]; // TAG
        if (tag[0] == 0) {
          return tlvs;
        }
      }
      //
      // Length
      //
      if ((data[i] & 0x80) == 0x80) {
        int lenBits = data[i] & 0x7F;
        length = new byte[lenBits + 1];
        System.arraycopy(data, i, length, 0, length.length);
        i += length.length;
      } else {
        length = new byte[1];
        length[0] = data[i++]; // LENGTH
      }

      // Only the tag and length are recorded and no value bytes are consumed, so the input is read
      // as a run of tag-length pairs.
      ItemNode tlv = new ItemNode();
      tlv.label = bytesToHex(tag);
      tlv.value = bytesToHex(length);
      tlv.selected = constructed;
      tlvs.add(tlv);
    }

    return tlvs;
  }

  private static int decodeLength(byte[] length) {
    if ((length[0] & 0x80) == 0x80) {
      int lenBits = length[0] & 0x7F;
      int len = 0;
      // Accumulates the following bytes big-endian, so 82 01 00 gives 256.
      for (int i = 1; i < lenBits + 1; i++) {
        len <<= 8;
        len |= length[i] & 0xFF;
      }
      return len;
    } else {
      return length[0] & 0xFF;
    }
  }

  protected static byte[] hexToBytes(String bytes) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    if (bytes == null) {
      bytes = "";
    }
    // Reads two hex digits at a time; a trailing odd digit is ignored, and a null or empty string
    // gives no bytes.
    for (int i = 0; i < bytes.length() - 1; i += 2) {
      out.write(Integer.parseInt(bytes.substring(i, i + 2), 16));
    }
    return out.toByteArray();
  }

  protected static String bytesToHex(byte[] buffer) {
    String bffr = "";
    for (int i = 0; i < buffer.length; i++) {
      // Adding 0x100 forces three hex digits so dropping the first keeps a leading zero, e.g. 0x0A
      // becomes 10a then 0a; output is lower case.
      bffr += Integer.toString((buffer[i] & 0xff) + 0x100, 16).substring(1);
    }
    return bffr;
  }

  /**
   * Searches the list, descending into constructed entries, for the given tag.
   *
   * @param list the parsed entries
   * @param tag  the tag in hex
   * @return the matching entry, or null if none is found
   */
  public static ItemNode findTag(List<ItemNode> list, String tag) {
    ItemNode tlv;
    for (int i = 0; i < list.size(); ++i) {
      tlv = list.get(i);
      // Tags are compared ignoring case, so lower-case labels from bytesToHex match upper-case
      // queries.
      if (tlv.label.equalsIgnoreCase(tag)) {
        return tlv;
      }
      if (tlv.selected) {
        tlv = TlvParser.findTag(tlv.children, tag);
        if (tlv != null) {
          return tlv;
        }
      }
    }
    return null;
  }

  /**
   * @param respTlvs the parsed entries
   * @param tag      the tag in hex
   * @return the upper-case hex value of the tag, or an empty string if it is not found
   */
  public static String findTagValue(List<ItemNode> respTlvs, String tag) {
    if (respTlvs == null) {
      return "";
    }
    ItemNode tlv = TlvParser.findTag(respTlvs, tag);
    if (tlv != null) {
      return tlv.key.toUpperCase();
    } else {
      return "";
    }
  }
}
