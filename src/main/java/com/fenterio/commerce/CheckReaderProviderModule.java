/*
 * Adds a simulated check reader provider, built on the injected dispatcher, to the Dagger set of
 * check reader providers.
 */
package com.fenterio.commerce;

import dagger.Provides;

/**
 * The simulator's check reader provider (CommerceFactoriesAndroidSimulator).
 */
@dagger.Module
public class CheckReaderProviderModule {

    @Provides(type = Provides.Type.SET)
    DeviceProvider<ECLCheckReaderInterface> provideCheckReaderProvider(ECLDispatcher dispatcher) {
        return new SimulatedCheckReaderProvider(dispatcher);
    }
}
