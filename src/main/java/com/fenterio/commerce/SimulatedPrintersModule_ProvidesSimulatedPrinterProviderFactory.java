/*
 * Dagger factory that supplies the printer provider set: each get() call asks the injected
 * Provider for a dispatcher, passes it to the module's providePrinterProvider, and returns the
 * result as an immutable single-element set.
 */
package com.fenterio.commerce;

import dagger.internal.Factory;

import java.util.Collections;
import java.util.Set;

import javax.inject.Provider;

public final class SimulatedPrintersModule_ProvidesSimulatedPrinterProviderFactory implements Factory<Set<DeviceProvider<ECLPrinterInterface>>> {
	  private final PrinterProviderModule module;
	  private final Provider<ECLDispatcher> dispatcherProvider; 
	  
	  public SimulatedPrintersModule_ProvidesSimulatedPrinterProviderFactory(PrinterProviderModule module, Provider<ECLDispatcher> dispatcherProvider) {
	    assert module != null;
	    this.module = module;
	    assert dispatcherProvider != null;
	    this.dispatcherProvider = dispatcherProvider;
	  }

	  @Override
	  public Set<DeviceProvider<ECLPrinterInterface>> get() {
	    // The module is called on every get(), so that method decides whether repeated calls share
	    // one printer provider.
	    return Collections.singleton(module.providePrinterProvider(dispatcherProvider.get()));
	  }

	  public static Factory<Set<DeviceProvider<ECLPrinterInterface>>> create(PrinterProviderModule module, Provider<ECLDispatcher> dispatcherProvider) {
	    return new SimulatedPrintersModule_ProvidesSimulatedPrinterProviderFactory(module, dispatcherProvider);
	  }
}
