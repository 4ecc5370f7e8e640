/*
 * Manages the card reader's connections over audio jack, Bluetooth and USB: searching for readers,
 * pairing the audio reader, connecting and disconnecting, and reporting results to registered
 * listeners. Most public calls post a task to the main handler, and that task passes the request,
 * under stateLock, to the current ConnectivityState object. States call back into the
 * package-private helpers here, such as searchRoamDevices, startPairing, setDevice and the notify
 * methods, and switch states through setState. Search results are kept in devicesByName under
 * their friendly names, so connect and setDevice can only reach a non-audio reader after a search
 * has listed it. The search progress, the pairing flag and the listener list each have their own
 * lock.
 */
package com.fenterio.terminal.roam.connectivity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.widget.Toast;

import com.fenterio.commerce.datatype.ECLTriState;
import com.fenterio.terminal.roam.ConnectivitySettings;
import com.fenterio.terminal.roam.RuaCardReaderConnectionIndicator;
import com.fenterio.terminal.roam.RuaWrapperConnectionListener;
import com.fenterio.terminal.roam.DeviceInformationHolder;
import com.fenterio.terminal.roam.RuaDeviceManager;
import com.fenterio.terminal.roam.TimeoutResponseHandler;
import com.fenterio.terminal.roam.configuration.RoamConfiguration;
import com.fenterio.terminal.roam.dto.RuaDeviceInformation;
import com.fenterio.terminal.roam.error.RuaWrapperError;
import com.roam.roamreaderunifiedapi.DeviceManager;
import com.roam.roamreaderunifiedapi.callback.AudioJackPairingListener;
import com.roam.roamreaderunifiedapi.callback.DeviceResponseHandler;
import com.roam.roamreaderunifiedapi.callback.SearchListener;
import com.roam.roamreaderunifiedapi.constants.Command;
import com.roam.roamreaderunifiedapi.constants.CommunicationType;
import com.roam.roamreaderunifiedapi.constants.Parameter;
import com.roam.roamreaderunifiedapi.data.Device;

import nornelin.android.os.AndroidHandler;
import nornelin.os.Handler;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The purpose of this class is to manage all connectivity to the Roam devices.
 */
public class RuaConnectivityHelper {

    /**
     * Fixed name for the audio-jack reader. A null name in connect falls back to it, connect
     * matches it exactly, and pair and setDevice match it ignoring case; that reader is never
     * looked up in devicesByName.
     */
    public static final String AUDIOJACK_NAME = "RP457c Audio";
    /**
     * Gates Bluetooth searching in searchRoamDevices; because it is true, only
     * isBluetoothSearchSupported decides whether Bluetooth results are used.
     */
    static final boolean enabled = true;
    
    /**
     * Friendly-name format for USB readers, filled with the device identifier by getUsbDeviceName;
     * an identifier of "7" gives "RP457c USB (7)".
     */
    private static final String USB_NAME_FORMAT = "RP457c USB (%s)";

    private static final Logger LOGGER = LoggerFactory.getLogger(RuaConnectivityHelper.class);

    /**
     * Set through setAndroidContext. It must be set before searching, pairing (receiver
     * registration and the passkey toast) or isWiredHeadsetConnected, all of which use it
     * directly.
     */
    private Context context;

    /**
     * Only stored and returned by this class; nothing here reads it otherwise.
     */
    private ConnectivitySettings connectivitySettings = null;
    /**
     * Friendly name to discovered Device. Each search run clears it, and a later device with the
     * same friendly name replaces the earlier one. connect and setDevice read it by name.
     */
    private HashMap<String, Device> devicesByName = new HashMap<String, Device>();

    /**
     * Guards connectionListeners. Each notify method copies the list under this lock and calls the
     * listeners outside it, so a listener may add or remove listeners from inside its callback.
     */
    private final Object listenersLock = new Object();
    private Vector<RuaWrapperConnectionListener> connectionListeners = new Vector<RuaWrapperConnectionListener>();

    /**
     * Created on first use by getStateNotifier and reused for every later setDevice call.
     */
    private DeviceConnectionStatusHandler stateNotifier = null;

    /**
     * Every call into the current state, and every swap in setState, holds this lock, so state
     * transitions never interleave.
     */
    private final Object stateLock = new Object();
    private ConnectivityState state = new DisconnectedState();

    private RuaDeviceFindListener findListener = null;
    private RuaDevicePairingListener pairingListener = null;

    /**
     * Main handler that receives almost all work from this class. Tasks run in posting order, and
     * the pending tasks check findState to see whether a stop came in after they were queued.
     */
    private Handler mainHandler = new AndroidHandler();

    private RoamConfiguration configuration;

    private RuaDeviceStatusHandler audioStatusHandler;
    private RuaDeviceStatusHandler bluetoothStatusHandler;
    private RuaDeviceStatusHandler usbStatusHandler;

    /**
     * Stays UNSET until the state notifier first reports a connect or a disconnect.
     */
    private RuaCardReaderConnectionIndicator connectionIndicator = RuaCardReaderConnectionIndicator.UNSET;

