/*
 * Offers a simulated check reader to device discovery. Searches and pairing searches post their
 * work to the shared dispatcher, which reports back through the listener instead of inside the
 * calling method. A search that includes wired connections reports one found entry named
 * SimulatedCheckReader and then completion. Other searches, and all pairing searches, report
 * completion only. Version info lists one simulated entry.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLDeviceProviderType;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

public class SimulatedCheckReaderProvider implements DeviceProvider<ECLCheckReaderInterface> {
	/**
	 * Set by the constructor; every search callback is routed through this dispatcher.
	 */
	private ECLDispatcher dispatcher;

	public SimulatedCheckReaderProvider(ECLDispatcher dispatcher) {
		this.dispatcher = dispatcher;
	}

	@Override
	public ECLCheckReaderInterface provide(String deviceName, EnumSet<ECLDeviceConnectionType> connectionTypes) {
		return null;
	}

	@Override
	public ECLCheckReaderInterface getDefaultDevice() {
		return null;
	}

	@Override
	public void findDevice(final DeviceProviderSearchingListener listener, final EnumSet<ECLDeviceConnectionType> connectionTypes, boolean isSingleReader, final int timeout) {
		// Captured here because inside the anonymous Runnable, this would refer to the Runnable
		// and not to the provider that the listener expects.
		final DeviceProvider<ECLCheckReaderInterface> provider = this;
		// The simulated reader is only reported on wired searches
		dispatcher.postRunnable(new Runnable() {
			@Override
			public void run() {
				if (connectionTypes.contains(ECLDeviceConnectionType.WIRED)) {
					listener.deviceProviderSearchFound(provider, "SimulatedCheckReader", ECLDeviceConnectionType.WIRED);
				}
				// Completion is reported in every case and after any found callback, so a listener
				// sees at most one device before the search ends.
				listener.deviceProviderSearchDone(provider);
			}
		});
	}

	@Override
	public void findPairableDevice(final DeviceProviderSearchingListener listener, int timeout) {
		final DeviceProvider<ECLCheckReaderInterface> provider = this;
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
		return Arrays.asList(new ECLVersionInfo("Simulated Check Reader", "1.0"));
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
