package com.fenterio.terminal.ingenico;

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

public interface IngenicoRbaWrapperOperationListener {

    /**
     * Method called whenever the client's reset operations succeed
     */
    void onResetDeviceStateSuccess();

    /**
     * Method called whenever the client's resets operations fail
     *
     * @param debugErrorInfo debug information
     */
    void onResetDeviceStateFailure(IngenicoRbaWrapperError debugErrorInfo);

    /**
     * Method called whenever the client's reboot operation starts
     */
    void onRebootDeviceStarting();

    /**
     * Method called whenever the client's reboot operations fail
     *
     * @param debugErrorInfo debug information
     */
    void onRebootDeviceFailure(IngenicoRbaWrapperError debugErrorInfo);

    /**
     * Method called by the client with corresponding session keys load info
     */
    void onSessionKeysLoadSuccess();

    /**
     * Method called whenever the session keys load operations fail
     *
     * @param debugErrorInfo debug information
     */
    void onSessionKeysLoadFailure(IngenicoRbaWrapperError debugErrorInfo);

    /**
     * A method called by the client with information about the MAC session key load operation success
     */
    void onMacSessionKeyLoadSuccess();

    /**
     * A method called by the client with information about the MAC session key load operation failure
     *
     * @param debugErrorInfo debug information
     */
    void onMacSessionKeyLoadFailure(IngenicoRbaWrapperError debugErrorInfo);

    /**
     * A method called by the client with information about the PIN session key load operation success
     */
    void onPinSessionKeyLoadSuccess();

    /**
     * A method called by the client with information about the PIN session key load operation failure
     *
     * @param debugErrorInfo debug information
     */
    void onPinSessionKeyLoadFailure(IngenicoRbaWrapperError debugErrorInfo);

    /**
     * A method called by the client whenever the show pre-defined message operation succeded
     */
    void onShowPredefinedMessageSuccess();

    /**
     * A method called by the client whenever the show pre-defined message operation failed
     *
     * @param debugErrorInfo debug information
     */
    void onShowPredefinedMessageFailure(IngenicoRbaWrapperError debugErrorInfo);

    /**
     * A method called by the client with MAC value calculation data
     *
     * @param macValueCalculationResponse MAC value calculation data
     */
    void onMacValueCalculationDataAvailable(IngenicoMacValueCalculationResponse macValueCalculationResponse);

    /**
     * A method called by the client whenever the MAC value calculation operations fail
     *
     * @param debugErrorInfo debug information
     */
    void onMacValueCalculationFailure(IngenicoRbaWrapperError debugErrorInfo);

    /**
     * A method called by the client with MAC value verification data
     *
     * @param macValueVerificationResponse MAC value verification data
     */
    void onMacValueVerificationDataAvailable(IngenicoMacValueVerificationResponse macValueVerificationResponse);

    /**
     * A method called by the client whenever the MAC value verification operations fail
     *
     * @param debugErrorInfo debug information
     */
    void onMacValueVerificationFailure(IngenicoRbaWrapperError debugErrorInfo);

    /**
     * A method called by the client with PIN entry data
     *
     * @param pinEntryResponse PIN entry data
     */
    void onPinEntryDataAvailable(IngenicoPinEntryResponse pinEntryResponse);

    /**
     * A method called by the client whenever the PIN entry operations fail
     *
     * @param debugErrorInfo debug information
     */
    void onPinEntryFailure(IngenicoRbaWrapperError debugErrorInfo);

    /**
     * A method called by the client with card read data
     *
     * @param cardReadResponse card read data
     */
    void onCardReadDataAvailable(IngenicoCardReadResponse cardReadResponse);

    /**
     * A method called by the client whenever the card read operations fail
     *
     * @param debugErrorInfo debug information
     */
    void onCardReadFailure(IngenicoRbaWrapperError debugErrorInfo);

    /**
     * A method called by the client after cardholder's signature capture operations succeded
     *
     * @param signatureCaptureResponse signature data
     */
    void onSignatureCaptureDataAvailable(IngenicoSignatureCaptureResponse signatureCaptureResponse);

    /**
     * A method called by the client whenever the cardholder's signature capture operations fail
     *
     * @param debugErrorInfo debug information
     */
    void onSignatureCaptureFailure(IngenicoRbaWrapperError debugErrorInfo);

    /**
     * A method called by the client whenever the amount verification operations succeed
     *
     * @param amountVerificationResponse amount verification data
     */
    void onAmountVerificationAvailable(IngenicoAmountVerificationResponse amountVerificationResponse);

    /**
     * A method called by the client whenever the amount verification operations fail
     *
     * @param debugErrorInfo debug information
     */
    void onAmountVerificationFailure(IngenicoRbaWrapperError debugErrorInfo);

    /**
     * A method called by the client whenever the device's keys update operations succeed
     *
     * @param keysUpdateResponse device's keys update data
     */
    void onKeysUpdateCompleted(IngenicoKeysUpdateResponse keysUpdateResponse);

    /**
     * A method called by the client whenever the device's keys update operations fail
     *
     * @param debugErrorInfo debug information
     */
    void onKeysUpdateFailure(IngenicoRbaWrapperError debugErrorInfo);

    /**
     * A method used to handle an authorization request from the reader
     *
     * @param request An authorization request received from the reader
     */
    void onAuthorizationRequest(IngenicoAuthorizationRequest request);

    /**
     * A method used to handle an EMV authorization request from the reader
     *
     * @param response EMV authorization request received from the reader
     */
    void onEmvAuthorizationRequest(IngenicoEmvAuthorizationRequest response);

    /**
     * A method called by the client whenever the device's status update operations succeed
     *
     * @param deviceStatusResponse device status data
     */
    void onDeviceStatusCompleted(IngenicoDeviceStatusResponse deviceStatusResponse);

    /**
     * A method called by the client whenever the device's status update operations fail
     *
     * @param debugErrorInfo debug information
     */

    void onDeviceStatusFailure(IngenicoRbaWrapperError debugErrorInfo);

    /**
     * A method called by the client with status update for a particular resource/file
     *
     * @param fileWriteStatus status update
     */
    void onFileWriteStatusUpdate(IngenicoFileWriteStatus fileWriteStatus, String data);
}
