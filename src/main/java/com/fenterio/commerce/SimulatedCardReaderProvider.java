package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLDeviceProviderType;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

/**
 * Offers the simulated card reader: wired searches find one reader, named as SimulatedCardReader
 * names itself, and providing that name gives a new reader over a new SimulatedCardReader.
 */
public class SimulatedCardReaderProvider implements DeviceProvider<ECLCardReaderInterface> {
	private final ECLDispatcher dispatcher;

	public SimulatedCardReaderProvider(ECLDispatcher dispatcher) {
		this.dispatcher = dispatcher;
	}

	@Override
	public ECLCardReaderInterface provide(String deviceName, EnumSet<ECLDeviceConnectionType> connectionTypes) {
		SimulatedCardReader simulatedCardReader = new SimulatedCardReader(dispatcher);
		if (simulatedCardReader.getName().equalsIgnoreCase(deviceName)) {
			return new CardReader(dispatcher, simulatedCardReader);
		}
		return null;
	}

	@Override
	public ECLCardReaderInterface getDefaultDevice() {
		return null;
	}

	@Override
	public void findDevice(final DeviceProviderSearchingListener listener, final EnumSet<ECLDeviceConnectionType> connectionTypes, boolean isSingleReader, final int timeout) {
		final DeviceProvider<ECLCardReaderInterface> provider = this;
		// Like the simulated check reader, the simulated reader is only reported on wired searches
		dispatcher.postRunnable(new Runnable() {
			@Override
			public void run() {
				if (connectionTypes.contains(ECLDeviceConnectionType.WIRED)) {
					listener.deviceProviderSearchFound(provider, new SimulatedCardReader(dispatcher).getName(), ECLDeviceConnectionType.WIRED);
				}
				listener.deviceProviderSearchDone(provider);
			}
		});
	}

	@Override
	public void findPairableDevice(final DeviceProviderSearchingListener listener, int timeout) {
		final DeviceProvider<ECLCardReaderInterface> provider = this;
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
		return Arrays.asList(new ECLVersionInfo("Simulated Card Reader", "1.0"));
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
