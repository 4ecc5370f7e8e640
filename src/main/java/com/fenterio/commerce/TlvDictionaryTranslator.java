/*
 * Converts between TLV text and string maps: parsing runs in Java through TlvParser, while
 * building TLV text goes through a native method. translateToString throws
 * TlvJniInitializationException unless initialize has loaded the native library. getInstance
 * creates the shared instance lazily on first use.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class TlvDictionaryTranslator {

  public static class TlvJniInitializationException extends Exception {
  }

  private static final String EMPTY = "";
  private static final String SEPARATOR = "<===>";
  private static TlvDictionaryTranslator instance = null;
  private static final Logger LOGGER = LoggerFactory.getLogger(TlvDictionaryTranslator.class);
  /**
   * Set only by a successful initialize and checked by serialize before any native call.
   */
  private static boolean loaded = false;

  public static ECCError initialize() {

    try {
      System.loadLibrary(EMPTY);
      loaded = true;
      return null;
    } catch (UnsatisfiedLinkError e) {
      LOGGER.error("Failed to load tlv library");
      return new ECLCommerceError(ECLCommerceError.Codes.ECLTlvLibraryNotFound);
    }
  }

  public static Map<String, String> translateToDictionary(String tlvData) {

    List<ItemNode> result = TlvParser.parseTlv(tlvData);

    Map<String, String> response = new HashMap<String, String>();

    if (result != null) {
      for (ItemNode item : result) {
        // Each item label becomes a key with the item's key as its value; duplicate labels keep
        // the last item, and a null parse result gives an empty map.
        response.put(item.label, item.key);
      }
    } else {
      LOGGER.info("parse of TLV data returned null list");
    }

    return response;
  }

  public static String translateToString(Map<String, String> request) throws TlvJniInitializationException {

    return TlvDictionaryTranslator.getInstance().serialize(request);
  }

  /**
   * Receives a flat array alternating key and value, e.g. {"k1", "v1", "k2", "v2"}.
   */
  public native String c_translateToString(Object[] request);

  public static TlvDictionaryTranslator getInstance() {

    if (null == instance) {
      instance = new TlvDictionaryTranslator();
    }
    return instance;
  }

  private String serialize(Map<String, String> request) throws TlvJniInitializationException {

    if (!loaded) {
      throw new TlvJniInitializationException();
    }

    // Capacity is twice the map size because each entry adds two elements; entries with null
    // values are skipped, and pair order follows keySet iteration.
    ArrayList<Object> keyValuePairs = new ArrayList<Object>(request.size() * 2);

    for (String key : request.keySet()) {
      String value = request.get(key);

      if (null != value) {
        keyValuePairs.add(key);
        keyValuePairs.add(value);
      }
    }

    return this.c_translateToString(keyValuePairs.toArray());
  }
}
