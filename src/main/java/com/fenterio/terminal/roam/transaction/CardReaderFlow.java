/*
 * Runs the card-read step of a sale on the reader, from the first request to card data or a
 * cryptogram result for the listener. onEnter builds a transaction request from the active read
 * modes and amounts, and the reader's replies come back through dispatchResponse. A start response
 * carries either an application list, which the listener chooses from, or card data; the selection
 * response then carries card data. A contact amount DOL result triggers sending the EMV terminal
 * data, and cryptogram events are routed by their type. Parameters from every response are merged
 * into one map that card data is built from, and the volatile flags let isInterruptible and the
 * response path agree on when a stop is sent.
 */
package com.fenterio.terminal.roam.transaction;

import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.terminal.roam.CardReaderModes;
import com.fenterio.terminal.roam.ResponseVariantV;
import com.fenterio.terminal.roam.ResponseVariantW;
import com.fenterio.terminal.roam.Response;
import com.fenterio.terminal.roam.RuaCardDataConverter;
import com.fenterio.terminal.roam.RuaCardReadSource;
import com.fenterio.terminal.roam.RuaCardReaderMode;
import com.fenterio.terminal.roam.RuaCryptogramInformationEvent;
import com.fenterio.terminal.roam.RuaProgressEvent;
import com.fenterio.terminal.roam.RuaTerminalType;
import com.fenterio.terminal.roam.RuaTransactionType;
import com.fenterio.terminal.roam.RuaWrapperStatus;
import com.fenterio.terminal.roam.configuration.TerminalActionCodes;
import com.fenterio.terminal.roam.operation.RuaOperation;
import com.fenterio.terminal.roam.operation.listener.DataListener;
import com.fenterio.terminal.roam.operation.listener.StartListener;
import com.fenterio.terminal.roam.dto.RuaCardData;
import com.fenterio.terminal.roam.dto.RuaCardReaderTransactionRequest;
import com.fenterio.terminal.roam.dto.RuaCardReaderTransactionStopRequest;
import com.fenterio.terminal.roam.dto.RuaSendCommandEmvTransactionDataRequest;
import com.fenterio.terminal.roam.error.RuaErrorMapper;
import com.fenterio.terminal.roam.error.RuaWrapperError;
import com.fenterio.terminal.roam.models.TriStateBoolean;
import com.fenterio.terminal.roam.transaction.listener.CardDataListener;
import com.fenterio.terminal.roam.util.CardTrackParser;
import com.roam.roamreaderunifiedapi.constants.DeviceType;
import com.roam.roamreaderunifiedapi.constants.ErrorCode;
import com.roam.roamreaderunifiedapi.constants.Parameter;
import com.roam.roamreaderunifiedapi.constants.ProgressMessage;
import com.roam.roamreaderunifiedapi.constants.ResponseType;
import com.roam.roamreaderunifiedapi.data.ApplicationIdentifier;
import com.roam.roamreaderunifiedapi.utils.EMVTagHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * start must be called before the state is entered, because onEnter uses the listener, the read
 * modes and the operation that start sets up.
 */
public class CardReaderFlow extends TransactionState implements StartListener, DataListener
{
    private static final Logger log = LoggerFactory.getLogger(CardReaderFlow.class);
    /**
     * Set once the reader reports a chip error with a swipe prompt; afterwards, swiped or
     * contactless card data whose service code passes the prefix check is flagged as fallback.
     */
    private boolean fallbackActive = false;

