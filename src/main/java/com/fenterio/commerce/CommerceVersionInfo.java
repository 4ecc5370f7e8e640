/*
 * Loads the version properties resource once, at class initialization; getSdkVersion then reads
 * the SDK version key from that loaded set.
 */
package com.fenterio.commerce;

import java.util.Properties;

class CommerceVersionInfo extends VersionInfo {

	private static final String SDK_VERSION_KEY = "CommerceSDKVersion";
	private static final Properties properties = new Properties();
	static {
		VersionInfo.loadProperties(properties, "core_versioninfo.properties");

	}

	static String getSdkVersion() {
		return VersionInfo.getVersion(properties, SDK_VERSION_KEY);
	}
}
