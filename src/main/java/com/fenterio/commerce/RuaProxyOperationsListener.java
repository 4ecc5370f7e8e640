/*
 * Forwards events from the card reader wrapper to every registered RuaTransactionListener,
 * translating wrapper types into commerce types on the way. Most handlers log the event, copy the
 * listener list while holding the list's own monitor, and then call the matching callback on each
 * listener in the copy. Wrapper errors are converted with RuaWrapperErrorToCommerceError, and
 * device status responses are converted by a private helper. The registration methods,
 * disconnected and the event handlers all share the one list. disconnected is the only path that
 * both notifies listeners and empties the registry.
 */
package com.fenterio.commerce;

import com.fenterio.terminal.roam.RoamRuaWrapperOperationListener;
import com.fenterio.terminal.roam.RuaCardReadSource;
import com.fenterio.terminal.roam.RuaWrapperStatus;
import com.fenterio.terminal.roam.dto.RuaAmountVerificationResponse;
import com.fenterio.terminal.roam.dto.RuaAuthorizationRequest;
import com.fenterio.terminal.roam.dto.RuaCardReadResponse;
import com.fenterio.terminal.roam.dto.RuaDeviceStatusResponse;
import com.fenterio.terminal.roam.dto.RuaEmvAuthorizationRequest;
import com.fenterio.terminal.roam.dto.RuaEmvCapkUpdateResponse;
import com.fenterio.terminal.roam.error.RuaWrapperError;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An implementation of the wrapper's operation listener to forward wrapper events to the {@link com.fenterio.commerce.RuaTransactionListener}(s).
 * Because this implements an {@link com.fenterio.terminal.roam.RoamRuaWrapperOperationListener}, the
 * wrapper will pass all events to instances of this class.
 */
class RuaProxyOperationsListener implements RoamRuaWrapperOperationListener {
    private static final Logger logger = LoggerFactory.getLogger(RuaProxyOperationsListener.class);

    /** Listeners that receive the forwarded events. */
    private final List<RuaTransactionListener> transactionListeners = new ArrayList<RuaTransactionListener>();

    /**
     * Method to add a transaction listener to this object.
     * @param ruaTransactionListener Transaction listener to be added.
     */
    void addTransactionListener(RuaTransactionListener ruaTransactionListener) {
        // The list object itself is the monitor for every read and write of the registry, so all
        // methods here exclude each other while they touch it.
        synchronized (transactionListeners) {
            // ArrayList keeps duplicates: a listener added twice is called twice for every
            // forwarded event.
            transactionListeners.add(ruaTransactionListener);
        }
    }

    /**
     * Sends an error callback to all listeners to inform them of the disconnection. All listeners will be removed afterwards.
     * @param error The error code to pass to listeners.
     */
    void disconnected(ECLCommerceError error) {
        final List<RuaTransactionListener> listeners;

        // Copying and clearing under one lock means a listener added by another thread after the
        // clear stays registered and does not receive this error.
        synchronized (transactionListeners) {
            listeners = new ArrayList<RuaTransactionListener>(transactionListeners);
            transactionListeners.clear();
        }

        // Callbacks run outside the lock and over the copy, so onError may call add or remove on
        // this object without a deadlock or a ConcurrentModificationException.
        for (RuaTransactionListener listener : listeners) {
            listener.onError(error);
        }
    }

    /**
     * Method to remove all transaction listeners.
     */
    void removeAllTransactionListeners() {
        // Unlike disconnected, listeners are dropped without any callback.
        synchronized (transactionListeners) {
            transactionListeners.clear();
        }
    }

    /**
     * Method to remove a transaction listener from this object.
     * @param ruaTransactionListener Transaction listener to be removed.
     */
    void removeTransactionListener(RuaTransactionListener ruaTransactionListener) {
        synchronized (transactionListeners) {
            // ArrayList.remove drops only the first equal entry, so a listener added twice stays
            // registered once; removing an absent listener changes nothing.
            transactionListeners.remove(ruaTransactionListener);
        }
    }

    //region RoamRuaWrapperOperationListener
    @Override
    public void onAuthorizationRequest(RuaAuthorizationRequest ruaAuthorizationRequest) {
        logger.info("RuaProxyOperationsListener: onAuthorizationRequest");

        final List<RuaTransactionListener> listeners;

        // The snapshot lets listeners change the registry from inside their callback without
        // disturbing this loop.
        synchronized (transactionListeners) {
            listeners = new ArrayList<RuaTransactionListener>(transactionListeners);
        }

        for (final Iterator<RuaTransactionListener> iterator = listeners.iterator(); iterator.hasNext();) {
            // The request is not passed on; only its serial number, transaction number and card
            // data reach the listener.
            iterator.next().onAuthorizationRequest(
                    ruaAuthorizationRequest.getDeviceSerialNumber(),
                    ruaAuthorizationRequest.getPosTransactionNumber(),
                    ruaAuthorizationRequest.getCardData());

            iterator.remove();
        }
    }