    /**
     * Receives every status, error and card result from this flow; it stays null until start runs.
     */
    private CardDataListener listener = null;
    private RuaOperation transactionProcessor = null;
    private ECLMoney authAmount = null;
    private ECLMoney otherAmount = null;
    private String applicationId = null;
    /**
     * The last card data built by handleCardData; an ARQC cryptogram later reports this same
     * object.
     */
    private RuaCardData cardData = null;
    private CardReaderModes cardReaderModes = null;
    /**
     * Records that the first insert prompt has already been shown, so a repeated prompt can narrow
     * the modes.
     */
    private boolean promptShown = false;
    /**
     * Set by the CardInserted progress message and never cleared here; it decides whether
     * isInterruptible stops the transaction or cancels the pending command.
     */
    private volatile boolean cardInserted = false;
    /**
     * True between the reader reporting card or smartcard processing and the next start, selection
     * or cryptogram response.
     */
    private volatile boolean processingOnline = false;
    /**
     * Once set, the next start, selection or cryptogram response is replaced by a stop request.
     */
    private volatile boolean stopRequested = false;
    /**
     * Accumulates the parameters of every response, and later values overwrite earlier ones with
     * the same key.
     */
    private Map<Parameter, Object> parameters = new EnumMap<>(Parameter.class);
    /**
     * Passed unchanged into the request as the authorization response code list.
     */
    private String authResponseCodes = "59315A3159325A3259335A333030303530313034";
    /**
     * Passed unchanged into the request as the default DDOL value.
     */
    private String defaultDdol = "9F3704";

    public CardReaderFlow()
    {
        super();
    }

    public void start(CardDataListener listener, CardReaderModes cardReaderModes, ECLMoney authAmount)
    {
        this.listener = listener;
        this.authAmount = authAmount;
        this.cardReaderModes = cardReaderModes;

        // This flow is registered as the start listener, so the processing callbacks below come
        // back to it.
        transactionProcessor = new RuaOperation(getResponseHandler(), getConfiguration(), getConnectivityHelper());
        transactionProcessor.setStartListener(this);
    }

    /**
     * Takes effect only if set before onEnter, since the amount is copied into the request only
     * when the transaction starts; a null value is passed through as is.
     */
    public void setOtherAmount(ECLMoney otherAmount)
    {
        this.otherAmount = otherAmount;
    }

    @Override
    public TransactionFlowState getFlowState()
    {
        return TransactionFlowState.CARD_READER_TRANSACTION;
    }

    /**
     * @see com.fenterio.terminal.roam.transaction.TransactionState#onEnter
     */
    @Override
    public void onEnter()
    {
        startTransaction();
    }

    /**
     * Build the P2 field that deactivates the card reader interfaces not included in the given modes.
     * @param cardReaderModes Active Application Modes
     * @return the P2 field as a two digit hex string
     */
    private String buildP2Field(final CardReaderModes cardReaderModes)
    {
        // All modes are active by default
        int mask = (cardReaderModes.isIncluded(RuaCardReaderMode.CHIP)) ? 0 : 0x01;

        // Deactivate Contactless (RF)
        mask |= (cardReaderModes.isIncluded(RuaCardReaderMode.CONTACTLESS)) ? 0 : 0x0A;

        // Deactivate MSR
        mask |= (cardReaderModes.isIncluded(RuaCardReaderMode.MSR)) ? 0 : 0x04;

        // Each excluded mode ORs in its bits, so with chip and MSR active but contactless excluded
        // the mask is 0x0A and the field is "0A"; with only chip active it is 0x0A | 0x04 = 0x0E,
        // giving "0E"; with all three active it stays "00".
        return String.format("%02X", mask);
    }

    private void startTransaction()
    {
        // This mutates the CardReaderModes object the caller passed to start, so the caller sees
        // manual entry removed as well.
        cardReaderModes.removeMode(RuaCardReaderMode.MANUAL_ENTRY);

        RuaCardReaderTransactionRequest request = new RuaCardReaderTransactionRequest(RuaTransactionType.SALE, new Date());
        request.setP2field(buildP2Field(cardReaderModes));
        request.setTerminalType(RuaTerminalType.ONLINE_ONLY);

        DeviceType deviceType = getDeviceManager().getType();

        // Only these two device types get explicit terminal capability strings, and the RP450c
        // also asks for extra progress messages; any other device keeps the request's defaults.
        if (DeviceType.RP450c == deviceType)
        {
            request.addAdditionalProcessingParam(Parameter.ExtraProgressMessageFlag, "01");
            request.setTerminalCapabilities("6028C8");
            request.setAdditionalTerminalCapabilities("6000F00001");
        }
        else if (DeviceType.RP350x == deviceType)
        {
            request.setTerminalCapabilities("6028C8");
            request.setAdditionalTerminalCapabilities("6000F00001");
        }

        request.setAuthAmount(authAmount);
        request.setOtherAmount(otherAmount);
        request.setAuthResponseCodeList(authResponseCodes);
        request.setDefaultDdolValue(defaultDdol);
        request.setTerminalId("00000000000");

        // The reply arrives later through dispatchResponse as a ResponseVariantW.
        transactionProcessor.startCardReaderTransaction(request);
    }

