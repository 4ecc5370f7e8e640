/*
 * Looks up the wrapper and library version strings in a bundled properties file.
 */
package com.fenterio.commerce;

import java.util.Properties;

/**
 * Helper util class to extract version information for the RUA framework.
 */
class RuaVersionInfo extends VersionInfo
{
	/**
	 * Keys looked up in rua_versioninfo.properties.
	 */
	private static final String    RoamRuaWrapperVersion = "RoamRuaWrapperVersion";
	private static final String    RoamRuaVersion        = "RoamRuaVersion";
	private static final Properties ruaVersion           = new Properties();

	static
	{
		// Runs once at class initialization, so the properties are loaded before either getter
		// reads them.
		loadProperties(ruaVersion, "rua_versioninfo.properties");
	}

	public static String getRuaWrapperVersion()
	{
		return getVersion(ruaVersion, RoamRuaWrapperVersion);
	}

	public static String getRuaVersion()
	{
		return getVersion(ruaVersion, RoamRuaVersion);
	}
}
