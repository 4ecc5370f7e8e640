package com.fenterio.commerce;

/**
 * What the platform gives the security layer: logging, stored properties and a device id
 */
public interface ISecIFHelper {
    void logDebug(String message);

    void logError(String message);

    void logInfo(String message);

    String getStringProp(String key);

    void setStringProp(String key, String value);

    int getIntProp(String key);

    void setIntProp(String key, int value);

    String getUniqueDeviceID();
}