    /**
     * @see com.fenterio.terminal.roam.transaction.TransactionState#isInterruptible
     */
    @Override
    public boolean isInterruptible()
    {
        // The flag is set before anything else so that a response already in flight is turned into
        // a stop. With a card inserted and no online processing the stop is sent now; during
        // online processing it is deferred to dispatchResponse. With no card inserted only the
        // last reader command is cancelled. The method returns true in every case.
        stopRequested = true;

        if (cardInserted)
        {
            // A card is inserted: stop the transaction unless online processing is under way
            if (!processingOnline)
            {
                RuaCardReaderTransactionStopRequest request = new RuaCardReaderTransactionStopRequest();
                transactionProcessor.stopCardReaderTransaction(request);
            }
        }
        else
        {
            transactionProcessor.cancelLastCommandOnCardReader();
        }

        return true;
    }

    private void sendEmvData()
    {
        RuaSendCommandEmvTransactionDataRequest commandDataRequest = new RuaSendCommandEmvTransactionDataRequest(applicationId, authAmount, otherAmount);
        // Floor limit, threshold and both target percentages are sent as zero values.
        commandDataRequest.addParameterValue(Parameter.TerminalFloorLimit, "00000000");
        commandDataRequest.addParameterValue(Parameter.ThresholdValue, "00000000");
        commandDataRequest.addParameterValue(Parameter.TargetPercentage, "00");
        commandDataRequest.addParameterValue(Parameter.Maximumtargetpercentage, "00");
        // Each of the three terminal action codes is looked up for the selected application in the
        // configuration.
        commandDataRequest.addParameterValue(Parameter.TerminalActionCodeDefault, TerminalActionCodes.forApplication(applicationId, Parameter.TerminalActionCodeDefault, getConfiguration()));
        commandDataRequest.addParameterValue(Parameter.TerminalActionCodeDenial, TerminalActionCodes.forApplication(applicationId, Parameter.TerminalActionCodeDenial, getConfiguration()));
        commandDataRequest.addParameterValue(Parameter.TerminalActionCodeOnline, TerminalActionCodes.forApplication(applicationId, Parameter.TerminalActionCodeOnline, getConfiguration()));

        // The data listener is registered before the command is sent, so callbacks for this
        // command reach this flow.
        transactionProcessor.setDataListener((DataListener) this);
        transactionProcessor.sendCommandEmvTransactionData(commandDataRequest);
    }

    private void handleCardData(ResponseType internalResponseType, Map<Parameter, Object> params)
    {
        RuaCardDataConverter builder = new RuaCardDataConverter();
        // Card data is built from the accumulated map rather than from params; both callers store
        // the current response's parameters first, so the map already includes them.
        this.cardData = builder.toCardData(parameters);

        if (cardData != null)
        {
            cardData.setEmvKeyDate(getConfiguration().retrieveKeyDate());

            RuaCardReadSource cardReadSource = cardData.getCardReadSource();

            // For a contact amount DOL result, the selected application id is taken from the map
            // and the EMV terminal data is sent; the listener gets no card data at this point.
            if (internalResponseType == ResponseType.CONTACT_AMOUNT_DOL)
            {
                applicationId = (String) parameters.get(Parameter.ApplicationIdentifier);
                sendEmvData();
            }
            else if (internalResponseType == ResponseType.MAGNETIC_CARD_DATA && cardReadSource == RuaCardReadSource.MAGSTRIPE
              || internalResponseType == ResponseType.CONTACTLESS_ONLINE_DOL && cardReadSource == RuaCardReadSource.CONTACTLESS)
            {
                // Only when this prefix check passes and a fallback prompt was seen earlier is the
                // data flagged as fallback; every other branch reports the card data unchanged.
                if (CardTrackParser.hasTwoOrSixPrefix(cardData.getServiceCode()))
                {
                    if (fallbackActive)
                    {
                        cardData.setFallback();
                        notifyCardData(internalResponseType, cardData, parameters);
                    }
                    else
                    {
                        notifyCardData(internalResponseType, cardData, parameters);
                    }
                }
                else
                {
                    notifyCardData(internalResponseType, cardData, parameters);
                }
            }
            else
            {
                if (cardReadSource == RuaCardReadSource.CONTACTLESS)
                {
                    notifyCardData(internalResponseType, cardData, parameters);
                }
                else if (cardReadSource == RuaCardReadSource.MANUAL_ENTRY)
                {
                    notifyCardData(internalResponseType, cardData, parameters);
                }
                else
                {
                    notifyCardData(internalResponseType, cardData, parameters);
                }
            }
        }
        else
        {
            // A conversion that yields null is reported twice: first as a card-read error status,
            // then as a bad-read error.
            listener.onStatus(RuaWrapperStatus.CARD_READ_ERROR);
            notifyError(RuaWrapperError.CardReadError.BadRead);
        }
    }

