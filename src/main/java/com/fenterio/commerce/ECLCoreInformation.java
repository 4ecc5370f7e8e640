/*
 * Returns CommerceVersionInfo's SDK version string unchanged, as the core version.
 */
package com.fenterio.commerce;

public class ECLCoreInformation
{
    public static String getVersion()
    {
        return com.fenterio.commerce.CommerceVersionInfo.getSdkVersion();
    }
}
