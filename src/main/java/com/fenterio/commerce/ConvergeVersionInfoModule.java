/*
 * Contributes two one-element lists to the version info set. Each list pairs a component label
 * with the version read from ECLConvergeInformation or ECLAndroidInformation.
 */
package com.fenterio.commerce;

import dagger.Provides;

import java.util.Arrays;
import java.util.List;

@dagger.Module
public class ConvergeVersionInfoModule {

    @Provides(type = Provides.Type.SET)
    List<ECLVersionInfo> provideConvergeVersionInfo() {
        return Arrays.asList(new ECLVersionInfo("commerce-converge", ECLConvergeInformation.getVersion()));
    }

    @Provides(type = Provides.Type.SET)
    List<ECLVersionInfo> provideAndroidConvergeVersionInfo() {
        return Arrays.asList(new ECLVersionInfo("commerce-android-converge", ECLAndroidInformation.getVersion()));
    }
}