    private void handleAids(List<ApplicationIdentifier> identifierList)
    {
        // A null or empty list ends the step with an empty-application error instead of asking the
        // listener to choose.
        if (identifierList != null && identifierList.size() > 0)
        {
            List<ECLEmvApplication> apps = new ArrayList<>();

            for (ApplicationIdentifier identifier : identifierList)
            {
                apps.add(new ECLEmvApplication(
                  identifier.getAID(),
                  identifier.getRID(),
                  identifier.getPIX(),
                  identifier.getApplicationLabel()
                ));
            }

            // The listener picks an application, and the result comes back as an
            // ResponseVariantV.
            listener.onEmvApplicationSelection(apps);
        }
        else
        {
            notifyError(RuaWrapperError.EmvError.ApplicationListEmpty);
        }
    }

    /**
     * Handles the cryptogram information returned by the card.
     *
     * @param cryptogramEvent The Cryptogram response event
     */
    private void handleCryptogram(RuaCryptogramInformationEvent cryptogramEvent)
    {
        // The cryptogram's parameters are merged into the shared map before routing, so later
        // reads of the map see them.
        storeParameters(cryptogramEvent.getParameters());
        EMVTagHelper.CryptogramInformationData cryptogramInformationData = cryptogramEvent.getCryptogramInformationData();

        // AAC is passed on as a cryptogram event, TC is reported as an offline-approval error,
        // ARQC reports the stored card data, and RFU or INVALID become EMV errors; no other
        // constant has a case here.
        switch (cryptogramInformationData)
        {
            case AAC:
                notifyCryptogram(cryptogramEvent);
                break;
            case TC:
                notifyError(RuaWrapperError.EmvError.CardApprovedTransactionOffline);
                break;
            case ARQC:
                // The card data comes from an earlier handleCardData call, while the parameters
                // are only this event's; if no card data was built, null is reported.
                notifyCardData(cryptogramEvent.getResponseType(), cardData, cryptogramEvent.getParameters());
                break;
            case RFU:
                notifyError(RuaWrapperError.EmvError.Fail);
                break;
            case INVALID:
                notifyError(RuaWrapperError.EmvError.CardDataInvalid);
                break;
        }
    }

