/*
 * Adapts an Ingenico RBA wrapper to the commerce device-provider contract. findDevice picks how to
 * connect: INET when configured, USB HID/CDC in wired mode, or Bluetooth behind an
 * AsynchronousLimiter in wireless mode. It hands that choice to RBAConnections, which answers
 * through the RBAConnectionListener callbacks below. Those callbacks store the connected reader's
 * attributes and call reportFoundDevice, which takes and clears searchingListener, so a later
 * report does nothing until findDevice sets a new listener. provide() builds a CardReader only for
 * the reader a find stored, while the wrapper still reports it connected.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLConnectionConfiguration;
import com.fenterio.commerce.datatype.ECLConnectionMethod;
import com.fenterio.commerce.datatype.ECLDeviceProviderType;
import com.fenterio.terminal.ingenico.ConnectivitySettings;
import com.fenterio.terminal.ingenico.IngenicoRbaInitalizationException;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.RbaConnectionMethod;
import com.fenterio.terminal.ingenico.connectivity.BluetoothConnectivitySettings;
import com.fenterio.terminal.ingenico.dto.IngenicoTerminalConfiguration;

import nornelin.content.Context;
import nornelin.hardware.ConnectionListener;
import nornelin.hardware.DeviceConnection;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class RBACardReaderProvider implements DeviceProvider<ECLCardReaderInterface>, RBAConnectionListener {
	private static final Logger logger = LoggerFactory.getLogger(RBACardReaderProvider.class);

	private Context context;
	private ECLDispatcher dispatcher;

	/**
	 * Chooses between the wired and Bluetooth branches of findDevice, and is also passed to the
	 * wrapper.
	 */
	private boolean wireless;

	private IngenicoRbaWrapper wrapper;

	private DeviceProviderSearchingListener searchingListener;

	/**
	 * Non-null while a Bluetooth find is in progress; findDevice refuses to start a second one,
	 * and reportFoundDevice, stopFindingDevice and notAcquired set it back to null.
	 */
	private AsynchronousLimiter limiter;
	/**
	 * Attributes of the last connected reader, set in onDeviceConnect and cleared on disconnect;
	 * findDevice and provide treat non-null as "a reader is known".
	 */
	private ECLCardReaderAttributes readerAttributes;
	private RBAConnections connections;
	private RBAProxyConnectionListener proxyListener;
	/**
	 * Platform Bluetooth link for the wireless reader; rebuilt when the reader's Bluetooth name
	 * changes, and dropped at the start of each Bluetooth find.
	 */
	private DeviceConnection bluetoothConnection;

	RBACardReaderProvider(ECLDispatcher dispatcher, Context context, boolean wireless) {
		this.context = context;
		this.wireless = wireless;
		try {
			// Construction can fail with the init exception or UnsatisfiedLinkError; both are
			// caught so the provider still exists with a null wrapper, and findDevice then reports
			// no device.
			this.wrapper = new IngenicoRbaWrapper(ECLCommerce.commerceFactories.getConnections(), wireless, /*terminalConfiguration*/null);
		} catch (IngenicoRbaInitalizationException | UnsatisfiedLinkError e) {
			logger.info("failed to load RBA", e);
		}
		this.dispatcher = dispatcher;

		this.proxyListener = new RBAProxyConnectionListener();
		// Built even with a null wrapper; its tryConnect then fails with ECLIllegalArgument
		// instead of touching the wrapper.
		this.connections = new RBAConnections(this, wrapper, dispatcher, this.proxyListener, context);
		if (this.wrapper != null) {
			RBACardReaderProvider.logger.info("setting RBA Connect Listener to {}", this);
			// Wrapper events go to proxyListener, to which RBAConnections adds itself for the
			// length of each connect attempt.
			this.wrapper.setWrapperConnectionListener(this.proxyListener);
		}
	}

	@Override
	public void setTerminalConfiguration(ECLTerminalConfiguration terminalConfiguration) {
		// Ignored when the wrapper failed to load or no configuration is given.
		if (wrapper != null && terminalConfiguration != null)
			wrapper.setTerminalConfiguration(convertConfiguration(terminalConfiguration));
	}

	@Override
	public void applicationMovingToBackground() {
	}

	@Override
	public List<ECLVersionInfo> getVersionInfos() {
		ArrayList<ECLVersionInfo> versionInfos = new ArrayList<>();
		versionInfos.add(new ECLVersionInfo("ingenico-rba", RBAVersionInfo.getRbaVersion()));
		versionInfos.add(new ECLVersionInfo("ingenico-rba-wrapper", RBAVersionInfo.getWrapperVersion()));
		versionInfos.add(new ECLVersionInfo("RBA", IngenicoRbaWrapper.getRBAVersion()));
		return versionInfos;
	}

	@Override
	public void applicationMovingToForeground() {
	}

	@Override
	public void findDevice(DeviceProviderSearchingListener searchingListener, EnumSet<ECLDeviceConnectionType> connectionTypes, boolean reconnect, int timeoutInSeconds) {
		this.searchingListener = searchingListener;

		// The searching listener hears the configured method at once, before any dispatcher work
		// runs.
		searchingListener.uponSearchingDevice(ECLConnectionConfiguration.getInstance().getMethod());

		this.dispatcher.postRunnable(new Runnable() {
			@Override public void run() {
				if (wrapper == null) {
					logger.error("RBACardReaderProvider: IngenicoRbaWrapper was null");
					reportFoundDevice((ECLCardReaderAttributes) null);
					return;
				}

				// Forced reconnect: drops the current link and runs findDevice again with
				// reconnect still true, so the next pass reaches a connect branch once the device
				// no longer reports connected.
				if (reconnect && wrapper.isDeviceConnected()) {
					wrapper.disconnect();
					findDevice(searchingListener, connectionTypes, true, timeoutInSeconds);
				} else if (wrapper.isDeviceConnected() && readerAttributes != null) {
					ConnectivitySettings connectivitySettings = connections.getCurrentConnectivitySettings();
					// Already connected with settings matching the configuration: the stored
					// reader is reported without reconnecting.
					if (connectivitySettings != null && connectivitySettings.isSameAsConfiguration()) {
						// Same as configuration, report found...
						reportFoundDevice(readerAttributes);
					} else {
						// disconnect and find device again
						wrapper.disconnect((connectivitySettings != null && connectivitySettings.isIPBased()) ? false : true);
						findDevice(searchingListener, connectionTypes, reconnect, timeoutInSeconds);
					}
				} else if (ECLConnectionConfiguration.getInstance().getMethod() == ECLConnectionMethod.INET) {
					connections.tryConnect(EnumSet.of(RbaConnectionMethod.INET));
				} else if (!wireless && connectionTypes.contains(ECLDeviceConnectionType.WIRED)) {
					// If wired then find and try to connect by any wired method
					connections.tryConnect(EnumSet.of(RbaConnectionMethod.USB_HID, RbaConnectionMethod.USB_CDC));

				} else if (wireless && connectionTypes.contains(ECLDeviceConnectionType.WIRELESS)) {
					// If wireless then acquire the limiter and connect over Bluetooth
					if (limiter != null) { // a find is already in progress so quit
						// Ends this caller's search with no device while the earlier Bluetooth
						// find continues.
						reportFoundDevice((ECLCardReaderAttributes) null);
						return;
					}

					RbaCardReaderFindListener findListener = new RbaCardReaderFindListener();
					// The outcome of acquire arrives through RbaCardReaderFindListener: acquired
					// starts the Bluetooth attempt, notAcquired ends the search with no device.
					limiter = new AsynchronousLimiter(false, true);
					limiter.acquire("Rba", findListener, timeoutInSeconds);
				} else {
					// Reached when the requested types don't fit this provider's mode, e.g. a
					// wireless provider asked only for WIRED.
					reportFoundDevice((ECLCardReaderAttributes) null);
				}
			}
		});
	}

	@Override
	public void findPairableDevice(final DeviceProviderSearchingListener searchingListener, int timeoutInSeconds) {
		// No pairing is offered; the search is just reported done on the dispatcher.
		this.dispatcher.postRunnable(new Runnable() {
			@Override
			public void run() {
				searchingListener.deviceProviderSearchDone(RBACardReaderProvider.this);
			}
		});
	}

	@Override
	public void stopFindingDevice() {
		// Lock shared with reportFoundDevice and onConnectingDevice, so clearing the limiter and
		// listener can't interleave with their read of searchingListener.
		synchronized(this) {
			if (limiter != null) {
				AsynchronousLimiter limiterToStop = limiter;
				// The field is cleared before abandon so findDevice sees no search in progress
				// from here on.
				limiter = null;
				limiterToStop.abandon();
			}
			// With no listener, any result still coming from the running attempt is reported to
			// nobody.
			searchingListener = null;
			dispatcher.postRunnable(new Runnable() {
				@Override public void run() {
					if (wrapper != null) {
						wrapper.stopConnecting();
					}
				}
			});
		}
	}

	@Override
	public ECLCardReaderInterface provide(String name, EnumSet<ECLDeviceConnectionType> connectionTypes) {
		if (connectionTypes.contains(ECLDeviceConnectionType.WIRED)) {
			// A reader is returned only when the stored name matches case-insensitively and the
			// wrapper reports connected; otherwise provide falls through to null.
			if (readerAttributes != null && readerAttributes.getName().equalsIgnoreCase(name) && wrapper.isDeviceConnected()) {
				RBACardReader rbaCardReader = new RBACardReader(dispatcher, wrapper, readerAttributes, proxyListener);
				return new CardReader(dispatcher, rbaCardReader);
			}
		} else if (connectionTypes.contains(ECLDeviceConnectionType.WIRELESS)) {
			if (readerAttributes != null && readerAttributes.getName().equalsIgnoreCase(name) && wrapper.isDeviceConnected()) {
				// Wireless also needs a context, because ensureBluetoothConnection opens the
				// platform link with it.
				if (this.context != null) {
					ensureBluetoothConnection();
					RBACardReader rbaCardReader = new RBACardReader(dispatcher, wrapper, readerAttributes, proxyListener);
					return new CardReader(dispatcher, rbaCardReader);
				}
			}
		}
		return null;
	}

	private void ensureBluetoothConnection() {
		if (bluetoothConnection != null) {
			String rbaDeviceBluetoothName = wrapper.getBluetoothName();
			// A kept link whose name differs (case-insensitively) from the reader's current
			// Bluetooth name is dropped so it is recreated below; a link with a null name is kept.
			if (bluetoothConnection.getName() != null && !bluetoothConnection.getName().equalsIgnoreCase(rbaDeviceBluetoothName)) {
				bluetoothConnection = null;
			}
		}
		if (bluetoothConnection == null) {
			String rbaDeviceBluetoothName = wrapper.getBluetoothName();
			this.bluetoothConnection = ECLCommerce.commerceFactories.getConnections().getBluetoothConnection(context, rbaDeviceBluetoothName);
			// Only onDisconnect acts: when the current connection is Bluetooth, the wrapper is
			// disconnected and told the device went away.
			this.bluetoothConnection.addConnectionListener(new ConnectionListener() {
				@Override
				public void onBluetoothOn() {

				}

				@Override
				public void onBluetoothOff() {

				}

				@Override
				public void onDisconnect() {
					ConnectivitySettings currentConnectivitySettings = connections.getCurrentConnectivitySettings();
					if (currentConnectivitySettings instanceof BluetoothConnectivitySettings) {
						wrapper.disconnect();
						wrapper.onDeviceDisconnect();
					}
				}
			});
		}
	}

	@Override
	public void setPersistentSettings(ECLPersistentSettingsInterface persistentSettings) {
	}

	@Override
	public ECLCardReaderInterface getDefaultDevice() {
		return null;
	}

	private IngenicoTerminalConfiguration convertConfiguration(ECLTerminalConfiguration terminalConfiguration) {
		// The language code fills both of the first two arguments, followed by country and
		// currency codes.
		return new IngenicoTerminalConfiguration(
				terminalConfiguration.getLanguage().getLanguageCode(),
				terminalConfiguration.getLanguage().getLanguageCode(),
				terminalConfiguration.getCountryCode(),
				terminalConfiguration.getCurrencyCode());
	}

	@Override
	public ECLDeviceProviderType getDeviceProviderType() {
		return ECLDeviceProviderType.RBA;
	}

	@Override public void onConnectingDevice(ECLConnectionMethod connectionMethod) {
		DeviceProviderSearchingListener listener;
		// The listener is read under the lock and called outside it, so callbacks never run while
		// holding this.
		synchronized(this) {
			listener = searchingListener;
		}
		if (listener != null) {
			listener.uponSearchingDevice(connectionMethod);
		}
	}

	@Override public void onDeviceConnect(ECLCardReaderAttributes rbaReader, ConnectivitySettings rbaForConnection) {
		ECLDeviceConnectionType connectionType = connections.getCurrentDeviceConnectionType();
		// For a Bluetooth connect, the platform link is set up before the attributes are stored
		// and reported.
		if (connectionType != null && connectionType == ECLDeviceConnectionType.WIRELESS) {
			ensureBluetoothConnection();
		}
		readerAttributes = rbaReader;
		reportFoundDevice(readerAttributes);
	}

	@Override public void onDeviceConnectFailure(ECLCommerceError commerceError) {
		reportFoundDevice((ECLCardReaderAttributes)null);
	}

	@Override public void onDisconnect() {
		logger.info("******* RBACardReader onDisconnect *******");
		readerAttributes = null;
	}

	@Override public void onDisconnectForUpdate() {
		readerAttributes = null;
	}

	/* =======================================================================================
	 * THE FOLLOWING METHODS TELL COMMERCE THE RESULT OF A FIND / PAIR & CONNECT OPERATION
	 */

	private void reportFoundDevice(ECLCardReaderAttributes readerAttributes) {
		// Taking and clearing the listener under the lock makes each find report at most once; a
		// second call finds null and does nothing.
		DeviceProviderSearchingListener listener = null;
		synchronized(this) {
			listener = this.searchingListener;
			this.searchingListener = null;
		}

		if (listener != null) {
			if (readerAttributes != null) {
				// A found reader is announced with its name and the type of the current
				// connection; deviceProviderSearchDone below follows in every case, found or not.
				ECLDeviceConnectionType connectionType = connections.getCurrentDeviceConnectionType();
				listener.deviceProviderSearchFound(this, readerAttributes.getName(), connectionType);
			}

			AsynchronousLimiter limiter = this.limiter;
			if (limiter != null) {
				// The limiter is released before the search is reported done, so a new find is not
				// refused as already in progress.
				limiter.release();
				this.limiter = null;
			}

			listener.deviceProviderSearchDone(this);
		}
	}

	/* =======================================================================================
	 * IMPLEMENTATION OF FIND-DEVICE STATE MACHINE
	 */

	private class RbaCardReaderFindListener implements AsynchronousLimiter.Listener {
		@Override public void acquired() {
			// Each Bluetooth find drops the kept link so a fresh one is built for whichever reader
			// connects.
			RBACardReaderProvider.this.bluetoothConnection = null;
			ECLConnectionConfiguration.getInstance();
			// The result comes back through onDeviceConnect or onDeviceConnectFailure.
			connections.tryConnect(EnumSet.of(RbaConnectionMethod.BLUETOOTH));
		}

		@Override public void notAcquired() {
			// Cleared first so reportFoundDevice does not release a limiter that was never
			// acquired.
			limiter = null;
			reportFoundDevice((ECLCardReaderAttributes)null);
		}
	}

}