    /**
     * Guards pairingInProgress. startPairing sets the flag, and whichever of finishPairing or
     * failPairing runs first clears it. The later one then returns early, so each pairing attempt
     * reports only one outcome even when the bond broadcast and the reader library both report.
     */
    private final Object pairingLock = new Object();
    private Boolean pairingInProgress = false;
    /**
     * Registered only while pairing is in progress. BOND_NONE fails the pairing, BOND_BONDED
     * completes it, and BOND_BONDING is ignored as an intermediate step. It reports to the
     * pairingListener field as set when the broadcast arrives.
     */
    private final BroadcastReceiver bondStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                // When the extra is missing, the default of -1 fails the check below, because the
                // platform's bond-state constants are positive.
                int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
                if (bondState >= 0)
                {
                    switch (bondState) {
                        case BluetoothDevice.BOND_NONE:
                            failPairing(pairingListener, RuaWrapperError.CommunicationError.DeviceFailedToPair);
                            break;

                        case BluetoothDevice.BOND_BONDING:
                            break;

                        case BluetoothDevice.BOND_BONDED:
                            finishPairing(pairingListener);
                            break;
                    }
                }
            }
        }
    };

    /**
     * Guards findState. Each posted search task and discovery callback re-checks findState under
     * this lock before it acts.
     */
    private final Object findLock = new Object();
    /**
     * STOPPED means idle or cancelled, and STARTING means findDevices has claimed the search.
     * FINDING_BLUETOOTH_DEVICES is set by searchRoamDevices when Bluetooth is requested, and only
     * that value makes stopFind cancel the library search and makes onDiscoveryComplete report the
     * end of the search.
     */
    enum FIND_DEVICE_STATE {STOPPED, STARTING, FINDING_AUDIO_DEVICE, FINDING_BLUETOOTH_DEVICES}
    private FIND_DEVICE_STATE findState = FIND_DEVICE_STATE.STOPPED;

    /**
     * Creates one status handler for each connection type. Each handler gets a listener that, when
     * its own type connects, sets the library command timeout to the configured user-interface
     * timeout.
     */
    public RuaConnectivityHelper(RoamConfiguration configuration) {

        this.configuration = configuration;

        audioStatusHandler = new RuaDeviceStatusHandler(ConnectivitySettings.ConnectivityType.AUDIO);
        bluetoothStatusHandler = new RuaDeviceStatusHandler(ConnectivitySettings.ConnectivityType.BLUETOOTH);
        usbStatusHandler = new RuaDeviceStatusHandler(ConnectivitySettings.ConnectivityType.USB);

        audioStatusHandler.addRuaWrapperConnectionListener(new DeviceConnectionStatusHandler() {
            @Override
            public void onConnected(ConnectivitySettings.ConnectivityType connectivityType) {
                if (connectivityType == ConnectivitySettings.ConnectivityType.AUDIO) {
                    // For audio, the response-handler timeout is set two seconds above the command
                    // timeout; with a user-interface timeout of 30, the command timeout becomes 30
                    // seconds and the response-handler timeout 32.
                    int userTimeoutSeconds = configuration.getUserInterfaceTimeout();
                    RuaDeviceManager.getInstance().getDeviceManager().getConfigurationManager().setCommandTimeout(userTimeoutSeconds);
                    TimeoutResponseHandler.setTimeoutSeconds(userTimeoutSeconds + 2);
                }
            }

            @Override
            public void onDisconnected(ConnectivitySettings.ConnectivityType connectivityType) {}

            @Override
            public void onError(String s, ConnectivitySettings.ConnectivityType connectivityType) {}
        });

        bluetoothStatusHandler.addRuaWrapperConnectionListener(new DeviceConnectionStatusHandler() {
            @Override
            public void onConnected(ConnectivitySettings.ConnectivityType connectivityType) {
                if (connectivityType == ConnectivitySettings.ConnectivityType.BLUETOOTH) {
                    RuaDeviceManager.getInstance().getDeviceManager().getConfigurationManager().setCommandTimeout(configuration.getUserInterfaceTimeout()); }
            }

            @Override
            public void onDisconnected(ConnectivitySettings.ConnectivityType connectivityType) {}

            @Override
            public void onError(String s, ConnectivitySettings.ConnectivityType connectivityType) {}
        });

        usbStatusHandler.addRuaWrapperConnectionListener(new DeviceConnectionStatusHandler() {
            @Override
            public void onConnected(ConnectivitySettings.ConnectivityType connectivityType) {
                if (connectivityType == ConnectivitySettings.ConnectivityType.USB) {
                    RuaDeviceManager.getInstance().getDeviceManager().getConfigurationManager().setCommandTimeout(configuration.getUserInterfaceTimeout());}
            }

            @Override
            public void onDisconnected(ConnectivitySettings.ConnectivityType connectivityType) {}

            @Override
            public void onError(String s, ConnectivitySettings.ConnectivityType connectivityType) {}
        });
    }

    RoamConfiguration getConfiguration() {
        return configuration;
    }

    ConnectivitySettings getConnectivitySettings() {
        return connectivitySettings;
    }

    /**
     * Fetched from the singleton on every call, so it always returns whichever manager is active
     * at that moment.
     */
    DeviceManager getDeviceManager() {
        return RuaDeviceManager.getInstance().getDeviceManager();
    }

    void setFindListener(RuaDeviceFindListener findListener)
    {
        this.findListener = findListener;
    }

    RuaDeviceFindListener getFindListener()
    {
        return findListener;
    }

    FIND_DEVICE_STATE getFindState()
    {
        return findState;
    }

    void setFindState(FIND_DEVICE_STATE findState)
    {
        this.findState = findState;
    }

    private void setPairingListener(RuaDevicePairingListener pairingListener)
    {
        this.pairingListener = pairingListener;
    }

    RuaDevicePairingListener getPairingListener()
    {
        return pairingListener;
    }

    /**
     * Lets the state objects post work onto the same handler as this class.
     */
    Handler getHandler() {
        return mainHandler;
    }

    ConnectivityState getState() {
        return state;
    }

    /**
     * Returns the Bluetooth handler when the singleton reports Bluetooth connectivity, and the
     * audio handler otherwise.
     */
    private RuaDeviceStatusHandler selectStatusHandler() {
        if (RuaDeviceManager.getInstance().isBluetoothConnectivity()) {
            return bluetoothStatusHandler;
        }
        return audioStatusHandler;
    }

    public String getFenterioConfigVersion() {
        return getConfiguration().getFullVersion();
    }

    /**
     * Takes the Command entry from parameters and casts it. If the map has no Command key, null is
     * passed as the command. The caller's handler is wrapped together with the status handler that
     * selectStatusHandler picks.
     */
    public TimeoutResponseHandler createRuaDeviceResponseHandler(DeviceResponseHandler deviceResponseHandler, Map<Parameter, Object> parameters) {
        return new TimeoutResponseHandler(deviceResponseHandler, selectStatusHandler(), (Command) parameters.get(Parameter.Command)); }

    public TimeoutResponseHandler createRuaDeviceResponseHandler(DeviceResponseHandler deviceResponseHandler) {
        return new TimeoutResponseHandler(deviceResponseHandler, selectStatusHandler()); }

    public void addRuaWrapperConnectionListener(RuaWrapperConnectionListener connectionListener) {
        synchronized (listenersLock) {
            // Duplicates are found with equals, so adding a listener that is already registered
            // changes nothing.
            if (connectionListeners.contains(connectionListener))
            {
                return;
            }
            connectionListeners.add(connectionListener);
        }
    }

    public void removeRuaWrapperConnectionListener(RuaWrapperConnectionListener connectionListener) {
        synchronized (listenersLock) {
            connectionListeners.remove(connectionListener);
        }
    }

    public void setAndroidContext (Context context) {
        this.context = context;
    }

    public void setConnectivitySettings(ConnectivitySettings settings) {
        this.connectivitySettings = settings;
    }

    /**
     * True only when the caller reports Bluetooth as enabled and the address is not among the
     * adapter's bonded devices. For example, a null address counts as not bonded, so the result
     * equals isBluetoothEnabled.
     */
    public boolean capableOfPairing(boolean isBluetoothEnabled, String macAddress) {
        return isBluetoothEnabled && !isDeviceBonded(macAddress);
    }

    /**
     * Compares addresses ignoring case. Returns false for a null address, when there is no default
     * adapter, or when no bonded device matches.
     */
    private boolean isDeviceBonded(String macAddress) {
        if ((null != macAddress))
        {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null)
            {
                Set<BluetoothDevice> bondedDevices = adapter.getBondedDevices();
                if (bondedDevices.size() > 0) {
                    for (BluetoothDevice btd : bondedDevices)
                    {
                        if (btd.getAddress().equalsIgnoreCase(macAddress))
                        {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
    
    /**
     * Works in two phases. First it claims the search by moving findState from STOPPED to
     * STARTING; if a search is already running, the listener gets ruaDeviceSearchDone at once with
     * no results. Then a posted task re-checks for cancellation, because stopFind may have reset
     * findState before the task ran, and hands the search to the current state.
     */
    public void findDevices(final RuaDeviceFindListener listener, final EnumSet<ConnectivitySettings.ConnectivityType> connectivityTypes) {
        
        LOGGER.debug("RuaConnectivityHelper::findDevices");

        synchronized (findLock) {
            // The check and the move to STARTING happen under one lock, so two concurrent callers
            // cannot both start a search.
            if (findState != RuaConnectivityHelper.FIND_DEVICE_STATE.STOPPED) {
                LOGGER.debug("RuaConnectivityHelper::findDevices one already in progress");
                listener.ruaDeviceSearchDone();
                return;
            }
            findState = FIND_DEVICE_STATE.STARTING;
        }

        final RuaConnectivityHelper helper = this;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {

                synchronized (findLock) {
                    if (findState == FIND_DEVICE_STATE.STOPPED) {
                        LOGGER.debug("RuaConnectivityHelper::findDevices was canceled so stop search for audio");
                        listener.ruaDeviceSearchDone();
                        return;
                    }
                }


                synchronized (stateLock) {
                    state.findDevices(helper, listener, connectivityTypes);
                }
            }
        });
    }
    
    void clearDevices() {
        devicesByName.clear();
    }
    
    /**
     * Stores the device under its friendly name first, so a name the listener receives can be
     * passed straight to connect. findListener must already be set, through setFindListener,
     * before any result arrives.
     */
    private void notifyDeviceFound(Device device) {
        String friendlyName = getFriendlyName(device);
        devicesByName.put(friendlyName, device);
        LOGGER.debug("[handleDeviceIsGood] Conn Type [{}] - Name [{}] - Friendly Name [{}]", device.getConnectionType().name(), device.getName(), friendlyName);
        ConnectivitySettings.ConnectivityType connType = convertFromRuaCommunicationType(device.getConnectionType());
        findListener.ruaDeviceFound(friendlyName, connType);
    }

    /**
     * Called by a state once it has accepted a search. Inside a posted task holding findLock, it
     * clears old results, checks the requested types, decides whether Bluetooth results count,
     * takes a snapshot of bonded devices, and starts the library search. Each discovery callback
     * is posted back to the handler and filtered there.
     */
    void searchRoamDevices(final EnumSet<ConnectivitySettings.ConnectivityType> connectivityTypes) {

        LOGGER.debug("[doRoamSearchDevices] entering method - searching for types: {}", connectivityTypes);

        // These holders are declared final so the nested callbacks can read them. The posted task
        // fills them once before the library search starts; includeBtDevices is a one-element
        // array so that its value can change after declaration.
        final Set<BluetoothDevice> pairedDevices = new HashSet<BluetoothDevice>();
        final ECLTriState[] includeBtDevices = new ECLTriState[]{ECLTriState.UNKNOWN};


        mainHandler.post(new Runnable() {
            @Override
            public void run() {

                synchronized (findLock) {
                    clearDevices();

                    // A null or empty set ends the search at once and still sends the done
                    // callback.
                    if (connectivityTypes == null || connectivityTypes.isEmpty()) {
                        LOGGER.debug("[doRoamSearchDevices] No connectivity types specified, ending search.");
                        findState = FIND_DEVICE_STATE.STOPPED;
                        findListener.ruaDeviceSearchDone();
                        return;
                    }

                    // stopFind reset findState after this task was queued, so the task returns
                    // without searching or calling the listener.
                    if (findState == FIND_DEVICE_STATE.STOPPED) {
                        LOGGER.debug("[doRoamSearchDevices] Search stop requested, ending search.");
                        return;
                    }

                    // Example: with {BLUETOOTH} and the adapter off, the search ends at once. With
                    // {BLUETOOTH, USB} and the adapter off, Bluetooth results are marked NO and
                    // the search continues, so USB readers are still reported.
                    if (connectivityTypes.contains(ConnectivitySettings.ConnectivityType.BLUETOOTH))
                    {
                        // Bluetooth is the only type requested.
                        boolean onlyIncludeBluetooth = (connectivityTypes.size() == 1);

                        // Whether or not we include bluetooth devices in the search depends on whether or not we have BT hardware
                        if (RuaConnectivityHelper.enabled && isBluetoothSearchSupported()) {
                            LOGGER.debug("[doRoamSearchDevices] Bluetooth search results will be included.");
                            includeBtDevices[0] = ECLTriState.YES;
                        }
                        else {
                            if (onlyIncludeBluetooth) {
                                LOGGER.debug("[doRoamSearchDevices] Only Bluetooth requested and not available, ending search");
                                findState = FIND_DEVICE_STATE.STOPPED;
                                findListener.ruaDeviceSearchDone();
                                return;
                            }
                            else {
                                LOGGER.debug("[doRoamSearchDevices] Bluetooth search results will NOT be included.");
                                includeBtDevices[0] = ECLTriState.NO;
                            }
                        }

                        // Bonded devices are captured once, here, so a reader bonded after the
                        // search starts is not treated as paired during this search.
                        if (includeBtDevices[0] == ECLTriState.YES) {
                                // Populate the list of paired devices.
                                LOGGER.debug("[doRoamSearchDevices] Getting bonded Bluetooth devices.");
                                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                                pairedDevices.addAll(mBluetoothAdapter.getBondedDevices());
                        }
                        // Set whenever Bluetooth is requested, even when its results will be
                        // dropped. When Bluetooth is not requested, findState keeps its earlier
                        // value, and onDiscoveryComplete then resets it to STOPPED without calling
                        // ruaDeviceSearchDone.
                        findState = RuaConnectivityHelper.FIND_DEVICE_STATE.FINDING_BLUETOOTH_DEVICES;
                    }

                    // The library search starts while findLock is still held.
                    getDeviceManager().searchDevices(context, true,new SearchListener() {
                        @Override
                        public void onDeviceDiscovered(Device device) {

                            LOGGER.debug("[doRoamSearchDevices] onDeviceDiscovered - Conn Type [{}] - Name [{}]", device.getConnectionType().name(), device.getName());

                            // Each discovery is moved onto the handler and checked against
                            // findState there, so devices found after stopFind are dropped.
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {

                                    synchronized (findLock) {
                                        if (findState == FIND_DEVICE_STATE.STOPPED) {
                                            LOGGER.debug("[doRoamSearchDevices] finding was canceled so ignore device discovered");
                                            return;
                                        }
                                    }

                                    String name = device.getName();
                                    // Audio readers are skipped because they are reached through
                                    // AUDIOJACK_NAME, not through devicesByName.
                                    if (device.getConnectionType() == CommunicationType.AudioJack) {
                                        LOGGER.debug("[doRoamSearchDevices] onDeviceDiscovered - Audio found, but not used here.");
                                    }
                                    else if (device.getConnectionType() == CommunicationType.Usb) {
                                        LOGGER.debug("[doRoamSearchDevices] onDeviceDiscovered - USB found [{}]", name);
                                        notifyDeviceFound(device);
                                    }
                                    else if (device.getConnectionType() == CommunicationType.Bluetooth) {

                                        if (includeBtDevices[0] == ECLTriState.YES) {
                                            LOGGER.debug("[doRoamSearchDevices] onDeviceDiscovered - Bluetooth found [{}]", name);

                                            // A Bluetooth device counts only when its name is
                                            // non-null, starts with one of the two accepted
                                            // prefixes, and matches, ignoring case, the name of a
                                            // device in the bonded snapshot. The match is by name,
                                            // not by address, so an unbonded device with an
                                            // accepted prefix is only logged.
                                            if ((name != null) && (name.startsWith("POGO") || name.startsWith("RP"))) {
                                                boolean inPairedList = false;

                                                if (pairedDevices.size() > 0) {
                                                    for (BluetoothDevice pd : pairedDevices) {
                                                        if (name.equalsIgnoreCase(pd.getName())) {
                                                            inPairedList = true;
                                                            break;
                                                        }
                                                    }
                                                }

                                                if (inPairedList) {
                                                    notifyDeviceFound(device);
                                                }
                                                else {
                                                    LOGGER.debug("[doRoamSearchDevices] onDeviceDiscovered - Bluetooth devicenot paired [{}]", name);
                                                }
                                            }
                                            else {
                                                LOGGER.debug("[doRoamSearchDevices] onDeviceDiscovered - Bluetooth device is not Roam [{}]", name);
                                            }
                                        }
                                        else {
                                            LOGGER.debug("[doRoamSearchDevices] onDeviceDiscovered - Bluetooth found, but discarding [{}]", name);
                                        }
                                    }
                                }
                            });
                        }

                        @Override
                        public void onDiscoveryComplete() {
                            LOGGER.debug("[doRoamSearchDevices] onDiscoveryComplete");

                            // Reads and resets findState in one locked step. The done callback,
                            // and the clearing of findListener, happen only when Bluetooth was
                            // being searched, so a search already stopped by stopFind gets no
                            // second done callback from here.
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    boolean findingBluetooth = false;
                                    synchronized (findLock) {
                                        findingBluetooth = findState == FIND_DEVICE_STATE.FINDING_BLUETOOTH_DEVICES;
                                        findState = FIND_DEVICE_STATE.STOPPED;
                                    }

                                    LOGGER.debug("[doRoamSearchDevices] onDiscoveryComplete - wasFinding={}", findingBluetooth);

                                    if (findingBluetooth) {
                                        findListener.ruaDeviceSearchDone();
                                        findListener = null;
                                    }
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /**
     * True only when the device has a Bluetooth adapter and that adapter is switched on.
     */
    private boolean isBluetoothSearchSupported(){

        boolean retVal = false;

        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (mBluetoothAdapter == null) {
            LOGGER.debug("[isBluetoothDeviceSearchSupported] Device hardware does not support bluetooth.");
        }
        else if (!mBluetoothAdapter.isEnabled()) {
            LOGGER.debug("[isBluetoothDeviceSearchSupported] Bluetooth hardware is switched off.");
        }
        else {
            retVal = true;
        }

        return retVal;
    }

    /**
     * Maps the library's three connection types to this wrapper's types. Any other value,
     * including null, logs a message and gives UNKNOWN.
     */
    public static ConnectivitySettings.ConnectivityType convertFromRuaCommunicationType(CommunicationType connType) {
        if (connType == CommunicationType.AudioJack) {
            return ConnectivitySettings.ConnectivityType.AUDIO;
        }
        else if (connType == CommunicationType.Bluetooth) {
            return ConnectivitySettings.ConnectivityType.BLUETOOTH;
        }
        else if (connType == CommunicationType.Usb) {
            return ConnectivitySettings.ConnectivityType.USB;
        }
        else {
            LOGGER.debug("[convertFromRuaCommunicationType] Unknown connection type.");
            return ConnectivitySettings.ConnectivityType.UNKNOWN;
        }
    }

    /**
     * setDevice below returns only SUCCEEDED or FAILED_TO_ACTIVATE, and it also reports an
     * initialization failure as FAILED_TO_ACTIVATE.
     */
    public enum SET_DEVICE_RESULT {SUCCEEDED, FAILED_TO_ACTIVATE, FAILED_TO_INITIALIZE}
    /**
     * Always calls devicePairingStarted first, on the handler. A name other than the audio-jack
     * name, compared ignoring case, then fails at once with DeviceNotConnected. For the audio
     * reader, the listener is stored for the bond receiver before the state takes over.
     */
    public void pair(final String name, final RuaDevicePairingListener listener) {

        LOGGER.debug("RuaConnectivityHelper::pair, name({})", name);

        final RuaConnectivityHelper helper = this;

        mainHandler.post(new Runnable() {
            @Override
            public void run() {

                listener.devicePairingStarted();

                if (!AUDIOJACK_NAME.equalsIgnoreCase(name)) {
                    LOGGER.error("RuaConnectivityHelper::pair, not audio device so cannot pair");
                    listener.devicePairingFailed(RuaWrapperError.CommunicationError.DeviceNotConnected);
                    return;
                }

                setPairingListener(listener);
                synchronized (stateLock) {
                    state.pair(helper, listener);
                }
            }
        });
    }

    /**
     * Does nothing unless pairing is still in progress. It then unregisters the bond receiver,
     * ignoring the IllegalArgumentException that Android throws when the receiver is not
     * registered. On the handler, it marks the stored device information as no longer able to pair
     * and lets the state finish pairing before telling the listener it succeeded.
     */
    private void finishPairing(final RuaDevicePairingListener listener)
    {
        synchronized (pairingLock) {
            if (pairingInProgress == false) {
                return;
            }
            pairingInProgress = false;
        }

        try {
            context.unregisterReceiver(bondStateReceiver);
        }
        catch (IllegalArgumentException iae) {}

        final RuaConnectivityHelper helper = this;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                RuaDeviceInformation info = DeviceInformationHolder.getInstance().getDeviceInformation();
                if (info != null) info.setCapableOfPairing(false);

                synchronized (stateLock) {
                    state.pairingFinished(helper);
                }

                listener.devicePairingSucceeded();
            }
        });
    }

    /**
     * Uses the same first-outcome-wins guard and receiver cleanup as finishPairing. Here, though,
     * the listener hears about the failure before the state is told that pairing has finished.
     */
    private void failPairing(final RuaDevicePairingListener listener, final RuaWrapperError error)
    {
        synchronized (pairingLock) {
            if (pairingInProgress == false) {
                return;
            }
            pairingInProgress = false;
        }

        try {
            context.unregisterReceiver(bondStateReceiver);
        }
        catch (IllegalArgumentException iae) {}

        LOGGER.debug("RuaConnectivityHelper::doPairing, on pair failed");

        final RuaConnectivityHelper helper = this;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {

                listener.devicePairingFailed(error);

                synchronized (stateLock) {
                    state.pairingFinished(helper);
                }
            }
        });
    }

    /**
     * Called by a state. It tests and sets pairingInProgress in one locked step, so a second
     * attempt fails with PairingInProgress and leaves the receiver alone. The bond receiver is
     * registered before pairing is requested, so a bond change during pairing is not missed.
     */
    void startPairing(final RuaDevicePairingListener listener)
    {
        LOGGER.debug("RuaConnectivityHelper::doPairing, requesting pairing");

        boolean wasAlreadyInProgress;
        synchronized (pairingLock) {
            wasAlreadyInProgress = pairingInProgress;
            pairingInProgress = true;
        }

        if (wasAlreadyInProgress)
        {
            listener.devicePairingFailed(RuaWrapperError.CommunicationError.PairingInProgress);
            return;
        }

        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        context.registerReceiver(bondStateReceiver, filter);

        setPairingListener(listener);

        mainHandler.post(new Runnable() {
            @Override
            public void run() {

                getDeviceManager().requestPairing(new AudioJackPairingListener() {
                    @Override
                    public void onPairConfirmation(String passkey, String devicePublicKey) {
                        // Shows the reader's passkey and accepts it at once, without waiting for
                        // the user to confirm.
                        Toast.makeText(context,"Reader Passkey is " + passkey, Toast.LENGTH_LONG).show();
                        getDeviceManager().confirmPairing(true);
                        LOGGER.debug("RuaConnectivityHelper::doPairing, onPairConfirmation");
                    }

                    @Override
                    public void onPairSucceeded() {
                        // Success is reported only when the bond broadcast reaches BOND_BONDED,
                        // through finishPairing.
                        LOGGER.debug("RuaConnectivityHelper::doPairing, onPairSucceeded called but wait for notification");
                    }

                    @Override
                    public void onPairNotSupported() {
                        // Both library failure callbacks go through failPairing, whose guard drops
                        // the report if the bond receiver already ended this attempt.
                        failPairing(listener, RuaWrapperError.CommunicationError.DevicePairingNotSupported);
                    }

                    @Override
                    public void onPairFailed() {
                        LOGGER.debug("RuaConnectivityHelper::doPairing, onPairFailed");
                        failPairing(listener, RuaWrapperError.CommunicationError.DeviceFailedToPair);
                    }
                });
            }
        });
    }
    

    /**
     * Copies the listener list under the lock and calls the listeners outside it;
     * notifyDeviceConnected and notifyDeviceDisconnected below work the same way.
     */
    void notifyConnectFailure(RuaWrapperError error) {
        Vector<RuaWrapperConnectionListener> localConnectionListeners = null;

        synchronized (listenersLock)
        {
            localConnectionListeners = new Vector<>(connectionListeners);
        }

        if (localConnectionListeners != null)
        {
            for (RuaWrapperConnectionListener listener : localConnectionListeners) {
                listener.onDeviceConnectFailure(error);
            }
        }
    }

    void notifyDeviceConnected(RuaDeviceInformation deviceInformation)
    {
        Vector<RuaWrapperConnectionListener> localConnectionListeners = null;
        
        synchronized (listenersLock)
        {
            localConnectionListeners = new Vector<>(connectionListeners);
        }
        
        if (localConnectionListeners != null)
        {
            for (RuaWrapperConnectionListener listener : localConnectionListeners) {
                listener.onDeviceConnect(deviceInformation);
            }
        }
    }

    void notifyDeviceDisconnected()
    {
        Vector<RuaWrapperConnectionListener> localConnectionListeners = null;
        
        synchronized (listenersLock)
        {
            localConnectionListeners = new Vector<>(connectionListeners);
        }
        
        if (localConnectionListeners != null)
        {
            for (RuaWrapperConnectionListener listener : localConnectionListeners) {
                listener.onDeviceDisconnect();
            }
        }
    }

    /**
     * Returns true once the connection attempt has been posted to the state; the result of the
     * connection comes later through the listeners. Returns false on an immediate failure, after
     * the listeners have already been told. Null, or an exact, case-sensitive match of the audio
     * name, selects the audio reader. Any other name must be a key from the last search.
     */
    public boolean connect(String name) {

        // One-element arrays, so the posted tasks can read values assigned after these
        // declarations.
        final CommunicationType[] commType = new CommunicationType[1];
        final Device[] searchDevice = new Device[1];

        if ((name == null) || (name.equals(AUDIOJACK_NAME))) {
            name = AUDIOJACK_NAME;  // In case we got passed null.
            commType[0] = CommunicationType.AudioJack;
            LOGGER.debug("[connect] Device name is null; defaulting to AUDIO device [{}]", AUDIOJACK_NAME);
        }
        else {
            // Find the Device that matches the name
            boolean deviceFound = false;

            Device device = devicesByName.get(name);
            if (device != null) {
                deviceFound = true;
                commType[0] = device.getConnectionType();
                searchDevice[0] = device;
            }

            if (!deviceFound) {
                LOGGER.debug("[connect] Unable to find device with name [{}]; aborting connecting attempt.", name);
                notifyConnectFailure(RuaWrapperError.CommunicationError.DeviceNotConnected);
                return false;
            }
        }

        LOGGER.debug("[connect] Attempt connection to device name [{}] w/comm type [{}]", name, commType[0]);

        final RuaConnectivityHelper thisObj = this;
        if (commType[0] == CommunicationType.AudioJack) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (stateLock) {
                        state.connectToAudioDevice(thisObj);
                    }
                }
            });
            return true;
        }
        else if (commType[0] == CommunicationType.Bluetooth) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (stateLock) {
                        state.connectToBluetoothDevice(thisObj, searchDevice[0].getName());
                    }
                }
            });
            return true;
        }
        else if (commType[0] == CommunicationType.Usb) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (stateLock) {
                        state.connectToUsbDevice(thisObj, getFriendlyName(searchDevice[0]));
                    }
                }
            });
            return true;
        }
        else {
            // A listed device whose connection type is neither audio, Bluetooth nor USB fails
            // every listener with InvalidOperationParameters.
            LOGGER.debug("[connect] Unknown connectivity type; aborting connection attempt.");
            Vector<RuaWrapperConnectionListener> localConnectionListeners = null;
            
            synchronized (listenersLock)
            {
                localConnectionListeners = new Vector<>(connectionListeners);
            }
            
            if (localConnectionListeners != null)
            {
                for (RuaWrapperConnectionListener listener : localConnectionListeners) {
                    listener.onDeviceConnectFailure(RuaWrapperError.GeneralError.InvalidOperationParameters);
                }
            }
            return false;
        }
    }

    /**
     * Queued on the handler, so it runs after any connect or search task posted earlier.
     */
    public void disconnect() {

        LOGGER.debug("RuaConnectivityHelper::disconnect");

        final RuaConnectivityHelper helper = this;

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (stateLock) {
                    state.disconnect(helper);
                }
            }
        });
    }

    /**
     * Turns status-handler events into state transitions. The connect and disconnect callbacks
     * update the connection indicator at once on the calling thread and post the transition to the
     * handler. onError leaves the indicator unchanged, only logs the library's error text, and
     * passes GeneralError to the state.
     */
    private DeviceConnectionStatusHandler getStateNotifier() {

        if (stateNotifier == null) {
            final RuaConnectivityHelper helper = this;
            stateNotifier = new DeviceConnectionStatusHandler() {

                @Override
                public void onConnected(final ConnectivitySettings.ConnectivityType connectivityType) {

                    LOGGER.debug("RuaConnectivityHelper::getStateNotifier onConnected {}", connectivityType.toString());

                    setConnectionIndicator(RuaCardReaderConnectionIndicator.CONNECTED);

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (stateLock) {
                                state.onConnect(helper, connectivityType);
                            }
                        }
                    });
                }

                @Override
                public void onDisconnected(final ConnectivitySettings.ConnectivityType connectivityType) {
                    LOGGER.debug("RuaConnectivityHelper::getStateNotifier onDisconnected {}", connectivityType.toString());
                    setConnectionIndicator(RuaCardReaderConnectionIndicator.DISCONNECTED);

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (stateLock) {
                                state.onDisconnect(helper, connectivityType);
                            }
                        }
                    });
                }

                @Override
                public void onError(String s, final ConnectivitySettings.ConnectivityType connectivityType) {
                    LOGGER.debug("RuaConnectivityHelper::getStateNotifier onError, error({}), {}", s, connectivityType.toString());

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (stateLock) {
                                state.onError(helper, RuaWrapperError.GeneralError.GeneralError, connectivityType);
                            }
                        }
                    });
                }
            };
        }

        return stateNotifier;
    }

    /**
     * Same as setDevice with the audio-jack name, which is never looked up in devicesByName.
     */
    public SET_DEVICE_RESULT setAudioDevice() {
        return setDevice(AUDIOJACK_NAME);
    }

    /**
     * Activates the named reader and initializes the active manager with the status handler for
     * its connection type. The audio name, matched ignoring case, uses the audio activation. Any
     * other name must be in devicesByName, and a USB device gets the USB handler while any other
     * type gets the Bluetooth handler. A null name, an unknown name, a failed activation or a
     * failed initialization all return FAILED_TO_ACTIVATE.
     */
    SET_DEVICE_RESULT setDevice(String name) {

        if (name == null) {
            LOGGER.error("[setDevice] Failed, device name is null.");
            return SET_DEVICE_RESULT.FAILED_TO_ACTIVATE;
        }

        RuaDeviceStatusHandler handler = null;

        if (AUDIOJACK_NAME.equalsIgnoreCase(name)){
            if (!RuaDeviceManager.getInstance().activateAudioDevice()) {
                LOGGER.error("[setDevice] Failed to activate audio device.");
                return SET_DEVICE_RESULT.FAILED_TO_ACTIVATE;
            }
            handler = audioStatusHandler;
        }
        else {

            Device device = devicesByName.get(name);
            if (device == null){
                LOGGER.error("[setDevice] Failed, retrieval by name returned null device.");
                return SET_DEVICE_RESULT.FAILED_TO_ACTIVATE;
            }

            CommunicationType comm = device.getConnectionType();

            if (!RuaDeviceManager.getInstance().activateDevice2(device)) {
                LOGGER.error("[setDevice] Failed to activate device [{}] using comm [{}]", device.getName(), comm.name());
                return SET_DEVICE_RESULT.FAILED_TO_ACTIVATE;
            }

            if (comm == CommunicationType.Usb) {
                handler = usbStatusHandler;
            }
            else {
                handler = bluetoothStatusHandler;
            }
        }
        
        // The state notifier is attached before the manager is initialized, so connection events
        // raised from initialization onward reach the current state.
        handler.addRuaWrapperConnectionListener(getStateNotifier());

        if (!RuaDeviceManager.getInstance().initializeActiveManager(handler)) {
            LOGGER.error("[setDevice] Failed to initialize active manager.");
            return SET_DEVICE_RESULT.FAILED_TO_ACTIVATE;
        }

        return SET_DEVICE_RESULT.SUCCEEDED;
    }

    /**
     * Posted to the handler and passed whole to the current state.
     */
    public void findPairableDevices(final RuaDeviceFindListener listener) {

        LOGGER.debug("RuaConnectivityHelper::findPairableDevices");

        final RuaConnectivityHelper helper = this;

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (stateLock) {
                    state.findPairableDevices(helper, listener);
                }
            }
        });
    }

    /**
     * Sets STOPPED under findLock, which every pending search task and discovery callback checks
     * before acting. The library search is cancelled only when Bluetooth was being searched. The
     * state's cancelFind runs later on the handler, after any tasks already queued.
     */
    public void stopFind() {

        FIND_DEVICE_STATE savedFindState = FIND_DEVICE_STATE.STOPPED;

        synchronized (findLock) {
            savedFindState = findState;
            findState = FIND_DEVICE_STATE.STOPPED;

            if (FIND_DEVICE_STATE.FINDING_BLUETOOTH_DEVICES == savedFindState) {
                getDeviceManager().cancelSearch();
            }

            final RuaConnectivityHelper helper = this;

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (stateLock) {
                        state.cancelFind(helper);
                    }
                }
            });
        }
    }

    /**
     * The field points to the new state before the old state's onExit runs, and the new state's
     * onEnter runs after it. States may call this from inside their own methods, which already
     * hold stateLock; Java monitors are reentrant, so that nesting does not deadlock.
     */
    void setState(ConnectivityState newState) {
        synchronized (stateLock) {
            LOGGER.debug("RuaConnectivityHelper::setConnectivityState, oldstate = {}, newstate = {}", state.toString(), newState.toString());
            ConnectivityState oldState = state;

            state = newState;

            oldState.onExit(this);
            state.onEnter(this);
        }
    }

    /**
     * Returns null when the singleton has no active device.
     */
    public String getActiveDeviceFriendlyName() {
        return getFriendlyName(RuaDeviceManager.getInstance().getDevice());
    }

    void resetActiveDevice() {
        RuaDeviceManager.getInstance().disconnect();
    }

    /**
     * Needs the Android context, because it asks the platform's audio service whether a wired
     * headset is plugged in.
     */
    boolean isWiredHeadsetConnected() {
        AudioManager manager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        return manager.isWiredHeadsetOn();
    }
    
    private String getUsbDeviceName(Device device)
    {
        return String.format(USB_NAME_FORMAT, device.getIdentifier());
    }
    
    /**
     * Builds the key used in devicesByName and in the names passed to listeners: USB devices get
     * the formatted USB name and all others their own name. A null device gives null.
     */
    private String getFriendlyName(Device device)
    {
        String friendlyName = null;
        if (device != null)
        {
            if (device.getConnectionType() == CommunicationType.Usb)
            {
                friendlyName = getUsbDeviceName(device);
            }
            else
            {
                friendlyName = device.getName();
            }
        }
        return friendlyName;
    }

    /**
     * Called only by the state notifier, on the thread that delivers the status event.
     */
    private void setConnectionIndicator(RuaCardReaderConnectionIndicator indicator) {
        connectionIndicator = indicator;
    }

    public RuaCardReaderConnectionIndicator getCardReaderConnectionIndicator() {
        return connectionIndicator;
    }
}
