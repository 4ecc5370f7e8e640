/* Stand-in for the mobile card reader SDK (com.roam.roamreaderunifiedapi), which no registry serves: only the members the wrapper calls. */
package com.roam.roamreaderunifiedapi;

import android.content.Context;

import com.roam.roamreaderunifiedapi.callback.AudioJackPairingListener;
import com.roam.roamreaderunifiedapi.callback.DeviceResponseHandler;
import com.roam.roamreaderunifiedapi.callback.DeviceStatusHandler;
import com.roam.roamreaderunifiedapi.callback.SearchListener;
import com.roam.roamreaderunifiedapi.constants.DeviceType;

/** One kind of reader: search, link, pairing, and its two managers. */
public interface DeviceManager {
    DeviceType getType();

    /** Opens the link to the activated reader; the handler hears onConnected once it is up. */
    boolean initialize(Context context, DeviceStatusHandler handler);

    boolean release();

    ConfigurationManager getConfigurationManager();

    TransactionManager getTransactionManager();

    void searchDevices(Context context, boolean includeAudioJack, SearchListener listener);

    void cancelSearch();

    void requestPairing(AudioJackPairingListener listener);

    void confirmPairing(boolean confirmed);

    void getBatteryStatus(DeviceResponseHandler handler);

    void getDeviceStatistics(DeviceResponseHandler handler);
}
