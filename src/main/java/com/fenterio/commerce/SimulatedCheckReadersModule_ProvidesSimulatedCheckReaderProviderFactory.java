/*
 * Dagger factory that builds the check reader provider set: get() fetches a dispatcher from the
 * injected Provider, hands it to the module's provideCheckReaderProvider, and wraps the result in
 * an immutable one-element set.
 */
package com.fenterio.commerce;

import dagger.internal.Factory;

import java.util.Collections;
import java.util.Set;

import javax.inject.Provider;

public final class SimulatedCheckReadersModule_ProvidesSimulatedCheckReaderProviderFactory implements Factory<Set<DeviceProvider<ECLCheckReaderInterface>>> {
	  private final CheckReaderProviderModule module;
	  private final Provider<ECLDispatcher> dispatcherProvider; 
	  
	  public SimulatedCheckReadersModule_ProvidesSimulatedCheckReaderProviderFactory(CheckReaderProviderModule module, Provider<ECLDispatcher> dispatcherProvider) {
	    // These checks run only when the JVM enables assertions; otherwise null arguments are
	    // stored and fail later in get().
	    assert module != null;
	    this.module = module;
	    assert dispatcherProvider != null;
	    this.dispatcherProvider = dispatcherProvider;
	  }

	  @Override
	  public Set<DeviceProvider<ECLCheckReaderInterface>> get() {
	    return Collections.singleton(module.provideCheckReaderProvider(dispatcherProvider.get()));
	  }

	  public static Factory<Set<DeviceProvider<ECLCheckReaderInterface>>> create(CheckReaderProviderModule module, Provider<ECLDispatcher> dispatcherProvider) {
	    return new SimulatedCheckReadersModule_ProvidesSimulatedCheckReaderProviderFactory(module, dispatcherProvider);
	  }
}
