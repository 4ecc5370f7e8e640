/*
 * Adds a simulated card reader provider, built on the injected dispatcher, to the Dagger set of
 * card reader providers.
 */
package com.fenterio.commerce;

import dagger.Provides;

/**
 * The simulator's card reader provider (CommerceFactoriesAndroidSimulator).
 */
@dagger.Module
public class CardReaderProviderModule {

    @Provides(type = Provides.Type.SET)
    DeviceProvider<ECLCardReaderInterface> provideCardReaderProvider(ECLDispatcher dispatcher) {
        return new SimulatedCardReaderProvider(dispatcher);
    }
}
