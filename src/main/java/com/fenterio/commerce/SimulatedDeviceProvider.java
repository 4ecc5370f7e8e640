package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLDeviceProviderType;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

/**
 * A simulator's device provider: wired searches find the one device named, if any, and nothing is
 * provided. The simulator's printer module uses it with no name, as the SDK has no simulated
 * printer; SimulatedCardReaderProvider names and provides the simulated card reader.
 */
public class SimulatedDeviceProvider<DeviceType extends ECLDeviceInterface> implements DeviceProvider<DeviceType> {
	protected final ECLDispatcher dispatcher;
	private final String deviceName;

	public SimulatedDeviceProvider(ECLDispatcher dispatcher, String deviceName) {
		this.dispatcher = dispatcher;
		this.deviceName = deviceName;
	}

	@Override
	public DeviceType provide(String deviceName, EnumSet<ECLDeviceConnectionType> connectionTypes) {
		return null;
	}

	@Override
	public DeviceType getDefaultDevice() {
		return null;
	}

	@Override
	public void findDevice(final DeviceProviderSearchingListener listener, final EnumSet<ECLDeviceConnectionType> connectionTypes, boolean isSingleReader, int timeout) {
		final DeviceProvider<DeviceType> provider = this;
		// Like the simulated check reader, a simulated device is only reported on wired searches
		dispatcher.postRunnable(new Runnable() {
			@Override
			public void run() {
				if (deviceName != null && connectionTypes.contains(ECLDeviceConnectionType.WIRED)) {
					listener.deviceProviderSearchFound(provider, deviceName, ECLDeviceConnectionType.WIRED);
				}
				listener.deviceProviderSearchDone(provider);
			}
		});
	}

	@Override
	public void findPairableDevice(final DeviceProviderSearchingListener listener, int timeout) {
		final DeviceProvider<DeviceType> provider = this;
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
