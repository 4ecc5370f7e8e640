/*
 * Tracks one named Bluetooth device on Android by listening to system broadcasts and passing them
 * on to registered ConnectionListeners. When a name is given, the constructor registers two
 * receivers with the Android Context: one for ACL disconnects, matched to the device by name, and
 * one for adapter on/off changes. Listeners live in a copy-on-write list, so they can be added or
 * removed while a receiver is looping over them. Device queries and the on/off switch go straight
 * to the default BluetoothAdapter, and a change started by switchBluetooth comes back through the
 * state receiver.
 */
package nornelin.hardware.android;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import nornelin.content.android.AndroidContext;
import nornelin.hardware.ConnectionListener;
import nornelin.hardware.DeviceConnection;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AndroidBluetoothDeviceConnection implements DeviceConnection {
    private static final Logger logger = LoggerFactory.getLogger(AndroidBluetoothDeviceConnection.class);
    private String bluetoothName;
    /**
     * Copy-on-write, so a listener that removes itself inside a callback does not disturb the loop
     * that called it.
     */
    private CopyOnWriteArrayList<ConnectionListener> connectionListeners;
    private Context context;

    public AndroidBluetoothDeviceConnection(nornelin.content.Context context, String _bluetoothName) {
        bluetoothName = _bluetoothName;
        connectionListeners = new CopyOnWriteArrayList<>();
        // The context must be an AndroidContext, or this cast throws ClassCastException.
        this.context = ((AndroidContext)context).getContext();

        // The receiver fields are already assigned at this point, because Java runs field
        // initializers before the constructor body. With a null name nothing is registered, so
        // listeners are never called.
        if (bluetoothName != null) {
            this.context.registerReceiver(bluetoothDeviceDisconnectReceiver,
                            new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED));
            logger.debug("AndroidBluetoothDeviceConnection:registered for disconnects, name={}", bluetoothName);
            this.context.registerReceiver(bluetoothStateChangeReceiver,
                            new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
            logger.debug("AndroidBluetoothDeviceConnection:registered for bluetooth state change, name={}", bluetoothName);
        } else {
            logger.debug("AndroidBluetoothDeviceConnection: null name so not registering for disconnects");
        }
    }

    @Override
    public void addConnectionListener(ConnectionListener listener) {
        connectionListeners.add(listener);
    }

    @Override
    public void removeConnectionListener(ConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    @Override
    public List<String> getConnectedDevices() {
        // A null filter means no filtering, so every bonded device is included.
        return getConnectedDevicesForVendor(null);
    }

    @Override
    public List<String> getConnectedDevicesForVendor(List<String> vendorFilter) {
        List<String> connectedDevices = new ArrayList<>();
        BluetoothAdapter bAdapter = BluetoothAdapter.getDefaultAdapter();

        if (bAdapter!=null) {

            // Only bonded (paired) devices are read from the adapter, and the loop collects their
            // names, which can be null.
            Set<BluetoothDevice> pairedDevices = bAdapter.getBondedDevices();
            if (pairedDevices.size() > 0) {
                for (BluetoothDevice bluetoothDevice : pairedDevices) {
                    // An empty filter list includes nothing, while a null filter includes
                    // everything; an address such as 00:11:22:33:44:55 matches the filter entry
                    // "00:11".
                    boolean filteredIn = vendorFilter == null;

                    if (!filteredIn) {
                        for (String filterItem : vendorFilter) {
                            if (bluetoothDevice.getAddress().startsWith(filterItem)) {
                                filteredIn = true;
                                break;
                            }
                        }
                    }

                    if (filteredIn) {
                        connectedDevices.add(bluetoothDevice.getName());
                    }
                }
            }
        }

        // Without a Bluetooth adapter the list is empty.
        return connectedDevices;
    }

    @Override
    public String getName() {
        return bluetoothName;
    }

    @Override
    public void switchBluetooth(boolean onOff) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            return;
        }
        // Acts only when the requested state differs from the current one.
        if (!onOff && bluetoothAdapter.isEnabled()) {
            logger.debug("AndroidBluetoothDeviceConnection: disable BT connection");
            // disable and enable return true when the change has begun; the finished change
            // arrives later as ACTION_STATE_CHANGED and reaches listeners through
            // bluetoothStateChangeReceiver.
            if (bluetoothAdapter.disable()) {
                logger.debug("AndroidBluetoothDeviceConnection: BT connection is disabled");
            }
        } else if (onOff && !bluetoothAdapter.isEnabled()) {
            logger.debug("AndroidBluetoothDeviceConnection: enable BT connection");
            if (bluetoothAdapter.enable()) {
                logger.debug("AndroidBluetoothDeviceConnection: BT connection is enabled");
            }
        }
    }

    private final BroadcastReceiver bluetoothDeviceDisconnectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            String name = device.getName();
            logger.debug("AndroidBluetoothDeviceConnection::bluetoothDeviceDisconnectReceiver.onReceive for {} - our device ({})", name, bluetoothName);

            // The name comparison ignores case, and disconnects of other devices are only logged.
            if (name != null && name.equalsIgnoreCase(bluetoothName)) {
                logger.debug("received event: {} for device: {}", action, name);
                switch (action) {
                    case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                        for (ConnectionListener listener : connectionListeners) {
                            listener.onDisconnect();
                        }
                        break;
                }
            } else {
                logger.warn("AndroidBluetoothDeviceConnection::bluetoothDeviceDisconnectReceiver.onReceive: device is null or mismatch");
            }
        }
    };

    private final BroadcastReceiver bluetoothStateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            logger.debug("AndroidBluetoothDeviceConnection::bluetoothStateChangeReceiver.onReceive action {}", action);
            switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // ERROR is the fallback when the extra is missing; like the intermediate
                    // turning-on and turning-off states, it triggers no callback.
                    final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                    switch (state) {
                        case BluetoothAdapter.STATE_OFF:
                            logger.debug("AndroidBluetoothDeviceConnection: BT turned off");
                            for (ConnectionListener listener : connectionListeners) {
                                listener.onBluetoothOff();
                            }
                            break;
                        case BluetoothAdapter.STATE_ON:
                            logger.debug("AndroidBluetoothDeviceConnection: BT turned on");
                            for (ConnectionListener listener : connectionListeners) {
                                listener.onBluetoothOn();
                            }
                            break;
                    }
                    break;
            }
        }
    };
}
