/*
 * Dagger module that adds a simulated printer provider, built on the injected dispatcher, to a set
 * binding of printer device providers.
 */
package com.fenterio.commerce;

import dagger.Provides;

/**
 * The simulator's printer provider (CommerceFactoriesAndroidSimulator).
 */
@dagger.Module
public class PrinterProviderModule {

    @Provides(type = Provides.Type.SET)
    DeviceProvider<ECLPrinterInterface> providePrinterProvider(ECLDispatcher dispatcher) {
        return new SimulatedDeviceProvider<ECLPrinterInterface>(dispatcher, null);
    }
}
