/*
 * Relays operation results and failures from the Ingenico RBA wrapper to the registered
 * RBATransactionListeners, converting wrapper responses and errors into commerce types first.
 * Registration, removal, clearing and broadcastError all lock the listeners list. Every forwarding
 * handler copies the list under that lock and then calls listeners outside it, in registration
 * order. Success handlers map responses through the private helpers such as toCardReaderPin and
 * toDeviceStatus, or through constructors. Failure handlers log the RBA error code, convert it
 * once with RBAWrapperErrorToCommerceError and hand the same converted error to each listener.
 */
package com.fenterio.commerce;

import com.fenterio.terminal.ingenico.IngenicoCardSource;
import com.fenterio.terminal.ingenico.IngenicoFileWriteStatus;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperOperationListener;
import com.fenterio.terminal.ingenico.IngenicoSignatureCaptureDataFormat;
import com.fenterio.terminal.ingenico.dto.IngenicoAmountVerificationResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoAuthorizationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoCardReadResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoDeviceStatusResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvAuthorizationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoKeysUpdateResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoMacValueCalculationResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoMacValueVerificationResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoPinEntryResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoSignatureCaptureResponse;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class RBAProxyOperationsListener implements IngenicoRbaWrapperOperationListener {
    private static final Logger logger = LoggerFactory.getLogger(RBAProxyOperationsListener.class);
    /**
     * Shared by wrapper callbacks and registration calls; every access is synchronized on this
     * list, which also serves as the lock object.
     */
    private final List<RBATransactionListener> listeners = new ArrayList<>();

    RBAProxyOperationsListener() {
    }

    /**
     * Listeners are appended, so they are notified in the order they were added; adding one twice
     * makes it receive each event twice.
     */
    void addListener(RBATransactionListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /**
     * Delivers one error to every current listener and unregisters them all, so each one gets at
     * most one onError from this call and must be added again to hear later events.
     */
    void broadcastError(ECLCommerceError eclCommerceError) {
        List<RBATransactionListener> listenersSnapshot;
        // Copy and clear happen in one locked step, so a listener added concurrently either
        // receives this error or stays registered, never both.
        synchronized (listeners) {
            listenersSnapshot = new ArrayList<>(listeners);
            listeners.clear();
        }
        // Callbacks run after the lock is released; a listener that registers itself again from
        // onError stays registered and is not called again for this error.
        for (RBATransactionListener listener : listenersSnapshot) {
            listener.onError(eclCommerceError);
        }
    }

    void clearListeners() {
        synchronized (listeners) {
            listeners.clear();
        }
    }

    /**
     * Removes only the first matching registration if the same listener was added more than once.
     */
    void removeListener(RBATransactionListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

// IngenicoRbaWrapperOperationListener

    @Override
    public void onAuthorizationRequest(IngenicoAuthorizationRequest request) {
        logger.info("RBAProxyOperationsListener: onAuthorizationRequest");
        // Copying under the lock and iterating the copy lets listeners register or unregister
        // during the callback without a ConcurrentModificationException in this loop.
        List<RBATransactionListener> listenersSnapshot;
        synchronized (listeners) {
            listenersSnapshot = new ArrayList<>(listeners);
        }
        for (Iterator<RBATransactionListener> i = listenersSnapshot.iterator(); i.hasNext(); ) {
            RBATransactionListener listener = i.next();
            // Only the serial number, POS transaction number and card data are passed on; the rest
            // of the request is not forwarded.
            listener.onAuthorizationRequest(
                    request.getDeviceSerialNumber(),
                    request.getPosTransactionNumber(),
                    request.getCardData());
            i.remove();
        }
    }

    @Override
    public void onEmvAuthorizationRequest(IngenicoEmvAuthorizationRequest ingenicoEmvAuthorizationRequest) {
        logger.info("RBAProxyOperationsListener: onEmvAuthorizationRequest");
    }

    @Override
    public void onCardReadDataAvailable(IngenicoCardReadResponse response) {
        logger.info("RBAProxyOperationsListener: onCardReadDataAvailable");
        List<RBATransactionListener> listenersSnapshot;
        synchronized (listeners) {
            listenersSnapshot = new ArrayList<>(listeners);
        }
        for (RBATransactionListener listener : listenersSnapshot) {
            // Listeners receive only the card data from the response.
            listener.onCardReadDataAvailable(response.getCardData());
        }
    }

    @Override
    public void onCardReadFailure(IngenicoRbaWrapperError error) {
        logger.info("RBAProxyOperationsListener: onCardReadFailure, RBA Error Code - {}", error.getCode());
        List<RBATransactionListener> listenersSnapshot;
        synchronized (listeners) {
            listenersSnapshot = new ArrayList<>(listeners);
        }
        // Converted once so all listeners share a single ECLCommerceError instance; the same
        // pattern is used by every failure handler below.
        ECLCommerceError commerceError = RBAWrapperErrorToCommerceError.convert(error);
        for (Iterator<RBATransactionListener> i = listenersSnapshot.iterator(); i.hasNext(); ) {
            RBATransactionListener listener = i.next();
            listener.onCardReadFailure(commerceError);
        }
    }

    @Override
    public void onPinEntryDataAvailable(IngenicoPinEntryResponse ingenicoPinEntryResponse) {
        logger.info("RBAProxyOperationsListener: onPinEntryDataAvailable");
        List<RBATransactionListener> listenersSnapshot;
        synchronized (listeners) {
            listenersSnapshot = new ArrayList<>(listeners);
        }
        // The PIN is built once before the loop, so all listeners receive the same
        // ECLCardReaderPin.
        ECLCardReaderPin cardReaderPin = toCardReaderPin(ingenicoPinEntryResponse);
        for (Iterator<RBATransactionListener> i = listenersSnapshot.iterator(); i.hasNext(); ) {
            RBATransactionListener listener = i.next();
            listener.onPinEntryDataAvailable(cardReaderPin);
        }
    }

    @Override
    public void onPinEntryFailure(IngenicoRbaWrapperError error) {
        logger.info("RBAProxyOperationsListener: onPinEntryFailure, RBA Error Code - {}", error.getCode());
        List<RBATransactionListener> listenersSnapshot;
        synchronized (listeners) {
            listenersSnapshot = new ArrayList<>(listeners);
        }
        ECLCommerceError commerceError = RBAWrapperErrorToCommerceError.convert(error);
        for (Iterator<RBATransactionListener> i = listenersSnapshot.iterator(); i.hasNext(); ) {
            RBATransactionListener listener = i.next();
            listener.onPinEntryFailure(commerceError);
        }
    }

    @Override
    public void onKeysUpdateCompleted(IngenicoKeysUpdateResponse response) {
        logger.info("RBAProxyOperationsListener: onKeysUpdateCompleted");
        List<RBATransactionListener> listenersSnapshot;
        synchronized (listeners) {
            listenersSnapshot = new ArrayList<>(listeners);
        }
        // Only the update date from the response is carried into the result.
        ECLCardReaderKeysResult keysResult = new ECLCardReaderKeysResult(response.getUpdatedDate());
        for (Iterator<RBATransactionListener> i = listenersSnapshot.iterator(); i.hasNext(); ) {
            RBATransactionListener listener = i.next();
            listener.onKeysUpdateCompleted(keysResult);
        }
    }

    @Override
    public void onKeysUpdateFailure(IngenicoRbaWrapperError error) {
        logger.info("RBAProxyOperationsListener: onKeysUpdateFailure, RBA Error Code - {}", error.getCode());
        List<RBATransactionListener> listenersSnapshot;
        synchronized (listeners) {
            listenersSnapshot = new ArrayList<>(listeners);
        }
        ECLCommerceError commerceError = RBAWrapperErrorToCommerceError.convert(error);
        for (Iterator<RBATransactionListener> i = listenersSnapshot.iterator(); i.hasNext(); ) {
            RBATransactionListener listener = i.next();
            listener.onKeysUpdateFailure(commerceError);
        }
    }

    @Override
    public void onDeviceStatusCompleted(IngenicoDeviceStatusResponse response) {
        logger.info("RBAProxyOperationsListener: onDeviceStatusCompleted");
        List<RBATransactionListener> listenersSnapshot;
        synchronized (listeners) {
            listenersSnapshot = new ArrayList<>(listeners);
        }
        // The device status is mapped once, before any listener runs.
        CardReaderDeviceStatus deviceStatus = toDeviceStatus(response);
        for (Iterator<RBATransactionListener> i = listenersSnapshot.iterator(); i.hasNext(); ) {
            RBATransactionListener listener = i.next();
            listener.onDeviceStatusCompleted(deviceStatus);
        }
    }

    @Override
    public void onDeviceStatusFailure(IngenicoRbaWrapperError error) {
        logger.info("RBAProxyOperationsListener:onDeviceStatusFailure, RBA Error Code - {}", error.getCode());
        List<RBATransactionListener> listenersSnapshot;
        synchronized (listeners) {
            listenersSnapshot = new ArrayList<>(listeners);
        }
        ECLCommerceError commerceError = RBAWrapperErrorToCommerceError.convert(error);
        for (Iterator<RBATransactionListener> i = listenersSnapshot.iterator(); i.hasNext(); ) {
            RBATransactionListener listener = i.next();
            listener.onDeviceStatusFailure(commerceError);
        }
    }

    @Override
    public void onAmountVerificationAvailable(IngenicoAmountVerificationResponse amountVerificationResponse) {
        logger.info("RBAProxyOperationsListener: onAmountVerificationAvailable, response = {}", Boolean.toString(amountVerificationResponse.didAcceptAmount()));
        List<RBATransactionListener> listenersSnapshot;
        synchronized (listeners) {
            listenersSnapshot = new ArrayList<>(listeners);
        }
        for (RBATransactionListener listener : listenersSnapshot) {
            // Forwards the acceptance flag as a plain boolean; true means the customer accepted
            // the amount.
            listener.onConfirmAmount(amountVerificationResponse.didAcceptAmount());
        }
    }

    @Override
    public void onAmountVerificationFailure(IngenicoRbaWrapperError error) {
        logger.info("RBAProxyOperationsListener: onAmountVerificationFailure, RBA Error Code - {}", error.getCode());
        List<RBATransactionListener> listenersSnapshot;
        synchronized (listeners) {
            listenersSnapshot = new ArrayList<>(listeners);
        }
        ECLCommerceError commerceError = RBAWrapperErrorToCommerceError.convert(error);
        for (Iterator<RBATransactionListener> i = listenersSnapshot.iterator(); i.hasNext(); ) {
            RBATransactionListener listener = i.next();
            listener.onConfirmAmountFailure(commerceError);
        }
    }

    @Override
    public void onSignatureCaptureDataAvailable(IngenicoSignatureCaptureResponse response) {
        logger.info("RBAProxyOperationsListener: onSignatureCaptureDataAvailable");
        // Stays null when the format is neither of the two handled below, which routes every
        // listener to the failure path.
        ECLSignatureData eclSignatureData = null;
        IngenicoSignatureCaptureDataFormat dataFormat = response.getDataFormat();
        String data = response.getSignatureData();
        // LEGACY_BASE_64 becomes RBA_LEGACY_BASE64 and BYTE_3_ASCII becomes SIG_BIN_2; the
        // signature string is passed through unchanged in both cases.
        if (dataFormat == IngenicoSignatureCaptureDataFormat.LEGACY_BASE_64) {
            eclSignatureData = new ECLSignatureData(ECLSignatureData.Format.RBA_LEGACY_BASE64, data);
        } else if (dataFormat == IngenicoSignatureCaptureDataFormat.BYTE_3_ASCII) {
            eclSignatureData = new ECLSignatureData(ECLSignatureData.Format.SIG_BIN_2, data);
        }

        List<RBATransactionListener> listenersSnapshot;
        synchronized (listeners) {
            listenersSnapshot = new ArrayList<>(listeners);
        }
        for (RBATransactionListener listener : listenersSnapshot) {
            // An unsupported format is reported as onSignatureCaptureFailure rather than a success
            // call, so listeners see the same callback as for a device-side capture failure.
            if (eclSignatureData != null) {
                listener.onSignatureCaptureDataAvailable(eclSignatureData);
            } else {
                // A new error object is created for each listener, unlike the wrapper failure
                // handlers, which share one instance.
                listener.onSignatureCaptureFailure(new ECLCommerceError(ECLCommerceError.Codes.ECLUnsupportedSignatureFormat));
            }
        }
    }

    @Override
    public void onSignatureCaptureFailure(IngenicoRbaWrapperError error) {
        logger.info("RBAProxyOperationsListener: onSignatureCaptureFailure, RBA Error Code - {}", error.getCode());
        List<RBATransactionListener> listenersSnapshot;
        synchronized (listeners) {
            listenersSnapshot = new ArrayList<>(listeners);
        }
        ECLCommerceError commerceError = RBAWrapperErrorToCommerceError.convert(error);
        for (Iterator<RBATransactionListener> i = listenersSnapshot.iterator(); i.hasNext(); ) {
            RBATransactionListener listener = i.next();
            listener.onSignatureCaptureFailure(commerceError);
        }
    }

    @Override
    public void onRebootDeviceStarting() {
        logger.info("RBAProxyOperationsListener: onRebootDeviceStarting");
        List<RBATransactionListener> listenersSnapshot;
        synchronized (listeners) {
            listenersSnapshot = new ArrayList<>(listeners);
        }
        for (RBATransactionListener listener : listenersSnapshot) {
            listener.onRebootDeviceStarting();
        }
    }

    @Override
    public void onRebootDeviceFailure(IngenicoRbaWrapperError error) {
        logger.info("RBAProxyOperationsListener: onRebootDeviceFailure, RBA Error Code - {}", error.getCode());
        List<RBATransactionListener> listenersSnapshot;
        synchronized (listeners) {
            listenersSnapshot = new ArrayList<>(listeners);
        }
        ECLCommerceError commerceError = RBAWrapperErrorToCommerceError.convert(error);
        for (Iterator<RBATransactionListener> i = listenersSnapshot.iterator(); i.hasNext(); ) {
            RBATransactionListener listener = i.next();
            listener.onRebootDeviceFailure(commerceError);
        }
    }

    @Override
    public void onResetDeviceStateSuccess() {
        logger.info("RBAProxyOperationsListener: onResetDeviceStateSuccess");
        List<RBATransactionListener> listenersSnapshot;
        synchronized (listeners) {
            listenersSnapshot = new ArrayList<>(listeners);
        }
        for (RBATransactionListener listener : listenersSnapshot) {
            listener.onResetDeviceStateSuccess();
        }
    }

    @Override
    public void onResetDeviceStateFailure(IngenicoRbaWrapperError error) {
        logger.info("RBAProxyOperationsListener: onResetDeviceStateFailure, RBA Error Code - {}", error.getCode());
        List<RBATransactionListener> listenersSnapshot;
        synchronized (listeners) {
            listenersSnapshot = new ArrayList<>(listeners);
        }
        ECLCommerceError commerceError = RBAWrapperErrorToCommerceError.convert(error);
        for (Iterator<RBATransactionListener> i = listenersSnapshot.iterator(); i.hasNext(); ) {
            RBATransactionListener listener = i.next();
            listener.onResetDeviceStateFailure(commerceError);
        }
    }

    @Override
    public void onShowPredefinedMessageSuccess() {
        logger.info("RBAProxyOperationsListener: onShowPredefinedMessageSuccess");
        List<RBATransactionListener> listenersSnapshot;
        synchronized (listeners) {
            listenersSnapshot = new ArrayList<>(listeners);
        }
        for (RBATransactionListener listener : listenersSnapshot) {
            // Reported as the APPROVED form whatever message the device showed.
            listener.onFormShown(ECLCardReaderInterface.Form.APPROVED);
        }
    }

    @Override
    public void onShowPredefinedMessageFailure(IngenicoRbaWrapperError error) {
        logger.info("RBAProxyOperationsListener: onShowPredefinedMessageFailure, RBA Error Code - {}", error.getCode());
        List<RBATransactionListener> listenersSnapshot;
        synchronized (listeners) {
            listenersSnapshot = new ArrayList<>(listeners);
        }
        ECLCommerceError commerceError = RBAWrapperErrorToCommerceError.convert(error);
        for (Iterator<RBATransactionListener> i = listenersSnapshot.iterator(); i.hasNext(); ) {
            RBATransactionListener listener = i.next();
            // Failures are likewise attributed to the APPROVED form, paired with the converted
            // error.
            listener.onShowFormError(ECLCardReaderInterface.Form.APPROVED, commerceError);
        }
    }

    @Override
    public void onFileWriteStatusUpdate(IngenicoFileWriteStatus ingenicoFileWriteStatus, String s) {
        // Only logged; no listener is notified of file write progress. The second argument is
        // logged as the length written.
        logger.info("RBAProxyOperationsListener: onFileWriteStatusUpdate, Status - {}, Length Written - {}", ingenicoFileWriteStatus.name(), s);
    }

    @Override
    public void onMacValueCalculationDataAvailable(IngenicoMacValueCalculationResponse response) {
        logger.info("RBAProxyOperationsListener: onMacValueCalculationDataAvailable");
        // The MAC value is wrapped in ECCSensitiveData before it reaches any listener.
        ECCSensitiveData eccSensitiveData = new ECCSensitiveData(response.getMacValue());
        // The MAC type is set to CANADA for every calculation result.
        ECLMacValueData eclMacValueData = new ECLMacValueData(ECLMacValueData.MacType.CANADA, eccSensitiveData);
        eccSensitiveData.getData();
        List<RBATransactionListener> listenersSnapshot;
        synchronized (listeners) {
            listenersSnapshot = new ArrayList<>(listeners);
        }
        for (RBATransactionListener listener : listenersSnapshot) {
            listener.onCalculateMacValueCompleted(eclMacValueData);
        }
    }

    @Override
    public void onMacValueCalculationFailure(IngenicoRbaWrapperError error) {
        logger.info("RBAProxyOperationsListener: onMacValueCalculationFailure, RBA Error Code - {}", error.getCode());
        List<RBATransactionListener> listenersSnapshot;
        synchronized (listeners) {
            listenersSnapshot = new ArrayList<>(listeners);
        }
        ECLCommerceError commerceError = RBAWrapperErrorToCommerceError.convert(error);
        for (Iterator<RBATransactionListener> i = listenersSnapshot.iterator(); i.hasNext(); ) {
            RBATransactionListener listener = i.next();
            listener.onCalculateMacValueFailure(commerceError);
        }
    }

    @Override
    public void onMacValueVerificationDataAvailable(IngenicoMacValueVerificationResponse response) {
        logger.info("RBAProxyOperationsListener: onMacValueVerificationDataAvailable");
        List<RBATransactionListener> listenersSnapshot;
        synchronized (listeners) {
            listenersSnapshot = new ArrayList<>(listeners);
        }
        for (RBATransactionListener listener : listenersSnapshot) {
            // Listeners get only whether the MAC matched, as a boolean.
            listener.onValidateMacValueCompleted(response.matches());
        }
    }

    @Override
    public void onMacValueVerificationFailure(IngenicoRbaWrapperError error) {
        logger.info("RBAProxyOperationsListener: onMacValueVerificationFailure, RBA Error Code - {}", error.getCode());
        List<RBATransactionListener> listenersSnapshot;
        synchronized (listeners) {
            listenersSnapshot = new ArrayList<>(listeners);
        }
        ECLCommerceError commerceError = RBAWrapperErrorToCommerceError.convert(error);
        for (Iterator<RBATransactionListener> i = listenersSnapshot.iterator(); i.hasNext(); ) {
            RBATransactionListener listener = i.next();
            listener.onValidateMacValueFailure(commerceError);
        }
    }

    @Override
    public void onMacSessionKeyLoadSuccess() {

    }

    @Override
    public void onMacSessionKeyLoadFailure(IngenicoRbaWrapperError error) {

    }

    @Override
    public void onPinSessionKeyLoadSuccess() {

    }

    @Override
    public void onPinSessionKeyLoadFailure(IngenicoRbaWrapperError error) {

    }

    @Override
    public void onSessionKeysLoadSuccess() {
        logger.info("RBAProxyOperationsListener: onLoadSessionKeysSuccess");
        List<RBATransactionListener> listenersSnapshot;
        synchronized (listeners) {
            listenersSnapshot = new ArrayList<>(listeners);
        }
        for (RBATransactionListener listener : listenersSnapshot) {
            // Listeners are told only that loading completed; no data is passed on.
            listener.onLoadSessionKeysCompleted();
        }
    }

    @Override
    public void onSessionKeysLoadFailure(IngenicoRbaWrapperError error) {
        logger.info("RBAProxyOperationsListener: onSessionKeysLoadFailure, RBA Error Code - {}", error.getCode());
        List<RBATransactionListener> listenersSnapshot;
        synchronized (listeners) {
            listenersSnapshot = new ArrayList<>(listeners);
        }
        ECLCommerceError commerceError = RBAWrapperErrorToCommerceError.convert(error);
        for (Iterator<RBATransactionListener> i = listenersSnapshot.iterator(); i.hasNext(); ) {
            RBATransactionListener listener = i.next();
            listener.onLoadSessionKeysFailure(commerceError);
        }
    }

// utility

    private ECLCardReaderPin toCardReaderPin(IngenicoPinEntryResponse response) {
        // MASTER_SESSION and DUKPT map to the commerce enum of the same name; any other wrapper
        // value becomes UNKNOWN, so the result is never left unassigned. The KSN and PIN data are
        // passed through as received.
        ECLEncryptionMethod encryptionMethod;
        switch (response.getEncryptionMethod()) {
            case MASTER_SESSION:
                encryptionMethod = ECLEncryptionMethod.MASTER_SESSION;
                break;
            case DUKPT:
                encryptionMethod = ECLEncryptionMethod.DUKPT;
                break;
            default:
                encryptionMethod = ECLEncryptionMethod.UNKNOWN;
                break;
        }
        return new ECLCardReaderPin(encryptionMethod, response.getKsn(), response.getPinData());
    }

    /**
     * CHIP_CONTACT and CHIP_PROXIMITY map to the EMV entry types and MANUAL_ENTRY to
     * MANUALLY_ENTERED; any other value falls back to SWIPE.
     */
    private ECLCardEntryType toCardEntryType(IngenicoCardSource cardSource) {
        switch (cardSource) {
            case SWIPE:
                return ECLCardEntryType.SWIPE;
            case MSD_PROXIMITY:
                return ECLCardEntryType.MSD_PROXIMITY;
            case CHIP_CONTACT:
                return ECLCardEntryType.EMV_CONTACT;
            case CHIP_PROXIMITY:
                return ECLCardEntryType.EMV_PROXIMITY;
            case MANUAL_ENTRY:
                return ECLCardEntryType.MANUALLY_ENTERED;
            case MOBILE:
                return ECLCardEntryType.MOBILE;
            default:
                return ECLCardEntryType.SWIPE;
        }
    }

    /**
     * Builds the status from three enum switches plus the raw charge level, reading the device
     * status information afresh for each field.
     */
    private CardReaderDeviceStatus toDeviceStatus(IngenicoDeviceStatusResponse response) {

        // Each state starts as UNSET, and the switches below have no default branch, so a source
        // value they do not list leaves UNSET in place.
        ECLDeviceConnectionState connectionState = ECLDeviceConnectionState.UNSET;
        ECLDeviceBatteryChargeLevelState batteryLevel = ECLDeviceBatteryChargeLevelState.UNSET;
        ECLDeviceBatteryChargingState chargingState = ECLDeviceBatteryChargingState.UNSET;

        // A switch on a null enum value throws NullPointerException, so each of the three status
        // fields must be non-null.
        switch (response.getDeviceStatusInformation().getConnectionStatus()) {
            case CONNECTED:
                connectionState = ECLDeviceConnectionState.CONNECTED;
                break;
            case DISCONNECTED:
                connectionState = ECLDeviceConnectionState.DISCONNECTED;
                break;
            case CONNECTING:
                connectionState = ECLDeviceConnectionState.CONNECTING;
                break;
            case UNKNOWN:
                connectionState = ECLDeviceConnectionState.UNKNOWN;
                break;
            case UNSET:
                connectionState = ECLDeviceConnectionState.UNSET;
                break;
        }

        switch (response.getDeviceStatusInformation().getBatteryLevel()) {
            case FULL:
                batteryLevel = ECLDeviceBatteryChargeLevelState.FULL;
                break;
            case GOOD:
                batteryLevel = ECLDeviceBatteryChargeLevelState.GOOD;
                break;
            case LOW:
                batteryLevel = ECLDeviceBatteryChargeLevelState.LOW;
                break;
            case CRITICAL:
                batteryLevel = ECLDeviceBatteryChargeLevelState.CRITICAL;
                break;
            case UNKNOWN:
                batteryLevel = ECLDeviceBatteryChargeLevelState.UNKNOWN;
                break;
            case UNSET:
                batteryLevel = ECLDeviceBatteryChargeLevelState.UNSET;
                break;
        }

        // There is no UNSET case here; a source value of UNSET therefore keeps the UNSET default
        // set above.
        switch (response.getDeviceStatusInformation().getBatteryChargingState()) {
            case CHARGING:
                chargingState = ECLDeviceBatteryChargingState.CHARGING;
                break;
            case CHARGING_USB:
                chargingState = ECLDeviceBatteryChargingState.CHARGING_USB;
                break;
            case CHARGING_AC:
                chargingState = ECLDeviceBatteryChargingState.CHARGING_AC;
                break;
            case DISCHARGING:
                chargingState = ECLDeviceBatteryChargingState.DISCHARGING;
                break;
            case UNKNOWN:
                chargingState = ECLDeviceBatteryChargingState.UNKNOWN;
                break;
        }

        // The charge level is passed through as received; only the three states are translated.
        return new CardReaderDeviceStatus(
                connectionState,
                response.getDeviceStatusInformation().getChargeLevel(),
                batteryLevel,
                chargingState);
    }
}