    @Override
    public void onEmvAuthorizationRequest(RuaEmvAuthorizationRequest ruaEmvAuthorizationRequest) {
        logger.info("RuaProxyOperationsListener: onEmvAuthorizationRequest");
    }

    @Override
    public void onCardReadDataAvailable(RuaCardReadResponse ruaCardReadResponse) {
        logger.info("RuaProxyOperationsListener: onCardReadDataAvailable");

        final List<RuaTransactionListener> listeners;
        synchronized (transactionListeners) {
            listeners = new ArrayList<RuaTransactionListener>(transactionListeners);
        }

        for (RuaTransactionListener listener : listeners) {
            // Only the card data is forwarded; the rest of the response is not passed to
            // listeners.
            listener.onCardReadDataAvailable(ruaCardReadResponse.getCardData());
        }
    }

    @Override
    public void onCardReadFailure(RuaWrapperError ruaWrapperError) {
        logger.info("RuaProxyOperationsListener: onCardReadFailure, RUA Error Code - {}", ruaWrapperError.getCode());

        final List<RuaTransactionListener> listeners;

        synchronized (transactionListeners) {
            listeners = new ArrayList<RuaTransactionListener>(transactionListeners);
        }
        // Converted once before the loop, so every listener receives the same ECLCommerceError
        // instance, and a failing conversion stops before any listener is called.
        final ECLCommerceError commerceError = RuaWrapperErrorToCommerceError.convert(ruaWrapperError);
        for (final Iterator<RuaTransactionListener> iterator = listeners.iterator(); iterator.hasNext();) {
            iterator.next().onCardReadFailure(commerceError);
        }
    }

    @Override
    public void onEmvCapkUpdateCompleted(RuaEmvCapkUpdateResponse ruaEmvCapkUpdateResponse) {
        logger.info("RuaProxyOperationsListener: onEmvCapkUpdateCompleted");

        final List<RuaTransactionListener> listeners;

        synchronized (transactionListeners) {
            listeners = new ArrayList<RuaTransactionListener>(transactionListeners);
        }
        // Built once from the response's updated date and shared by all listeners.
        final ECLCardReaderKeysResult keysResult = new ECLCardReaderKeysResult(ruaEmvCapkUpdateResponse.getUpdatedDate());
        for (final Iterator<RuaTransactionListener> iterator = listeners.iterator(); iterator.hasNext();) {
            iterator.next().onEmvCapkUpdateCompleted(keysResult);
        }
    }

    @Override
    public void onEmvCapkUpdateFailure(RuaWrapperError ruaWrapperError) {
        logger.info("RuaProxyOperationsListener: onEmvCapkUpdateFailure, RUA Error Code - {}", ruaWrapperError.getCode());

        final List<RuaTransactionListener> listeners;

        synchronized (transactionListeners) {
            listeners = new ArrayList<RuaTransactionListener>(transactionListeners);
        }
        final ECLCommerceError commerceError = RuaWrapperErrorToCommerceError.convert(ruaWrapperError);
        for (final Iterator<RuaTransactionListener> iterator = listeners.iterator(); iterator.hasNext();) {
            iterator.next().onEmvCapkUpdateFailure(commerceError);
        }
    }

    @Override
    public void onAmountVerificationAvailable(RuaAmountVerificationResponse ruaAmountVerificationResponse) {
        // The same accepted flag that is logged here is what each listener receives.
        logger.info("RuaProxyOperationsListener: onAmountVerificationAvailable, response = {}", Boolean.toString(ruaAmountVerificationResponse.didAcceptAmount()));

        final List<RuaTransactionListener> listeners;

        synchronized (transactionListeners) {
            listeners = new ArrayList<RuaTransactionListener>(transactionListeners);
        }
        for (RuaTransactionListener listener : listeners) {
            // true means the amount was accepted on the reader, false that it was declined.
            listener.onConfirmAmount(ruaAmountVerificationResponse.didAcceptAmount());
        }
    }

    @Override
    public void onAmountVerificationFailure(RuaWrapperError ruaWrapperError) {
        logger.info("RuaProxyOperationsListener: onAmountVerificationFailure, RUA Error Code - {}", ruaWrapperError.getCode());

        final List<RuaTransactionListener> listeners;

        synchronized (transactionListeners) {
            listeners = new ArrayList<RuaTransactionListener>(transactionListeners);
        }
        final ECLCommerceError commerceError = RuaWrapperErrorToCommerceError.convert(ruaWrapperError);
        for (final Iterator<RuaTransactionListener> iterator = listeners.iterator(); iterator.hasNext();) {
            iterator.next().onConfirmAmountFailure(commerceError);
        }
    }

