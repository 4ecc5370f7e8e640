/*
 * Returns the SDK version string, read from CommerceVersionInfo.
 */
package com.fenterio.commerce;

public class ECLAndroidInformation
{
    public static String getVersion()
    {
        return com.fenterio.commerce.CommerceVersionInfo.getSdkVersion();
    }
}