    private void handleProgress(RuaProgressEvent progressEvent)
    {
        // A null event is ignored, and progress messages without a case produce no status.
        if (progressEvent != null)
        {
            ProgressMessage message = progressEvent.getProgressMessage();

            switch (message)
            {
                case CardInserted:
                    cardInserted = true;
                    listener.onStatus(RuaWrapperStatus.SMARTCARD_INSERTED);
                    break;
                case ContactlessTransactionRevertedToContact:
                    listener.onStatus(RuaWrapperStatus.CARD_CONTACTLESS_REVERTED_TO_CONTACT_PROMPTED);
                    break;
                case ContactlessInterfaceFailedTryContact:
                    // After a contactless failure, contactless is dropped from the modes, so later
                    // prompts and retry statuses reflect the remaining modes.
                    cardReaderModes.removeMode(RuaCardReaderMode.CONTACTLESS);
                    listener.onStatus(RuaWrapperStatus.CARD_CONTACTLESS_REVERTED_TO_CONTACT_PROMPTED);
                    break;
                case ErrorReadingContactlessCard:
                    listener.onStatus(readErrorStatus());
                    break;
                case ICCErrorSwipeCard:
                    // The fallback flag is kept here for handleCardData, and the modes are told
                    // about the fallback, which can change the statuses picked later.
                    fallbackActive = true;
                    cardReaderModes.inFallback();
                    listener.onStatus(RuaWrapperStatus.CARD_FALLBACK_PROMPT);
                    break;
                case MultipleContactlessCardsDetected:
                    listener.onStatus(RuaWrapperStatus.CARD_CONTACTLESS_MULTIPLE_CARDS_DETECTED);
                    break;
                case PleaseInsertCard:
                    // The first insert prompt only records that it was shown; each later one
                    // restricts the modes to chip, so the status chosen next by promptStatus can
                    // become the chip insert prompt.
                    if (promptShown)
                    {
                        // A repeated insert prompt restricts the reader to chip only
                        cardReaderModes.setOnly(RuaCardReaderMode.CHIP);
                    }
                    else
                    {
                        promptShown = true;
                    }

                    listener.onStatus(promptStatus());
                    break;
                case PleaseRemoveCard:
                    listener.onStatus(readErrorStatus());
                    break;
                case SwipeDetected:
                    listener.onStatus(RuaWrapperStatus.CARD_SWIPED);
                    break;
                case SwipeErrorReswipeMagStripe:
                    listener.onStatus(readErrorStatus());
                    break;
                case WaitingforCardSwipe:
                    listener.onStatus(RuaWrapperStatus.CARD_SWIPE_PROMPTED);
                    break;
                case WaitingforDevice:
                    listener.onStatus(RuaWrapperStatus.PIN_PAD_WAITING);
                    break;
                case PleaseSeePhone:
                    listener.onStatus(RuaWrapperStatus.CHECK_CONTACTLESS_PHONE);
                    break;
            }
        }
    }

    /**
     * Picks a retry prompt from the current modes: chip-only asks to reinsert, MSR-only asks to
     * reswipe, and default or any other mix asks for a generic bad-entry retry.
     */
    private RuaWrapperStatus readErrorStatus()
    {
        if (cardReaderModes.isDefault())
        {
            return RuaWrapperStatus.BAD_CARD_ENTRY_PROMPTED;
        }
        else if (cardReaderModes.isOnly(RuaCardReaderMode.CHIP))
        {
            return RuaWrapperStatus.REINSERT_PROMPTED;
        }
        else if (cardReaderModes.isOnly(RuaCardReaderMode.MSR))
        {
            return RuaWrapperStatus.RESWIPE_PROMPTED;
        }
        else
        {
            return RuaWrapperStatus.BAD_CARD_ENTRY_PROMPTED;
        }
    }

    /**
     * Mirrors readErrorStatus for first prompts: chip-only gives the insert prompt, MSR-only the
     * swipe prompt, and default or mixed modes the generic entry prompt.
     */
    private RuaWrapperStatus promptStatus()
    {
        if (cardReaderModes.isDefault())
        {
            return RuaWrapperStatus.CARD_ENTRY_PROMPTED;
        }
        else if (cardReaderModes.isOnly(RuaCardReaderMode.CHIP))
        {
            return RuaWrapperStatus.CARD_READER_INSERT_PROMPTED;
        }
        else if (cardReaderModes.isOnly(RuaCardReaderMode.MSR))
        {
            return RuaWrapperStatus.CARD_SWIPE_PROMPTED;
        }
        else
        {
            return RuaWrapperStatus.CARD_ENTRY_PROMPTED;
        }
    }

    private void storeParameters(Map<Parameter, Object> params)
    {
        // A null map is ignored, and putAll overwrites existing keys, so the latest response wins
        // for any parameter reported twice.
        if (params != null)
        {
            parameters.putAll(params);
        }
    }

    private void notifyCryptogram(RuaCryptogramInformationEvent cryptogramEvent)
    {
        listener.onCardResponse(cryptogramEvent);
    }

