package com.fenterio.commerce;

import android.app.Application;

import com.fenterio.commerce.common.ECCError;

import nornelin.NornelinAndroidModule;

/**
 * Starts the SDK on Android. The system property fenterio.simulator=true selects the simulated
 * card reader, printer and check reader instead of the real device providers.
 */
public class ECLCommerceAndroid {
    /**
     * @return null when the SDK is ready
     */
    public static ECCError initialize(Application application) {
        NornelinAndroidModule nornelin = new NornelinAndroidModule(application);
        ECLCommerce.commerceFactories = Boolean.getBoolean("fenterio.simulator")
                ? DaggerCommerceFactoriesAndroidSimulator.builder().nornelinAndroidModule(nornelin).build()
                : DaggerCommerceFactoriesAndroid.builder().nornelinAndroidModule(nornelin).build();
        SecurityImpl.initialize();
        return null;
    }
}
