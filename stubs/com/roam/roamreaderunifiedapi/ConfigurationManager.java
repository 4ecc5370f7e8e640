/* Stand-in for the mobile card reader SDK (com.roam.roamreaderunifiedapi), which no registry serves: only the members the wrapper calls. */
package com.roam.roamreaderunifiedapi;

import com.roam.roamreaderunifiedapi.callback.DeviceResponseHandler;
import com.roam.roamreaderunifiedapi.constants.LanguageCode;
import com.roam.roamreaderunifiedapi.constants.Parameter;
import com.roam.roamreaderunifiedapi.data.ApplicationIdentifier;
import com.roam.roamreaderunifiedapi.data.Device;
import com.roam.roamreaderunifiedapi.data.PublicKey;

import java.util.List;
import java.util.Set;

/** Reader settings, EMV applications and keys, and the reader's own information. */
public interface ConfigurationManager {
    boolean activateDevice(Device device);

    void setCommandTimeout(int seconds);

    void setUserInterfaceOptions(int timeout, LanguageCode language, byte pinPadOptions, byte backlightControl,
            DeviceResponseHandler handler);

    void configureContactlessTransactionOptions(boolean cvmSupported, boolean amexSupported,
            boolean enableCryptogram17, boolean enableOnlineCryptogram, boolean enableOnline,
            boolean enableMagStripe, boolean enableMagChip, boolean enableQVSDC, boolean enableMSD,
            boolean dpasEmvSupported, boolean dpasMsrSupported, int outcomeDisplayTime, DeviceResponseHandler handler);

    void setAmountDOL(List<Parameter> dol, DeviceResponseHandler handler);

    void setOnlineDOL(List<Parameter> dol, DeviceResponseHandler handler);

    void setResponseDOL(List<Parameter> dol, DeviceResponseHandler handler);

    void setContactlessOnlineDOL(List<Parameter> dol, DeviceResponseHandler handler);

    void setContactlessResponseDOL(List<Parameter> dol, DeviceResponseHandler handler);

    void setExpectedAmountDOL(List<Parameter> dol);

    void setExpectedOnlineDOL(List<Parameter> dol);

    void setExpectedResponseDOL(List<Parameter> dol);

    void setExpectedContactlessOnlineDOL(List<Parameter> dol);

    void setExpectedContactlessResponseDOL(List<Parameter> dol);

    void clearAIDSList(DeviceResponseHandler handler);

    void submitAIDList(Set<ApplicationIdentifier> aids, DeviceResponseHandler handler);

    void submitContactlessAIDList(Set<ApplicationIdentifier> aids, DeviceResponseHandler handler);

    void clearPublicKeys(DeviceResponseHandler handler);

    void submitPublicKey(PublicKey key, DeviceResponseHandler handler);

    void enableContactless(DeviceResponseHandler handler);

    void disableContactless(DeviceResponseHandler handler);

    void getDeviceCapabilities(DeviceResponseHandler handler);

    void readVersion(DeviceResponseHandler handler);
}
