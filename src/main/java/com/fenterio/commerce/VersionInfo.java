package com.fenterio.commerce;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class VersionInfo {

  private static final Logger LOGGER = LoggerFactory.getLogger(VersionInfo.class);

  /**
   * Loads version information from the given properties file into the
   * given properties object, using the class loader to retrieve this file.
   * If the file can't be found, the properties object is left unchanged.
   *
   * @param properties Properties object to load the version information into
   * @param fileName Properties file name to be retrieved
   */
  protected static void loadProperties(Properties properties, String fileName) {

    InputStream propertiesStream = null;

    try {
      propertiesStream = CommerceVersionInfo.class.getClassLoader().getResourceAsStream(fileName);
      if (null != propertiesStream) {
        properties.load(propertiesStream);
      }
    } catch (IOException e) {
      LOGGER.info("failed to load jars_version properties", e);
    } finally {
      if (propertiesStream != null) {
        try {
          propertiesStream.close();
        } catch (IOException ioe) {
        }
      }
    }
  }

  /**
   * Fetches component version using its name as key. Version unknown
   * value will be returned when either given properties object is null
   * or there's not such attribute available. If getting additional
   * version information is required, you should call Properties.getProperty()
   * directly.
   *
   * @param versionInfo Version object containing components versions
   * @param component   Component name to get version information
   * @return Version
   */
  protected static String getVersion(Properties versionInfo, String component) {

    if (null != versionInfo) {
      String version = versionInfo.getProperty(component);
      if (version != null) {
        return version;
      }
    }

    return "Unknown";
  }
}
