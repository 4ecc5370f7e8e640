/*
 * Callback set for a whole default transaction flow rather than one step: it reports card reader
 * language changes, signature needs, status, EMV completion or failure, the data for
 * authorization, EMV confirmation, signature and gratuity, events the flow ignored, and which
 * session key types the configuration needs.
 */
package com.fenterio.terminal.ingenico.transaction.listener;

import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLSessionKeyType;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;
import com.fenterio.terminal.ingenico.IngenicoSignatureRequestReason;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvAuthorizationConfirmation;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvAuthorizationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoGratuityEntryResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoSignatureCaptureResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoTransactionFlowAuthorizationRequest;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

import java.util.EnumSet;

/**
 * Does not extend StatusListener, so it declares onStatusUpdate itself, has no onReset or
 * onComplete defaults, and implementers must supply all fourteen methods.
 */
public interface IngenicoDefaultTransactionFlowListener {

    void onLanguageChangedOnCardReader(ECLLanguageInformation languageInformation);

    void onSignatureRequired(IngenicoSignatureRequestReason signatureRequestReason);

    void onStatusUpdate(IngenicoRbaWrapperStatus status);

    /**
     * Failure is the only EMV outcome that carries an error; onEmvTransactionCompleted takes no
     * argument.
     */
    void onEmvTransactionFailed(IngenicoRbaWrapperError rbaWrapperError);

    void onEmvTransactionCompleted();

    /**
     * The EMV and non-EMV authorization requests arrive through separate callbacks with different
     * data types.
     */
    void onEmvAuthRequestDataAvailable(IngenicoEmvAuthorizationRequest emvAuthorizationRequest);

    void onAuthRequestDataAvailable(IngenicoTransactionFlowAuthorizationRequest authorizationRequest);

    void onSignatureCaptureDataAvailable(IngenicoSignatureCaptureResponse signatureCaptureResponse);

    void onEmvAuthConfirmationDataAvailable(IngenicoEmvAuthorizationConfirmation emvAuthorizationConfirmation);

    void onGratuityEntryAvailable(IngenicoGratuityEntryResponse gratuityEntryResponse);

    /**
     * The three ignored-event callbacks carry no data, only the fact that the event was skipped.
     */
    void onIgnoredEmvTransactionStart();

    void onIgnoredEmvTransactionEnd();

    void onIgnoredAuthResponse();

    /**
     * Passes the required key types as an EnumSet, so several types can be reported in one call.
     */
    void onConfigurationRequiresSessionKeys(EnumSet<ECLSessionKeyType> keyTypes);
}
