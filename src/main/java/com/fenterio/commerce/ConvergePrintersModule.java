/*
 * Contributes a StarMicronicsPrinterProviderAndroid, built with the dispatcher, as one element of
 * the printer provider set binding.
 */
package com.fenterio.commerce;

import dagger.Provides;

@dagger.Module
public class ConvergePrintersModule {

    @Provides(type = Provides.Type.SET)
    DeviceProvider<ECLPrinterInterface> providePrinter(final ECLDispatcher dispatcher)
    {
        return new StarMicronicsPrinterProviderAndroid(dispatcher);
    }
}
