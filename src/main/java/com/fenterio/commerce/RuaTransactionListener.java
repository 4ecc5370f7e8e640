package com.fenterio.commerce;

import com.fenterio.terminal.roam.RuaWrapperStatus;
import com.fenterio.terminal.roam.dto.RuaCardData;

import java.util.Map;

/**
 * Callbacks for a RUA transaction.
 */
abstract class RuaTransactionListener {
    /**
     * Called to inform the listener of an error.
     * @param error Commerce error code of the occurring error.
     */
    public abstract void onError(ECLCommerceError error);

    /**
     * Called to inform that a form has been shown.
     * @param ruaForm RUA form instance indicating which form was just shown.
     */
    public void onFormShown(ECLCardReaderInterface.Form ruaForm) { }

    /**
     * Called to inform of a failure in showing the requested {@code ruaForm}.
     * @param ruaForm RUA form instance indicating which form could not be shown.
     * @param error RUA error code explaining why the form could not be shown.
     */
    public void onShowFormError(ECLCardReaderInterface.Form ruaForm, ECLCommerceError error) { }

    //region Pin Entry callbacks
    /**
     * Called to inform of the pin data that was just entered.
     * @param cardReaderPin RUA pin object with the actual entered pin data.
     */
    public void onPinEntryDataAvailable(ECLCardReaderPin cardReaderPin) { }

    /**
     * Called to inform of a pin entry error.
     * @param error RUA error code explaining why PIN entry failed.
     */
    public void onPinEntryFailure(ECLCommerceError error) { }
    //endregion

    //region Signature callbacks
    /**
     * Called to inform of signature data that was just entered.
     * @param signatureData RUA signature object with the signature data.
     */
    public void onSignatureCaptureDataAvailable(ECLSignatureData signatureData) { }

    /**
     * Called to inform of a signature capture failure.
     * @param error RUA error code explaining why signature capture failed.
     */
    public void onSignatureCaptureFailure(ECLCommerceError error) { }
    //endregion

    //region Amount Verification callbacks
    /**
     * Called when a given amount has been entered/confirmed or denied.
     * @param didAcceptAmount true if amount has been entered. false otherwise.
     */
    public void onConfirmAmount(boolean didAcceptAmount) { }

    /**
     * Called to inform of a confirm amount error.
     * @param error RUA error code describing the error.
     */
    public void onConfirmAmountFailure(ECLCommerceError error) { }

    /**
     * Called to inform that a transaction authorization request was just made.
     * @param payloadSerialNumber Serial number of the device making the request.
     * @param posTransactionNumber Transaction ID of the request.
     * @param cardData Card data of the request.
     */
    public void onAuthorizationRequest(String payloadSerialNumber, String posTransactionNumber, RuaCardData cardData) { }

    /**
     * Called to inform that a card reader has sent data to the commerce platform.
     * @param cardData Card data that was just read.
     */
    public void onCardReadDataAvailable(RuaCardData cardData) { }

    /**
     * Called to inform of a card read failure.
     * @param error RUA error code explaining why card read failed.
     */
    public void onCardReadFailure(ECLCommerceError error) { }

    /**
     * Called to inform that the EMV keys update has completed.
     * @param keysResult Result of the EMV keys update.
     */
    public void onEmvCapkUpdateCompleted(ECLCardReaderKeysResult keysResult) { }

    /**
     * Called to inform of a EMV keys update failure.
     * @param error RUA error code explaining why EMV keys update failed.
     */
    public void onEmvCapkUpdateFailure(ECLCommerceError error) { }

    /**
     * Called to inform that an EMV transaction authorization request was just made.
     * @param emvTags Map containing key value pairs of emv tags / values.
     */
    public void onEmvAuthorizationRequest(Map<String, String> emvTags) { }

    /**
     * Called to inform that a RUA device is rebooting.
     */
    public void onRebootDeviceStarting() { }

    /**
     * Called to inform of a RUA device reboot failure.
     * @param error RUA error code explaining why device reboot failed.
     */
    public void onRebootDeviceFailure(ECLCommerceError error) { }

    /**
     * Called to inform that a RUA device has successfully reset its state.
     */
    public void onResetDeviceStateSuccess() { }

    /**
     * Called to inform of a RUA device state reset failure.
     * @param error RUA error code explaining why device state reset failed.
     */
    public void onResetDeviceStateFailure(ECLCommerceError error) { }

    /**
     * Called to inform a RUA status message.
     * @param status RUA status code.
     */
    public void onStatusUpdate(RuaWrapperStatus status) { }

    /**
     * Called to inform of the current device status.
     * @param cardReaderDeviceStatus ECL CardReader status.
     */
    public void onDeviceStatusCompleted(CardReaderDeviceStatus cardReaderDeviceStatus) { }

    /**
     * Called to inform of a device status failure.
     * @param error RUA error code explaining why the device status request failed.
     */
    public void onDeviceStatusFailure(ECLCommerceError error) { }
    //endregion
}
