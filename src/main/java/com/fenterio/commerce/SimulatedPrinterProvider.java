package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLDeviceProviderType;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

/**
 * The simulator's printer provider. The SDK has no simulated printer, so searches end without a
 * printer and no name is provided.
 */
public class SimulatedPrinterProvider implements DeviceProvider<ECLPrinterInterface> {
	private final ECLDispatcher dispatcher;

	public SimulatedPrinterProvider(ECLDispatcher dispatcher) {
		this.dispatcher = dispatcher;
	}

	@Override
	public ECLPrinterInterface provide(String deviceName, EnumSet<ECLDeviceConnectionType> connectionTypes) {
		return null;
	}

	@Override
	public ECLPrinterInterface getDefaultDevice() {
		return null;
	}

	@Override
	public void findDevice(final DeviceProviderSearchingListener listener, EnumSet<ECLDeviceConnectionType> connectionTypes, boolean isSingleReader, int timeout) {
		findPairableDevice(listener, timeout);
	}

	@Override
	public void findPairableDevice(final DeviceProviderSearchingListener listener, int timeout) {
		final DeviceProvider<ECLPrinterInterface> provider = this;
		dispatcher.postRunnable(new Runnable() {
			@Override
			public void run() {
				listener.deviceProviderSearchDone(provider);
			}
		});
	}

	@Override
	public void stopFindingDevice() {
	}

	@Override
	public void setTerminalConfiguration(ECLTerminalConfiguration terminalConfiguration) {
	}

	@Override
	public List<ECLVersionInfo> getVersionInfos() {
		return Collections.emptyList();
	}

	@Override
	public ECLDeviceProviderType getDeviceProviderType() {
		return null;
	}

	@Override
	public void setPersistentSettings(ECLPersistentSettingsInterface persistentSettingsInterface) {
	}

	@Override
	public void applicationMovingToBackground() {
	}

	@Override
	public void applicationMovingToForeground() {
	}
}
