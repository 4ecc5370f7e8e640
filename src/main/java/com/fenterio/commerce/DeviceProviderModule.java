/*
 * Dagger module that supplies a new, empty, insertion-ordered set of check reader device providers
 * on each call.
 */
package com.fenterio.commerce;

import dagger.Provides;

import java.util.LinkedHashSet;
import java.util.Set;

@dagger.Module
class DeviceProviderModule {

    @Provides
    Set<DeviceProvider<ECLCheckReaderInterface>> provideDeviceProviders(ECLDispatcher dispatcher) {
        return new LinkedHashSet<>();
    }
}
