/*
 * Finds card readers through the RUA wrapper and builds card reader objects for the serial numbers
 * it found. findDevice allows one search at a time: a non-null searchLimiter marks it, the inner
 * find listener turns the requested connection types into RUA connectivity types, posts the RUA
 * search to the dispatcher, records each serial and reports it, and ruaDeviceSearchDone clears the
 * limiter and reports done. provide accepts only IDs recorded by an earlier device or pairing
 * search, so a search must come first. rua stays null if the wrapper could not load, and several
 * methods test for that.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLDeviceProviderType;
import com.fenterio.terminal.roam.ConnectivitySettings.ConnectivityType;
import com.fenterio.terminal.roam.RoamRuaWrapper;
import com.fenterio.terminal.roam.RuaInitalizationException;
import com.fenterio.terminal.roam.RuaPersistentSettingsInterface;
import com.fenterio.terminal.roam.connectivity.RuaDeviceFindListener;

import nornelin.content.Context;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class RuaCardReaderProvider implements DeviceProvider<ECLCardReaderInterface> {
	private static final Logger logger = LoggerFactory.getLogger(RuaCardReaderProvider.class);
	private AsynchronousLimiter searchLimiter;
	/**
	 * Serials from findDevice searches, kept across searches and checked by provide; Vector's
	 * synchronized methods let callbacks add while provide reads without an outer lock.
	 */
	private Vector<String> devicesFound = new Vector<String>();
	private Vector<String> pairingDevicesFound = new Vector<String>();
	/**
	 * Null when the wrapper constructor threw; the provider then ends searches at once instead of
	 * calling RUA.
	 */
	private RoamRuaWrapper rua;
	private ECLDispatcher dispatcher;
	private boolean isAndroid;

	RuaCardReaderProvider(ECLDispatcher dispatcher, Context context, boolean isAndroid) {
		this.isAndroid = isAndroid;
		try {
			// Catching UnsatisfiedLinkError as well means a missing native library is only logged
			// and construction still succeeds.
			this.rua = new RoamRuaWrapper(ECLCommerce.commerceFactories.getConnections(), context, isAndroid);
		} catch (RuaInitalizationException | UnsatisfiedLinkError e) {
			logger.info("failed to load RUA", e);
		}
		this.dispatcher = dispatcher;
	}

	@Override
	public void setTerminalConfiguration(ECLTerminalConfiguration terminalConfiguration) {
		return;
	}

	@Override
	public void setPersistentSettings(final ECLPersistentSettingsInterface persistentSettingsInterface) {
		// Without both a wrapper and a settings source the call does nothing.
		if(rua != null && persistentSettingsInterface != null){
			// Adapter that forwards each RUA settings call unchanged to the commerce settings
			// interface.
			RuaPersistentSettingsInterface ruaPersistentSettings = new RuaPersistentSettingsInterface() {
				@Override
				public void saveSetting(String key, String value) {
					persistentSettingsInterface.saveSetting(key, value);
				}

				@Override
				public String retrieveSettingForKey(String key) {
					return persistentSettingsInterface.retrieveSettingForKey(key);
				}

				@Override
				public void clearSettingForKey(String key) {
					persistentSettingsInterface.clearSettingForKey(key);
				}

			};
			rua.setRuaPersistentSettings(ruaPersistentSettings);
		}
	}

	@Override
	public synchronized void findDevice(DeviceProviderSearchingListener searchingListener,
										EnumSet<ECLDeviceConnectionType> connectionType,
										boolean simulator,
										int searchTimeout) {
		// Only allow one search.
		if (searchLimiter != null) {
			// A second caller gets an immediate done with no devices, while the running search
			// keeps reporting to the first listener.
			searchingListener.deviceProviderSearchDone(this);
			return;
		}

		RuaCardReaderFindListener ruaFindListener = new RuaCardReaderFindListener(searchingListener, connectionType, devicesFound);

		// A non-null searchLimiter marks a search in progress. It is cleared by
		// ruaDeviceSearchDone (also on notAcquired) or stopFindingDevice.
		searchLimiter = new AsynchronousLimiter(true, true);
		// Giving the listener its own limiter lets ruaDeviceSearchDone tell whether searchLimiter
		// still belongs to this search, so an old search finishing late cannot release a newer
		// one.
		ruaFindListener.limiter = searchLimiter;
		searchLimiter.acquire("Roam", ruaFindListener, searchTimeout);
	}

	@Override
	public void findPairableDevice(final DeviceProviderSearchingListener searchingListener, int searchTimeoutMillis) {
		// Cleared first so IDs from an earlier pairing search no longer pass provide's check.
		pairingDevicesFound.clear();
		// With no rua the search ends at once, as in acquired().
		if (rua == null) {
			searchingListener.deviceProviderSearchDone(this);
			return;
		}
		dispatcher.postRunnable(new Runnable() {
			@Override
			public void run() {
				// This listener's limiter stays null, so its ruaDeviceSearchDone never matches
				// searchLimiter and leaves any normal search untouched.
				rua.findPairableDevices(new RuaCardReaderFindListener(searchingListener, EnumSet.of(ECLDeviceConnectionType.WIRED), pairingDevicesFound));
			}
		});
	}

	@Override
	public void stopFindingDevice() {
		// searchLimiter is cleared under the lock before abandon, so a new findDevice can start at
		// once and the old listener's done skips release because its limiter no longer matches.
		synchronized (this) {
			if (searchLimiter != null) {
				AsynchronousLimiter oldLimiter = searchLimiter;
				searchLimiter = null;
				oldLimiter.abandon();
			}
		}

		// Posted whether or not a limiter was set, so RUA is asked to stop even when only a
		// pairing search is running.
		dispatcher.postRunnable(new Runnable() {
			@Override
			public void run() {
				if (rua != null) {
					rua.stopFindingDevices();
				}
			}});
	}

	@Override
	public void applicationMovingToBackground() {
	}

	@Override
	public void applicationMovingToForeground() {
	}

	@Override
	public ECLCardReaderInterface provide(String deviceId, EnumSet<ECLDeviceConnectionType> connectionType) {
		// The base assumption is that if a device was not found by this provider that the deviceID passed in is invalid.
		if (!devicesFound.contains(deviceId) && !pairingDevicesFound.contains(deviceId))
			return null;

		// Try for wired first
		if (connectionType.contains(ECLDeviceConnectionType.WIRED)) {
			// Wired wins when both flags are set: EnumSet.of(WIRED, WIRELESS) gives a wired
			// reader.
			RuaCardReader ruaReader = new RuaCardReader(dispatcher, rua, deviceId, ECLDeviceConnectionType.WIRED);
			return new CardReader(dispatcher, ruaReader);
		}

		if (connectionType.contains(ECLDeviceConnectionType.WIRELESS)) {
			RuaCardReader ruaReader = new RuaCardReader(dispatcher, rua, deviceId, ECLDeviceConnectionType.WIRELESS);
			return new CardReader(dispatcher, ruaReader);
		}

		// Reached for an empty set, or one holding neither WIRED nor WIRELESS.
		return null;
	}

	@Override
	public List<ECLVersionInfo> getVersionInfos() {
		// Three fixed entries: two versions from RuaVersionInfo and one from the wrapper's static
		// getter.
		List<ECLVersionInfo> versionInfos = new ArrayList<ECLVersionInfo>();

		versionInfos.add(new ECLVersionInfo("roam-rua", RuaVersionInfo.getRuaVersion()));
		versionInfos.add(new ECLVersionInfo("roam-rua-wrapper", RuaVersionInfo.getRuaWrapperVersion()));
		versionInfos.add(new ECLVersionInfo("RUA", RoamRuaWrapper.getRuaVersion()));

		return versionInfos;
	}

	@Override
	public ECLDeviceProviderType getDeviceProviderType() {
		return ECLDeviceProviderType.RUA;
	}

	@Override
	public ECLCardReaderInterface getDefaultDevice() {
		// TODO Implement this
		return null;
	}

	/**
	 * One instance per search, serving both the limiter callbacks and the RUA device callbacks;
	 * its creator chooses which found-devices list it fills.
	 */
	private class RuaCardReaderFindListener implements RuaDeviceFindListener, AsynchronousLimiter.Listener {
		/**
		 * Used as the lock around searchLimiter, the same monitor the provider's synchronized
		 * methods hold.
		 */
		private final RuaCardReaderProvider parentThis = RuaCardReaderProvider.this;
		private EnumSet<ECLDeviceConnectionType> connectionTypes;
		private DeviceProviderSearchingListener searchingListener;
		private Vector<String> foundDevices;
		private AsynchronousLimiter limiter;

		public RuaCardReaderFindListener(DeviceProviderSearchingListener theSearchingListener, EnumSet<ECLDeviceConnectionType> theConnectionTypes, Vector<String> foundDevices) {
			connectionTypes = theConnectionTypes;
			searchingListener = theSearchingListener;
			this.foundDevices = foundDevices;
		}

		@Override
		public void acquired() {
			final EnumSet<ConnectivityType> connectivityType = EnumSet.noneOf(ConnectivityType.class);

			// Off Android, or with no rua, connectivityType stays empty and the search ends below.
			if (isAndroid && rua != null) {
				// Wired maps to both audio and USB: {WIRED} gives {AUDIO, USB}, {WIRED, WIRELESS}
				// gives {AUDIO, USB, BLUETOOTH}.
				if (connectionTypes.contains(ECLDeviceConnectionType.WIRED)) {
					connectivityType.add(ConnectivityType.AUDIO);
					connectivityType.add(ConnectivityType.USB);
				}
				if (connectionTypes.contains(ECLDeviceConnectionType.WIRELESS))
					connectivityType.add(ConnectivityType.BLUETOOTH);
			}

			if (connectivityType.isEmpty()) {
				ruaDeviceSearchDone();
				return;
			}

			// rua is non-null here, since a non-empty set can only be built when rua is set.
			dispatcher.postRunnable(new Runnable() {
				@Override
				public void run() {
					rua.findDevices(RuaCardReaderFindListener.this, connectivityType);
				}
			});
		}

		@Override
		public void notAcquired() {
			// ruaDeviceSearchDone clears the limiter only while it is still this search's.
			ruaDeviceSearchDone();
		}

		@Override
		public void ruaDeviceFound(String deviceSerialNumber, ConnectivityType connectivityType) {
			DeviceProviderSearchingListener theSearchingListener;

			// Read under this listener's lock because ruaDeviceSearchDone may null the field at
			// the same time.
			synchronized(this) {
				theSearchingListener = searchingListener;
			}

			// Recorded even after done was reported, so provide still accepts late serials
			// although no listener hears of them.
			foundDevices.add(deviceSerialNumber);

			if (theSearchingListener != null) {
				// BLUETOOTH is reported as WIRELESS; AUDIO and USB are reported as WIRED.
				theSearchingListener.
					deviceProviderSearchFound(
							parentThis,
							deviceSerialNumber,
							connectivityType == ConnectivityType.BLUETOOTH ? ECLDeviceConnectionType.WIRELESS : ECLDeviceConnectionType.WIRED);
			}
		}

		@Override
		public void ruaDeviceSearchDone() {
			DeviceProviderSearchingListener theSearchingListener;

			// Swapping the field to null under the lock means done reaches the searching listener
			// at most once, even if both notAcquired and RUA end the search.
			synchronized (this) {
				theSearchingListener = searchingListener;
				searchingListener = null;
			}

			synchronized (parentThis) {
				// Releases only the limiter this search acquired; after stopFindingDevice or a
				// newer search the fields differ and nothing is released.
				if (searchLimiter != null && searchLimiter == limiter) {
					searchLimiter.release();
					searchLimiter = null;
				}
			}

			if (theSearchingListener != null)
				theSearchingListener.deviceProviderSearchDone(parentThis);
		}
	}
}
