/*
 * Connects a card reader wrapper (rua) to the reader interface that CardReaderStateMachine drives,
 * converting requests and results in both directions. Device events reach three proxy listeners,
 * one each for connections, updates and operations. Most requests register a one-shot listener on
 * the matching proxy, which removes itself on success or failure, and then call the wrapper, often
 * through dispatcher.postRunnable. A transaction runs on a DefaultTransactionFlow whose listener
 * turns flow callbacks into TransactionStateListener calls, and the handle and cancel methods send
 * the host's outcome back to the flow or end it. Unsupported features fail at once with
 * ECLCardReaderUnsupportedFeature.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.CardReaderStateMachine.CalculateMacValueStateListener;
import com.fenterio.commerce.CardReaderStateMachine.ConfirmAmountStateListener;
import com.fenterio.commerce.CardReaderStateMachine.DeviceStatusStateListener;
import com.fenterio.commerce.CardReaderStateMachine.LoadSessionKeysStateListener;
import com.fenterio.commerce.CardReaderStateMachine.RetrieveCardDataStateListener;
import com.fenterio.commerce.CardReaderStateMachine.RetrievePinStateListener;
import com.fenterio.commerce.CardReaderStateMachine.RetrieveSignatureStateListener;
import com.fenterio.commerce.CardReaderStateMachine.StateListener;
import com.fenterio.commerce.CardReaderStateMachine.TransactionStateListener;
import com.fenterio.commerce.CardReaderStateMachine.UpdateKeysStateListener;
import com.fenterio.commerce.CardReaderStateMachine.ValidateMacValueStateListener;
import com.fenterio.commerce.ECLCardReaderInterface.Form;
import com.fenterio.commerce.TlvDictionaryTranslator.TlvJniInitializationException;
import com.fenterio.commerce.common.ECCError;
import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.commerce.datatype.ECLLanguageCode;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLPosEntryCapability;
import com.fenterio.commerce.datatype.ECLPosEntryMode;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;
import com.fenterio.commerce.datatype.ECLTriState;
import com.fenterio.terminal.roam.CardReaderModes;
import com.fenterio.terminal.roam.RoamRuaWrapper;
import com.fenterio.terminal.roam.RuaCapkData;
import com.fenterio.terminal.roam.RuaCardReadSource;
import com.fenterio.terminal.roam.RuaCardReaderMode;
import com.fenterio.terminal.roam.RuaInitalizationException;
import com.fenterio.terminal.roam.RuaPaymentType;
import com.fenterio.terminal.roam.RuaSignatureRequestReason;
import com.fenterio.terminal.roam.RuaTransactionFlowSignatureRuleType;
import com.fenterio.terminal.roam.RuaTransactionType;
import com.fenterio.terminal.roam.RuaWrapperException;
import com.fenterio.terminal.roam.RuaWrapperStatus;
import com.fenterio.terminal.roam.connectivity.RuaDevicePairingListener;
import com.fenterio.terminal.roam.dto.RuaAuthorizationResponse;
import com.fenterio.terminal.roam.dto.RuaCardData;
import com.fenterio.terminal.roam.dto.RuaCardReadRequest;
import com.fenterio.terminal.roam.dto.RuaEmvApplicationSelectionResponse;
import com.fenterio.terminal.roam.dto.RuaEmvAuthorizationConfirmation;
import com.fenterio.terminal.roam.dto.RuaEmvAuthorizationRequest;
import com.fenterio.terminal.roam.dto.RuaEmvAuthorizationResponse;
import com.fenterio.terminal.roam.dto.RuaEmvCapkUpdateRequest;
import com.fenterio.terminal.roam.dto.RuaTransactionFlowAuthorizationRequest;
import com.fenterio.terminal.roam.dto.RuaTransactionFlowProperties;
import com.fenterio.terminal.roam.dto.RuaTransactionFlowSignatureRule;
import com.fenterio.terminal.roam.error.RuaWrapperError;
import com.fenterio.terminal.roam.transaction.DefaultTransactionFlow;
import com.fenterio.terminal.roam.transaction.RuaTrackDataFormat;
import com.fenterio.terminal.roam.transaction.listener.RuaDefaultTransactionFlowListener;
import com.fenterio.terminal.roam.util.HexDataUtil;
import com.fenterio.terminal.roam.util.RuaTlvData;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class acts as a protocol to convert the ROAM api calls to devices (pass through for most calls) with the
 * addition of converting ROAM commands to a form the internal framework knows (ex. swipe with how it is designed).
 *
 */
 class RuaCardReader implements CardReaderImplInterface {

    private static final Logger logger = LoggerFactory.getLogger(RuaCardReader.class);

    private final RuaCommerceUtil ruaCommerceUtil;

    /**
     * Wrapper calls that start device work (transaction start, card read, key update, status
     * refresh, pairing) are posted through this dispatcher instead of being made inside the
     * calling method.
     */
    private final ECLDispatcher dispatcher;
    /**
     * The device wrapper that receives every command; its events come back through the three proxy
     * listeners below.
     */
    private final RoamRuaWrapper rua;
    /**
     * Not final: it starts as the name given to the constructor and is replaced by the connected
     * device's name in getAttributesForInitializedCardReader, and connect and pair use whichever
     * value is current.
     */
    private String name;
    /**
     * Receives operation events (card reads, key updates, status) and passes them to the
     * per-request transaction listeners added to it; it is attached to the wrapper in initialize.
     */
    private final RuaProxyOperationsListener ruaProxyOperationsListener;
    /**
     * Passes update events from doDeviceUpdate to the listeners that update adds; it is attached
     * to the wrapper in initialize.
     */
    private final RuaProxyUpdateListener ruaProxyUpdateListener;
    /**
     * The only proxy registered with the wrapper in the constructor, so connect and disconnect
     * events reach it before initialize has run.
     */
    private final RuaProxyConnectionListener ruaProxyConnectionListener;
    /**
     * Maps each caller's DisconnectListener to the adapter created for it, so
     * removeDisconnectListener can unregister exactly that adapter and a second add of the same
     * listener is ignored.
     */
    private final HashMap<DisconnectListener, RuaConnectionListener> disconnectListeners;

    public static final Charset CHARSET_UTF8 = Charset.forName("UTF-8");

    /**
     * EMV tag holding the card's final Transaction Status Information, read from the authorization
     * confirmation TLV.
     */
    private static final String EMV_TSI = "9B";
    /**
     * EMV tag holding issuer script results, read from the authorization confirmation TLV and
     * stored on the EMV outcome.
     */
    private static final String EMV_SCRIPT1_RESULTS = "9F5B";
    private static final String RUA_CONFIRMATION_RESPONSE_CODE = "1003";
    private static final String RUA_ERROR_RESPONSE_CODE = "1010";

    private final ECLDeviceConnectionType connectionType;

    /**
     * Only the connection proxy is hooked to the wrapper here; deviceWillBeReleased undoes that,
     * and initialize attaches the update and operation proxies.
     */
    public RuaCardReader(ECLDispatcher dispatcher, RoamRuaWrapper rua, String name, ECLDeviceConnectionType connectionType) {
        this.dispatcher = dispatcher;
        this.name = name;
        this.rua = rua;

        this.ruaCommerceUtil = new RuaCommerceUtil();

        ruaProxyOperationsListener = new RuaProxyOperationsListener();
        this.connectionType = connectionType;
        ruaProxyUpdateListener = new RuaProxyUpdateListener();
        ruaProxyConnectionListener = new RuaProxyConnectionListener();
        this.rua.addWrapperConnectionListener(ruaProxyConnectionListener);
        disconnectListeners = new HashMap<DisconnectListener, RuaConnectionListener>();
    }

    /**
     * Counterpart of the registration in the constructor: after this call no connection events
     * reach listeners added through this reader, including connect and disconnect callbacks still
     * pending.
     */
    @Override
    public void deviceWillBeReleased() {
        rua.removeWrapperConnectionListener(ruaProxyConnectionListener);
    }

    /**
     * Wraps the caller's listener in a connection adapter that reacts only to disconnects and
     * ignores connect success and failure.
     */
    @Override
    public void addDisconnectListener(DisconnectListener listener) {
        // Adding the same listener again does nothing, so each caller is notified at most once per
        // disconnect.
        if (disconnectListeners.containsKey(listener)) {
            return;
        }

        RuaConnectionListener connectionListener = new RuaConnectionListener() {
            @Override
            public void onDeviceConnect(ECLCardReaderAttributes attributes) {

            }

            @Override
            public void onDeviceConnectFailure(ECLCommerceError e) {

            }

            @Override
            public void onDisconnect() {
                // Before the caller hears of the disconnect, the operations proxy is given
                // ECLCardReaderDisconnected, so pending operation listeners such as an open card
                // read can learn of it too.
                ruaProxyOperationsListener.disconnected(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderDisconnected));
                listener.onDisconnect();
            }
        };

        logger.info("adding {} to RUA proxy connection listener", connectionListener);
        this.ruaProxyConnectionListener.addConnectionListener(connectionListener);
        disconnectListeners.put(listener, connectionListener);
    }

    /**
     * Unregisters the adapter created in addDisconnectListener and drops the map entry; a listener
     * that was never added gives null from the map.
     */
    @Override
    public void removeDisconnectListener(DisconnectListener listener) {
        RuaConnectionListener connectionListener = disconnectListeners.get(listener);

        if (this.ruaProxyConnectionListener != null) {
            logger.info("removing {} to RUA proxy connection listener", connectionListener);
            this.ruaProxyConnectionListener.removeConnectionListener(connectionListener);
        }

        disconnectListeners.remove(listener);
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Only a commerce error with code ECLCardReaderTimeOut counts as "cannot connect"; every other
     * code and every other error type gives false.
     */
    @Override
    public boolean indicatesCannotConnect(ECCError e) {
        if (e instanceof ECLCommerceError) {
            return ((ECLCommerceError) e).getCode() == ECLCommerceError.Codes.ECLCardReaderTimeOut;
        }

        return false;
    }

    /**
     * Builds attributes from the wrapper's device information. As a side effect it replaces name,
     * so a later connect or pair uses the device's reported name.
     */
    @Override
    public ECLCardReaderAttributes getAttributesForInitializedCardReader() {
        ECLCardReaderAttributes attributes = RuaDeviceInformationToCardReaderAttributes.convert(rua.getDeviceInformation());

        // use the connected device's name from now on (e.g. for pairing by name)
        if (attributes != null) {
            name = attributes.getName();
        }

        return attributes;
    }

    /**
     * Asks the wrapper whether the device is up to date. A wrapper exception is converted to a
     * commerce error and rethrown as ECLCommerceException carrying only that error's code.
     */
    @Override
    public boolean isUpToDate() throws ECLCommerceException {
        boolean result = false;

        try {
            result = rua.isUpToDate();
        } catch (RuaWrapperException e) {
            ECLCommerceError commerceError = RuaWrapperErrorToCommerceError.convert(e.getError());
            throw new ECLCommerceException(commerceError.getCode());
        }

        return result;
    }

    /**
     * The one-shot listener is registered before rua.connect so no result is missed. It removes
     * itself after the first connect or failure, and a disconnect while connecting counts as a
     * failure with ECLCardReaderDisconnected.
     */
    @Override
    public void connect(final StateListener listener) {
        logger.info("RuaCardReader: connect");

        ruaProxyConnectionListener.addConnectionListener(new RuaConnectionListener() {
            @Override
            public void onDeviceConnect(ECLCardReaderAttributes attributes) {
                listener.completed();
                ruaProxyConnectionListener.removeConnectionListener(this);
            }

            @Override
            public void onDeviceConnectFailure(ECLCommerceError e) {
                listener.failed(e);
                ruaProxyConnectionListener.removeConnectionListener(this);
            }

            @Override
            public void onDisconnect() {
                // Going through onDeviceConnectFailure means a disconnect also fails the listener
                // and removes this one-shot listener.
                this.onDeviceConnectFailure(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderDisconnected));
            }
        });

        // When the wrapper is not initialized, RuaNotInitialized is pushed into the proxy as a
        // connect failure, so the listener above hears it the same way it would hear a failure
        // from the device.
        try {
            rua.connect(getName());
        } catch (RuaInitalizationException e) {
            ruaProxyConnectionListener.onDeviceConnectFailure(RuaWrapperError.ConfigurationError.RuaNotInitialized);
        }

    }

    /**
     * Attaches the operation and update proxies to the wrapper and completes synchronously;
     * listeners that later requests add to these proxies hear events only once they are set here.
     */
    @Override
    public void initialize(StateListener listener) {
        logger.info("RuaCardReader: initialize");

        logger.info("setting RUA operation listener to {}", ruaProxyOperationsListener);
        rua.setWrapperOperationListener(ruaProxyOperationsListener);
        logger.info("setting RUA update listener to {}", ruaProxyUpdateListener);
        rua.setWrapperUpdateListener(ruaProxyUpdateListener);

        listener.completed();
    }

    /**
     * Completion is tied to the wrapper's disconnect event, not to the return of rua.disconnect;
     * the registered listener ignores connect events and removes itself after the first
     * disconnect.
     */
    @Override
    public void disconnect(final StateListener listener) {
        logger.info("RuaCardReader: disconnect");

        this.ruaProxyConnectionListener.addConnectionListener(new RuaConnectionListener() {
            @Override
            public void onDeviceConnect(ECLCardReaderAttributes attributes) {

            }

            @Override
            public void onDeviceConnectFailure(ECLCommerceError e) {

            }

            @Override
            public void onDisconnect() {
                listener.completed();

                ruaProxyConnectionListener.removeConnectionListener(this);
            }
        });

        rua.disconnect();
    }

    /**
     * force is only logged. Update types other than FIRMWARE and FENTERIO report no start progress.
     */
    @Override
    public void update(final StateListener listener, boolean force) {
        logger.info("RuaCardReader: update, force = {}", Boolean.toString(force));

        // One-shot listener: start events map to progress only for FIRMWARE and FENTERIO, a
        // failure reports DEVICE_UPDATE_ABORTED then failed, and success reports
        // DEVICE_UPDATE_COMPLETED then completed; both end by removing it.
        ruaProxyUpdateListener.addUpdateListener(new RuaUpdateListener() {

            @Override
            public void ondeviceUpdateStarting(ECLCommerceCardReaderUpdateType type)
            {
                if (type == ECLCommerceCardReaderUpdateType.FIRMWARE) {
                    listener.progress(ECLTransactionProgress.FIRMWARE_UPDATE_STARTED);
                } else if(type == ECLCommerceCardReaderUpdateType.FENTERIO){
                    listener.progress(ECLTransactionProgress.FENTERIO_UPDATE_STARTED);
                }
            }

            @Override
            public void onDeviceUpdateFailure(ECLCommerceError e) {
                listener.progress(ECLTransactionProgress.DEVICE_UPDATE_ABORTED);
                listener.failed(e);
                ruaProxyUpdateListener.removeUpdateListener(this);
            }

            @Override
            public void onDeviceUpdateSuccess() {
                listener.progress(ECLTransactionProgress.DEVICE_UPDATE_COMPLETED);
                listener.completed();
                ruaProxyUpdateListener.removeUpdateListener(this);
            }
        });

        rua.doDeviceUpdate();
    }

    /**
     * Any exception thrown while the transaction is being set up is logged and not rethrown, so
     * the caller and its listener receive no result from this method in that case.
     */
    @Override
    public void startTransaction(final CardReader cardReader,
                                 final TransactionStateListener listener,
                                 final ECLCardReaderTransactionDetails transactionDetails){
        try{
            _startTransaction(cardReader, listener, transactionDetails);
        }catch(Exception e){
            logger.error("startTrans", e);
        }
    }

        /**
         * Creates the per-transaction state object, which holds the listener, the flow and later
         * the outcome, and gets a default flow from the wrapper. It installs a flow listener that
         * translates each callback, fills RuaTransactionFlowProperties from the details, and posts
         * the start. The handle and cancel methods below find the flow again through the
         * RuaCardReaderTransaction.
         */
        private void _startTransaction(final CardReader cardReader,
                                 final TransactionStateListener listener,
                                 final ECLCardReaderTransactionDetails transactionDetails) {
        logger.info("RuaCardReader: startTransactionOnCardReader");

        final RuaCardReaderTransaction readerTransaction = new RuaCardReaderTransaction(transactionDetails);
        readerTransaction.setListener(listener);

        final DefaultTransactionFlow transactionFlow = rua.getTransactionFlowFactory().getDefaultTransactionFlow();
        readerTransaction.setTransactionFlow(transactionFlow);

        transactionFlow.setTransactionFlowListener(new RuaDefaultTransactionFlowListener() {
            @Override
            public void onStatusUpdate(RuaWrapperStatus status) {
                // Every callback below starts with this guard: once the reader has no active
                // transaction, late flow events are dropped.
                if(cardReader.getActiveTransaction() == null ){
                    // we have already sent the result, no reason to update UI after this.
                    return;
                }
                logger.info("TransactionFlowListener: onStatusUpdate - {}", status);

                // Progress is forwarded only when the status maps to a progress value and the
                // TRANSACTION operation does not already handle that value itself.
                ECLTransactionProgress internalProgress = RuaWrapperStatusToTransactionProgress.convert(status);


                if (internalProgress != null && !CardReaderStateMachine.CardReaderOperation.TRANSACTION.isProgressHandled(internalProgress)) {
                    readerTransaction.getListener().progress(internalProgress);
                }
            }

            @Override
            public void onEmvApplicationSelectionRequired(List<ECLEmvApplication> emvApplications) {
                if (cardReader.getActiveTransaction() == null) {
                    // we have already sent the result, no reason to update UI after this.
                    return;
                }
                logger.info("RuaCardReader(TransactionFlowListener): onEmvApplicationSelectionRequired");
                readerTransaction.getListener().needsApplicationSelection(readerTransaction, emvApplications);
            }

            // Chip data is ready for online authorization. Every EMV tag is copied into a map,
            // extra values are added when present, and the map is translated to a string. The
            // result goes to the listener as ECLEmvCardData, and the host's answer comes back
            // through handleEmvTransactionOutcome.
            @Override
            public void onEmvAuthRequestDataAvailable(RuaEmvAuthorizationRequest authorizationRequest) {
                if (cardReader.getActiveTransaction() == null) {
                    // we have already sent the result, no reason to update UI after this.
                    return;
                }
                logger.info("RuaCardReader(TransactionFlowListener): onEmvAuthRequestDataAvailable");

                RuaTlvData ruaTlvData = authorizationRequest.getTlvData();

                Set<String> tags = ruaTlvData.getEmvTags();


                // Sized to the tag count; the up to three extra entries added below may make the
                // map grow.
                HashMap<String, String> tlvInputData = new HashMap<String, String>(tags.size());

                for (String tag : tags) {
                    String value = ruaTlvData.getEmvTagValue(tag);

                    logger.debug("RuaCardReader(TransactionFlowListener): onEmvAuthorizationRequest - tag={}, value={}", tag, value);
                    tlvInputData.put(tag, value);
                }

                // The KSN, the encrypted track data and the key date are stored under fixed keys
                // beside the card's own tags, so they are carried in the same map and in the
                // translated string.
                if (ruaTlvData.getEncryptionKsn() != null) {
                    tlvInputData.put("C0", ruaTlvData.getEncryptionKsn());
                    logger.debug("RuaCardReader(TransactionFlowListener): onEmvAuthorizationRequest - added ksn tag");
                }

                if (ruaTlvData.getTrackAllEncrypted() != null) {
                    tlvInputData.put("D0", ruaTlvData.getTrackAllEncrypted());
                    logger.debug("RuaCardReader(TransactionFlowListener): onEmvAuthorizationRequest - added track data tag");
                }

                if (ruaTlvData.getEmvKeyDate() != null) {
                    tlvInputData.put("40", ruaTlvData.getEmvKeyDate());
                    logger.debug("RuaCardReader(TransactionFlowListener): onEmvAuthorizationRequest - added EMV key date tag");
                }

                final TransactionStateListener stateListener = readerTransaction.getListener();
                String translatedTlvString = null;
                // A translation failure ends the transaction here: the listener is told of the
                // failure and completed first, and then the flow is ended with the general error.
                try {
                    translatedTlvString = TlvDictionaryTranslator.translateToString(tlvInputData);
                } catch (TlvJniInitializationException e) {
                    logger.info("failed to translate tlv data from outcome");

                    stateListener.transactionFailed(readerTransaction, new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderEmvTlvTranslationFailure));
                    stateListener.completed();

                    transactionFlow.endTransactionWithError(RuaWrapperError.GeneralError.GeneralError);
                    return;
                }

                // Track data is null and the entry type is fixed to contact chip; the card's data
                // is carried by the translated TLV string and the raw tag map.
                ECLEmvCardData emvCardData = new ECLEmvCardData(
                        null, /* trackdata */
                        ECLCardEntryType.EMV_CONTACT,
                        ECLPosEntryCapability.EMV_CHIP_CONTACT_ONLY,
                        ECLPosEntryMode.EMV_CHIP_WITH_CVV_OR_ICVV,
                        translatedTlvString,
                        tlvInputData);

                emvCardData.setTrackDataFormat(ECLTrackDataFormat.ROAM_EMV);

                // The format that stays is the one mapped from the TLV data; for example
                // MSD_CONTACTLESS becomes ROAM_MSD_CONTACTLESS, and an unmapped value becomes
                // UNSPECIFIED.
                emvCardData.setTrackDataFormat(convertTrackDataFormat(ruaTlvData.getTrackDataFormat()));

                logger.debug("onEmvAuthorizationRequest: tlv data = {}", translatedTlvString);

                stateListener.providedEMVCardData(readerTransaction, emvCardData);
            }

            // The card has given its final decision after the host response. The host outcome
            // stored by handleEmvTransactionOutcome is reconciled with the card's cryptogram
            // information, the final TSI and the script results are recorded, and the result is
            // passed to the listener.
            @Override
            public void onEmvAuthConfirmationDataAvailable(RuaEmvAuthorizationConfirmation authorizationConfirmation) {
                if (cardReader.getActiveTransaction() == null) {
                    // we have already sent the result, no reason to update UI after this.
                    return;
                }

                RuaTlvData ruaTlvData = authorizationConfirmation.getTlvData();

                String tag;

                logger.debug("tlv: {}", tagsToString(ruaTlvData));
                // this might be null
                ECLCardTransactionOutcome outcome = readerTransaction.getOutcome();

                if (ruaTlvData != null) {
                    tag = EMV_TSI;

                    String tsi = ruaTlvData.getEmvTagValue(tag);

                    // The card's cryptogram information becomes APPROVED for "40", DECLINED for
                    // "00" and UNKNOWN otherwise, including null.
                    ECLTransactionAuthorizationResult responseCryptogramInfo = convertResponseCryptogramInformationData(authorizationConfirmation.getCryptogramInformationData());

                    if (outcome != null) {
                        if (outcome instanceof ECLEmvCardTransactionOutcome) {
                            ECLEmvCardTransactionOutcome emvOutcome = (ECLEmvCardTransactionOutcome) outcome;

                            // A host approval that the card did not confirm is reversed with the
                            // card's result; for example the host approves, the card returns "00",
                            // and reverse(DECLINED) is called.
                            if (outcome.isApproved() && responseCryptogramInfo != ECLTransactionAuthorizationResult.APPROVED) {
                                emvOutcome.reverse(responseCryptogramInfo);
                            } else if (outcome.isApproved() &&
                                    (ECLTransactionAuthorizationResult.APPROVED != responseCryptogramInfo
                                    || ECLTransactionAuthorizationResult.PARTIALLY_APPROVED != outcome.getAuthorizationResult())) {
                                // a partially approved amount keeps its result
                                outcome.updateResult(responseCryptogramInfo);

                            }


                            // TSI and script results are stored on every EMV outcome, whichever
                            // branch above ran.
                            emvOutcome.setIccFinalTsi(tsi);
                            emvOutcome.setIccIssuerScriptResults(ruaTlvData.getEmvTagValue(EMV_SCRIPT1_RESULTS));
                        } else {
                            logger.warn("outcome not for emv");
                        }
                    } else {
                        outcome = new ECLEmvCardTransactionOutcome(responseCryptogramInfo, new Date(), tsi);
                        readerTransaction.setOutcome(outcome);
                    }
                }

                // When the confirmation has no TLV data, the stored outcome is passed on unchanged
                // and may be null.
                readerTransaction.getListener().providedAuthorizationConfirmation(readerTransaction, outcome);
            }

            // Only the two device-capture reasons are mapped; every other request reason becomes
            // UNKNOWN. The current outcome, which may be null, is passed along with the reason.
            @Override
            public void onSignatureRequired(RuaSignatureRequestReason requestReason) {
                if (cardReader.getActiveTransaction() == null) {
                    // we have already sent the result, no reason to update UI after this.
                    return;
                }
                logger.info("RuaCardReader(TransactionFlowListener): onSignatureRequired");

                final TransactionStateListener stateListener = readerTransaction.getListener();

                ECLSignatureRequestReason commerceRequestReason = null;

                switch (requestReason) {
                    case CVM_REQUIRED_DEVICE_CAPTURE_ERROR:
                        commerceRequestReason = ECLSignatureRequestReason.CVM_REQUIRED_DEVICE_CAPTURE_ERROR;
                        break;
                    case CVM_REQUIRED_DEVICE_CAPTURE_NOT_SUPPORTED:
                        commerceRequestReason = ECLSignatureRequestReason.CVM_REQUIRED_DEVICE_CAPTURE_NOT_SUPPORTED;
                        break;
                    default:
                        commerceRequestReason = ECLSignatureRequestReason.UNKNOWN;
                        break;
                }

                stateListener.signatureRequired(readerTransaction, readerTransaction.getOutcome(), commerceRequestReason);
            }

            // The final report: the stored outcome goes to transactionCompleted, and completed is
            // called after it so the state machine ends the operation.
            @Override
            public void onEmvTransactionCompleted() {
                if (cardReader.getActiveTransaction() == null) {
                    // we have already sent the result, no reason to update UI after this.
                    return;
                }
                final TransactionStateListener stateListener = readerTransaction.getListener();

                stateListener.transactionCompleted(readerTransaction, readerTransaction.getOutcome());
                stateListener.completed();
            }

            // The error is converted and attached to the stored outcome. An approved EMV outcome
            // is reversed, and the transaction is reported as completed with that outcome; with no
            // outcome it is reported as failed. Both paths then call completed.
            @Override
            public void onEmvTransactionFailed(RuaWrapperError ruaWrapperError) {
                if (cardReader.getActiveTransaction() == null) {
                    // we have already sent the result, no reason to update UI after this.
                    return;
                }
                ECLCommerceError commerceError = RuaWrapperErrorToCommerceError.convert(ruaWrapperError);

                // outcome can be null
                ECLCardTransactionOutcome outcome = readerTransaction.getOutcome();


                final TransactionStateListener stateListener = readerTransaction.getListener();

                if (outcome != null) {
                    outcome.setError(commerceError);

                    // an approved emv outcome is reversed
                    if (outcome instanceof ECLEmvCardTransactionOutcome) {
                        ECLEmvCardTransactionOutcome emvCardTransactionOutcome = (ECLEmvCardTransactionOutcome) outcome;

                        if (ECLTransactionAuthorizationResult.isApproved(outcome.getAuthorizationResult())) {
                            emvCardTransactionOutcome.reverse();
                        }
                    }

                    stateListener.transactionCompleted(readerTransaction, outcome);
                } else {
                    stateListener.transactionFailed(readerTransaction, commerceError);
                }

                stateListener.completed();

            }

            // The three ignored-event callbacks only log; the flow did not accept the response,
            // start or end that was sent.
            @Override
            public void onIgnoredAuthResponse() {
                logger.debug("auth response not accepted");
            }

            @Override
            public void onIgnoredEmvTransactionStart() {
                logger.debug("start txn not accepted");
            }

            @Override
            public void onIgnoredEmvTransactionEnd() {
                logger.debug("end txn not accepted");
            }

            // Path for swiped, contactless or manually entered cards: the card data is converted
            // to ECLMagStripeCardData and handed to the listener, whose host answer returns
            // through handleMagStripeTransactionOutcome.
            @Override
            public void onAuthRequestDataAvailable(RuaTransactionFlowAuthorizationRequest authorizationRequest) {
                if (cardReader.getActiveTransaction() == null) {
                    // we have already sent the result, no reason to update UI after this.
                    return;
                }
                RuaCardData ruaCardData = authorizationRequest.getCardData();

                ECLMagStripeCardData swipedCardData = convertRuaToSwipedData(ruaCardData);

                // swipes are mostly converted, the exception being card type (credit/debit)
                swipedCardData.setCardType(convertPaymentType(authorizationRequest.getPaymentType()));

                final TransactionStateListener stateListener = readerTransaction.getListener();

                SimulatedCardReader.logObjectAsJSON(swipedCardData);

                stateListener.providedMagStripeCardData(readerTransaction, swipedCardData);
            }
        });

        // Flow settings built from the transaction details; they are captured by the posted
        // runnable below and used when the flow starts.
        RuaTransactionFlowProperties transactionFlowProperties = new RuaTransactionFlowProperties();

        transactionFlowProperties.setSupportedCardReaderModes(convertCardReaderModes(transactionDetails));

        transactionFlowProperties.setTransactionBaseAmount(transactionDetails.getTotal());

        transactionFlowProperties.setTransactionType(convertTransactionType(transactionDetails.getType()));

        // Gratuity settings are written only when gratuity is supported, so the custom-entry flag
        // is left at the properties' default otherwise.
        if (transactionDetails.isGratuitySupported()) {
            transactionFlowProperties.setUseGratuityFlow(true);
            transactionFlowProperties.setGratuityCustomEntryAllowed(transactionDetails.isGratuityCustomAmountAllowed());
        }

        transactionFlowProperties.setCashbackSupported(transactionDetails.isCashbackSupported());
        transactionFlowProperties.setCashBackLimit(transactionDetails.getCashbackLimit());

        // Each allowed card type is mapped to a payment type, and types without a mapping are
        // skipped. An empty list leaves the allowed payment types as the properties hold them.
        if (!transactionDetails.getAllowedCards().isEmpty()) {
            for (ECLCardType cardType : transactionDetails.getAllowedCards()) {
                RuaPaymentType ruaPaymentType = RuaWrapperPaymentTypeToTenderType.convert(cardType);

                if (ruaPaymentType == null) {
                    continue;
                }

                transactionFlowProperties.getAllowedPaymentTypes().add(ruaPaymentType);
            }
        }

        if (transactionDetails.isNonEmvCreditSignatureRequired()) {
            transactionFlowProperties.addTransactionFlowSignatureRule(new RuaTransactionFlowSignatureRule(RuaTransactionFlowSignatureRuleType.NON_EMV_CREDIT_SIGNATURE_REQUIRED));
        }

        // The listener hears transactionStarted before startTransaction runs, so it knows of the
        // transaction before the flow's first callback can arrive.
        dispatcher.postRunnable(new Runnable() {

            @Override
            public void run() {
                readerTransaction.getListener().transactionStarted(readerTransaction);

                transactionFlow.startTransaction(transactionFlowProperties);
            }
        });
    }

    /**
     * Only for debug logging: null TLV data, or any exception during translation, gives null
     * instead of a string.
     */
    private String tagsToString(RuaTlvData tlvData){
        if (tlvData == null) {
            return null;
        }
        Set<String> tags = tlvData.getEmvTags();
        Map<String, String > tagMap = new HashMap<String, String>();
        for(String tag : tags){
            tagMap.put(tag, tlvData.getEmvTagValue(tag));
        }
        try {
            return TlvDictionaryTranslator.translateToString(tagMap);
        }catch(Exception e){
            // only used for logging, a failed translation gives null
        }
        return null;
    }

    /**
     * Only DEBIT maps to a debit card; every other payment type, including null, is treated as
     * credit.
     */
    private ECLCardType convertPaymentType(RuaPaymentType paymentType) {
        return paymentType == RuaPaymentType.DEBIT ? ECLCardType.DEBIT : ECLCardType.CREDIT;
    }

    /**
     * Each of the five read sources maps to its entry type; contactless becomes MSD_PROXIMITY and
     * manual entry becomes MANUALLY_ENTERED.
     */
    private ECLCardEntryType convertSource(RuaCardReadSource source) {
        ECLCardEntryType entryType = ECLCardEntryType.UNKNOWN;

        switch (source) {
            case CONTACTLESS:
                entryType = ECLCardEntryType.MSD_PROXIMITY;
                break;
            case UNKNOWN:
                entryType = ECLCardEntryType.UNKNOWN;
                break;
            case MAGSTRIPE:
                entryType = ECLCardEntryType.SWIPE;
                break;
            case EMV_CONTACT:
                entryType = ECLCardEntryType.EMV_CONTACT;
                break;
            case MANUAL_ENTRY:
                entryType = ECLCardEntryType.MANUALLY_ENTERED;
                break;
        }

        return entryType;
    }

    /**
     * Each entry type the details support adds one reader mode; for example SWIPE plus EMV_CONTACT
     * gives {MSR, CHIP}, and no supported types give an empty set.
     */
    private CardReaderModes convertCardReaderModes(ECLCardReaderTransactionDetails cardReaderModes) {
        Set<RuaCardReaderMode> set = new HashSet<RuaCardReaderMode>();

        if (cardReaderModes.doesSupportEntryMode(ECLCardEntryType.SWIPE)) {
            set.add(RuaCardReaderMode.MSR);
        }
        if (cardReaderModes.doesSupportEntryMode(ECLCardEntryType.MSD_PROXIMITY)) {
            set.add(RuaCardReaderMode.CONTACTLESS);
        }
        if (cardReaderModes.doesSupportEntryMode(ECLCardEntryType.EMV_CONTACT)) {
            set.add(RuaCardReaderMode.CHIP);
        }
        if (cardReaderModes.doesSupportEntryMode(ECLCardEntryType.MANUALLY_ENTERED)) {
            set.add(RuaCardReaderMode.MANUAL_ENTRY);
        }

        return new CardReaderModes(set);
    }

    /**
     * Compares ignoring case, so "40" and "00" match however the hex is written; null or any other
     * value stays UNKNOWN.
     */
    private ECLTransactionAuthorizationResult convertResponseCryptogramInformationData(String responseCryptogramInfo) {
        ECLTransactionAuthorizationResult authorizationResult = ECLTransactionAuthorizationResult.UNKNOWN;

        String approved = "40";
        String declined = "00";

        if (approved.equalsIgnoreCase(responseCryptogramInfo)) {
            logger.debug("approved");
            authorizationResult = ECLTransactionAuthorizationResult.APPROVED;
        } else if (declined.equalsIgnoreCase(responseCryptogramInfo)) {
            logger.debug("declined");
            authorizationResult = ECLTransactionAuthorizationResult.DECLINED;
        }

        return authorizationResult;
    }

    /**
     * Converts hex text to bytes with HexDataUtil and decodes them as UTF-8; null input, or a null
     * byte array from the conversion, gives null.
     */
    private String convertToAsciiFromHex(String hexString) {
            String result = null;

            if (hexString != null) {
                byte[] byteArray = HexDataUtil.hexStringToByteArray(hexString);
                if (byteArray != null) {
                    result = new String(byteArray, CHARSET_UTF8);
                }
            }

        return result;
    }

    /**
     * The listener is told of the external failure and completed first, and then the flow is ended
     * with the error reduced to the general wrapper error.
     */
    @Override
    public void handleErrorBeforeInteraction(TransactionStateListener listener, CardReaderTransaction transaction, ECCError error) {
        logger.debug("RuaCardReader: handleErrorBeforeInteraction");
        // if we get an error before an interaction has had time to begin (essentially we haven't sent data to emv), we immediately cancel

        RuaCardReaderTransaction readerTransaction = (RuaCardReaderTransaction) transaction;

        listener.transactionFailedFromExternal(readerTransaction, error);
        listener.completed();

        readerTransaction.getTransactionFlow().endTransactionWithError(convertToRuaError(error));

    }

    /**
     * Stores the listener and the host outcome on the transaction, because the later confirmation
     * callback reads them to reconcile the card's final decision. The outcome's tags are copied
     * into the response, skipping null values; a null map sends only the approval flag.
     */
    @Override
    public void handleEmvTransactionOutcome(TransactionStateListener listener, CardReaderTransaction cardReaderTransaction, ECLEmvCardTransactionOutcome emvOutcome) {
        logger.info("RuaCardReader: handleEmvTransactionOutcome");

        RuaCardReaderTransaction transaction = (RuaCardReaderTransaction) cardReaderTransaction;

        transaction.setListener(listener);
        transaction.setOutcome(emvOutcome);

        RuaEmvAuthorizationResponse response = new RuaEmvAuthorizationResponse(emvOutcome.isApproved());

        Map<String, String> emvResponseTags = EmvCardTransactionOutcomeTLVConversion.toMap(emvOutcome);

        if(emvResponseTags != null){
            for(String key : emvResponseTags.keySet()){
                String value = emvResponseTags.get(key);
                if(value!= null){
                    response.putEmvTagValue(key, value);
                    logger.debug("RuaCardReader: handleEmvTransactionOutcome - adding {} tag with {} to response", key, value);
                }

            }
        }

        transaction.getTransactionFlow().sendEmvAuthResponse(response);
    }

    /**
     * Same order as the other error handlers: listener failed and completed, then the flow ended
     * with the general error.
     */
    @Override
    public void handleEmvTransactionOutcomeError(TransactionStateListener listener, CardReaderTransaction transaction, ECCError error) {
        logger.debug("RuaCardReader: handleEmvTransactionOutcomeError");
        RuaCardReaderTransaction readerTransaction = (RuaCardReaderTransaction) transaction;

        listener.transactionFailedFromExternal(readerTransaction, error);
        listener.completed();

        readerTransaction.getTransactionFlow().endTransactionWithError(convertToRuaError(error));

    }

    /**
     * The host could not be reached, so the card gets a declined response carrying only the
     * authorization response code tag. No outcome is stored, so the confirmation callback builds
     * one from the card's own result.
     */
    @Override
    public void handleEmvTransactionTransportCommunicationError(TransactionStateListener listener, CardReaderTransaction cardReaderTransaction, ECCError error) {
        logger.info("RuaCardReader: handleEmvTransactionTransportCommunicationError");

        RuaCardReaderTransaction transaction = (RuaCardReaderTransaction) cardReaderTransaction;
        transaction.setListener(listener);

        RuaEmvAuthorizationResponse response = new RuaEmvAuthorizationResponse(false);

        // authorization response code tag: no response from the server
        response.putEmvTagValue("8A", "Z3");

        transaction.getTransactionFlow().sendEmvAuthResponse(response);
    }

    @Override
    public void handleMagStripeTransactionOutcome(TransactionStateListener listener, CardReaderTransaction cardReaderTransaction, ECLCardTransactionOutcome outcome) {
        logger.info("RuaCardReader: handleMagStripeTransactionOutcome");

        Date outcomeDate = outcome.getDateTime();
        // yyMMdd gives six digits, two each for year, month and day; a null outcome date sends
        // null.
        String dateAsString = outcomeDate != null ? new SimpleDateFormat("yyMMdd").format(outcomeDate) : null;

        RuaCardReaderTransaction transaction = (RuaCardReaderTransaction) cardReaderTransaction;

        transaction.setOutcome(outcome);

        // The outcome's response code is passed as is, and a null code becomes empty. An empty
        // code is then replaced by AA when the outcome is approved or ND when it is not; for
        // example null plus approved sends "AA".
        String ruaResponseCode = convertCommerceToRuaResult(outcome.getResponseCode());

        // if there is no response code we use the approved/declined miscellaneous result (AA/ND)
        ruaResponseCode = ruaResponseCode.length() == 0 ? (outcome.isApproved() ? "AA" : "ND") : ruaResponseCode;

        RuaAuthorizationResponse authorizationResponse = new RuaAuthorizationResponse(dateAsString,
                ruaResponseCode,
                outcome.getAuthCode(),
                transaction.getDeviceSerialNumber(),
                transaction.getRuaTransactionNumber());

        // The device serial number and the wrapper's transaction number are read from the
        // transaction and sent with the host's date, code and auth code.
        transaction.getTransactionFlow().sendAuthResponse(authorizationResponse);
    }

    /**
     * Maps a null code string to empty so the caller can test its length; commerceCode itself must
     * be non-null.
     */
    private String convertCommerceToRuaResult(ECLResponseCode commerceCode) {
        String ruaResponseCode = commerceCode.getCode();
        // can be null

        if(ruaResponseCode == null){
            ruaResponseCode = "";
        }
        return ruaResponseCode;
    }


    /**
     * Reports the external failure and completes the listener before ending the flow with the
     * general error.
     */
    @Override
    public void handleMagStripeTransactionOutcomeError(TransactionStateListener listener, CardReaderTransaction cardReaderTransaction, ECCError error) {

        RuaCardReaderTransaction transaction = (RuaCardReaderTransaction) cardReaderTransaction;

        listener.transactionFailedFromExternal(transaction, error);
        listener.completed();
        transaction.getTransactionFlow().endTransactionWithError(convertToRuaError(error));

    }

    /**
     * Passes the application chosen by the user to the flow, which continues the chip transaction
     * with it.
     */
    @Override
    public void handleEmvApplicationSelection(TransactionStateListener listener, CardReaderTransaction cardReaderTransaction, ECLEmvApplication application) {
        RuaEmvApplicationSelectionResponse response = new RuaEmvApplicationSelectionResponse(application);

        RuaCardReaderTransaction transaction = (RuaCardReaderTransaction) cardReaderTransaction;

        transaction.getTransactionFlow().sendEmvApplicationSelectionResponse(response);
    }

    /**
     * Same order as the other error handlers: the listener is failed and completed, and then the
     * flow is ended with the general error.
     */
    @Override
    public void handleEmvApplicationSelectionError(TransactionStateListener listener, CardReaderTransaction cardReaderTransaction, ECCError error) {
        logger.debug("RuaCardReader: handleEmvApplicationSelectionError");


        RuaCardReaderTransaction readerTransaction = (RuaCardReaderTransaction) cardReaderTransaction;

        listener.transactionFailedFromExternal(readerTransaction, error);
        listener.completed();

        readerTransaction.getTransactionFlow().endTransactionWithError(convertToRuaError(error));

    }

    /**
     * Cancels before the card is presented: the listener is failed with ECLTransactionCanceled and
     * completed, and then the flow is ended with the general error.
     */
    @Override
    public void cancelTransactionWaitingForStartOnCardReader(TransactionStateListener listener, CardReaderTransaction cardReaderTransaction) {
        logger.info("RuaCardReader: cancelTransactionWaitingForStartOnCardReader");
        RuaCardReaderTransaction transaction = (RuaCardReaderTransaction) cardReaderTransaction;

        listener.transactionFailedFromExternal(transaction, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionCanceled));

        listener.completed();

        transaction.getTransactionFlow().endTransactionWithError(RuaWrapperError.GeneralError.GeneralError);
    }

    @Override
    public void cancelTransactionWaitingOnEmvOutcome(TransactionStateListener listener, CardReaderTransaction cardReaderTransaction, boolean canCancelDueToUserInteraction) {
        logger.info("RuaCardReader: cancelTransactionWaitingOnEmvOutcome");
    }

    /**
     * Same order as the cancel before start: ECLTransactionCanceled to the listener, completed,
     * then the flow is ended with the general error.
     */
    @Override
    public void cancelTransactionWaitingOnMagStripeOutcome(TransactionStateListener listener, CardReaderTransaction cardReaderTransaction, boolean canCancelDueToUserInteraction) {
        logger.info("RuaCardReader: cancelTransactionWaitingOnMagStripeOutcome");
        RuaCardReaderTransaction transaction = (RuaCardReaderTransaction) cardReaderTransaction;
        listener.transactionFailedFromExternal(transaction, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionCanceled));

        listener.completed();


        transaction.getTransactionFlow().endTransactionWithError(RuaWrapperError.GeneralError.GeneralError);
    }

    /**
     * Passing null makes the outcome-taking variant fall back to the outcome stored on the
     * transaction.
     */
    @Override
    public void cancelTransactionAfterEmvAuthorization(TransactionStateListener listener, final CardReaderTransaction cardReaderTransaction) {
        logger.info("RuaCardReader: cancel after emv auth");

        cancelTransactionAfterEmvAuthorizationWithOutcome(listener, cardReaderTransaction, null);
    }

    /**
     * The authorization has already happened, so the outcome keeps its result and only gets a
     * signature error of ECLTransactionCanceled. The flow is ended before the listener is given
     * transactionCompleted (not failed) with that outcome, which may be null.
     */
    @Override
    public void cancelTransactionAfterEmvAuthorizationWithOutcome(TransactionStateListener listener, CardReaderTransaction cardReaderTransaction, ECLTransactionOutcome transactionOutcome) {
        logger.info("RuaCardReader: cancel after emv auth with outcome");
        RuaCardReaderTransaction transaction = (RuaCardReaderTransaction) cardReaderTransaction;

        if (transactionOutcome == null) {
            transactionOutcome = transaction.getOutcome();
        }

        if (transactionOutcome != null) {
            transactionOutcome.setSignatureError(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionCanceled));
        }

        transaction.getTransactionFlow().endTransactionWithError(RuaWrapperError.GeneralError.GeneralError);

        listener.transactionCompleted(cardReaderTransaction, transactionOutcome);
        listener.completed();
    }

    /**
     * Here the flow is ended before the listener is told, the reverse of the other cancel paths.
     */
    @Override
    public void cancelEmvApplicationSelection(TransactionStateListener listener, CardReaderTransaction cardReaderTransaction) {
        logger.info("RuaCardReader: cancelEmvApplicationSelection");

        RuaCardReaderTransaction transaction = (RuaCardReaderTransaction) cardReaderTransaction;

        transaction.getTransactionFlow().endTransactionWithError(RuaWrapperError.GeneralError.GeneralError);

        listener.transactionFailedFromExternal(transaction, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionCanceled));

        listener.completed();
    }

    /**
     * Only swipe reads are supported: a set without SWIPE fails at once with
     * ECLCardReaderUnsupportedCardEntryType. Otherwise a one-shot operation listener is registered
     * before the posted read starts, and it removes itself after data or a failure arrives.
     */
    @Override
    public void retrieveCardData(RetrieveCardDataStateListener listener,
                                 final EnumSet<ECLCardEntryType> cardEntries) {
        if (!cardEntries.contains(ECLCardEntryType.SWIPE)) {
            listener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedCardEntryType));
            return;
        }

        logger.info("RuaCardReader: retrieveCardDataOnCardReader");

        ruaProxyOperationsListener.addTransactionListener(new RuaTransactionListener() {



            @Override
            public void onCardReadDataAvailable(RuaCardData cardData) {
                ECLMagStripeCardData swipedData = convertRuaToSwipedData(cardData);

                listener.providedMagStripeCardData(swipedData);
                listener.completed();
                ruaProxyOperationsListener.removeTransactionListener(this);
            }

            @Override
            public void onStatusUpdate(RuaWrapperStatus ruaWrapperStatus) {
                ECLTransactionProgress transactionProgress = RuaWrapperStatusToTransactionProgress.convert(ruaWrapperStatus);

                // Progress is forwarded as the converter returns it, with no null check, unlike
                // the transaction flow's status handling.
                listener.progress(transactionProgress);
            }

            @Override
            public void onCardReadFailure(ECLCommerceError error) {
                listener.failed(error);

                ruaProxyOperationsListener.removeTransactionListener(this);
            }

            @Override
            public void onError(ECLCommerceError error) {
                // General wrapper errors end the read the same way as a read failure, including
                // removal of this listener.
                onCardReadFailure(error);
            }
        });

        dispatcher.postRunnable(new Runnable() {
            @Override
            public void run() {
                RuaCardReadRequest roamRequestCardDataOptions = new RuaCardReadRequest();

                // Only the magstripe reader is enabled on the request; other entry types in the
                // set are not passed on.
                if (cardEntries.contains(ECLCardEntryType.SWIPE)) {
                    roamRequestCardDataOptions.enableMagstripe(true);
                }

                logger.info("RuaCardReader: calling RUA wrapper startCardRead");

                rua.startCardRead(roamRequestCardDataOptions);
            }
        });
    }

    /**
     * Like the other unsupported operations below, this fails at once with
     * ECLCardReaderUnsupportedFeature and never contacts the device.
     */
    @Override
    public void retrievePin(RetrievePinStateListener listener, ECLMagStripeCardData magStripeCardData) {
        logger.error("RuaCardReader: retrievePinOnCardReader - Not Supported");
        listener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedFeature));
    }

    @Override
    public void retrieveSignature(RetrieveSignatureStateListener listener) {
        logger.error("RuaCardReader: retrieveSignatureCardReader - Not Supported");
        listener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedFeature));
    }

    /**
     * Both refund kinds map to REFUND; SALE and every other type map to SALE.
     */
    private RuaTransactionType convertTransactionType(ECLTransactionType transactionType) {
        RuaTransactionType ruaTransactionType;
        switch (transactionType) {
            case SALE:
                ruaTransactionType = RuaTransactionType.SALE;
                break;
            case LINKED_REFUND:
            case STANDALONE_REFUND:
                ruaTransactionType = RuaTransactionType.REFUND;
                break;
            default:
                ruaTransactionType = RuaTransactionType.SALE;
                break;
        }

        return ruaTransactionType;
    }

    @Override
    public void confirmAmount(ConfirmAmountStateListener listener,
                              ECLMoney amount,
                              ECLTransactionType transactionType) {
        logger.error("RuaCardReader: confirmAmountOnCardReader - Not Supported");
        listener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedFeature));
    }

    @Override
    public void showForm(StateListener listener, Form form) {
        logger.error("RuaCardReader: showFormOnCardReader - Not Supported");
        listener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedFeature));
    }

    /**
     * Returns the requested language unchanged without sending anything to the device.
     */
    @Override
    public ECLLanguageInformation setCurrentLanguage(ECLLanguageInformation languageInformation) {
        return languageInformation;
    }

    /**
     * Reports an UNSET language and country; the device is not contacted.
     */
    @Override
    public ECLLanguageInformation resetCurrentLanguage() {
        return new ECLLanguageInformation(ECLLanguageCode.UNSET, ECLCountryCode.UNSET);
    }

    @Override
    public void currentLanguageNotNeededAnymore() {

    }

    /**
     * A one-shot operation listener receives the key update result or a failure and removes
     * itself. The posted runnable converts each key, in list order, into RuaCapkData by copying
     * its eight fields and sends them with fileDate in one update request; an empty list sends a
     * request with no keys.
     */
    @Override
    public void updateKeys(UpdateKeysStateListener listener, List<ECLPublicKeyData> keysData, String fileDate) {
        logger.info("RuaCardReader: updateKeysOnCardReader");

        ruaProxyOperationsListener.addTransactionListener(new RuaTransactionListener() {

            @Override
            public void onEmvCapkUpdateCompleted(ECLCardReaderKeysResult keysResult) {
                listener.updatedKeys(keysResult);
                listener.completed();

                ruaProxyOperationsListener.removeTransactionListener(this);
            }

            @Override
            public void onEmvCapkUpdateFailure(ECLCommerceError error) {
                listener.failed(error);

                ruaProxyOperationsListener.removeTransactionListener(this);
            }

            @Override
            public void onError(ECLCommerceError error) {
                onEmvCapkUpdateFailure(error);
            }
        });

        dispatcher.postRunnable(new Runnable() {
            @Override
            public void run() {
                RuaEmvCapkUpdateRequest emvCapkUpdateRequest = new RuaEmvCapkUpdateRequest();

                List<RuaCapkData> capkDataList = new ArrayList<RuaCapkData>();

                for (ECLPublicKeyData eclPublicKeyData : keysData) {
                    String rId = eclPublicKeyData.getrId();
                    String hashId = eclPublicKeyData.getHashId();
                    String cAPublicKeyIndex = eclPublicKeyData.getcAPublicKeyIndex();
                    String digitalSignatureId = eclPublicKeyData.getDigitalSignatureId();
                    String cAPublicKey = eclPublicKeyData.getcAPublicKey();
                    String cAPublicKeyLength = eclPublicKeyData.getcAPublicKeyLength();
                    String exponent = eclPublicKeyData.getExponent();
                    String checkSum = eclPublicKeyData.getCheckSum();

                    RuaCapkData mwCapkData = new RuaCapkData(rId,
                            hashId,
                            cAPublicKeyIndex,
                            digitalSignatureId,
                            cAPublicKey,
                            cAPublicKeyLength,
                            exponent,
                            checkSum);

                    capkDataList.add(mwCapkData);
                }

                emvCapkUpdateRequest.setEmvCapkDate(fileDate);
                emvCapkUpdateRequest.setKeys(capkDataList);

                rua.startEmvCapkUpdate(emvCapkUpdateRequest);
            }
        });
    }

    @Override
    public void calculateMacValue(ECLMacValueData.MacType macType, ECCSensitiveData data, boolean prompts, CalculateMacValueStateListener listener) {
        logger.error("RuaCardReader: calculateMacValue - Not Supported");
        listener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedFeature));
    }

    @Override
    public void validateMacValue(ECLMacValueData.MacType macType,
                                 ECCSensitiveData sensitiveData,
                                 boolean prompts,
                                 ECCSensitiveData data,
                                 ValidateMacValueStateListener listener) {
        logger.error("RuaCardReader: validateMacValue - Not Supported");
        listener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedFeature));
    }

    /**
     * The device must be connected for updates.
     */
    @Override
    public boolean canUpdateWhileDisconnected() {
        return false;
    }

    @Override
    public void loadSessionKeys(List<ECLSessionKey> sessionKeys, LoadSessionKeysStateListener listener) {
        logger.error("RuaCardReader: loadSessionKeys - Not Supported");
        listener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedFeature));
    }

    /**
     * A one-shot operation listener receives the device status or a failure and removes itself;
     * general errors are routed to the failure path.
     */
    @Override
    public void refreshStatus(DeviceStatusStateListener listener) {
        logger.info("RuaCardReader: refreshStatus");

        ruaProxyOperationsListener.addTransactionListener(new RuaTransactionListener() {
            @Override
            public void onError(ECLCommerceError error) {
                onDeviceStatusFailure(error);
            }

            @Override
            public void onDeviceStatusCompleted(CardReaderDeviceStatus status) {
                listener.providedDeviceStatus(status);
                listener.completed();

                ruaProxyOperationsListener.removeTransactionListener(this);
            }

            @Override
            public void onDeviceStatusFailure(ECLCommerceError error) {
                listener.failed(error);

                ruaProxyOperationsListener.removeTransactionListener(this);
            }
        });


        dispatcher.postRunnable(new Runnable() {
            @Override
            public void run() {
                rua.refreshStatus();
            }
        });

    }

    @Override
    public void reset(StateListener listener) {
        logger.error("RuaCardReader: reset - Not Supported");
        listener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedFeature));
    }

    @Override
    public void reboot(StateListener listener) {
        logger.error("RuaCardReader: reboot - Not Supported");
        listener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedFeature));
    }

    private RuaWrapperError convertToRuaError(ECCError error) {
        // every error maps to the general error
        return RuaWrapperError.GeneralError.GeneralError;
    }

    /**
     * Reads fresh attributes, which also replaces name; null attributes mean the reader is not
     * capable of pairing.
     */
    @Override
    public boolean isCapableOfPairing() {
        ECLCardReaderAttributes attributes = getAttributesForInitializedCardReader();

        return attributes != null && attributes.isCapableOfPairing();
    }

    /**
     * A null listener means nothing is started. The posted runnable reads name when it runs, so it
     * may be the connected device's name set by getAttributesForInitializedCardReader.
     */
    @Override
    public void pair(final StateListener listener) {

        if (listener == null) {
            return;
        }

        dispatcher.postRunnable(new Runnable() {
            @Override
            public void run() {
                rua.pair(name, new RuaDevicePairingListener() {
                    @Override
                    public void devicePairingStarted() {
                        listener.started();
                    }

                    @Override
                    public void devicePairingSucceeded() {
                        listener.completed();
                    }

                    @Override
                    public void devicePairingFailed(RuaWrapperError ruaWrapperError) {
                        // Wrapper pairing errors are converted to commerce errors before reaching
                        // the listener.
                        listener.failed(RuaWrapperErrorToCommerceError.convert(ruaWrapperError));
                    }
                });
            }
        });
    }

    /**
     * Maps the three wrapper formats to their ROAM equivalents; any other value becomes
     * UNSPECIFIED.
     */
    private ECLTrackDataFormat convertTrackDataFormat(RuaTrackDataFormat trackDataFormat) {
        ECLTrackDataFormat commerceTrackDataFormat = ECLTrackDataFormat.UNSPECIFIED;
        
        switch (trackDataFormat) {
        case EMV:
            commerceTrackDataFormat = ECLTrackDataFormat.ROAM_EMV;
            break;
        case MSD:
            commerceTrackDataFormat = ECLTrackDataFormat.ROAM_MSD;
            break;
        case MSD_CONTACTLESS:
            commerceTrackDataFormat = ECLTrackDataFormat.ROAM_MSD_CONTACTLESS;
            break;
        default:
            commerceTrackDataFormat = ECLTrackDataFormat.UNSPECIFIED;
            break;        
        }
        
        return commerceTrackDataFormat;
    }
    
    /**
     * Passes the production flag straight to the wrapper.
     */
    @Override
    public void setIsProduction(boolean production) {
        rua.setIsProduction(production);
    }

    /**
     * Converts wrapper card data for both the transaction flow and standalone card reads; null
     * input gives null. The entry mode follows the read source: a magstripe read flagged as
     * fallback becomes EMV_CHIP_MSR_FALLBACK, and manual or unknown sources leave it null.
     */
    private ECLMagStripeCardData convertRuaToSwipedData(RuaCardData ruaCardData) {

        if (ruaCardData == null) {
            return null;
        }

        ECLPosEntryMode entryMode = null;

        switch (ruaCardData.getCardReadSource()) {
            case MAGSTRIPE:
                entryMode = ruaCardData.isFallback() ? ECLPosEntryMode.EMV_CHIP_MSR_FALLBACK : ECLPosEntryMode.SWIPED;
                break;
            case CONTACTLESS:
                entryMode = ECLPosEntryMode.MSD_PROXIMITY;
                break;
            case EMV_CONTACT:
                entryMode = ECLPosEntryMode.EMV_CHIP_WITH_CVV_OR_ICVV;
                break;
            default:
                break;
        }

        // The entry type comes from convertSource, while the entry capability is fixed to contact
        // chip for every source.
        ECLMagStripeCardData swipedCardData = new ECLMagStripeCardData(convertSource(ruaCardData.getCardReadSource()),
                ECLPosEntryCapability.EMV_CHIP_CONTACT_ONLY,
                entryMode,
                ECLTriState.YES);

        swipedCardData.setLastName(ruaCardData.getCardholderLastName());
        swipedCardData.setFirstName(ruaCardData.getCardholderFirstName());

        // Expiration is copied only when present, so a missing date leaves the card data's own
        // default.
        if (ruaCardData.getExpirationDate() != null) {
            swipedCardData.setExpirationDate(ruaCardData.getExpirationDate());
        }

        swipedCardData.setFormatCode(ruaCardData.getFormatCode());

        swipedCardData.setServiceCode(ruaCardData.getServiceCode());

        swipedCardData.setFallback(ruaCardData.isFallback());

        swipedCardData.setCardEncryptionFormat(ruaCardData.getCardEncryptionFormat());

        swipedCardData.setTrackDataFormat(convertTrackDataFormat(ruaCardData.getTrackDataFormat()));

        // The wrapper's PAN is stored as the masked PAN, and the encrypted tracks and KSN are
        // copied as given.
        swipedCardData.setMaskedPan(ruaCardData.getPan());

        swipedCardData.setEncryptedTrack1Data(ruaCardData.getTrack1encrypted());
        swipedCardData.setEncryptedTrack2Data(ruaCardData.getTrack2encrypted());

        swipedCardData.setEncryptedCombineTrack1Data(ruaCardData.getTrackAllEncrypted());

        swipedCardData.setKsn(ruaCardData.getEncryptionKsn());

        return swipedCardData;
    }
    
}