    @Override
    public void onRebootDeviceStarting() {
        logger.info("RuaProxyOperationsListener: onRebootDeviceStarting");

        final List<RuaTransactionListener> listeners;

        synchronized (transactionListeners) {
            listeners = new ArrayList<RuaTransactionListener>(transactionListeners);
        }
        for (RuaTransactionListener listener : listeners) {
            listener.onRebootDeviceStarting();
        }
    }

    @Override
    public void onRebootDeviceFailure(RuaWrapperError ruaWrapperError) {
        logger.info("RuaProxyOperationsListener: onRebootDeviceFailure, RUA Error Code - {}", ruaWrapperError.getCode());

        final List<RuaTransactionListener> listeners;

        synchronized (transactionListeners) {
            listeners = new ArrayList<RuaTransactionListener>(transactionListeners);
        }
        // As in the other failure handlers, one converted error is shared by all listeners.
        final ECLCommerceError commerceError = RuaWrapperErrorToCommerceError.convert(ruaWrapperError);
        for (final Iterator<RuaTransactionListener> iterator = listeners.iterator(); iterator.hasNext();) {
            iterator.next().onRebootDeviceFailure(commerceError);
        }
    }

    @Override
    public void onResetDeviceStateSuccess() {
        logger.info("RuaProxyOperationsListener: onResetDeviceStateSuccess");
        final List<RuaTransactionListener> listeners;

        synchronized (transactionListeners) {
            listeners = new ArrayList<RuaTransactionListener>(transactionListeners);
        }
        for (RuaTransactionListener listener : listeners) {
            listener.onResetDeviceStateSuccess();
        }
    }

    @Override
    public void onResetDeviceStateFailure(RuaWrapperError ruaWrapperError) {
        logger.info("RuaProxyOperationsListener: onResetDeviceStateFailure, RUA Error Code - {}", ruaWrapperError.getCode());

        final List<RuaTransactionListener> listeners;

        synchronized (transactionListeners) {
            listeners = new ArrayList<RuaTransactionListener>(transactionListeners);
        }
        final ECLCommerceError commerceError = RuaWrapperErrorToCommerceError.convert(ruaWrapperError);
        for (final Iterator<RuaTransactionListener> iterator = listeners.iterator(); iterator.hasNext();) {
            iterator.next().onResetDeviceStateFailure(commerceError);
        }
    }

    @Override
    public void onStatusUpdate(RuaWrapperStatus ruaStatus) {
        // The wrapper status is passed through unconverted, so listeners see the wrapper's own
        // type.
        logger.info("RuaProxyOperationsListener: onStatusUpdate, RUA status - {}", ruaStatus);

        final List<RuaTransactionListener> listeners;

        synchronized (transactionListeners) {
            listeners = new ArrayList<RuaTransactionListener>(transactionListeners);
        }

        for (RuaTransactionListener listener : listeners) {
            listener.onStatusUpdate(ruaStatus);
        }
    }

    @Override
    public void onDeviceStatusCompleted(RuaDeviceStatusResponse ruaDeviceStatusResponse) {
        logger.info("RBAProxyOperationsListener: onDeviceStatusCompleted");

        final List<RuaTransactionListener> listeners;

        synchronized (transactionListeners) {
            listeners = new ArrayList<RuaTransactionListener>(transactionListeners);
        }
        // Conversion runs before the loop, so an exception thrown by it reaches the wrapper before
        // any listener is called.
        final CardReaderDeviceStatus cardReaderDeviceStatus = convertCardReaderConnectionStatus(ruaDeviceStatusResponse);
        for (final Iterator<RuaTransactionListener> iterator = listeners.iterator(); iterator.hasNext();) {
            iterator.next().onDeviceStatusCompleted(cardReaderDeviceStatus);
        }
    }

    @Override
    public void onDeviceStatusFailure(RuaWrapperError ruaWrapperError) {
        logger.info("RBAProxyOperationsListener:onDeviceStatusFailure, RBA Error Code - {}", ruaWrapperError.getCode());

        final List<RuaTransactionListener> listeners;

        synchronized (transactionListeners) {
            listeners = new ArrayList<RuaTransactionListener>(transactionListeners);
        }
        final ECLCommerceError commerceError = RuaWrapperErrorToCommerceError.convert(ruaWrapperError);
        for (final Iterator<RuaTransactionListener> iterator = listeners.iterator(); iterator.hasNext();) {
            iterator.next().onDeviceStatusFailure(commerceError);
        }
    }

