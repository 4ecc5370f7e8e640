/*
 * Adapts the commerce layer's card-reader interface onto an IngenicoRbaWrapper device.
 * Device-level calls such as connect, disconnect, update, reset and reboot first register a
 * one-shot listener on the connection, update or operations proxy, and then invoke the wrapper;
 * that listener reports to the state-machine listener and removes itself. A transaction runs on a
 * DefaultTransactionFlow whose callbacks turn device data (EMV TLV tags, mag-stripe card data,
 * signatures, gratuity, status) into commerce objects for the transaction's state listener, while
 * the handle and cancel methods carry the host outcome or a cancellation back into the same flow.
 * For Canadian Interac chip-contact cards, a device MAC is added to the authorization request and
 * the outcome's MAC is verified before the response is sent. Shared state consists of the three
 * proxy listeners, the disconnect-listener map and the cached card-reader attributes.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;
import com.fenterio.commerce.datatype.ECLConnectionMethod;
import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.commerce.datatype.ECLEmvApplicationProviderRid;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLLanguageUtils;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLPosEntryCapability;
import com.fenterio.commerce.datatype.ECLPosEntryMode;
import com.fenterio.commerce.datatype.ECLPosEntryModeUtil;
import com.fenterio.commerce.datatype.ECLSessionKeyType;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;
import com.fenterio.commerce.datatype.ECLTriState;
import com.fenterio.terminal.ingenico.CardReaderModes;
import com.fenterio.terminal.ingenico.ConnectivitySettings;
import com.fenterio.terminal.ingenico.IngenicoAccountType;
import com.fenterio.terminal.ingenico.IngenicoCardData;
import com.fenterio.terminal.ingenico.IngenicoCardReaderMode;
import com.fenterio.terminal.ingenico.IngenicoCardSource;
import com.fenterio.terminal.ingenico.IngenicoConfirmationResponseCode;
import com.fenterio.terminal.ingenico.IngenicoNonEmvTag;
import com.fenterio.terminal.ingenico.IngenicoPaymentType;
import com.fenterio.terminal.ingenico.IngenicoPinData;
import com.fenterio.terminal.ingenico.IngenicoPredefinedMessageType;
import com.fenterio.terminal.ingenico.IngenicoPublicKeyData;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperException;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;
import com.fenterio.terminal.ingenico.IngenicoSignatureCaptureDataFormat;
import com.fenterio.terminal.ingenico.IngenicoSignatureRequestReason;
import com.fenterio.terminal.ingenico.IngenicoTransactionFlowSignatureRuleType;
import com.fenterio.terminal.ingenico.IngenicoTransactionType;
import com.fenterio.terminal.ingenico.dto.IngenicoAmountVerificationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoAuthorizationResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoCardReadRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoDeviceInformation;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvAuthorizationConfirmation;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvAuthorizationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvAuthorizationResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoGratuityEntryResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoKeysUpdateRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoMacValueCalculationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoMacValueVerificationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoPinEntryRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoSessionKeysLoadRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoShowPredefinedMessageRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoSignatureCaptureResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoTerminalConfiguration;
import com.fenterio.terminal.ingenico.dto.IngenicoTransactionFlowAuthorizationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoTransactionFlowProperties;
import com.fenterio.terminal.ingenico.dto.IngenicoTransactionFlowSignatureRule;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.transaction.DefaultTransactionFlow;
import com.fenterio.terminal.ingenico.transaction.listener.IngenicoDefaultTransactionFlowListener;
import com.fenterio.terminal.ingenico.util.HexDataUtil;
import com.fenterio.terminal.ingenico.util.IngenicoTlvData;

import nornelin.util.Base64;
import nornelin.util.Hex;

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
 * Each instance serves one wrapper and one dispatcher. The connection proxy is supplied by the
 * creator and may be shared, while the operations and update proxies are created here and attached
 * to the wrapper. Per-operation listeners are short-lived and are added to these proxies around
 * every request.
 */
class RBACardReader implements CardReaderImplInterface {

    /**
     * EMV tag read from the confirmation TLV data and stored on the EMV outcome as the ICC final
     * TSI.
     */
    private static final String emvTsiTag = "9B";
    /**
     * EMV tag whose value is copied from the confirmation TLV data onto the EMV outcome as the
     * issuer script results.
     */
    private static final String issuerScriptResultsTag = "9F5B";
    private static final Logger logger = LoggerFactory.getLogger(RBACardReader.class);
    /**
     * Encoder shared by all instances. buildInteracMacData uses it to base64-encode the journal
     * part of the MAC input, and validateMacValue uses it to decode its input without line
     * wrapping.
     */
    final private static Base64 base64 = ECLCommerce.commerceFactories.getBase64();
    /**
     * Identifier of the non-EMV tag holding the device's confirmation response code as hex text;
     * toAuthorizationResult reads it.
     */
    private static final String confirmationResponseCodeTag = IngenicoNonEmvTag.CONFIRMATION_RESPONSE_CODE.getTagId();
    /**
     * Charset hexToString uses to turn the decoded bytes of a hex tag value into text.
     */
    private static final Charset utf8Charset = Charset.forName("UTF-8");

    private final ECLDispatcher dispatcher;
    /**
     * Not final because getAttributesForInitializedCardReader replaces it whenever device
     * information converts to non-null attributes. getName reads it, and the signature capability
     * check reads it too; that check dereferences it without a null check.
     */
    private ECLCardReaderAttributes cardReaderAttributes;
    private final IngenicoRbaWrapper rbaWrapper;
    private final RBACommerceUtil commerceUtil;

    /**
     * Fan-out proxy that the wrapper reports operation results to. Each request method adds its
     * own RBATransactionListener here before posting the request.
     */
    private final RBAProxyOperationsListener operationsListener;
    /**
     * Proxy for connect and disconnect events, supplied by the creator rather than built here. The
     * adapters from addDisconnectListener, plus the one-shot listeners from connect and
     * disconnect, are registered on it.
     */
    private final RBAProxyConnectionListener connectionListener;
    /**
     * Proxy for firmware and software update events. update registers its per-call listener here.
     */
    private final RBAProxyUpdateListener updateListener;

    /**
     * Maps each caller's disconnect listener to the adapter registered on the connection proxy.
     * removeDisconnectListener can then detach the exact same adapter object, and a repeated add
     * is detected by key.
     */
    private final HashMap<CardReaderImplInterface.DisconnectListener, RBAConnectionListener> disconnectListenerMap;

    /**
     * The wrapper may be null. In that case the operation and update proxies are not attached
     * here; initialize performs the same two assignments later, without any null check.
     */
    public RBACardReader(ECLDispatcher dispatcher, IngenicoRbaWrapper rbaWrapper, ECLCardReaderAttributes cardReaderAttributes,
                         RBAProxyConnectionListener rbaProxyConnectionListener) {
        this.dispatcher = dispatcher;
        this.cardReaderAttributes = cardReaderAttributes;
        this.rbaWrapper = rbaWrapper;
        this.commerceUtil = new RBACommerceUtil();
        this.operationsListener = new RBAProxyOperationsListener();
        this.connectionListener = rbaProxyConnectionListener;
        this.updateListener = new RBAProxyUpdateListener();
        this.disconnectListenerMap = new HashMap<>();
        if (rbaWrapper != null) {
            logger.info("setting RBA operation listener to {}", operationsListener);
            rbaWrapper.setWrapperOperationListener(operationsListener);
            logger.info("setting RBA update listener to {}", updateListener);
            rbaWrapper.setWrapperUpdateListener(updateListener);
        }
    }

    /**
     * Wraps the caller's listener in an adapter that reacts only to onDisconnect. If the map
     * already holds this listener the method returns early, so one caller never gets two adapters
     * or duplicate callbacks.
     */
    @Override
    public void addDisconnectListener(final CardReaderImplInterface.DisconnectListener listener) {
        if (disconnectListenerMap.containsKey(listener)) {
            return;
        }

        final RBAConnectionListener rbaListener = new RBAConnectionListener() {
            @Override
            public void onConnectingDevice(ECLConnectionMethod connectionMethod) {
                // no op
            }
            @Override
            public void onDeviceConnect(ECLCardReaderAttributes attributes, ConnectivitySettings connectivitySettings) {
                // no op
            }
            @Override
            public void onDeviceConnectFailure(ECLCommerceError error) {
                // no op
            }
            @Override
            public void onDisconnect() {
                // The disconnected error goes through the operations proxy before the caller hears
                // of the disconnect. Operation listeners waiting on the device therefore receive
                // it through broadcastError first.
                operationsListener.broadcastError(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderDisconnected));
                listener.onDisconnect();
            }
            @Override
            public void onDisconnectForUpdate() {
                // no op
            }
        };

