/*
 * Dagger factory for the check reader provider set. Each get() takes the dispatcher from its
 * provider and passes it to DeviceProviderModule's provideDeviceProviders, throwing
 * NullPointerException if that returns null.
 */
package com.fenterio.commerce;

import dagger.internal.Factory;

import java.util.Set;

import javax.inject.Provider;

public final class ConvergeCheckReadersModule_ProvidesCheckReadersFactory implements Factory<Set<DeviceProvider<ECLCheckReaderInterface>>> {

	private final DeviceProviderModule module;
	private final Provider<ECLDispatcher> dispatcherProvider;

	public ConvergeCheckReadersModule_ProvidesCheckReadersFactory(DeviceProviderModule module, Provider<ECLDispatcher> dispatcherProvider) {
		// As in the other factories, these asserts check the arguments only when assertions are
		// enabled.
		assert module != null;
		this.module = module;
		assert dispatcherProvider != null;
		this.dispatcherProvider = dispatcherProvider;
	}

	@Override
	public Set<DeviceProvider<ECLCheckReaderInterface>> get() {
		Set<DeviceProvider<ECLCheckReaderInterface>> result = module.provideDeviceProviders(dispatcherProvider.get());
		if (result == null) {
			throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
		}
		return result;
	}

	public static Factory<Set<DeviceProvider<ECLCheckReaderInterface>>> create(DeviceProviderModule module, Provider<ECLDispatcher> dispatcherProvider) {
		return new ConvergeCheckReadersModule_ProvidesCheckReadersFactory(module, dispatcherProvider);
	}
}