    private void notifyError(RuaWrapperError error)
    {
        listener.onError(error);
    }

    private void notifyCardData(ResponseType responseType, RuaCardData cardData, Map<Parameter, Object> params)
    {
        listener.onCardDataResponse(responseType, cardData, params);
    }

    /*
     * Callbacks from the device session
     */

    @Override
    public void onError(RuaWrapperError error)
    {
        notifyError(error);
    }

    @Override
    public void onCardProcessingStarted()
    {
        // Marks online processing so that isInterruptible defers its stop until the next main
        // response.
        processingOnline = true;
    }

    @Override
    public void onFailure(RuaWrapperError error)
    {
        notifyError(error);
    }

    @Override
    public void onSmartcardProcessing()
    {
        // Marks online processing in the same way and also reports the smartcard processing
        // status.
        processingOnline = true;
        listener.onStatus(RuaWrapperStatus.SMARTCARD_PROCESSING);
    }

    /**
     * Dispatches a response received from the card reader.
     *
     * @param response the card reader response
     */
    @Override
    public void dispatchResponse(Response response)
    {
        // Start, selection and cryptogram responses clear the online flag; if a stop was
        // requested, a stop request is sent and the response is dropped. Progress events skip this
        // check and are still handled after a stop.
        boolean isStart = response instanceof ResponseVariantW;

        if (isStart || response instanceof ResponseVariantV || response instanceof RuaCryptogramInformationEvent)
        {
            processingOnline = false;

            // A stop was requested while the reader was busy; stop now instead of handling the response
            if (stopRequested)
            {
                RuaCardReaderTransactionStopRequest request = new RuaCardReaderTransactionStopRequest();
                transactionProcessor.stopCardReaderTransaction(request);
                return;
            }
        }

        if (isStart)
        {
            handleStartResponse((ResponseVariantW)response);
        }
        else if (response instanceof ResponseVariantV)
        {
            handleAppSelectionResponse((ResponseVariantV)response);
        }
        else if (response instanceof RuaCryptogramInformationEvent)
        {
            handleCryptogram((RuaCryptogramInformationEvent)response);
        }
        else if (response instanceof RuaProgressEvent)
        {
            handleProgress((RuaProgressEvent) response);
        }
        else
        {
            super.logUnhandled(response);
        }
    }

    private void handleStartResponse(ResponseVariantW response)
    {
        ResponseType internalResponseType = response.getResponseType();

        // Only TRUE counts as success; FALSE and the third state both take the error branch.
        if (response.getSuccess() == TriStateBoolean.TRUE)
        {
            storeParameters(response.getParameters());
            if (internalResponseType == ResponseType.LIST_OF_AIDS)
            {
                // The application list is read from the raw response parameters, not the merged
                // map, and is cast without a check.
                @SuppressWarnings("unchecked") List<ApplicationIdentifier> identifierList = (List<ApplicationIdentifier>) response.getParameters().get(Parameter.ListOfApplicationIdentifiers);
                handleAids(identifierList);
            }
            else
            {
                handleCardData(internalResponseType, response.getParameters());
            }
        }
        else
        {
            ErrorCode errorCode = response.getErrorCode();
            log.error("handleResponseEmvStartTransaction - failed with {}", errorCode != null ? errorCode.toString() : "null errorCode");

            // This goes through this flow's own onError, which forwards the mapped error to the
            // listener.
            onError(RuaErrorMapper.convertRuaErrorToWrapperError(errorCode));
        }
    }

    private void handleAppSelectionResponse(ResponseVariantV response)
    {
        // As with the start response, only TRUE counts as success, and the parameters are merged
        // before the card data is built.
        if (response.getSuccess() == TriStateBoolean.TRUE)
        {
            storeParameters(response.getParameters());
            handleCardData(response.getResponseType(), response.getParameters());
        }
        else
        {
            ErrorCode errorCode = response.getErrorCode();
            log.error("handleResponseEmvFinalApplicationSelection - failed with {}", errorCode != null ? errorCode.toString() : "null errorCode");
            onError(RuaErrorMapper.convertRuaErrorToWrapperError(errorCode));
        }
    }
}
