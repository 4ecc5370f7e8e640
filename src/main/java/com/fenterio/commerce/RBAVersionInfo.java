/*
 * Reads the wrapper and RBA version strings from rba_versioninfo.properties. The file is loaded
 * once into a shared Properties object when the class initializes, using helpers inherited from
 * VersionInfo.
 */
package com.fenterio.commerce;

import java.util.Properties;

class RBAVersionInfo extends VersionInfo {
  final static private String wrapperVersionKey = "IngenicoRbaWrapperVersion";
  final static private String rbaVersionKey = "IngenicoRbaVersion";
  final static private Properties properties = new Properties();

  static {
    loadProperties(properties, "rba_versioninfo.properties");
  }

  static String getWrapperVersion() {
    return getVersion(properties, wrapperVersionKey);
  }

  static String getRbaVersion() {
    return getVersion(properties, rbaVersionKey);
  }
}
