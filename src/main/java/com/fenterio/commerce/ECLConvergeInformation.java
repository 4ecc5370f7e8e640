/*
 * Reports the SDK version string from CommerceVersionInfo, returned unchanged.
 */
package com.fenterio.commerce;

public class ECLConvergeInformation
{
    public static String getVersion()
    {
        return com.fenterio.commerce.CommerceVersionInfo.getSdkVersion();
    }
}