        logger.info("adding {} to RBA proxy connection listener", rbaListener);
        connectionListener.addListener(rbaListener);
        // Recorded only after the adapter is registered, so the map holds exactly the adapters
        // that were added to the proxy.
        disconnectListenerMap.put(listener, rbaListener);
    }

    @Override
    public void deviceWillBeReleased() {
        // no op
    }

    @Override
    public void removeDisconnectListener(final CardReaderImplInterface.DisconnectListener listener) {
        // The map lookup yields the adapter created in addDisconnectListener; for a listener that
        // was never added it yields null, and that null is passed on to removeListener.
        RBAConnectionListener rbaListener = disconnectListenerMap.get(listener);

        if (connectionListener != null) {
            logger.info("removing {} to RBA proxy connection listener", rbaListener);
            connectionListener.removeListener(rbaListener);
        }

        disconnectListenerMap.remove(listener);
    }

    @Override
    public String getName() {
        // Returns null until attributes arrive, either through the constructor or through
        // getAttributesForInitializedCardReader.
        if (cardReaderAttributes != null) {
            return cardReaderAttributes.getName();
        } else {
            return null;
        }
    }

    /**
     * Blocks the calling thread while a worker thread fetches device information. The result is
     * converted into card-reader attributes and cached only when the conversion is non-null, so a
     * failed fetch returns null but keeps the attributes known before.
     */
    @Override
    public ECLCardReaderAttributes getAttributesForInitializedCardReader() {
        ECLCardReaderAttributes attributes = null;

        // RetrieveIngenicoDeviceTask returns only after its worker thread has stored a result,
        // unless the waiting thread is interrupted.
        IngenicoDeviceInformation deviceInformation = new RetrieveIngenicoDeviceTask(rbaWrapper).retrieveDeviceInformation();

        attributes = RBADeviceInformationToCardReaderAttributes.convert(deviceInformation);

        if (attributes != null) {
            cardReaderAttributes = attributes;
        }

        return attributes;
    }

    @Override
    public void pair(final CardReaderStateMachine.StateListener listener) {
        // A null listener is ignored outright, since there is nobody to report the refusal to.
        if (listener == null) {
            return;
        }

        // Pairing is not supported. The refusal is posted through the dispatcher, so the caller
        // receives failed asynchronously and never inside pair itself.
        dispatcher.postRunnable(new Runnable() {
            public void run() {
                listener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLDevicePairingNotSupported));
            }
        });

    }

    @Override
    public boolean isCapableOfPairing() {
        return false;
    }

    @Override
    public boolean isUpToDate() throws ECLCommerceException {
        // The wrapper exception is converted to a commerce error, and only its code is rethrown;
        // the original exception and its stack are not attached.
        try {
            return rbaWrapper.isUpToDate();
		} catch (IngenicoRbaWrapperException e) {
			ECLCommerceError commerceError = RBAWrapperErrorToCommerceError.convert(e.getError());
			throw new ECLCommerceException(commerceError.getCode());
		}
    }

    @Override
    public void handleErrorBeforeInteraction(CardReaderStateMachine.TransactionStateListener listener, CardReaderTransaction transaction, ECCError eclCommerceError) {
        // The cast assumes every transaction handed to this class was built by beginTransaction as
        // an RBACardReaderTransaction.
        RBACardReaderTransaction rbaTransaction = (RBACardReaderTransaction) transaction;

        listener.transactionFailedFromExternal(rbaTransaction, eclCommerceError);
        listener.completed();

        rbaTransaction.getTransactionFlow().endTransactionWithError(toRbaWrapperError(eclCommerceError));
    }

    @Override
    public void connect(final CardReaderStateMachine.StateListener listener) {
    	logger.info("RBACardReader: connect");

        // Already connected: completes synchronously and registers no listener.
        if (rbaWrapper.isDeviceConnected()) {
            listener.completed();
            return;
        }

        // One-shot listener. It resolves on connect, on connect failure or on disconnect, and
        // removes itself in each case. It is registered before connect() so that an immediate
        // callback from the wrapper is not missed.
        connectionListener.addListener(new RBAConnectionListener() {
            @Override
            public void onConnectingDevice(ECLConnectionMethod connectionMethod) {
                // no op
            }
            @Override
            public void onDeviceConnect(ECLCardReaderAttributes attributes, ConnectivitySettings connectivitySettings) {
                listener.completed();
                connectionListener.removeListener(this);
            }
            @Override
            public void onDeviceConnectFailure(ECLCommerceError error) {
                listener.failed(error);
                connectionListener.removeListener(this);
            }
            @Override
            public void onDisconnect() {
                listener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderDisconnected));
                connectionListener.removeListener(this);
            }
            @Override
            public void onDisconnectForUpdate() {
                // no op
            }
        });

        // Asynchronous: the outcome arrives only through the listener registered above.
        rbaWrapper.connect();
    }

    @Override
    public void initialize(final CardReaderStateMachine.StateListener listener) {
		logger.info("RBACardReader: initialize");

		logger.info("setting RBA operation listener to {}", operationsListener);
		// Reattaches both proxies. This is required when the constructor received a null wrapper,
		// and it repeats the assignment otherwise. The listener then completes synchronously.
		rbaWrapper.setWrapperOperationListener(operationsListener);
		logger.info("setting RBA update listener to {}", updateListener);
		rbaWrapper.setWrapperUpdateListener(updateListener);
		
		listener.completed();
    }

    @Override
    public void disconnect(final CardReaderStateMachine.StateListener listener) {
        logger.info("RBACardReader: disconnect");

        // Completes only when the proxy reports onDisconnect. Connect events and connect failures
        // are ignored, so if the device never reports a disconnect the listener stays registered
        // and the state listener is never called.
        connectionListener.addListener(new RBAConnectionListener() {
            @Override
            public void onConnectingDevice(ECLConnectionMethod connectionMethod) {
                // no op
            }
            @Override
            public void onDeviceConnect(ECLCardReaderAttributes attributes, ConnectivitySettings connectivitySettings) {
                // no op
            }
            @Override
            public void onDeviceConnectFailure(ECLCommerceError error) {
                // no op
            }
            @Override
            public void onDisconnect() {
                listener.completed();
                connectionListener.removeListener(this);
            }
            @Override
            public void onDisconnectForUpdate() {
                // no op
            }
        });

        rbaWrapper.disconnect();
    }

    @Override
    public void update(final CardReaderStateMachine.StateListener originalListener, boolean force) {
        logger.info("RBACardReader: update, force = {}", Boolean.toString(force));

        updateListener.addListener(new RBAUpdateListener() {

            @Override
            public void ondeviceUpdateStarting(ECLCommerceCardReaderUpdateType type) {
                if (type == ECLCommerceCardReaderUpdateType.FIRMWARE) {
                    originalListener.progress(ECLTransactionProgress.FIRMWARE_UPDATE_STARTED);
                } else if (type == ECLCommerceCardReaderUpdateType.FENTERIO) {
                    originalListener.progress(ECLTransactionProgress.FENTERIO_UPDATE_STARTED);
                }
            }

            @Override
            public void onDeviceRebootAfterFenterioUpdate() {
                originalListener.progress(ECLTransactionProgress.FENTERIO_UPDATE_REBOOT);
            }

            @Override
            public void onDeviceRebootAfterEMVKeyUpdate() {
                originalListener.progress(ECLTransactionProgress.EMV_KEY_UPDATE_REBOOT);
            }

            @Override
            public void onDeviceRebootAfterFirmwareUpdate() {
                originalListener.progress(ECLTransactionProgress.FIRMWARE_UPDATE_REBOOT);
            }

            @Override
            public void onDeviceUpdateSuccess() {
                originalListener.completed();
                updateListener.removeListener(this);
            }
            @Override
            public void onDeviceUpdateFailure(ECLCommerceError error) {
                originalListener.failed(error);
                updateListener.removeListener(this);
            }
        });

        // The wrapper decides whether an update is needed; completion arrives through the listener
        // added above.
        rbaWrapper.doDeviceUpdate();
    }

    @Override
    public void startTransaction(final CardReader cardReader, final CardReaderStateMachine.TransactionStateListener listener,
                                 final ECLCardReaderTransactionDetails details) {
    	// Any exception thrown while building the transaction is logged and swallowed. In that
    	// case the state listener receives no transactionStarted or failure callback from this
    	// method.
    	try {
    		beginTransaction(cardReader, listener, details);
    	} catch(Exception e) {
    		logger.error("startTrans", e);
    	}
    }
    
    /**
     * Builds the transaction, gets a DefaultTransactionFlow from the wrapper's factory, attaches a
     * listener that translates every flow callback, fills flow properties from the details, and
     * finally posts the start to the dispatcher. All later handle and cancel calls reach the flow
     * through the transaction object built here.
     */
    private void beginTransaction(final CardReader reader, final CardReaderStateMachine.TransactionStateListener listener,
            final ECLCardReaderTransactionDetails details) {
    	logger.info("RBACardReader: startTransactionOnCardReader");
    	
    	final RBACardReaderTransaction rbaTransaction = new RBACardReaderTransaction(details);
    	
    	// The listener is stored on the transaction, and the callbacks below read it back from
    	// there. handleEmvTransactionOutcome and handleEmvTransactionTransportCommunicationError
    	// replace it later, and later callbacks then report to the replacement.
    	rbaTransaction.setListener(listener);

    	final DefaultTransactionFlow transactionFlow = rbaWrapper.getTransactionFlowFactory().getDefaultTransactionFlow();
      transactionFlow.setIngenicoRbaWrapper(rbaWrapper);
    	
    	// The flow is kept on the transaction so that the outcome, error and cancel methods can
    	// send responses or end it.
    	rbaTransaction.setTransactionFlow(transactionFlow);

    	// Callbacks below that act on events drop the event when the card reader has no active
    	// transaction, so a flow that outlives its transaction stays silent.
    	// onConfigurationRequiresSessionKeys is the one callback without this check.
    	transactionFlow.setTransactionFlowListener(
    			new IngenicoDefaultTransactionFlowListener() {

    				@Override
    				public void onStatusUpdate(IngenicoRbaWrapperStatus rbaWrapperStatus) {
              
    					final CardReaderTransaction activeTransaction = reader.getActiveTransaction();
    					if (activeTransaction != null) {
    						logger.info("TransactionFlowListener: onStatusUpdate - {}", rbaWrapperStatus);
    						// Wrapper statuses without a commerce equivalent convert to null and
    						// are skipped.
    						ECLTransactionProgress eclTransactionProgress = RBAWrapperStatusToTransactionProgress.convert(rbaWrapperStatus);
    						if (eclTransactionProgress != null) {
    							// Progress kinds that the state machine already handles itself for
    							// the TRANSACTION operation are not forwarded, which avoids
    							// reporting them twice.
    							if (!CardReaderStateMachine.CardReaderOperation.TRANSACTION.isProgressHandled(eclTransactionProgress)) {
    								rbaTransaction.getListener().progress(eclTransactionProgress);
    							}
    						}
    					}
    				}

    				@Override
    				public void onEmvAuthRequestDataAvailable(IngenicoEmvAuthorizationRequest data) {
    					final CardReaderTransaction activeTransaction = reader.getActiveTransaction();
    					if (activeTransaction != null) {
    						logger.info("RBACardReader(TransactionFlowListener): onEmvAuthRequestDataAvailable");
    						final CardReaderStateMachine.TransactionStateListener transactionListener = rbaTransaction.getListener();

    						final IngenicoTransactionType rbaTxnType = data.getTransactionType();
    						final ECLCardEntryType cardEntryType = toCardEntryType(data.getCardSource());
    						final ECLLanguageInformation transactionLanguage = data.getTransactionLanguage();

    						final IngenicoTerminalConfiguration terminalConfiguration = rbaWrapper.getTerminalConfiguration();

    						final ECLPosEntryCapability posEntryCapability = getPosEntryCapability(terminalConfiguration);

    						final ECLPosEntryMode posEntryMode = data.getPosEntryMode();

    						final IngenicoTlvData tlvData = data.getTlvData();
                // Copies every EMV tag reported by the wrapper, with its value, into a map sized
                // to the tag count.
                final HashMap<String, String> hsTlv = new HashMap<String, String>(tlvData.getEmvTags().size());
                
                for(String s: tlvData.getEmvTags()) {
                  String tagValue = tlvData.getEmvTagValue(s);
                  hsTlv.put(s, tagValue);
                }
                
                String encryptionKsn = tlvData.getEncryptionKsn();
                
                if(encryptionKsn != null) {
                  // The wrapper fields below are not EMV tags, so they are stored under fixed map
                  // keys. The encryption KSN goes under C0, all-track encrypted data under D0 and
                  // the EMV key date under 40, each only when non-null.
                  hsTlv.put("C0", encryptionKsn);
                }
                
                String trackDataTag = tlvData.getTrackAllEncrypted();
                
                if(trackDataTag != null) {
                  hsTlv.put("D0", trackDataTag);
                }
                
                String keyDate = tlvData.getEmvKeyDate();
                
                if (keyDate != null) {
                  hsTlv.put("40", keyDate);
                }
    						
                String encryptedpinblock = tlvData.getEncryptedPinBlock();
                
                // An encrypted PIN block is stored under 99, and its KSN under C1. The KSN is
                // considered only when a PIN block exists, so C1 is never present without 99.
                if (encryptedpinblock != null) {
                  hsTlv.put("99", encryptedpinblock);
                  
                  String encKeySn = tlvData.getEncryptedPinBlockKsn();
                  
                  if(encKeySn != null) {
                    hsTlv.put("C1", encKeySn);
                  }
                }
                

                // An alias of the same map, not a copy; the Interac entries and the MAC are
                // written into this single map.
                final HashMap<String, String> tlvHash = hsTlv;

    						// The provider comes from the first AID tag that maps to a known
    						// provider; see determineApplicationProviderRid.
    						final ECLEmvApplicationProviderRid applicationProviderRid = determineApplicationProviderRid(tlvData);
    						// toAccountType yields UNSET when the wrapper reports no Interac
    						// account type, so the switch below never receives null.
    						final ECLAccountType emvEmbeddedAccountType = RBACardReader.toAccountType(tlvData.getInteracCardAccountType());
    						// Kept for the MAC check on the outcome in preProcessEmvOutcome.
    						details.setApplicationProviderRid(applicationProviderRid);
    						// Card entry type is saved next to the RID, because
    						// preProcessEmvOutcome later reads both from the details rather than
    						// from the card data.
    						details.setCardEntryType(cardEntryType);
    						
    						if (applicationProviderRid == ECLEmvApplicationProviderRid.INTERAC) {

								// CHECKING writes 00 and SAVINGS writes 01 into 5F57. For UNSET or
								// UNKNOWN, any 5F57 the card itself supplied is removed, so the
								// map never carries an account type the code did not choose.
								switch (emvEmbeddedAccountType) {
									case CHECKING:
										tlvHash.put("5F57", "00");
										break;
									case SAVINGS:
										tlvHash.put("5F57", "01");
										break;
									default:
										tlvHash.remove("5F57");
										break;
								}

    							// The processing code stays UNKNOWN for transaction types other
    							// than SALE or RETURN. Tag 37 receives the processing code and tag
    							// 38 the system trace audit number; buildInteracMacData reads both
    							// back from the map.
    							ECLInteracProcessingCode processingCode = ECLInteracProcessingCode.UNKNOWN;
    							if (rbaTxnType == IngenicoTransactionType.SALE) {
    								processingCode = ECLInteracProcessingCode.getSaleProcessingCode(emvEmbeddedAccountType, cardEntryType, false);
    							} else if (rbaTxnType == IngenicoTransactionType.RETURN) {
    								processingCode = ECLInteracProcessingCode.getReturnProcessingCode(emvEmbeddedAccountType, cardEntryType);
    							}
    							tlvHash.put("37", processingCode.getCode());
    							tlvHash.put("38", details.getSystemTraceAuditNumber());
    						}

    						// The listener is called synchronously when no MAC is needed.
    						// Otherwise it is called from the MAC calculation callback once tag 36
    						// has been filled.
    						applyCanadaInteracMac(terminalConfiguration, cardEntryType, applicationProviderRid, tlvHash, new PostProcessEmvAuthRequestTlvDataListener() {
    							@Override
    							public void onPostProcessEmvAuthRequestTlvDataCompleted(HashMap<String, String> tlvMap) {

    								String translatedHash = null;
    								try {
    									// Translation happens after the MAC step, so the
    									// translated string includes tag 36 whenever a MAC was
    									// added.
    									translatedHash = TlvDictionaryTranslator.translateToString(tlvMap);
    								} catch (TlvDictionaryTranslator.TlvJniInitializationException exception) {
    									// A translation failure fails and completes the
    									// transaction, and ends the device flow with the general
    									// error. No card data is delivered in that case.
    									logger.info("failed to translate tlv data from outcome");
    									ECLCommerceError specificError = new ECLCommerceError(
    											ECLCommerceError.Codes.ECLCardReaderEmvTlvTranslationFailure);
    									transactionListener.transactionFailed(rbaTransaction, specificError);
    									transactionListener.completed();
    									transactionFlow.endTransactionWithError(IngenicoRbaWrapperError.GeneralError.GeneralError);
    									return;
    								}

    								// Carries both the translated string and the raw tag map.
    								ECLEmvCardData emvCardData = new ECLEmvCardData(applicationProviderRid, 
    										cardEntryType, posEntryCapability, posEntryMode, translatedHash, tlvMap);
    								// The transaction language is set on the details before the
    								// card data is delivered, so handlers of providedEMVCardData
    								// see it.
    								rbaTransaction.getDetails().setTransactionLanguage(transactionLanguage);
    								
    								emvCardData.setAccountType(emvEmbeddedAccountType);
    								
					                transactionListener.providedEMVCardData(rbaTransaction, emvCardData);
    							}

    							@Override
    							public void onPostProcessEmvAuthRequestTlvDataFailed(ECCError error) {
    								transactionListener.transactionFailed(rbaTransaction, error);
    								transactionListener.completed();
    							}

    							@Override
    							public void onPostProcessEmvAuthRequestTlvDataProgress(ECLTransactionProgress progress) {
    								// Progress from the MAC calculation is passed straight through
    								// to the transaction listener.
    								transactionListener.progress(progress);
    							}
    						});
    					}
    				}

    				// Acts only when the terminal's country is CA, the RID is INTERAC and the card
    				// was read by chip contact. In that case it builds MAC input from tags 37,
    				// 9F02, 38 and 57, has the device calculate a MAC, and stores the result under
    				// tag 36 before completing. Every other combination completes immediately with
    				// the map unchanged.
    				private void applyCanadaInteracMac(IngenicoTerminalConfiguration terminalConfiguration, final ECLCardEntryType cardEntryType,
    						final ECLEmvApplicationProviderRid applicationProviderRid, final HashMap<String, String> tlvMap, final PostProcessEmvAuthRequestTlvDataListener listener) {
    					final ECLCountryCode countryCode = terminalConfiguration.getCountryCode();
    					if (countryCode == ECLCountryCode.CA) {
    						// Canada may need to do mac stuff for interac (Canada Debit) cards
    						if ((applicationProviderRid == ECLEmvApplicationProviderRid.INTERAC) &&
    								(cardEntryType == ECLCardEntryType.EMV_CONTACT)) {

    							// Tag 9F02 must parse as a long. For example, 1500 becomes
    							// 000000001500 inside buildInteracMacData, while a missing or
    							// non-numeric value throws NumberFormatException from there.
    							final ECCSensitiveData macData = buildInteracMacData(tlvMap.get("37"), 
    									tlvMap.get("9F02"), tlvMap.get("38"), tlvMap.get("57"));

    							// The built data is sent flagged as pre-encoded. Completion is
    							// signalled only through calculatedMacValue or failed.
    							calculateMacValue(ECLMacValueData.MacType.CANADA, macData, true, 
    									new CardReaderStateMachine.CalculateMacValueStateListener() {

    								@Override
    								public void started() {
    									// ignored
    								}

    								@Override
    								public void progress(ECLTransactionProgress progress) {
    									listener.onPostProcessEmvAuthRequestTlvDataProgress(progress);
    								}

    								@Override
    								public void completed() {
    									// ignored - completed occurs upon failed or calculateMacValueCompleted
    								}

    								@Override
    								public void failed(ECCError error) {
    									listener.onPostProcessEmvAuthRequestTlvDataFailed(error);
    								}

    								@Override
    								public void alreadyThere() {
    									// ignored
    								}
    								
    								@Override
    								public void inProgress() {
    									// ignored
    								}

    								@Override
    								public void calculatedMacValue(ECLMacValueData macValueData) {
    									// The device MAC is stored under tag 36 before the map
    									// continues to translation and delivery.
    									tlvMap.put("36", macValueData.getMacValue().getData());
    									listener.onPostProcessEmvAuthRequestTlvDataCompleted(tlvMap);
    								}
    							});
    						} else {
    							listener.onPostProcessEmvAuthRequestTlvDataCompleted(tlvMap);
    						}
    					} else {
    						listener.onPostProcessEmvAuthRequestTlvDataCompleted(tlvMap);
    					}
    				}

    				@Override
    				public void onEmvAuthConfirmationDataAvailable(IngenicoEmvAuthorizationConfirmation data) {
    					final CardReaderTransaction activeTransaction = reader.getActiveTransaction();
    					if (activeTransaction != null) {
    						final IngenicoTlvData tlvData = data.getTlvData();

    						if (tlvData != null) {
    							translateTlvToString(tlvData);
    						}

    						ECLCardTransactionOutcome outcome = null;

    						// This is the outcome set by handleEmvTransactionOutcome, or null if
    						// none was set.
    						outcome = rbaTransaction.getOutcome();
    						if (tlvData != null) {
    							// The final TSI and the card's authorization result both come from
    							// the confirmation TLV data, so they exist only when that data is
    							// present.
    							final String iccFinalTsi = tlvData.getEmvTagValue(emvTsiTag);
    							final ECLTransactionAuthorizationResult authorizationResult = toAuthorizationResult(tlvData);

    							if (outcome != null) {
    								if (outcome instanceof ECLEmvCardTransactionOutcome) {
    									ECLEmvCardTransactionOutcome emvCardTransactionOutcome = 
    											(ECLEmvCardTransactionOutcome) outcome;

    									// Host approved but the card's result is not APPROVED: the
    									// outcome is reversed with the card's result, for example
    									// when the card declines after a host approval.
    									if ((outcome.isApproved()) && (authorizationResult != ECLTransactionAuthorizationResult.APPROVED)) {
    										emvCardTransactionOutcome.reverse(authorizationResult);
    									} else if ((outcome.isApproved() && ((ECLTransactionAuthorizationResult.APPROVED != authorizationResult) 
    											|| (ECLTransactionAuthorizationResult.PARTIALLY_APPROVED != outcome.getAuthorizationResult())))) {
    										outcome.updateResult(authorizationResult);
    									}

    									emvCardTransactionOutcome.setIccFinalTsi(iccFinalTsi);
    									final String issuerScriptResults = tlvData.getEmvTagValue(issuerScriptResultsTag);
    									// The issuer script results are taken from the
    									// confirmation data and stored even when the tag is
    									// absent, in which case the stored value is whatever the
    									// TLV lookup returns.
    									emvCardTransactionOutcome.setIccIssuerScriptResults(issuerScriptResults);
    								} else {
    									logger.warn("outcome not for emv");
    								}
    							} else {
    								// With no host outcome, a new EMV outcome is built from the
    								// card's result, the current time and the TSI. It is stored so
    								// that later signature, gratuity and completion callbacks see
    								// it.
    								outcome = new ECLEmvCardTransactionOutcome(authorizationResult, new Date(), iccFinalTsi);
    								rbaTransaction.setOutcome(outcome);
    							}
    						}

    						// The outcome is forwarded even when the TLV data is null. If no
    						// outcome existed either, the listener receives null.
    						rbaTransaction.getListener().providedAuthorizationConfirmation(rbaTransaction, outcome);
    					}
    				}

    				@Override
    				public void onSignatureCaptureDataAvailable(IngenicoSignatureCaptureResponse data) {
    					final CardReaderTransaction activeTransaction = reader.getActiveTransaction();
    					if (activeTransaction != null) {
    						logger.info("RBACardReader(TransactionFlowListener): onSignatureCaptureDataAvailable");
    						final CardReaderStateMachine.TransactionStateListener transactionListener = rbaTransaction.getListener();

    						final IngenicoSignatureCaptureDataFormat rbaWrapperSignatureDataFormat = data.getDataFormat();
    						final String signatureDataString = data.getSignatureData();
    						ECLSignatureData newSignatureData = null;

    						if (rbaWrapperSignatureDataFormat == IngenicoSignatureCaptureDataFormat.LEGACY_BASE_64) {
    							newSignatureData = new ECLSignatureData(ECLSignatureData.Format.RBA_LEGACY_BASE64, signatureDataString);
    						} else if (rbaWrapperSignatureDataFormat == IngenicoSignatureCaptureDataFormat.BYTE_3_ASCII) {
    							newSignatureData = new ECLSignatureData(ECLSignatureData.Format.SIG_BIN_2, signatureDataString);
    						}

    						if (newSignatureData != null) {
    							transactionListener.signatureProvided(rbaTransaction, rbaTransaction.getOutcome(), newSignatureData);
    						} else {
    							transactionListener.signatureRequired(rbaTransaction, rbaTransaction.getOutcome(), 
    									ECLSignatureRequestReason.DEVICE_CAPTURE_DATA_FORMAT_NOT_SUPPORTED);
    						}
    					}
    				}

    				@Override
    				public void onSignatureRequired(IngenicoSignatureRequestReason reason) {
    					final CardReaderTransaction activeTransaction = reader.getActiveTransaction();
    					if (activeTransaction != null) {
    						logger.info("RBACardReader(TransactionFlowListener): onSignatureRequired");
    						final CardReaderStateMachine.TransactionStateListener transactionListener = rbaTransaction.getListener();

    						ECLSignatureRequestReason signatureRequestReason = ECLSignatureRequestReason.UNKNOWN;
    						switch (reason) {
    							case CVM_REQUIRED_DEVICE_CAPTURE_ERROR:
    								signatureRequestReason = ECLSignatureRequestReason.CVM_REQUIRED_DEVICE_CAPTURE_ERROR;
    								break;
    							case CVM_REQUIRED_DEVICE_CAPTURE_NOT_SUPPORTED:
    								signatureRequestReason = ECLSignatureRequestReason.CVM_REQUIRED_DEVICE_CAPTURE_NOT_SUPPORTED;
    								break;
    						}

    						transactionListener.signatureRequired(rbaTransaction, rbaTransaction.getOutcome(),
    								signatureRequestReason);
    					}
    				}

    				@Override
    				public void onGratuityEntryAvailable(IngenicoGratuityEntryResponse data) {
    					final CardReaderTransaction activeTransaction = reader.getActiveTransaction();
    					if (activeTransaction != null) {
    						logger.info("RBACardReader(TransactionFlowListener): onGratuityEntryAvailable");
    						final CardReaderStateMachine.TransactionStateListener transactionListener = rbaTransaction.getListener();

    						// The gratuity amount is passed along with the outcome stored on the
    						// transaction, which may still be null at this point.
    						final ECLMoney gratuityAmount = data.getGratuityAmount();

    						transactionListener.gratuityAmountProvided(rbaTransaction, rbaTransaction.getOutcome(), gratuityAmount);
    					}
    				}

    				@Override
    				public void onEmvTransactionCompleted() {
    					final CardReaderTransaction activeTransaction = reader.getActiveTransaction();
    					if (activeTransaction != null) {
    						CardReaderStateMachine.TransactionStateListener transactionListener = rbaTransaction.getListener();
    						// Reports the stored outcome as completed and then closes the
    						// operation with completed().
    						transactionListener.transactionCompleted(rbaTransaction, rbaTransaction.getOutcome());
    						transactionListener.completed();
    					}
    				}

    				@Override
    				public void onEmvTransactionFailed(IngenicoRbaWrapperError error) {
    					final CardReaderTransaction activeTransaction = reader.getActiveTransaction();
    					if (activeTransaction != null) {
    						ECLCommerceError commerceError = RBAWrapperErrorToCommerceError.convert(error);
    						ECLCardTransactionOutcome outcome = rbaTransaction.getOutcome();
    						CardReaderStateMachine.TransactionStateListener transactionListener = rbaTransaction.getListener();
    						if (outcome != null) {
    							outcome.setError(commerceError);
    							
    							if (outcome instanceof ECLEmvCardTransactionOutcome) {
    								ECLEmvCardTransactionOutcome emvCardTransactionOutcome = 
    										(ECLEmvCardTransactionOutcome) outcome;
    								if (ECLTransactionAuthorizationResult.isApproved(outcome.getAuthorizationResult())) {
    									emvCardTransactionOutcome.reverse();
    								}
    							}
    							
    							transactionListener.transactionCompleted(rbaTransaction, outcome);
    						} else {
    							transactionListener.transactionFailed(rbaTransaction, commerceError);
    						}
    						transactionListener.completed();
    					}
    				}

    				@Override
    				public void onIgnoredAuthResponse() {
    					// ignored
    				}

    				@Override
    				public void onIgnoredEmvTransactionStart() {
    					// ignored
    				}

    				@Override
    				public void onIgnoredEmvTransactionEnd() {
    					// ignored
    				}

    				@Override
    				public void onLanguageChangedOnCardReader(ECLLanguageInformation language) {
    					final CardReaderTransaction activeTransaction = reader.getActiveTransaction();
    					if (activeTransaction != null) {
    						logger.info("RBACardReader(TransactionFlowListener): onLanguageChangedOnCardReader");
    						final CardReaderStateMachine.TransactionStateListener transactionListener = rbaTransaction.getListener();

    						if (transactionListener != null) {
    							// The device's language is passed through the fallback mapping
    							// before it is reported, and a null listener simply skips the
    							// notification.
    							ECLLanguageInformation translatedLanguage = ECLLanguageUtils.getFallbackLanguage(language);
    							transactionListener.cardReaderLanguageChanged(translatedLanguage);
    						}
    					}
    				}

    				// these are for mag stripe
    				@Override
    				public void onAuthRequestDataAvailable(IngenicoTransactionFlowAuthorizationRequest data) {
    					// Builds ECLMagStripeCardData from the flow's authorization request. It
    					// fills entry type, POS capability and mode, card presence derived from
    					// the entry mode, card type, encryption and track formats, optional PIN,
    					// fallback flag, encrypted tracks, cardholder fields and account type. It
    					// then records the language and delivers the data.
    					final CardReaderTransaction activeTransaction = reader.getActiveTransaction();
    					if (activeTransaction != null) {
    						final IngenicoCardData readerCardData = data.getCardData();
    						final ECLCardEntryType cardEntryType = toCardEntryType(readerCardData.getCardSource());

    						final ECLPosEntryCapability posEntryCapability = getPosEntryCapability(rbaWrapper.getTerminalConfiguration());
    						final ECLPosEntryMode posEntryMode = data.getPosEntryMode();

    						final ECLMagStripeCardData magStripeCardData = 
    								new ECLMagStripeCardData(cardEntryType, posEntryCapability, posEntryMode,
    										ECLPosEntryModeUtil.determineCardPresenceFromEntryMode(posEntryMode));

    						// Any payment type other than DEBIT, including null, yields CREDIT.
    						final ECLCardType cardType = toCardType(data.getPaymentType());
    						magStripeCardData.setCardType(cardType);

    						magStripeCardData.setCardEncryptionFormat(readerCardData.getCardEncryptionFormat());
    						magStripeCardData.setTrackDataFormat(ECLTrackDataFormat.INGENICO_RBA_TRACK_GENERIC);

    						final IngenicoPinData cardPin = data.getPinData();

    						// PIN encryption methods other than MASTER_SESSION and DUKPT map to
    						// UNKNOWN. The PIN's KSN and data are copied unchanged.
    						if (cardPin != null) {
    							ECLEncryptionMethod encryptionMethod;
    							switch (cardPin.getEncryptionMethod()) {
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

    							magStripeCardData.setCardReaderPin(new ECLCardReaderPin(encryptionMethod, cardPin.getKsn(), 
    									cardPin.getPinData()));
    						}

    						magStripeCardData.setFallback(readerCardData.isFallback());

    						// Encryption data
    						magStripeCardData.setEncryptedCombineTrack1Data(readerCardData.getTrackAllEncrypted());
    						magStripeCardData.setEncryptedTrack1Data(readerCardData.getTrack1encrypted());
    						magStripeCardData.setEncryptedTrack2Data(readerCardData.getTrack2encrypted());

    						// Card data
    						final String cardExpiryDate = readerCardData.getExpirationDate();
    						// Only the expiry setter is skipped for null; the cardholder, KSN,
    						// PAN, service and format fields below are set even when null.
    						if (cardExpiryDate != null) {
    							magStripeCardData.setExpirationDate(cardExpiryDate);
    						}
    						magStripeCardData.setFirstName(readerCardData.getCardholderFirstName());
    						magStripeCardData.setLastName(readerCardData.getCardholderLastName());
    						magStripeCardData.setKsn(readerCardData.getEncryptionKsn());
    						magStripeCardData.setMaskedPan(readerCardData.getPan());
    						magStripeCardData.setServiceCode(readerCardData.getServiceCode());
    						magStripeCardData.setFormatCode(readerCardData.getFormatCode());

    						// A null account type, or one other than SAVINGS or CHECKING, leaves
    						// the card data's account type untouched.
    						if (data.getAccountType() != null) {
    							switch (data.getAccountType()) {
    								case SAVINGS:
    									magStripeCardData.setAccountType(ECLAccountType.SAVINGS);
    									break;
    								case CHECKING:
    									magStripeCardData.setAccountType(ECLAccountType.CHECKING);
    									break;
    								default:
    									break;
    							}
    						}

    						// The language is stored on the details before the card data is
    						// delivered, as in the EMV path.
    						rbaTransaction.getDetails().setTransactionLanguage(data.getTransactionLanguage());
    						
    						final CardReaderStateMachine.TransactionStateListener transactionListener = rbaTransaction.getListener();
    						
			                SimulatedCardReader.logObjectAsJSON(magStripeCardData);
    						transactionListener.providedMagStripeCardData(rbaTransaction, magStripeCardData);
    					}
    				}

    				@Override
    				public void onConfigurationRequiresSessionKeys(
    						EnumSet<ECLSessionKeyType> sessionKeyTypes) {
    					
    					// Not gated on an active transaction; the session key types the
    					// configuration needs go to the listener as they are.
    					rbaTransaction.getListener().needsConfigurationSessionKeys(rbaTransaction, sessionKeyTypes);
    				}
    			});

    	final IngenicoTransactionFlowProperties rbaProperties = new IngenicoTransactionFlowProperties();
    	
    	// Only the entry modes that the details allow are enabled on the device; see
    	// toCardReaderModes.
    	rbaProperties.setSupportedCardReaderModes(toCardReaderModes(details));
    	
    	rbaProperties.setTransactionBaseAmount(details.getTotal());
    	
    	// Refund types become RETURN; any other unrecognized type falls back to SALE.
    	rbaProperties.setTransactionType(toIngenicoTransactionType(details.getType()));
    	
    	rbaProperties.setOriginalTransactionAid(details.getOriginalTransactionAid());

    	rbaProperties.setCardPresent(details.getCardPresent());
    	
    	// The gratuity flow, custom entry and quick values are configured only when gratuity is
    	// supported; otherwise the properties keep their own defaults for these.
    	if (details.isGratuitySupported()) {
    		rbaProperties.setUseGratuityFlow(true);
    		
    		rbaProperties.setGratuityCustomEntryAllowed(details.isGratuityCustomAmountAllowed());
    		
    		rbaProperties.setGratuityQuickValues(commerceUtil.convertCommerceGratuityQuickValuesToRba(details.getGratuityQuickValues()));
    	}
    	
    	rbaProperties.setCashbackSupported(details.isCashbackSupported());
    	
    	rbaProperties.setCashBackLimit(details.getCashbackLimit());
    	
    	// Each allowed card type with no Ingenico payment type is skipped. An empty allowed list
    	// adds nothing, which leaves the property's allowed payment types as they were.
    	if (!details.getAllowedCards().isEmpty()) {
			for (ECLCardType o : details.getAllowedCards()) {
				final IngenicoPaymentType rbaPaymentType = RBAWrapperPaymentTypeToTenderType.convert(o);
				if (rbaPaymentType == null) {
					continue;
				}
				rbaProperties.getAllowedPaymentTypes().add(rbaPaymentType);
			}
		}

    	// Adds the non-EMV credit signature rule only when the details require it; no rule is
    	// added otherwise.
    	if (details.isNonEmvCreditSignatureRequired()) {
    		rbaProperties.addTransactionFlowSignatureRule(
            new IngenicoTransactionFlowSignatureRule(IngenicoTransactionFlowSignatureRuleType.NON_EMV_CREDIT_SIGNATURE_REQUIRED));
    	}
    	
		// Posted so that transactionStarted reaches the listener before the flow starts, and both
		// run on the dispatcher rather than on the caller's thread.
		dispatcher.postRunnable(new Runnable() {
			public void run() {
				rbaTransaction.getListener().transactionStarted(rbaTransaction);
				transactionFlow.startTransaction(rbaProperties);
			}
		});
    }

    /**
     * Copies every EMV tag and value into a map and translates it. Any exception, not only a
     * translation failure, yields null.
     */
    private String translateTlvToString(IngenicoTlvData tlvData) {
        Map<String, String> tlvMap = new HashMap<String, String>();
        
        for (String tag : tlvData.getEmvTags()) {
            tlvMap.put(tag, tlvData.getEmvTagValue(tag));
        }

        try {
            return TlvDictionaryTranslator.translateToString(tlvMap);
        } catch (Exception ex) {
			return null;
		}
    }

    /**
     * Defaults to CREDIT, so only an explicit DEBIT produces DEBIT.
     */
    private ECLCardType toCardType(IngenicoPaymentType rbaPaymentType) {
    	ECLCardType cardType = ECLCardType.CREDIT;
    	if (rbaPaymentType == IngenicoPaymentType.DEBIT) {
    		cardType = ECLCardType.DEBIT;
    	} else if (rbaPaymentType == IngenicoPaymentType.CREDIT) {
    		cardType = ECLCardType.CREDIT;
    	}
		return cardType;
	}

    /**
     * Card sources not listed in the switch map to UNKNOWN.
     */
    private ECLCardEntryType toCardEntryType(IngenicoCardSource source) {
        ECLCardEntryType result = ECLCardEntryType.UNKNOWN;
        
        switch (source) {
            case MANUAL_ENTRY:
                result = ECLCardEntryType.MANUALLY_ENTERED;
                break;
            case SWIPE:
                result = ECLCardEntryType.SWIPE;
                break;
            case CHIP_CONTACT:
                result = ECLCardEntryType.EMV_CONTACT;
                break;
            case CHIP_PROXIMITY:
                result = ECLCardEntryType.EMV_PROXIMITY;
                break;
            case MSD_PROXIMITY:
            	result = ECLCardEntryType.MSD_PROXIMITY;
            	break;
            case MOBILE:
            	result = ECLCardEntryType.MOBILE;
            	break;
        }

        return result;
    }

    /**
     * Adds one device mode per entry type the details support. For example, support for SWIPE and
     * EMV_CONTACT yields SWIPE and CHIP_CONTACT. The set is built fresh each time, so an empty set
     * is possible.
     */
    private CardReaderModes toCardReaderModes(ECLCardReaderTransactionDetails details) {
    	Set<IngenicoCardReaderMode> inputs =  new HashSet<IngenicoCardReaderMode>();
    	
    	if (details.doesSupportEntryMode(ECLCardEntryType.SWIPE)) {
    		inputs.add(IngenicoCardReaderMode.SWIPE);
    	}
    	
    	if (details.doesSupportEntryMode(ECLCardEntryType.MSD_PROXIMITY)) {
    		inputs.add(IngenicoCardReaderMode.MSD_PROXIMITY);
    	}
    	
    	if (details.doesSupportEntryMode(ECLCardEntryType.EMV_CONTACT)) {
    		inputs.add(IngenicoCardReaderMode.CHIP_CONTACT);
    	}
    	
    	if (details.doesSupportEntryMode(ECLCardEntryType.EMV_PROXIMITY)) {
    		inputs.add(IngenicoCardReaderMode.CHIP_PROXIMITY);
    	}
    	
    	if (details.doesSupportEntryMode(ECLCardEntryType.MANUALLY_ENTERED)) {
    		inputs.add(IngenicoCardReaderMode.MANUAL_ENTRY);
    	}

    	if (details.doesSupportEntryMode(ECLCardEntryType.MOBILE)) {
    		inputs.add(IngenicoCardReaderMode.MOBILE);
    	}
    	
    	final CardReaderModes crm = new CardReaderModes(inputs);
    	
		return crm;
	}

    /**
     * Reads the confirmation response code tag, converts its hex value to UTF-8 text and looks up
     * the matching code. COMPLETED counts as APPROVED and ERROR as SYSTEM_ERROR. A missing tag, or
     * any other code, leaves the result UNKNOWN.
     */
    private ECLTransactionAuthorizationResult toAuthorizationResult(IngenicoTlvData tlvData) {
        ECLTransactionAuthorizationResult result = ECLTransactionAuthorizationResult.UNKNOWN;
        final String tlvValue = hexToString(tlvData.getNonEmvTagValue(confirmationResponseCodeTag));
        
        if (tlvValue != null) {
        	IngenicoConfirmationResponseCode ccode = IngenicoConfirmationResponseCode.getByCode(tlvValue);
        	switch (ccode) {
        	case APPROVED:
        		result = ECLTransactionAuthorizationResult.APPROVED;
        		break;
        	case DECLINED:
        		result = ECLTransactionAuthorizationResult.DECLINED;
        		break;
        	case COMPLETED:
        		result = ECLTransactionAuthorizationResult.APPROVED;
        		break;
        	case ERROR:
        		result = ECLTransactionAuthorizationResult.SYSTEM_ERROR;
        		break;
        	default:
        		break;
        	}
        } 

        return result;
    }

    /**
     * Returns null when the input is null or when the hex string cannot be turned into bytes.
     * Otherwise it reads the bytes as UTF-8, so each pair of hex digits becomes one byte of the
     * text.
     */
    private String hexToString(String hexString) {
        if (hexString != null) {
            byte[] hexBytes = HexDataUtil.hexStringToByteArray(hexString);
            if (hexBytes != null) {
                return new String(hexBytes, utf8Charset);
            }
        }
        return null;
    }

    // these are for EMV

    @Override
    public void handleEmvTransactionOutcome(final CardReaderStateMachine.TransactionStateListener listener, final CardReaderTransaction transaction,
            final ECLEmvCardTransactionOutcome outcome) {
    	// Stores the host's outcome and listener on the transaction and runs preProcessEmvOutcome,
    	// which may check the Interac MAC. It then sends the device an EMV authorization response
    	// built from the outcome's result, its TLV map and its response flag. Storing the outcome
    	// first is what lets onEmvAuthConfirmationDataAvailable reconcile against it later.
    	logger.info("RBACardReader: handleEmvTransactionOutcome");
    	
    	final RBACardReaderTransaction rbaTransaction = (RBACardReaderTransaction) transaction;
    	rbaTransaction.setListener(listener);
    	rbaTransaction.setOutcome(outcome);

		preProcessEmvOutcome(transaction, outcome, new PreProcessEmvTransactionOutcomeListener() {
			@Override
			public void onPreProcessEmvTransactionOutcomeCompleted() {
				final IngenicoEmvAuthorizationResponse response = new IngenicoEmvAuthorizationResponse(outcome.getAuthorizationResult());

				// toMap may return null, in which case the response carries only the result and
				// the response flag. Entries whose values are null are left out.
				final Map<String, String> simpleMap = EmvCardTransactionOutcomeTLVConversion.toMap(outcome);

				if (simpleMap != null) {
					for (String key : simpleMap.keySet()) {
						String value = simpleMap.get(key);
						if (value != null) {
							response.putEmvTagValue(key, value);
						}
					}
				}
				
				response.addAuthorizationResponseFlag(outcome.getAuthorizationResponseFlag());
		        
				rbaTransaction.getTransactionFlow().sendEmvAuthResponse(response);
			}

			@Override
			public void onPreProcessEmvTransactionOutcomeFailed(ECCError error) {
				final CardReaderStateMachine.TransactionStateListener transactionListener = rbaTransaction.getListener();
				if (outcome != null) {
					outcome.setError(error);

					if (ECLTransactionAuthorizationResult.isApproved(outcome.getAuthorizationResult())) {
						outcome.reverse();
					}

					transactionListener.transactionCompleted(rbaTransaction, outcome);
				} else {
					transactionListener.transactionFailed(rbaTransaction, error);
				}

				transactionListener.completed();

				rbaTransaction.getTransactionFlow().endTransactionWithError(IngenicoRbaWrapperError.GeneralError.GeneralError);
			}

			@Override
			public void onPreProcessEmvTransactionOutcomeProgress(ECLTransactionProgress progress) {
				listener.progress(progress);
			}
		});
	}

	/**
	 * Contactless partial approvals are rejected before any MAC work. For CA terminals with an
	 * INTERAC RID and chip-contact entry, both saved on the details in
	 * onEmvAuthRequestDataAvailable, the outcome's MAC is verified on the device. Every other case
	 * completes immediately.
	 */
	private void preProcessEmvOutcome(CardReaderTransaction transaction, ECLEmvCardTransactionOutcome outcome, final PreProcessEmvTransactionOutcomeListener listener) {
		final RBACardReaderTransaction rbaTransaction = (RBACardReaderTransaction) transaction;

		final ECLCardReaderTransactionDetails details = rbaTransaction.getDetails();

		// Partial approval is refused only for EMV_PROXIMITY entries; contact and other entries go
		// on to the country check.
		if ((outcome.getAuthorizationResult() == ECLTransactionAuthorizationResult.PARTIALLY_APPROVED)
				&& (outcome.getCardEntryType() == ECLCardEntryType.EMV_PROXIMITY)) {
			listener.onPreProcessEmvTransactionOutcomeFailed(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionPartiallyApprovedNotSupportedForEmvProximity));
			return;
		}

		final ECLCountryCode countryCode = rbaWrapper.getTerminalConfiguration().getCountryCode();
		if (countryCode == ECLCountryCode.CA) {
			// Canada may need to do mac stuff for interac (Canada Debit) cards
			final ECLEmvApplicationProviderRid applicationProviderRid = details.getApplicationProviderRid();
			final ECLCardEntryType cardEntryType = details.getCardEntryType();

			if ((applicationProviderRid == ECLEmvApplicationProviderRid.INTERAC) &&
					(cardEntryType == ECLCardEntryType.EMV_CONTACT)) {

				// The MAC input is the processing code, the 12-digit zero-padded amount, the trace
				// number, the retrieval reference number and the debit response code, each
				// followed by a space.
				final ECCSensitiveData macData = buildInteracOutcomeMacData(outcome.getDebitProcessingCode(), 
						outcome.getMacAmount(), outcome.getSystemTraceAuditNumber(), outcome.getRetrievalReferenceNumber(), outcome.getDebitResponseCode());

				validateMacValue(ECLMacValueData.MacType.CANADA, macData, false, outcome.getMacValue(), new CardReaderStateMachine.ValidateMacValueStateListener() {

					@Override
					public void started() {
						// ignored
					}

					@Override
					public void progress(ECLTransactionProgress progress) {
						listener.onPreProcessEmvTransactionOutcomeProgress(progress);
					}

					@Override
					public void failed(ECCError error) {
						listener.onPreProcessEmvTransactionOutcomeFailed(error);
					}

					@Override
					public void completed() {
						// ignored - completed occurs upon failed or validateMacValueCompleted
					}

					@Override
					public void alreadyThere() {
						// ignored
					}

					@Override
					public void validatedMacValue(boolean macValueValid) {
						// A MAC that does not verify fails with
						// ECLCardReaderMacValueVerificationFailure, so the response is never sent
						// to the device.
						if (macValueValid) {
							listener.onPreProcessEmvTransactionOutcomeCompleted();
						} else {
							listener.onPreProcessEmvTransactionOutcomeFailed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderMacValueVerificationFailure));
						}
					}
					
					@Override
					public void inProgress() {
						// ignored
					}
				});
			} else {
				listener.onPreProcessEmvTransactionOutcomeCompleted();
			}
		} else {
			listener.onPreProcessEmvTransactionOutcomeCompleted();
		}
	}

    @Override
	public void handleEmvTransactionOutcomeError(final CardReaderStateMachine.TransactionStateListener listener, final CardReaderTransaction transaction,
			final ECCError eclCommerceError) {
    	final RBACardReaderTransaction rbaTransaction = (RBACardReaderTransaction) transaction;

    	listener.transactionFailedFromExternal(rbaTransaction, eclCommerceError);
    	listener.completed();

    	rbaTransaction.getTransactionFlow().endTransactionWithError(toRbaWrapperError(eclCommerceError));
    }

    @Override
    public void handleEmvTransactionTransportCommunicationError(final CardReaderStateMachine.TransactionStateListener listener, final CardReaderTransaction transaction,
            final ECCError error) {
    	// Does not notify the listener now. Instead it answers the device with
    	// DECLINED_DUE_TO_COMMUNICATION_ERROR and a fixed tag 8A value, and stores the listener so
    	// that the flow's later callbacks report the result.
    	logger.info("RBACardReader: handleEmvTransactionTransportCommunicationError");
    	
    	final RBACardReaderTransaction rbaTransaction = (RBACardReaderTransaction) transaction;
    	rbaTransaction.setListener(listener);

    	final IngenicoEmvAuthorizationResponse response = new IngenicoEmvAuthorizationResponse(
    			ECLTransactionAuthorizationResult.DECLINED_DUE_TO_COMMUNICATION_ERROR);
    	
    	response.putEmvTagValue("8A", "Z3");

    	rbaTransaction.getTransactionFlow().sendEmvAuthResponse(response);
    }

    // these are for mag stripe

    @Override
	public void handleMagStripeTransactionOutcome(final CardReaderStateMachine.TransactionStateListener listener, final CardReaderTransaction transaction,
			final ECLCardTransactionOutcome outcome) {
    	logger.info("RBACardReader: handleMagStripeTransactionOutcome");

    	// Formats the outcome time as a two-digit year, month and day. When no time is set, a null
    	// date goes into the response.
    	final Date dateTime = outcome.getDateTime();
    	final String dateTimeYYMMDD = (dateTime != null) ? new SimpleDateFormat("yyMMdd").format(dateTime) : null;

    	final RBACardReaderTransaction rbaTransaction = (RBACardReaderTransaction) transaction;

    	// Stored so that the flow's later signature and completion callbacks can read it.
    	rbaTransaction.setOutcome(outcome);

		final String responseCode = getResponseCodeString(outcome.getResponseCode());
		// An empty response code is replaced by AA when approved and by ND otherwise; a non-empty
		// code is passed unchanged.
		final String responseCode2 = (responseCode.length() == 0) ? (outcome.isApproved()) ? "AA" : "ND" : responseCode;

    	final IngenicoAuthorizationResponse response = new IngenicoAuthorizationResponse(dateTimeYYMMDD, responseCode2, 
    			outcome.getAuthCode(), rbaTransaction.getDeviceSerialNumber(), rbaTransaction.getRbaTransactionNumber());

    	rbaTransaction.getTransactionFlow().sendAuthResponse(response);
    }

    private String getResponseCodeString(ECLResponseCode responseCode) {
		// A null code string becomes an empty string, which selects the fallback codes in
		// handleMagStripeTransactionOutcome.
		final String responseCodeString = responseCode.getCode();
		return ((responseCodeString == null) ? "" : responseCodeString);
	}

	@Override
    public void handleMagStripeTransactionOutcomeError(final CardReaderStateMachine.TransactionStateListener listener, final CardReaderTransaction transaction, final ECCError error) {
    	final RBACardReaderTransaction rbaTransaction = (RBACardReaderTransaction) transaction;

    	listener.transactionFailedFromExternal(rbaTransaction, error);
    	listener.completed();

    	rbaTransaction.getTransactionFlow().endTransactionWithError(toRbaWrapperError(error));
    }

    @Override
	public void handleEmvApplicationSelection(CardReaderStateMachine.TransactionStateListener listener,
			CardReaderTransaction transaction,
			ECLEmvApplication applicationSelection) {
    	listener.transactionFailedFromExternal(transaction, new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedFeature));
    	listener.completed();
    }

    @Override
	public void handleEmvApplicationSelectionError(
			final CardReaderStateMachine.TransactionStateListener listener,
			CardReaderTransaction transaction, ECCError error) {
    	// The listener is failed and completed before the flow ends with the general error.
    	final RBACardReaderTransaction rbaTransaction = (RBACardReaderTransaction) transaction;

    	listener.transactionFailedFromExternal(rbaTransaction, error);
    	listener.completed();

    	rbaTransaction.getTransactionFlow().endTransactionWithError(toRbaWrapperError(error));
	}

	@Override
	public void cancelTransactionWaitingForStartOnCardReader(final CardReaderStateMachine.TransactionStateListener listener,
			CardReaderTransaction transaction) {

		logger.info("RBACardReader: cancelTransactionWaitingForStartOnCardReader");
		
		final RBACardReaderTransaction rbaTransaction = (RBACardReaderTransaction) transaction;

		listener.transactionFailedFromExternal(rbaTransaction, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionCanceled));
    	listener.completed();
    	
    	rbaTransaction.getTransactionFlow().endTransactionWithError(IngenicoRbaWrapperError.GeneralError.GeneralError);
	}

    @Override
    public void cancelTransactionWaitingOnEmvOutcome(final CardReaderStateMachine.TransactionStateListener listener, final CardReaderTransaction transaction, final boolean postMessageCallback) {

        logger.info("RBACardReader: cancelTransactionWaitingOnEmvOutcome");

        cancelPendingTransaction(listener, transaction, postMessageCallback);
    }
 
    @Override
    public void cancelTransactionWaitingOnMagStripeOutcome(final CardReaderStateMachine.TransactionStateListener listener, final CardReaderTransaction transaction, final boolean postMessageCallback) {

        logger.info("RBACardReader: cancelTransactionWaitingOnMagStripeOutcome");

        cancelPendingTransaction(listener, transaction, postMessageCallback);
    }

    /**
     * Asks the flow what a cancel can do at this moment. unableToCancel does nothing and leaves
     * the transaction running. cancelSignature completes the transaction with a canceled
     * signature. cancelTransaction, like any unexpected value (which is logged), fails it as
     * canceled. Both acting branches end the flow before completing the listener.
     */
    private void cancelPendingTransaction(final CardReaderStateMachine.TransactionStateListener listener, final CardReaderTransaction transaction, final boolean postMessageCallback) {
        final RBACardReaderTransaction rbaTransaction = (RBACardReaderTransaction) transaction;

        final DefaultTransactionFlow.CancelAction cancelAction = rbaTransaction.getTransactionFlow().doWhatWithCancel(postMessageCallback);

        if (DefaultTransactionFlow.CancelAction.unableToCancel == cancelAction) {
            logger.info("RBACardReader.cancelMaybe eats it");

        } else {
            if (DefaultTransactionFlow.CancelAction.cancelSignature == cancelAction) {
                logger.info("RBACardReader: cancelMaybe cancel sig");
                ECLCardTransactionOutcome outcome = rbaTransaction.getOutcome();
                listener.signatureProvided(transaction, outcome, ECLSignatureData.createCanceled());
                listener.transactionCompleted(transaction, outcome);
            } else {
                if (DefaultTransactionFlow.CancelAction.cancelTransaction != cancelAction) {
                    logger.error("RBACardReader: CancelAction Insanity {}", cancelAction);
                }
                logger.info("RBACardReader: cancelMaybe blow it out");
                listener.transactionFailedFromExternal(rbaTransaction, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionCanceled));
            }
            rbaTransaction.getTransactionFlow().endTransactionWithError(IngenicoRbaWrapperError.GeneralError.GeneralError);
            listener.completed();
        }
    }
    
    @Override
	public void cancelTransactionAfterEmvAuthorization(final CardReaderStateMachine.TransactionStateListener listener,
			CardReaderTransaction transaction) {

		logger.info("RBACardReader: cancel after emv auth");
		
    	final RBACardReaderTransaction rbaTransaction = (RBACardReaderTransaction) transaction;
    	
    	ECLCardTransactionOutcome outcome = rbaTransaction.getOutcome();
    	// Non-EMV or missing outcomes skip the reversal but still go through the same signature,
    	// end and completion steps.
    	if (outcome != null && outcome instanceof ECLEmvCardTransactionOutcome) {
    		final ECLEmvCardTransactionOutcome emvOutcome = (ECLEmvCardTransactionOutcome) outcome;
    		if (ECLTransactionAuthorizationResult.isApproved(outcome.getAuthorizationResult())) {
    			emvOutcome.reverse();
    		}
    	}

    	listener.signatureProvided(transaction, outcome, ECLSignatureData.createCanceled());
    	
    	rbaTransaction.getTransactionFlow().endTransactionWithError(IngenicoRbaWrapperError.GeneralError.GeneralError);
    	
    	listener.transactionCompleted(transaction, outcome);
    	listener.completed();
    }
    
    @Override
	public void cancelTransactionAfterEmvAuthorizationWithOutcome(final CardReaderStateMachine.TransactionStateListener listener,
			CardReaderTransaction transaction, ECLTransactionOutcome outcome) {

		logger.info("RBACardReader: cancel after emv auth with OutcomeProvided");

    	final RBACardReaderTransaction rbaTransaction = (RBACardReaderTransaction) transaction;

    	rbaTransaction.getTransactionFlow().endTransactionWithError(IngenicoRbaWrapperError.GeneralError.GeneralError);

    	listener.transactionCompleted(transaction, outcome);
    	listener.completed();
	}

	@Override
	public void cancelEmvApplicationSelection(final CardReaderStateMachine.TransactionStateListener listener,
			CardReaderTransaction transaction) {

		logger.info("RBACardReader: cancelEmvApplicationSelection");

		final RBACardReaderTransaction rbaTransaction = (RBACardReaderTransaction) transaction;

		rbaTransaction.getTransactionFlow().endTransactionWithError(IngenicoRbaWrapperError.GeneralError.GeneralError);
		listener.transactionFailedFromExternal(rbaTransaction, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionCanceled));
    	listener.completed();
	}

	@Override
    public void retrieveCardData(final CardReaderStateMachine.RetrieveCardDataStateListener originalListener, final EnumSet<ECLCardEntryType> cardEntryMethods) {
    	logger.info("RBACardReader: retrieveCardDataOnCardReader");

        operationsListener.addListener(new RBATransactionListener() {
            @Override
            public void onCardReadDataAvailable(IngenicoCardData data) {
                ECLMagStripeCardData cardData = RBACardReader.this.toMagStripeCardData(data, rbaWrapper.getTerminalConfiguration());
                
                originalListener.providedMagStripeCardData(cardData);

                originalListener.completed();

                operationsListener.removeListener(this);
            }
            @Override
            public void onCardReadFailure(ECLCommerceError error) {
                originalListener.failed(error);

                operationsListener.removeListener(this);
            }
            @Override
            public void onError(ECLCommerceError error) {
                onCardReadFailure(error);
            }
        });

        dispatcher.postRunnable(new Runnable() {

            @Override
            public void run() {
                IngenicoCardReadRequest request = new IngenicoCardReadRequest();

                // Manual entry, when requested, is enabled on its own and every other requested
                // method is ignored. Otherwise each requested reader mode is enabled separately.
                if (cardEntryMethods.contains(ECLCardEntryType.MANUALLY_ENTERED)) {
                    request.enableManualEntry(true);
                } else {
                    if (cardEntryMethods.contains(ECLCardEntryType.SWIPE)) {
                        request.enableSwipe(true);
                    }
                    
                    if (cardEntryMethods.contains(ECLCardEntryType.MSD_PROXIMITY)) {
                        request.enableMsdProximity(true);
                    }
                    
                    if (cardEntryMethods.contains(ECLCardEntryType.EMV_CONTACT)) {
                        request.enableChipContact(true);
                    }
                    
                    if (cardEntryMethods.contains(ECLCardEntryType.EMV_PROXIMITY)) {
                        request.enableChipProximity(true);
                    }
                    
                    if (cardEntryMethods.contains(ECLCardEntryType.MOBILE)) {
                    	// no matching enable method
                    }
                }

                logger.info("RBACardReader: calling rba wrapper startCardRead");

                // Language selection is switched off for every card read request built here.
                request.setForbidLanguageSelection(true);
                rbaWrapper.startCardRead(request);
            }});
    }

    @Override
    public void retrievePin(final CardReaderStateMachine.RetrievePinStateListener listener, final ECLMagStripeCardData cardData) {
        logger.info("RBACardReader: retrievePinOnCardReader");

        operationsListener.addListener(new RBATransactionListener() {
            @Override
            public void onPinEntryDataAvailable(ECLCardReaderPin cardReaderPin) {
                listener.providedPin(cardReaderPin);

                listener.completed();

                operationsListener.removeListener(this);
            }
            @Override
            public void onPinEntryFailure(ECLCommerceError error) {
                listener.failed(error);

                operationsListener.removeListener(this);
            }
            @Override
            public void onError(ECLCommerceError error) {
                onPinEntryFailure(error);
            }
        });

        dispatcher.postRunnable(new Runnable() {

            public void run() {
                IngenicoPinEntryRequest ipr = new IngenicoPinEntryRequest();

                ipr.setAccountNumber(cardData.getMaskedPan());

                rbaWrapper.startPinEntry(ipr);
            }
        });
    }

    @Override
    public void retrieveSignature(final CardReaderStateMachine.RetrieveSignatureStateListener listener) {
    	logger.info("RBACardReader: retrieveSignatureOnCardReader");

        final RBATransactionListener signatureListener = new RBATransactionListener() {
            @Override
            public void onSignatureCaptureDataAvailable(ECLSignatureData data) {
                listener.providedSignature(data);
                listener.completed();
                operationsListener.removeListener(this);
            }
            @Override
            public void onSignatureCaptureFailure(ECLCommerceError error) {
                listener.failed(error);
                operationsListener.removeListener(this);
            }
            @Override
            public void onError(ECLCommerceError error) {
                onSignatureCaptureFailure(error);
            }
        };
        operationsListener.addListener(signatureListener);

        dispatcher.postRunnable(new Runnable() {

            public void run() {
                if (!cardReaderAttributes.isCapableOfSignature()) {
        			logger.error("RBACardReader: retrieve signature - Not Supported");
                    signatureListener.onSignatureCaptureFailure(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedFeature));
                    return;
                }

                rbaWrapper.startSignatureCapture();
            }});
    }

    /**
     * For example, LINKED_REFUND maps to RETURN; types not listed fall back to SALE.
     */
    private IngenicoTransactionType toIngenicoTransactionType(ECLTransactionType type) {
        IngenicoTransactionType result;
        switch (type) {
            case SALE:
                result = IngenicoTransactionType.SALE;
                break;
            case VOID:
                result = IngenicoTransactionType.VOID;
                break;
            case STANDALONE_REFUND:
            case LINKED_REFUND:
                result = IngenicoTransactionType.RETURN;
                break;
            default:
                result = IngenicoTransactionType.SALE;
                break;
        }
        return result;
    }

    @Override
    public void confirmAmount(final CardReaderStateMachine.ConfirmAmountStateListener listener, final ECLMoney total, final ECLTransactionType type) {
        logger.info("RBACardReader: confirmAmountOnCardReader, totalInMinorUnits = {}, currencyCode = {}, transactionType = {}",
                Long.toString(total.getAmount()), total.getCurrencyCode().toString(), type.toString());

        operationsListener.addListener(new RBATransactionListener() {
            @Override
            public void onConfirmAmount(boolean confirm) {
                listener.providedResult(confirm);
                listener.completed();
                operationsListener.removeListener(this);
            }
            @Override
            public void onConfirmAmountFailure(ECLCommerceError error) {
                listener.failed(error);
                operationsListener.removeListener(this);
            }
            @Override
            public void onError(ECLCommerceError error) {
                onConfirmAmountFailure(error);
            }
        });

        dispatcher.postRunnable(new Runnable() {

            public void run() {
                IngenicoAmountVerificationRequest request = new IngenicoAmountVerificationRequest();
                request.setFinalAmount(total);
                request.setTransactionType(toIngenicoTransactionType(type));

                rbaWrapper.startAmountVerification(request);
            }});
    }

    @Override
    public void showForm(final CardReaderStateMachine.StateListener listener, final ECLCardReaderInterface.Form form) {
    	logger.info("RBACardReader: showFormOnCardReader, form = {}", form.toString());

        final RBATransactionListener formListener = new RBATransactionListener() {
            @Override
            public void onFormShown(ECLCardReaderInterface.Form form) {
                listener.completed();
                operationsListener.removeListener(this);
            }    
            @Override
            public void onShowFormError(ECLCardReaderInterface.Form form, ECLCommerceError error) {
                listener.failed(error);
                operationsListener.removeListener(this);
            }
            @Override
            public void onError(ECLCommerceError error) {
                onShowFormError(form, error);
            }
        };
        operationsListener.addListener(formListener);

        dispatcher.postRunnable(new Runnable() {

            public void run() {
                IngenicoPredefinedMessageType predefinedMessageType =
                        toPredefinedMessageType(form);

                if (predefinedMessageType == null) {
                    formListener.onShowFormError(form, new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedFeature));
                    return;
                }

                IngenicoShowPredefinedMessageRequest request = new IngenicoShowPredefinedMessageRequest();
                request.setPredefinedMessageType(predefinedMessageType);

                rbaWrapper.showPredefinedMessage(request);
            }});
    }

    @Override
    public void updateKeys(final CardReaderStateMachine.UpdateKeysStateListener listener, final List<ECLPublicKeyData> keys, final String emvKeyDate) {
        logger.info("RBACardReader: updateKeysOnCardReader");

        operationsListener.addListener(new RBATransactionListener() {
            @Override
            public void onKeysUpdateCompleted(ECLCardReaderKeysResult result) {
                listener.updatedKeys(result);
                listener.completed();
                operationsListener.removeListener(this);
            }
            @Override
            public void onKeysUpdateFailure(ECLCommerceError error) {
                listener.failed(error);
                operationsListener.removeListener(this);
            }
            @Override
            public void onError(ECLCommerceError error) {
                onKeysUpdateFailure(error);
            }
        });

        dispatcher.postRunnable(new Runnable() {
            public void run() {
            	IngenicoKeysUpdateRequest request = new IngenicoKeysUpdateRequest();

                final List<IngenicoPublicKeyData> keyData = new ArrayList<IngenicoPublicKeyData>();

                for (ECLPublicKeyData ecl : keys) {
                    final String rId = ecl.getrId();
                    final String hashId = ecl.getHashId();
                    final String cAPublicKeyIndex = ecl.getcAPublicKeyIndex();
                    final String digitalSignatureId = ecl.getDigitalSignatureId();
                    final String cAPublicKey = ecl.getcAPublicKey();
                    final String cAPublicKeyLength = ecl.getcAPublicKeyLength();
                    final String exponent = ecl.getExponent();
                    final String checkSum = ecl.getCheckSum();
                    keyData.add(new IngenicoPublicKeyData(rId, hashId, cAPublicKeyIndex, digitalSignatureId, cAPublicKey, cAPublicKeyLength, exponent, checkSum));
                }

            	request.setEmvKeyDate(emvKeyDate);
            	request.setKeys(keyData);

                rbaWrapper.startKeysUpdate(request);
            }});
    }

    @Override
    public void refreshStatus(final CardReaderStateMachine.DeviceStatusStateListener listener) {
      logger.info("RBACardReader: refreshStatus");

        operationsListener.addListener(new RBATransactionListener() {
            @Override
            public void onDeviceStatusCompleted(CardReaderDeviceStatus deviceStatus) {
                listener.providedDeviceStatus(deviceStatus);
                listener.completed();
                operationsListener.removeListener(this);
            }
            @Override
            public void onDeviceStatusFailure(ECLCommerceError error) {
                listener.failed(error);
                operationsListener.removeListener(this);
            }
            @Override
            public void onError(ECLCommerceError error) {
                onDeviceStatusFailure(error);
            }
        });

        dispatcher.postRunnable(new Runnable() {
            public void run() {
                rbaWrapper.refreshStatus();
            }});
    }

    @Override
	public ECLLanguageInformation setCurrentLanguage(
			ECLLanguageInformation language) {
		// Whatever language the wrapper reports is passed through the fallback mapping before it
		// is returned.
		return ECLLanguageUtils.getFallbackLanguage(rbaWrapper.setCurrentLanguage(language));
	}

	@Override
	public ECLLanguageInformation resetCurrentLanguage() {
		return ECLLanguageUtils.getFallbackLanguage(rbaWrapper.resetCurrentLanguage());
	}

	@Override
	public void currentLanguageNotNeededAnymore() {
		rbaWrapper.currentLanguageNotNeededAnymore();
	}
	
	@Override
    public void calculateMacValue(final ECLMacValueData.MacType macType, final ECCSensitiveData macData, final boolean isDataPreEncoded, final CardReaderStateMachine.CalculateMacValueStateListener listener) {
      logger.info("RBACardReader: calculateMacValue, macType = {}, macData = {}, isDataPreEncoded = {}", macType.toString(), "***", isDataPreEncoded);

        operationsListener.addListener(new RBATransactionListener() {
            @Override
            public void onCalculateMacValueCompleted(ECLMacValueData macValueData) {
                listener.calculatedMacValue(macValueData);
                listener.completed();
                operationsListener.removeListener(this);
            }
            @Override
            public void onCalculateMacValueFailure(ECLCommerceError error) {
                listener.failed(error);
                operationsListener.removeListener(this);
            }
            @Override
            public void onError(ECLCommerceError error) {
                onCalculateMacValueFailure(error);
            }
        });

        dispatcher.postRunnable(new Runnable() {

            public void run() {
            	IngenicoMacValueCalculationRequest request = new IngenicoMacValueCalculationRequest(macData.getData(), isDataPreEncoded);

                rbaWrapper.startMacValueCalculation(request);
            }});
    }

    @Override
    public void validateMacValue(final ECLMacValueData.MacType macType, final ECCSensitiveData macDataC, final boolean isDataPreEncoded, final ECCSensitiveData originalMacValueData, final CardReaderStateMachine.ValidateMacValueStateListener listener) {
        logger.info("RBACardReader: validateMacValue, macType = {}, macData = {}, originalMacValue = {}", macType, "***", "***");

      final byte[] decodedMacValue = base64.decode(macDataC.getData(), Base64.NO_WRAP);
      final String decodedMacValueStr = Hex.decode(new String(decodedMacValue));
    	
        operationsListener.addListener(new RBATransactionListener() {
            @Override
            public void onValidateMacValueCompleted(boolean macVerificationSucceeded) {
                listener.validatedMacValue(macVerificationSucceeded);
                listener.completed();
                operationsListener.removeListener(this);
            }
            @Override
            public void onValidateMacValueFailure(ECLCommerceError error) {
                listener.failed(error);
                operationsListener.removeListener(this);
            }
            @Override
            public void onError(ECLCommerceError error) {
                onValidateMacValueFailure(error);
            }
        });

        dispatcher.postRunnable(new Runnable() {

            public void run() {
            	IngenicoMacValueVerificationRequest request = new IngenicoMacValueVerificationRequest(-1, null, decodedMacValueStr, true, originalMacValueData.getData());
            	
                rbaWrapper.startMacValueVerification(request);
            }});
    }

    @Override
    public void loadSessionKeys(final List<ECLSessionKey> sessionKeys, final CardReaderStateMachine.LoadSessionKeysStateListener listener) {
        logger.info("RBACardReader: loadSessionKeys, mac = {}, pin = {}", "***", "***");

        operationsListener.addListener(new RBATransactionListener() {
            @Override
            public void onLoadSessionKeysCompleted() {
                listener.loadedSessionKeys();
                listener.completed();
                operationsListener.removeListener(this);
            }
            @Override
            public void onLoadSessionKeysFailure(ECLCommerceError error) {
                listener.failed(error);
                operationsListener.removeListener(this);
            }
            @Override
            public void onError(ECLCommerceError error) {
                onLoadSessionKeysFailure(error);
            }
        });

        dispatcher.postRunnable(new Runnable() {

            public void run() {
                String mac = null;
                String pin = null;

                for (ECLSessionKey sessionKey : sessionKeys) {
                    if (sessionKey.getSessionKeyType() == ECLSessionKeyType.CANADA_MAC) {
                    	mac = sessionKey.getSessionKey().getData();
                   } else if (sessionKey.getSessionKeyType() == ECLSessionKeyType.CANADA_PIN) {
                   	pin = sessionKey.getSessionKey().getData();
                   }
                }

            	final IngenicoSessionKeysLoadRequest request = new IngenicoSessionKeysLoadRequest(mac, pin);

                rbaWrapper.loadSessionKeys(request);
            }});
    }

    @Override
    public void reset(final CardReaderStateMachine.StateListener listener) {
    	logger.info("RBACardReader: reset");

        operationsListener.addListener(new RBATransactionListener() {
            @Override
            public void onResetDeviceStateSuccess() {
                operationsListener.clearListeners();
                listener.completed();
            }
            @Override
            public void onResetDeviceStateFailure(ECLCommerceError error) {
                operationsListener.removeListener(this);
                listener.failed(error);
            }
            @Override
            public void onError(ECLCommerceError error) {
                onResetDeviceStateFailure(error);
            }
        });

        rbaWrapper.resetDeviceState();
    }

    @Override
    public void reboot(final CardReaderStateMachine.StateListener listener) {
      logger.info("RBACardReader: reboot");

        operationsListener.addListener(new RBATransactionListener() {
            @Override
            public void onRebootDeviceStarting() {
                operationsListener.removeListener(this);
            }
            @Override
            public void onRebootDeviceFailure(ECLCommerceError error) {
                listener.failed(error);
                operationsListener.removeListener(this);
            }
            @Override
            public void onError(ECLCommerceError error) {
                onRebootDeviceFailure(error);
            }
        });

        rbaWrapper.rebootDevice();
    }

    private IngenicoPredefinedMessageType toPredefinedMessageType(ECLCardReaderInterface.Form form) {
        // Forms not listed map to null, which showForm reports as an unsupported feature.
        IngenicoPredefinedMessageType result = null;

        switch (form) {
            case WAIT:
                result = IngenicoPredefinedMessageType.WAIT_PLEASE;
                break;
            case THANK_YOU:
                result = IngenicoPredefinedMessageType.THANK_YOU;
                break;
            case PROCESSING:
                result = IngenicoPredefinedMessageType.PROCESSING;
                break;
            case CANCELED:
                result = IngenicoPredefinedMessageType.TXN_CANCELLED;
                break;
            case APPROVED:
                result = IngenicoPredefinedMessageType.TXN_APPROVED;
                break;
            case DECLINED:
                result = IngenicoPredefinedMessageType.TXN_DECLINED;
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * Returns the general error for any input, including null.
     */
    private IngenicoRbaWrapperError toRbaWrapperError(ECCError error) {
        return IngenicoRbaWrapperError.GeneralError.GeneralError;
    }

    protected ECLPosEntryCapability getPosEntryCapability(IngenicoTerminalConfiguration terminalConfiguration) {
		// US and CA terminals both get EMV_CHIP_DUAL_INTERFACE; any other country code yields
		// null.
		final ECLCountryCode countryCode = terminalConfiguration.getCountryCode();
  		if (countryCode == ECLCountryCode.US) {
			return ECLPosEntryCapability.EMV_CHIP_DUAL_INTERFACE;
		}

		if (countryCode == ECLCountryCode.CA) {
			return ECLPosEntryCapability.EMV_CHIP_DUAL_INTERFACE;
		}

		return null;
	}

    /**
     * Used by retrieveCardData. It sets no POS entry mode and an UNKNOWN presence value, and
     * unlike the transaction path it sets no card type, PIN, account type or separate track 1 and
     * 2 data. Null input returns null.
     */
    private ECLMagStripeCardData toMagStripeCardData(IngenicoCardData cardData, IngenicoTerminalConfiguration terminalConfiguration) {
        if (cardData == null) {
            return null;
        }
        ECLCardEntryType cardEntryType = toCardEntryType(cardData.getCardSource());
        ECLPosEntryCapability posEntryCapabilities = getPosEntryCapability(terminalConfiguration);
        ECLTriState isMoto = ECLTriState.UNKNOWN;
        
        ECLMagStripeCardData result = new ECLMagStripeCardData(cardEntryType, posEntryCapabilities, null, isMoto);
        result.setLastName(cardData.getCardholderLastName());
        result.setFirstName(cardData.getCardholderFirstName());
        if (cardData.getExpirationDate() != null) {
            result.setExpirationDate(cardData.getExpirationDate());
        }
        result.setEncryptedCombineTrack1Data(cardData.getTrackAllEncrypted());
        result.setKsn(cardData.getEncryptionKsn());
        result.setMaskedPan(cardData.getPan());
        result.setFormatCode(cardData.getFormatCode());
        result.setServiceCode(cardData.getServiceCode());
        result.setFallback(cardData.isFallback());
        
        result.setCardEncryptionFormat(cardData.getCardEncryptionFormat());
        result.setTrackDataFormat(ECLTrackDataFormat.INGENICO_RBA_TRACK_GENERIC);

	return result;
    }

    /**
     * Checks tags 4F, 84 and 9F06 in order, and the first tag whose AID maps to a known provider
     * wins. A present but unrecognized tag sets UNKNOWN and the next tag is tried; with none
     * present the result stays UNSET. For example, 4F unrecognized with 9F06 recognized yields the
     * 9F06 provider.
     */
    private ECLEmvApplicationProviderRid determineApplicationProviderRid(final IngenicoTlvData tlvData) {
    	ECLEmvApplicationProviderRid result = ECLEmvApplicationProviderRid.UNSET;
    	
    	final String[] aidTags = {"4F", "84", "9F06"};
    	
		for (int i = 0; i < aidTags.length; ++i) {
    		final String aidTag = aidTags[i];
    		
    		if (tlvData.getEmvTags().contains(aidTag)) {
    			final String aidValue = tlvData.getEmvTagValue(aidTag);

    			result = ECLEmvApplicationProviderRid.determineApplicationProviderByAid(aidValue);
    			
    			if (result == null
    					|| result == ECLEmvApplicationProviderRid.UNSET
    					|| result == ECLEmvApplicationProviderRid.UNKNOWN) {
    			    result = ECLEmvApplicationProviderRid.UNKNOWN;
                    // continue and check other remaining aid tags
    			} else {
    				// we have an appProvider, and we can stop here
    				break;
    			}
    		}
    	}
		
		return result;
    }
    
	/**
	 * Null yields UNSET and unlisted values yield UNKNOWN, so the result is never null.
	 */
	private static ECLAccountType toAccountType(IngenicoAccountType rbaAccountType) {
		ECLAccountType result = ECLAccountType.UNSET;
		if (rbaAccountType != null) {
			switch (rbaAccountType) {
				case SAVINGS:
					result = ECLAccountType.SAVINGS;
					break;
				case CHECKING:
					result = ECLAccountType.CHECKING;
					break;
				default:
					result = ECLAccountType.UNKNOWN;
					break;
			}
		}

		return result;
	}
	
    /**
     * The amount is parsed and zero-padded to 12 digits, for example 1500 becomes 000000001500.
     * The journal is the processing code, amount and trace number, each followed by a space. It is
     * UTF-8 encoded and base64-encoded without wrapping, and the result is the journal, an
     * exclamation mark, the track 2 value and a final exclamation mark.
     */
    private static ECCSensitiveData buildInteracMacData(final String debitProcessingCode, final String amountAuthorized, 
    		final String systemTraceAuditNumber, final String track2Data) {
    	
    	// A null or non-numeric amount throws NumberFormatException here; the exception is not
    	// caught in this class.
    	final String amountAuthorized2 = String.format("%012d", Long.parseLong(amountAuthorized));
    	
    	final StringBuffer journalData = new StringBuffer(128)
    		.append(debitProcessingCode).append(" ")
    		.append(amountAuthorized2).append(" ")
    		.append(systemTraceAuditNumber).append(" ");
    		
   		final String journalDataStr = journalData.toString();
   		
   		final byte[] journalDataBytes = journalDataStr.getBytes(Charset.forName("UTF-8"));
   		final String journalDataBytes64 = base64.encodeToString(journalDataBytes, Base64.NO_WRAP);
		final String track2Data2 = String.format("%s!%s!", journalDataBytes64, track2Data);
		
		final ECCSensitiveData sensitiveMacData = new ECCSensitiveData(track2Data2);
		
		return sensitiveMacData;
    }

	/**
	 * Builds plain text rather than base64: the processing code, the 12-digit amount, the trace
	 * number, the retrieval reference number and the response code, each followed by a space. An
	 * amount of 1500 appears as 000000001500, and a non-numeric amount throws
	 * NumberFormatException.
	 */
	private static ECCSensitiveData buildInteracOutcomeMacData(final String debitProcessingCode, 
			final String macAmount, final String systemTraceAuditNumber, final String retrievalReferenceNumber, 
			final String debitResponseCode) {
		
    	final String amountAuthorized2 = String.format("%012d", Long.parseLong(macAmount));
    	
    	final StringBuffer dataString = new StringBuffer(144)
    		.append(debitProcessingCode).append(" ")
    		.append(amountAuthorized2).append(" ")
    		.append(systemTraceAuditNumber).append(" ")
    		.append(retrievalReferenceNumber).append(" ")
    		.append(debitResponseCode).append(" ");
		
		final String interacMacData = dataString.toString();
		final ECCSensitiveData sensitiveMacData = new ECCSensitiveData(interacMacData);
		
		return sensitiveMacData;
    }
    
    /**
     * Makes one synchronous device-information fetch: a worker thread calls the wrapper while the
     * caller waits on the lock. Each instance is meant for a single call.
     */
    static class RetrieveIngenicoDeviceTask {
        private final IngenicoRbaWrapper rbaWrapper;
        private final Object lock = new Object();
        private IngenicoDeviceInformation deviceInformation;
        /**
         * Set under the lock together with the result. Waiting on this flag rather than on a bare
         * notify covers a worker that finishes first, and it also covers spurious wakeups.
         */
        private boolean retrieved;
        RetrieveIngenicoDeviceTask(IngenicoRbaWrapper rbaWrapper) {
            this.rbaWrapper = rbaWrapper;
        }
        public IngenicoDeviceInformation retrieveDeviceInformation() {
            new Thread(new Runnable() {
                public void run() {
                    synchronized (lock) {
                        // Called with false and without a timeout, so the caller waits as long as
                        // the wrapper takes.
                        deviceInformation = rbaWrapper.getDeviceInformation(false);
                        retrieved = true;
                        lock.notifyAll();
                    }
                }
            }).start();
            try {
                synchronized (lock) {
                    // the worker may have finished before we start waiting
                    while (!retrieved) {
                        lock.wait();
                    }
                }
            } catch (InterruptedException ignored) {
            }
            // If the waiting thread is interrupted, it returns whatever has been stored so far,
            // possibly null, and the interrupt flag is not restored.
            return deviceInformation;
        }
    }

	@Override
	public boolean canUpdateWhileDisconnected() {
		// Updates require a connected device for this reader.
		return false;
	}
	
	@Override
	public void setIsProduction(boolean isProduction) {
	}
	
	@Override
	public boolean indicatesCannotConnect(ECCError error) {
		// No error is treated as a sign that the reader cannot connect.
		return false;
	}

    /**
     * Callback for preProcessEmvOutcome: it ends with either completed or failed, and progress may
     * arrive before either.
     */
    private interface PreProcessEmvTransactionOutcomeListener {
        void onPreProcessEmvTransactionOutcomeCompleted();
        void onPreProcessEmvTransactionOutcomeFailed(ECCError error);
        void onPreProcessEmvTransactionOutcomeProgress(ECLTransactionProgress progress);
    }

    /**
     * Callback for applyCanadaInteracMac. Completed carries the possibly MAC-extended tag map,
     * failed carries the MAC error, and progress passes MAC progress through.
     */
    private interface PostProcessEmvAuthRequestTlvDataListener {
        void onPostProcessEmvAuthRequestTlvDataCompleted(HashMap<String, String> tlvMap);
        void onPostProcessEmvAuthRequestTlvDataFailed(ECCError error);
        void onPostProcessEmvAuthRequestTlvDataProgress(ECLTransactionProgress progress);
    }
}