    private ECLCardEntryType convertSource(RuaCardReadSource source) {
        switch (source){
            case MAGSTRIPE:
                return ECLCardEntryType.SWIPE;
            case CONTACTLESS:
                return ECLCardEntryType.MSD_PROXIMITY;
            case MANUAL_ENTRY:
                return ECLCardEntryType.MANUALLY_ENTERED;
            case EMV_CONTACT:
                return ECLCardEntryType.EMV_CONTACT;
            default:
                return ECLCardEntryType.SWIPE;
        }
    }

    /**
     * Maps the wrapper's connection, battery level and charging enums to their commerce
     * counterparts one by one and copies the numeric charge level unchanged. For example,
     * CONNECTED, LOW and CHARGING_USB with a charge level of 40 give
     * CardReaderDeviceStatus(CONNECTED, 40, LOW, CHARGING_USB).
     */
    private CardReaderDeviceStatus convertCardReaderConnectionStatus(RuaDeviceStatusResponse ruaDeviceStatusResponse){
        // These starting values are what the result keeps when a switch below matches none of its
        // cases.
        ECLDeviceConnectionState eclDeviceConnectionState = ECLDeviceConnectionState.UNSET;
        ECLDeviceBatteryChargeLevelState eclDeviceBatteryChargeLevelState = ECLDeviceBatteryChargeLevelState.UNSET;
        ECLDeviceBatteryChargingState eclDeviceBatteryChargingState = ECLDeviceBatteryChargingState.UNKNOWN;

        // Switching on a null enum value throws a NullPointerException in Java, so a null
        // connection status ends the whole conversion.
        switch(ruaDeviceStatusResponse.getDeviceStatusInformation().getConnectionStatus()){
            case CONNECTED:
                eclDeviceConnectionState = ECLDeviceConnectionState.CONNECTED;
                break;
            case DISCONNECTED:
                eclDeviceConnectionState = ECLDeviceConnectionState.DISCONNECTED;
                break;
            case CONNECTING:
                eclDeviceConnectionState = ECLDeviceConnectionState.CONNECTING;
                break;
            case UNKNOWN:
                eclDeviceConnectionState = ECLDeviceConnectionState.UNKNOWN;
                break;
            case UNSET:
                eclDeviceConnectionState = ECLDeviceConnectionState.UNSET;
                break;
        }

        // Same pattern as the connection switch: with no default, an unlisted level leaves the
        // value at UNSET.
        switch(ruaDeviceStatusResponse.getDeviceStatusInformation().getBatteryLevel()){
            case FULL:
                eclDeviceBatteryChargeLevelState = ECLDeviceBatteryChargeLevelState.FULL;
                break;
            case GOOD:
                eclDeviceBatteryChargeLevelState = ECLDeviceBatteryChargeLevelState.GOOD;
                break;
            case LOW:
                eclDeviceBatteryChargeLevelState = ECLDeviceBatteryChargeLevelState.LOW;
                break;
            case CRITICAL:
                eclDeviceBatteryChargeLevelState = ECLDeviceBatteryChargeLevelState.CRITICAL;
                break;
            case UNKNOWN:
                eclDeviceBatteryChargeLevelState = ECLDeviceBatteryChargeLevelState.UNKNOWN;
                break;
            case UNSET:
                eclDeviceBatteryChargeLevelState = ECLDeviceBatteryChargeLevelState.UNSET;
                break;
        }

        // There is no UNSET case here, so any charging state other than the five listed leaves
        // UNKNOWN.
        switch((ruaDeviceStatusResponse.getDeviceStatusInformation().getBatteryChargingState())){
            case CHARGING:
                eclDeviceBatteryChargingState = ECLDeviceBatteryChargingState.CHARGING;
                break;
            case CHARGING_USB:
                eclDeviceBatteryChargingState = ECLDeviceBatteryChargingState.CHARGING_USB;
                break;
            case CHARGING_AC:
                eclDeviceBatteryChargingState = ECLDeviceBatteryChargingState.CHARGING_AC;
                break;
            case DISCHARGING:
                eclDeviceBatteryChargingState = ECLDeviceBatteryChargingState.DISCHARGING;
                break;
            case UNKNOWN:
                eclDeviceBatteryChargingState = ECLDeviceBatteryChargingState.UNKNOWN;
                break;
        }

        // getDeviceStatusInformation is called again here rather than held in a local, so it is
        // read four times in this method.
        return new CardReaderDeviceStatus(eclDeviceConnectionState, ruaDeviceStatusResponse.getDeviceStatusInformation().getChargeLevel(), eclDeviceBatteryChargeLevelState, eclDeviceBatteryChargingState);
    }
    //endregion
}
