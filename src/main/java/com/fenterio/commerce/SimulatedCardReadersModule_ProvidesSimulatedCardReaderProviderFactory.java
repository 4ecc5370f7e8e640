/*
 * Dagger factory that builds a one-element set holding the card-reader provider made by the
 * module, fetching the dispatcher from its Provider on each get().
 */
package com.fenterio.commerce;

import dagger.internal.Factory;

import java.util.Collections;
import java.util.Set;

import javax.inject.Provider;

public final class SimulatedCardReadersModule_ProvidesSimulatedCardReaderProviderFactory implements Factory<Set<DeviceProvider<ECLCardReaderInterface>>> {
  private final CardReaderProviderModule module;

  private final Provider<ECLDispatcher> dispatcherProvider;

  public SimulatedCardReadersModule_ProvidesSimulatedCardReaderProviderFactory(
      CardReaderProviderModule module, Provider<ECLDispatcher> dispatcherProvider) {
    // These asserts only run with assertions enabled. Otherwise null arguments are stored and fail
    // later in get().
    assert module != null;
    this.module = module;
    assert dispatcherProvider != null;
    this.dispatcherProvider = dispatcherProvider;
  }

  @Override
  public Set<DeviceProvider<ECLCardReaderInterface>> get() {
    // Collections.singleton returns an immutable set, and each call invokes the module again.
    return Collections.<DeviceProvider<ECLCardReaderInterface>>singleton(
      module.provideCardReaderProvider(dispatcherProvider.get()));
  }

  public static Factory<Set<DeviceProvider<ECLCardReaderInterface>>> create(
      CardReaderProviderModule module, Provider<ECLDispatcher> dispatcherProvider) {
    return new SimulatedCardReadersModule_ProvidesSimulatedCardReaderProviderFactory(module, dispatcherProvider);
  }
}
