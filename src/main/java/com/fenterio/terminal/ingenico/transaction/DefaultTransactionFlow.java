/*
 * Runs one card-payment transaction on a card reader terminal as a chain of state objects, from
 * the configuration check through card reading, amount prompts, authorization, cardholder
 * verification and completion. Public calls are wrapped as Actions and queued on a
 * CommandDispatcher, so they run in order with the device responses. Each start method builds a
 * listener, makes a new state the currentState, starts it and enters it. Listener callbacks call
 * goToNextState, which picks the next state from the current flow state and from shared fields
 * such as chipCardRead, approved, cardData and the amounts. Device responses arrive through
 * RbaResponseHandler, which forwards them to the current state or starts EMV steps directly.
 * setTransactionFlowListener must run before startTransaction, because only it creates the
 * dispatcher that queued work needs.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.ECLEmvApplicationProviderRid;
import com.fenterio.commerce.datatype.ECLLanguageCode;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLMoneyUtil;
import com.fenterio.commerce.datatype.ECLPosEntryMode;
import com.fenterio.commerce.datatype.ECLSessionKeyType;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;
import com.fenterio.commerce.datatype.ECLTriState;
import com.fenterio.terminal.ingenico.Action;
import com.fenterio.terminal.ingenico.CardReaderModes;
import com.fenterio.terminal.ingenico.CardholderValidation;
import com.fenterio.terminal.ingenico.CardholderValidationFailureAction;
import com.fenterio.terminal.ingenico.CardholderValidationMethod;
import com.fenterio.terminal.ingenico.CardholderValidationRecord;
import com.fenterio.terminal.ingenico.CardholderValidationResult;
import com.fenterio.terminal.ingenico.CardholderValidationRule;
import com.fenterio.terminal.ingenico.CommandDispatcher;
import com.fenterio.terminal.ingenico.ConnectionPoller;
import com.fenterio.terminal.ingenico.EmvStatusResponse;
import com.fenterio.terminal.ingenico.EventCallbackHandler2;
import com.fenterio.terminal.ingenico.HardResetResponse;
import com.fenterio.terminal.ingenico.IngenicoAccountType;
import com.fenterio.terminal.ingenico.IngenicoAuthorizationResponsePrompt;
import com.fenterio.terminal.ingenico.IngenicoBeepType;
import com.fenterio.terminal.ingenico.IngenicoCardData;
import com.fenterio.terminal.ingenico.IngenicoCardReaderMode;
import com.fenterio.terminal.ingenico.IngenicoCardSource;
import com.fenterio.terminal.ingenico.IngenicoCardStatus;
import com.fenterio.terminal.ingenico.IngenicoConfigurationHelper;
import com.fenterio.terminal.ingenico.IngenicoConfigurationHelperProvider;
import com.fenterio.terminal.ingenico.IngenicoConfirmationResponseCode;
import com.fenterio.terminal.ingenico.IngenicoEmvApplicationConfirmedStatus;
import com.fenterio.terminal.ingenico.IngenicoEmvApplicationSelectedStatus;
import com.fenterio.terminal.ingenico.IngenicoEmvContactlessTransactionStartedStatus;
import com.fenterio.terminal.ingenico.IngenicoEmvContactlessTransactionSuspendStep;
import com.fenterio.terminal.ingenico.IngenicoEmvFlowSuspendedStatus;
import com.fenterio.terminal.ingenico.IngenicoEmvLanguageSelectedStatus;
import com.fenterio.terminal.ingenico.IngenicoEmvOfflinePinEnteredStatus;
import com.fenterio.terminal.ingenico.IngenicoEmvOnlinePinRequestedStatus;
import com.fenterio.terminal.ingenico.IngenicoEmvStatus;
import com.fenterio.terminal.ingenico.IngenicoEmvTerminalCvmCapabilityType;
import com.fenterio.terminal.ingenico.IngenicoEmvTransactionStep;
import com.fenterio.terminal.ingenico.IngenicoEmvTransactionType;
import com.fenterio.terminal.ingenico.IngenicoNonEmvTag;
import com.fenterio.terminal.ingenico.IngenicoPaymentType;
import com.fenterio.terminal.ingenico.IngenicoPinData;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;
import com.fenterio.terminal.ingenico.IngenicoSetEmvTagDataCommandType;
import com.fenterio.terminal.ingenico.IngenicoSignatureRequestReason;
import com.fenterio.terminal.ingenico.IngenicoSoftResetType;
import com.fenterio.terminal.ingenico.IngenicoTlvReader;
import com.fenterio.terminal.ingenico.IngenicoTransactionFlowSignatureRuleType;
import com.fenterio.terminal.ingenico.IngenicoTransactionType;
import com.fenterio.terminal.ingenico.IngenicoVariableCommands;
import com.fenterio.terminal.ingenico.ItemList;
import com.fenterio.terminal.ingenico.NumericInputResponse;
import com.fenterio.terminal.ingenico.OfflineResponse;
import com.fenterio.terminal.ingenico.PinEntryResponse;
import com.fenterio.terminal.ingenico.ResponseVisitorAdapter;
import com.fenterio.terminal.ingenico.SignatureResponse;
import com.fenterio.terminal.ingenico.CardStatusResponse;
import com.fenterio.terminal.ingenico.DispatchableResponse;
import com.fenterio.terminal.ingenico.FormEntryResponse;
import com.fenterio.terminal.ingenico.EmvAuthorizationResponse;
import com.fenterio.terminal.ingenico.EmvAuthorizationConfirmationResponse;
import com.fenterio.terminal.ingenico.EmvAuthorizationRequestResponse;
import com.fenterio.terminal.ingenico.EmvTransactionInitiationResponse;
import com.fenterio.terminal.ingenico.EmvTransactionPreparationResponse;
import com.fenterio.terminal.ingenico.EmvTerminalCapabilitiesResponse;
import com.fenterio.terminal.ingenico.IngenicoCardReadResult;
import com.fenterio.terminal.ingenico.keys.IngenicoOperation;
import com.fenterio.terminal.ingenico.operation.callback.SoftResetListener;
import com.fenterio.terminal.ingenico.operation.callback.SetEmvTagDataListener;
import com.fenterio.terminal.ingenico.dto.IngenicoAmountVerificationResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoAuthorizationResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoChangeLanguageResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvAuthorizationConfirmation;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvAuthorizationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvAuthorizationResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvTerminalCapabilities;
import com.fenterio.terminal.ingenico.dto.IngenicoEmvTransactionPreparation;
import com.fenterio.terminal.ingenico.dto.IngenicoGratuityEntryResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoSignatureCaptureResponse;
import com.fenterio.terminal.ingenico.dto.IngenicoTransactionFlowAuthorizationRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoTransactionFlowProperties;
import com.fenterio.terminal.ingenico.dto.IngenicoTransactionFlowSignatureRule;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.gratuity.GratuityQuickValue;
import com.fenterio.terminal.ingenico.gratuity.IngenicoGratuityQuickValueSelection;
import com.fenterio.terminal.ingenico.transaction.listener.AccountTypeListener;
import com.fenterio.terminal.ingenico.transaction.listener.ActionCompletedListener;
import com.fenterio.terminal.ingenico.transaction.listener.AmountVerificationListener;
import com.fenterio.terminal.ingenico.transaction.listener.AuthorizationListener;
import com.fenterio.terminal.ingenico.transaction.listener.CardDataListener;
import com.fenterio.terminal.ingenico.transaction.listener.EmvAuthConfirmationListener;
import com.fenterio.terminal.ingenico.transaction.listener.EmvAuthRequestListener;
import com.fenterio.terminal.ingenico.transaction.listener.EmvPreparationListener;
import com.fenterio.terminal.ingenico.transaction.listener.EmvTerminalCapabilitiesListener;
import com.fenterio.terminal.ingenico.transaction.listener.GratuityListener;
import com.fenterio.terminal.ingenico.transaction.listener.IngenicoDefaultTransactionFlowListener;
import com.fenterio.terminal.ingenico.transaction.listener.LanguageChangeListener;
import com.fenterio.terminal.ingenico.transaction.listener.OperationListener;
import com.fenterio.terminal.ingenico.transaction.listener.PaymentTypeListener;
import com.fenterio.terminal.ingenico.transaction.listener.PinListener;
import com.fenterio.terminal.ingenico.transaction.listener.PromptListener;
import com.fenterio.terminal.ingenico.transaction.listener.ReadyListener;
import com.fenterio.terminal.ingenico.transaction.listener.RetryListener;
import com.fenterio.terminal.ingenico.transaction.listener.SessionKeyListener;
import com.fenterio.terminal.ingenico.transaction.listener.SignatureListener;
import com.fenterio.terminal.ingenico.transaction.listener.StepAbortListener;
import com.fenterio.terminal.ingenico.transaction.listener.StepCompletionListener;
import com.fenterio.terminal.ingenico.transaction.listener.TimeoutListener;
import com.fenterio.terminal.ingenico.util.CardStatusHolder;
import com.fenterio.terminal.ingenico.util.CardholderValidationParser;
import com.fenterio.terminal.ingenico.util.IngenicoTlvData;
import com.fenterio.terminal.ingenico.util.MoneyLocaleUtil;
import com.fenterio.terminal.ingenico.util.TextUtil;
import com.alnolix.rba_sdk.MESSAGE_ID;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Default transaction flow implementation for the Ingenico device.
 * <p>
 * This implementation sequences the communication with the device. Methods starting with "start"
 * move the flow into a new state; device responses are dispatched by {@link RbaResponseHandler}.
 * </p>
 */
public class DefaultTransactionFlow extends PlaceholderState {

    private static final Logger logger = LoggerFactory.getLogger(DefaultTransactionFlow.class);

    /**
     * Compared without regard to case against the original transaction AID in isRefundAidAllowed,
     * so a return in Canada is allowed to keep EMV modes only when it refunds a transaction made
     * with this AID.
     */
    private static final String interacAid = "A0000002771010";

    /**
     * Stays null until setTransactionFlowListener runs, and is set back to null by
     * finishTransaction. While it is null, enqueueCommand only logs an error, so public calls made
     * before setup or after the flow ends are dropped.
     */
    private CommandDispatcher commandProcessor = null;
    /**
     * Receives the dispatcher as a processor so that device responses reach RbaResponseHandler. It
     * is also passed to the configuration check and gratuity states, and finishTransaction removes
     * the dispatcher from it.
     */
    private EventCallbackHandler2 commandRegistry = null;
    /**
     * Set only through setIngenicoRbaWrapper. Most start methods copy it into a local, and every
     * state is started with it, so it must be set before the flow begins.
     */
    private IngenicoRbaWrapper rbaWrapper;
    /**
     * Combines the TLV data of an EMV authorization request with the TLV data kept from
     * transaction preparation; see startEmvAuthRequest.
     */
    private final IngenicoTlvReader tlvMerger = new IngenicoTlvReader();
    /**
     * Fetched once when the flow is built. It gives the terminal country code used by the refund
     * and capability rules, and it holds the current language, which several steps read and write.
     */
    private final IngenicoConfigurationHelper configurationHelper = IngenicoConfigurationHelperProvider.getConfigurationHelper();

    /**
     * Receives the flow's results. notifyStatus and changeLanguage check it for null, but the
     * other callbacks call it directly, so it must be set before any state reports data.
     */
    private IngenicoDefaultTransactionFlowListener listener = null;

    /**
     * Starts as a not-started state, so startTransaction's isCancellable check has a state to ask.
     * Every start method replaces it through setCurrentState.
     */
    private TransactionState currentState = new NotStartedTransactionState();

    /**
     * Reset to false at each card read. It becomes true for contact and contactless chip sources
     * and false for mobile, while any other source keeps the reset value. It decides the routing
     * in routeAfterCardRead and in the EMV preparation and payment type cases.
     */
    private boolean chipCardRead = false;

    /**
     * Must be non-null once amounts are shown, because getTotalAmount and the gratuity defaults
     * read its currency and value without a check.
     */
    private ECLMoney transactionBaseAmount = null;
    /**
     * Stays null until gratuity entry succeeds. The authorization paths then replace a null with
     * zero in the base currency, and getTotalAmount adds it only in a gratuity flow.
     */
    private ECLMoney gratuityAmount = null;
    private IngenicoGratuityQuickValueSelection gratuityQuickSelection = null;
    /**
     * Set by the card-entry-started and gratuity-requested callbacks. It makes the next transition
     * detour through the language change state, and goToStateWithData clears it so the resumed
     * step does not loop back into that detour.
     */
    private boolean cardReadComplete = false;
    private IngenicoTransactionType transactionType = null;
    /**
     * When true, the configuration check leads to gratuity entry instead of setting the
     * transaction type, and language selection is forbidden during the card read.
     */
    private boolean gratuityFlow = false;
    private List<GratuityQuickValue> gratuityQuickValues = new ArrayList<>();
    private boolean gratuityCustomEntryAllowed = false;
    private boolean cashbackSupported = false;
    private ECLMoney cashBackLimit = null;
    /**
     * Filled by addAll in applyTransactionProperties and never cleared here, so each applied
     * property set appends its rules to the earlier ones.
     */
    private final List<IngenicoTransactionFlowSignatureRule> signatureRules = new ArrayList<>();
    /**
     * Null until properties are applied. Later it is switched in place by inNonEMVMode,
     * inRefundFallback and inFallback, so a card read restarted after a fallback uses the changed
     * modes.
     */
    private CardReaderModes cardReaderModes = null;

    /**
     * A TreeSet, so the types are kept in their natural order and a duplicate is stored once. If
     * it is empty, payment type selection offers both credit and debit.
     */
    private final Set<IngenicoPaymentType> allowedPaymentTypes = new TreeSet<>();
    /**
     * Never filled in the shown code, so account type selection always falls back to both checking
     * and savings.
     */
    private final Set<IngenicoAccountType> allowedAccountTypes = new TreeSet<>();
    /**
     * A value of NO turns off every signature rule in isSignatureRequired; any other value,
     * including null, lets the rules apply.
     */
    private ECLTriState cardPresent;
    /**
     * Set from EMV transaction preparation and stays null until then. It feeds the merge in
     * startEmvAuthRequest and the checks for which application provider the card uses.
     */
    private IngenicoTlvData tlvData = null;
    /**
     * Set from the EMV authorization result or from the APPROVED and DECLINED prompts of a non-EMV
     * response. The confirmation step can clear it when the card does not approve, and it chooses
     * between cardholder verification and completion.
     */
    private boolean approved = false;

    /**
     * True until the EMV authorization request step starts. After that, a card-not-supported or
     * invalid-data error in confirmation goes to the failed state instead of switching the reader
     * to fallback.
     */
    private boolean fallbackEligible = true;
    private IngenicoCardData cardData = null;
    private IngenicoPaymentType paymentType = null;
    private IngenicoAccountType accountType = null;
    private IngenicoPinData pinData = null;
    private IngenicoAuthorizationResponse authorizationResponse = null;
    /**
     * Filled from the card's CVM list tag in startEmvAuthRequest, built as a single signature
     * record by handleAuthResponse, or filled by confirmation when still null.
     */
    ItemList cvmList = null;
    /**
     * Parsed from the CVM result tag, set to unknown for some contactless cards, or built for a
     * required signature. hasCardholderVerification reads it to decide whether card removal comes
     * first.
     */
    CardholderValidation cardholderVerification = null;

    /**
     * Holds the last EMV status so processEmvStatus reports language, application and offline PIN
     * changes only when a field actually changes.
     */
    IngenicoEmvStatus previousEmvStatus = null;

    /**
     * May be null; every use is guarded. It is told when the flow waits for card input and when
     * the transaction ends.
     */
    private final ConnectionPoller connectionPoller;

    /**
     * Registers nothing with commandRegistry; the dispatcher is created and added only in
     * setTransactionFlowListener.
     */
    public DefaultTransactionFlow(EventCallbackHandler2 commandRegistry, ConnectionPoller connectionPoller) {
        this.commandRegistry = commandRegistry;
        this.connectionPoller = connectionPoller;
    }

    public void setIngenicoRbaWrapper (IngenicoRbaWrapper rbaWrapper) {
        this.rbaWrapper = rbaWrapper;
    }

    /**
     * Creates a new dispatcher on each call and adds it to commandRegistry, so this must run
     * before startTransaction or any other public call that queues work.
     */
    public void setTransactionFlowListener (IngenicoDefaultTransactionFlowListener listener) {
        this.listener = listener;
        this.commandProcessor = new CommandDispatcher(new RbaResponseHandler());
        commandRegistry.addProcessor(this.commandProcessor);
    }

    @Deprecated
    public void setTransactionType(IngenicoTransactionType transactionType) {
        this.transactionType = transactionType;
    }

    @Deprecated
    public void setTransactionBaseAmount(ECLMoney amount) {
        this.transactionBaseAmount = amount;
    }

    /**
     * Starts the default transaction flow associated with this session.
     */
    @Deprecated
    public void startTransaction() {
        // Passes null, so applyTransactionProperties changes nothing and the flow uses only the
        // values from the setters; cardReaderModes then stays null and the allowed type sets stay
        // empty.
        startTransaction(null);
    }

    /**
     * Starts the default transaction flow associated with this session.
     */
    public void startTransaction(final IngenicoTransactionFlowProperties properties) {
        // Runs through the dispatcher, so the start is ordered with the device responses and other
        // queued calls instead of changing state from the caller directly.
        enqueueCommand(new Action() {
            @Override
            public void execute() {
                // A flow that has already moved into a state that is not cancellable ignores the
                // new start and tells the listener instead of restarting.
                if (currentState.isCancellable()) {
                    applyTransactionProperties(properties);
                    notifyStatus(IngenicoRbaWrapperStatus.CARD_READER_TRANSACTION_STARTED);
                    startFlow();
                } else {
                    listener.onIgnoredEmvTransactionStart();
                }
            }
        });
    }

    public void endTransactionWithError(final IngenicoRbaWrapperError error){
        enqueueCommand(new Action() {
            @Override
            public void execute() {
                // The error is taken only in a retryable state. The state may handle it itself; if
                // it does not, a skippable state gets an UNKNOWN authorization result so the EMV
                // flow continues, and any other state goes to the failed state with forwardNow set
                // to true.
                if (currentState.isRetryable()) {
                    if (!currentState.handleError(error)) {
                        if (currentState.isSkippable()) {
                            startEmvAuthorizationResult(new IngenicoEmvAuthorizationResponse(ECLTransactionAuthorizationResult.UNKNOWN));
                        } else {
                            handleFailure(error, true);
                        }
                    }
                } else {
                    listener.onIgnoredEmvTransactionEnd();
                }
            }
        });
        // Runs outside the queued action, so the poller hears of the error end at once, even if
        // the action later ignores the error.
        if (connectionPoller != null) {
            connectionPoller.onConnectivityChange(ConnectionPoller.ChangeDetectDeviceNetworkConnectivityReason.DDC_TRANSACTION_COMPLETE_WITH_ERRROR);
        }
    }

    public void sendEmvAuthResponse(final IngenicoEmvAuthorizationResponse response) {
        enqueueCommand(new Action() {
            @Override
            public void execute() {
                // A response that arrives when the state cannot be skipped, such as before an EMV
                // authorization request, is reported to the listener as ignored instead of being
                // applied.
                if (currentState.isSkippable()) {
                    startEmvAuthorizationResult(response);
                } else {
                    listener.onIgnoredAuthResponse();
                }
            }
        });
    }

    public void sendAuthResponse(final IngenicoAuthorizationResponse response) {
        enqueueCommand(new Action() {
            @Override
            public void execute() {
                // Unlike the EMV variant, this checks no state: the auth response state replaces
                // the current state whatever it is.
                startAuthResponse(response);
            }
        });
    }

    private void applyTransactionProperties(IngenicoTransactionFlowProperties properties) {
        // Null properties leave every field untouched. Allowed payment types and signature rules
        // are added to what is already there, while the other values are replaced.
        if (properties != null) {
            this.transactionType = properties.getTransactionType();
            this.transactionBaseAmount = properties.getTransactionBaseAmount();
            this.allowedPaymentTypes.addAll(properties.getAllowedPaymentTypes());
            this.gratuityFlow = properties.useGratuityFlow();
            this.gratuityQuickValues = properties.getGratuityQuickValues();
            this.gratuityCustomEntryAllowed = properties.isGratuityCustomEntryAllowed();
            this.cashbackSupported = properties.isCashbackSupported();
            // The cashback limit is read only when cashback is supported, so otherwise it keeps
            // its earlier value, which is null on a first start.
            if (this.cashbackSupported) {
                this.cashBackLimit = properties.getCashBackLimit();
            }
            this.signatureRules.addAll(properties.getTransactionFlowSignatureRules());

            this.cardReaderModes = properties.getSupportedCardReaderModes();
            if (cardReaderModes == null || cardReaderModes.isEmpty()) {
                // if caller doesn't explicitly set card reader modes, we want to set a default here
                this.cardReaderModes = new CardReaderModes(IngenicoCardReaderMode.enumSetForDefaultCardReaderModes());
            }

            // For a return that is not allowed to refund by AID, the reader modes are switched to
            // non-EMV before the card read begins.
            if (!isRefundAidAllowed(properties)) {
                cardReaderModes.inNonEMVMode();
            }
            // Read with the other properties; NO turns off signature rules in isSignatureRequired.
            this.cardPresent = properties.getCardPresent();
        }
    }

    private boolean isRefundAidAllowed(IngenicoTransactionFlowProperties properties) {
        // Requires a non-null transaction type, because a switch on a null enum throws. In Canada
        // a RETURN passes if the original AID is null or equals interacAid in any letter case; in
        // any other country a RETURN fails; every other type passes.
        IngenicoTransactionType txType = properties.getTransactionType();
        switch (txType) {
            case RETURN:
                if (configurationHelper.getTerminalCountryCode() == ECLCountryCode.CA) {
                    // only an unknown or Interac original AID is allowed
                    String originalTransactionAid = properties.getOriginalTransactionAid();
                    return originalTransactionAid == null || interacAid.compareToIgnoreCase(originalTransactionAid) == 0;
                }
                return false;
            default:
                break;
        }
        return true;
    }

    private void enqueueCommand(Action action) {
        // Until setTransactionFlowListener runs, and again after finishTransaction, there is no
        // dispatcher, so the action is logged and discarded without running.
        if (commandProcessor != null) {
            commandProcessor.addTask(action);
        } else {
            logger.error("no processor for command");
        }
    }

    private void startFlow() {
        // The configuration check is always the first state, and every later state follows from
        // goToNextState.
        startConfigurationCheck();
    }

    /**
     * Based on the current state that we're in indicate the next state.
     * This function is called by states by indicating they have been completed.
     */
    private void goToNextState() {
        // Acts as the transition table: each completed state calls here, and the flow state of
        // currentState, together with the shared fields, picks the next start method. A flow state
        // with no case, or a case whose condition fails, starts nothing, so the flow stays where
        // it is until a device response or public call moves it.
        switch (this.currentState.getFlowState()) {
            case CONFIGURATION_CHECKER:
                // A gratuity flow asks for the tip first and reaches the amount prompt from the
                // GRATUITY_INPUT case; other flows set the transaction type, then the amount, then
                // read the card.
                if (this.gratuityFlow) {
                    startGratuityEntry();
                } else {
                    startSetTransactionType();
                }
                break;
            case SET_TXN_TYPE:
                startSetAmount();
                break;
            case SET_TXN_AMOUNT:
                startCardRead(null);
                break;
            case CARD_READ:
                routeAfterCardRead();
                break;
            case GRATUITY_INPUT:
                // If gratuity entry reported that input was requested, the flow detours through
                // the language change and then starts gratuity entry again; otherwise the tip step
                // is done and the amount is shown.
                if (this.cardReadComplete) {
                    goToStateWithData(TransactionFlowState.GRATUITY_INPUT, this.currentState.getData());
                } else {
                    startSetAmount();
                }
                break;
            case CHANGE_LANGUAGE:
                // The cast expects the CHANGE_LANGUAGE state to be the ChangeLanguageState built
                // by goToStateWithData; any other state with this flow state would throw a
                // ClassCastException.
                ChangeLanguageState req = (ChangeLanguageState)this.currentState;
                // The language state remembers which step it interrupted. A card read resumes with
                // its saved state data, a gratuity entry starts over, and any other target makes
                // no transition.
                switch (req.getTransactionFlowState()) {
                    case CARD_READ:
                        startCardRead(req.getStateData());
                        break;
                    case GRATUITY_INPUT:
                        startGratuityEntry();
                        break;
                    default:
                        String errorMessage = "[INGENICO] - DefaultTransactionFlow :: goToNextState - Failure: trying to go to " + req.getTransactionFlowState() + " from " + this.currentState.getFlowState();
                        break;
                }
                break;
            case PIN_ENTRY:
                startAmountVerification();
                break;
            case ACCOUNT_TYPE_SELECTION:
                startPinEntry();
                break;
            case PAYMENT_TYPE_SELECTION:
                // Debit goes through account type selection and PIN entry (ACCOUNT_TYPE_SELECTION
                // then PIN_ENTRY) before amount verification, while credit goes to amount
                // verification directly.
                if (this.paymentType == IngenicoPaymentType.DEBIT) {
                    startAccountTypeSelection();
                } else {
                    startAmountVerification();
                }
                break;
            case AMOUNT_VERIFICATION:
                startAuthRequest();
                break;
            case SET_TXN_PAYMENT_TYPE:
                // Only a chip read moves on from here; for other sources the flow waits.
                if (this.chipCardRead) {
                    startSetPaymentTypeData();
                }
                break;
            case TXN_AUTH_RESPONSE:
                handleAuthResponse();
                break;
            case EMV_TXN_AUTH_WAITING_RESPONSE:
            // Both waiting states end when the device confirms, and both go on to the EMV
            // authorization confirmation step.
            case EMV_TXN_WAITING_CONFIRMATION:
                startEmvAuthConfirmation();
                break;
            case EMV_TXN_PREP_RESPONSE:
                // A contact chip sale moves on to setting the payment type. Returns and
                // contactless cards stop here, and cardData must already be set because its source
                // is read.
                if (chipCardRead && getTransactionType() != IngenicoTransactionType.RETURN && cardData.getCardSource() != IngenicoCardSource.CHIP_PROXIMITY) {
                    startSetPaymentType();
                }
                break;
            case EMV_TXN_AUTH_REQUEST:
                startEmvOnlineRequest();
                break;
            case EMV_TXN_AUTH_RESPONSE:
                startEmvOnlineResponse();
                break;
            case EMV_TXN_AUTH_CONFIRMATION:
                // An approval with a signature capture pending first asks for card removal and
                // reaches verification through EMV_TXN_REMOVE_CARD; with nothing pending it goes
                // to verification at once. A decline goes straight to completion.
                if (approved) {
                    if (hasCardholderVerification()) {
                        startCardRemoval(false);
                    } else {
                        startCardholderVerification();
                    }
                } else {
                    startEmvTransactionCompletion();
                }
                break;
            case EMV_TXN_REMOVE_CARD:
                if (approved) {
                    startCardholderVerification();
                } else {
                    startEmvTransactionCompletion();
                }
                break;
            case EMV_TXN_REMOVE_CARD_INITIALLY:
                // After the initial removal the flow goes back to the amount prompt, which leads
                // to a new card read with the reader modes that were just changed for fallback.
                startSetAmount();
                break;
            case CARDHOLDER_VERIFICATION:
                startEmvTransactionCompletion();
                break;
            case EMV_TXN_COMPLETE:
            case EMV_TXN_FAILED:
                // Both a completed and a failed transaction end here, so finishTransaction is
                // reached by either path.
                finishTransaction();
                break;
            default:
                break;
        }
    }

    private void finishTransaction() {
        // Removing and stopping the dispatcher ends this flow's response handling; nulling it
        // makes later public calls log and drop their actions instead of running.
        if (this.commandProcessor != null) {
            this.commandRegistry.removeProcessor(this.commandProcessor);
            this.commandProcessor.stop();
            this.commandProcessor = null;
        }
        // The finalized state is set before it is entered, so doWhatWithCancel reports FINALIZED
        // from this point.
        FinalizedState finalizedState = new FinalizedState(rbaWrapper);
        setCurrentState(finalizedState);
        finalizedState.onEnter();
        if (connectionPoller != null) {
            connectionPoller.onConnectivityChange(ConnectionPoller.ChangeDetectDeviceNetworkConnectivityReason.DDC_TRANSACTION_COMPLETE);
        }
    }

    private void goToStateWithData(TransactionFlowState targetState, Map<String, Object> stateData) {
        // Cleared before the detour so that, when goToNextState later resumes CARD_READ or
        // GRATUITY_INPUT, it takes the normal route instead of entering the language change again.
        cardReadComplete = false;
        IngenicoRbaWrapper cardDataWrapper = this.rbaWrapper;
        // Named like the field, so inside this method "listener" means this local; callbacks reach
        // the flow's listener only through changeLanguage and notifyStatus.
        LanguageChangeListener listener = new LanguageChangeListener() {
            @Override
            public void onLanguageChanged(IngenicoChangeLanguageResponse response) {
                changeLanguage(response.getSelectedLanguage());
                onComplete();
            }

            @Override
            public void onError(IngenicoRbaWrapperError error) {
                // A failed language change is not treated as a transaction failure: the error is
                // dropped and the flow resumes the interrupted step in the current language.
                onComplete();
            }

            @Override
            public void onStatusUpdate(IngenicoRbaWrapperStatus status) {
                notifyStatus(status);
            }

            @Override
            public void onComplete() {
                onStatusUpdate(IngenicoRbaWrapperStatus.CHANGE_LANGUAGE_COMPLETED);
                // Goes through the CHANGE_LANGUAGE case, which reads the target step and state
                // data saved in the language state.
                goToNextState();
            }
        };

        ChangeLanguageState languageState = new ChangeLanguageState(targetState, stateData);
        setCurrentState(languageState);
        // The language choices come from the terminal configuration's supported languages.
        languageState.start(cardDataWrapper, listener, configurationHelper.getTerminalConfiguration().getSupportedLanguages());
        languageState.onEnter();
    }

    /**
     * Asks the device to start capturing card data, using the card reader modes of this transaction.
     *
     * @param stateData data handed to the card read state, or null
     */
    private void startCardRead(Map<String, Object> stateData) {
        // Tells the poller that the flow is about to wait for card reader input, before the card
        // read state is built.
        if (connectionPoller != null) {
            connectionPoller.onConnectivityEvent(ConnectionPoller.ChangeDetectDeviceNetworkConnectivityReason.DDC_ON_DEMAND_WAIT_FOR_INPUT_FROM_CARD_READER);
        }
        IngenicoRbaWrapper cardDataWrapper = this.rbaWrapper;
        CardDataListener listener = new CardDataListener() {
            @Override
            public void onLanguageSelected(ECLLanguageCode language) {
                changeLanguage(language);
            }

            @Override
            public void onCardEntryStarted() {
                // Device reports that entry started rather than giving data; the flag makes
                // routeAfterCardRead detour through the language change, after which the card read
                // restarts from the saved state data.
                cardReadComplete = true;
                onComplete();
            }

            @Override
            public void onCardDataAvailable(IngenicoCardData data) {
                // Contact and contactless chip sets chipCardRead, mobile clears it, and swipe or
                // manual sources keep the false set when the read began.
                if (data.getCardSource() == IngenicoCardSource.CHIP_CONTACT) {
                    chipCardRead = true;
                } else if (data.getCardSource() == IngenicoCardSource.CHIP_PROXIMITY) {
                    chipCardRead = true;
                } else if (data.getCardSource() == IngenicoCardSource.MOBILE) {
                    chipCardRead = false;
                }
                cardData = data;
                onComplete();
            }

            @Override
            public void onError(IngenicoRbaWrapperError error) {
                String errorMessage = "[INGENICO] - DefaultTransactionFlow :: onStateCardRead - Failure -> " + error;
                handleFailure(error, false);
            }

            @Override
            public void onStatusUpdate(IngenicoRbaWrapperStatus status) {
                notifyStatus(status);
            }

            @Override
            public void onComplete() {
                SoftResetListener softwareRebootListener = new SoftResetListener() {
                    @Override
                    public void onError(IngenicoRbaWrapperError error) {
                        logger.error("onStateCardRead :: onTerminalSoftResetFailure() {}", error);
                    }

                    @Override
                    public void onSuccess() {
                        logger.info("onStateCardRead :: onTerminalSoftResetStarted()");
                    }
                };
                // The soft reset of the line items is started without waiting: goToNextState runs
                // right after, and the reset result is only logged.
                IngenicoOperation.softReset(cardDataWrapper, IngenicoSoftResetType.LINE_ITEMS_RESET, softwareRebootListener);
                goToNextState();
            }
        };

        // Cleared before the state starts so a chip result from an earlier read cannot steer
        // routing after a fallback or retry read.
        this.chipCardRead = false;
        CardReadState cardRead = new CardReadState();
        cardRead.setForbidLanguageSelection(gratuityFlow);
        setCurrentState(cardRead);
        // Display the transaction amount as a prompt during card reading
        if (this.transactionType == IngenicoTransactionType.SALE || this.transactionType == IngenicoTransactionType.RETURN) {
            String amountText = MoneyLocaleUtil.formatMoney(getTotalAmount());
            IngenicoVariableCommands.showPrompt(cardDataWrapper, amountText);
        }
        cardRead.start(cardDataWrapper, listener, cardReaderModes, transactionType);
        // Restoring after start lets a read resumed from the language change continue with its
        // saved data; a fresh read passes null.
        cardRead.restoreState(stateData);
        cardRead.onEnter();
    }

    private void startPinEntry() {

        IngenicoRbaWrapper pinWrapper = this.rbaWrapper;

        PinListener listener = new PinListener() {
            @Override
            public void onPinEntered(IngenicoPinData data) {
                pinData = data;
                onComplete();
            }

            @Override
            public void onError(IngenicoRbaWrapperError error) {
                String errorMessage = "[INGENICO] - DefaultTransactionFlow :: onStatePinEntry - Failure -> " + error;
                handleFailure(error, false);
            }

            @Override
            public void onStatusUpdate(IngenicoRbaWrapperStatus status) {
                notifyStatus(status);
            }

            @Override
            public void onComplete() {
                goToNextState();
            }
        };

        PinEntryState pinEntry = new PinEntryState();
        setCurrentState(pinEntry);
        pinEntry.start(pinWrapper, listener);
        // Needs cardData from the card read, since the PAN is handed to the state after start and
        // before onEnter.
        pinEntry.setAccountNumber(cardData.getPan());
        pinEntry.onEnter();
    }

    private void startSetAmount() {
        // The first amount prompt uses the total at this moment, which for a gratuity flow already
        // includes the tip.
        runSetAmountState(new SetTxnAmountState());
    }

    /**
     * Shared by the plain amount prompt and the final amount variant. The total is computed when
     * the state is built, and the prompt being shown counts as completion.
     */
    private void runSetAmountState(SetTxnAmountState setTxnAmountState) {
        IngenicoRbaWrapper prompterWrapper = this.rbaWrapper;
        PromptListener listener = new PromptListener() {
            @Override
            public void onPromptShown() {
                onComplete();
            }

            @Override
            public void onError(IngenicoRbaWrapperError error) {
                String errorMessage = "[INGENICO] - DefaultTransactionFlow :: onStateSetTransactionAmount - Failure -> " + error;
                handleFailure(error, false);
            }

            @Override
            public void onStatusUpdate(IngenicoRbaWrapperStatus status) {
                notifyStatus(status);
            }

            @Override
            public void onComplete() {
                goToNextState();
            }
        };

        setTxnAmountState.setAmount(getTotalAmount());
        setCurrentState(setTxnAmountState);
        setTxnAmountState.start(prompterWrapper, listener);
        setTxnAmountState.onEnter();

    }

    private void startSetPaymentTypeData() {
        // Reached from SET_TXN_PAYMENT_TYPE on a chip read; it shows the total again through the
        // final-amount variant of the amount state.
        runSetAmountState(new SetTxnFinalAmountState());
    }

    private void startSetTransactionType() {
        IngenicoRbaWrapper retryWrapper = this.rbaWrapper;
        RetryListener listener = new RetryListener() {
            @Override
            public void onRetry() {
                // A retry reported by the state counts as completion, so the flow advances to the
                // amount prompt instead of repeating the type step.
                onComplete();
            }

            @Override
            public void onError(IngenicoRbaWrapperError error) {
                String errorMessage = "[INGENICO] - DefaultTransactionFlow :: onStateSetTransactionType - onSetTransactionType - Failure -> " + error;
                handleFailure(error, false);
            }

            @Override
            public void onStatusUpdate(IngenicoRbaWrapperStatus status) {
                notifyStatus(status);
            }

            @Override
            public void onComplete() {
                goToNextState();
            }
        };

        SetTxnTypeState setTxnTypeState = new SetTxnTypeState();
        setTxnTypeState.setTransactionType(this.getTransactionType());
        setCurrentState(setTxnTypeState);
        setTxnTypeState.start(retryWrapper, listener);
        setTxnTypeState.onEnter();
    }

    private void startSetPaymentType() {
        IngenicoRbaWrapper prompterWrapper = this.rbaWrapper;
        TimeoutListener listener = new TimeoutListener() {
            @Override
            public void onTimeout() {
                // A timeout of this state counts as success and moves the flow on, as a normal
                // completion would.
                onComplete();
            }

            @Override
            public void onError(IngenicoRbaWrapperError error) {
                String errorMessage = "[INGENICO] - DefaultTransactionFlow :: onStateSetTransactionPaymentType - Failure -> " + error;
                handleFailure(error, false);
            }

            @Override
            public void onStatusUpdate(IngenicoRbaWrapperStatus status) {
                notifyStatus(status);
            }

            @Override
            public void onComplete() {
                goToNextState();
            }
        };

        SetTxnPaymentTypeState setTxnPaymentTypeState = new SetTxnPaymentTypeState();
        setTxnPaymentTypeState.setAmount(getTotalAmount());
        setCurrentState(setTxnPaymentTypeState);
        setTxnPaymentTypeState.start(prompterWrapper, listener);
        setTxnPaymentTypeState.onEnter();
    }

    private void startPaymentTypeSelection() {
        final Logger logger = DefaultTransactionFlow.logger;
        IngenicoRbaWrapper selectorWrapper = this.rbaWrapper;
        PaymentTypeListener listener = new PaymentTypeListener() {
            @Override
            public void onPaymentTypeSelected(IngenicoPaymentType selectedPaymentType) {
                String message = String.format("[INGENICO] - DefaultTransactionFlow :: onStatePaymentTypeSelection - Success (Type: %s)", selectedPaymentType.getId());
                logger.info(message);
                // The chosen type is kept for the authorization request and for the
                // PAYMENT_TYPE_SELECTION routing, where DEBIT leads to account type selection.
                paymentType = selectedPaymentType;
                onStatusUpdate(IngenicoRbaWrapperStatus.PAYMENT_TYPE_SELECTION_COMPLETED);
                onComplete();
            }

            @Override
            public void onError(IngenicoRbaWrapperError error) {
                String errorMessage = "[INGENICO] - DefaultTransactionFlow :: onStatePaymentTypeSelection - Failure -> " + error;
                handleFailure(error, false);
            }

            @Override
            public void onStatusUpdate(IngenicoRbaWrapperStatus status) {
                notifyStatus(status);
            }

            @Override
            public void onComplete() {
                goToNextState();
            }
        };

        PaymentTypeSelectionState selector = new PaymentTypeSelectionState();
        // A local copy is given to the selector, so the selector never holds the flow's own set;
        // with no configured types both credit and debit are offered.
        Set<IngenicoPaymentType> allowedPaymentTypes = new TreeSet<>();
        if (!this.allowedPaymentTypes.isEmpty()) {
            allowedPaymentTypes.addAll(this.allowedPaymentTypes);
        } else {
            // default - both payment types are allowed!
            allowedPaymentTypes.add(IngenicoPaymentType.CREDIT);
            allowedPaymentTypes.add(IngenicoPaymentType.DEBIT);
        }
        selector.addPaymentTypes(allowedPaymentTypes);
        setCurrentState(selector);
        selector.start(selectorWrapper, listener);
        selector.onEnter();
    }

    private void startAccountTypeSelection() {
        final Logger logger = DefaultTransactionFlow.logger;
        IngenicoRbaWrapper selectorWrapper = this.rbaWrapper;
        AccountTypeListener listener = new AccountTypeListener() {
            @Override
            public void onAccountType(IngenicoAccountType selectedAccountType) {
                String message = String.format("[INGENICO] - DefaultTransactionFlow :: onStateAccountTypeSelection - Success (Type: %s)", selectedAccountType.getId());
                logger.info(message);
                accountType = selectedAccountType;
                onStatusUpdate(IngenicoRbaWrapperStatus.ACCOUNT_TYPE_SELECTION_COMPLETED);
                onComplete();
            }

            @Override
            public void onError(IngenicoRbaWrapperError error) {
                String errorMessage = "[INGENICO] - DefaultTransactionFlow :: onStateAccountTypeSelection - Failure -> " + error;
                handleFailure(error, false);
            }

            @Override
            public void onStatusUpdate(IngenicoRbaWrapperStatus status) {
                notifyStatus(status);
            }

            @Override
            public void onComplete() {
                goToNextState();
            }
        };

        AccountTypeSelectionState selector = new AccountTypeSelectionState();
        // Built fresh on each selection; since allowedAccountTypes is never filled here, both
        // checking and savings are offered.
        Set<IngenicoAccountType> accountTypes = new TreeSet<>();
        if (!this.allowedAccountTypes.isEmpty()) {
            accountTypes.addAll(this.allowedAccountTypes);
        } else {
            // with no configuration both account types are allowed.
            accountTypes.add(IngenicoAccountType.CHECKING);
            accountTypes.add(IngenicoAccountType.SAVINGS);
        }

        selector.addAllowedAccountTypes(accountTypes);
        setCurrentState(selector);
        selector.start(selectorWrapper, listener);
        selector.onEnter();
    }

    private void startConfigurationCheck() {
        SessionKeyListener listener = new SessionKeyListener() {
            @Override
            public void onSessionKeysReceived(EnumSet<ECLSessionKeyType> keysRequired) {
                // Forwards the keys the configuration needs to the flow listener without
                // advancing; the flow moves on only when onSessionKeysRequested reports that the
                // request went out.
                DefaultTransactionFlow.this.listener.onConfigurationRequiresSessionKeys(keysRequired);
            }

            @Override
            public void onError(IngenicoRbaWrapperError error) {
                String errorMessage = "[INGENICO] - DefaultTransactionFlow :: onConfigurationCheckerFailed - Failure -> " + error;
                handleFailure(error, false);
            }

            @Override
            public void onSessionKeysRequested() {
                onComplete();
            }

            @Override
            public void onStatusUpdate(IngenicoRbaWrapperStatus status) {
                notifyStatus(status);
            }

            @Override
            public void onComplete() {
                goToNextState();
            }
        };
        ConfigurationCheckerTransactionState setupConfigCheck = new ConfigurationCheckerTransactionState();
        setCurrentState(setupConfigCheck);
        // Unlike the other states, this one is started with the command registry instead of the
        // device wrapper.
        setupConfigCheck.start(listener, commandRegistry);
        setupConfigCheck.onEnter();

    }

    private void startGratuityEntry() {
        IngenicoRbaWrapper gratuityEntryWrapper = this.rbaWrapper;
        final Logger logger = DefaultTransactionFlow.logger;
        GratuityListener listener = new GratuityListener() {
            @Override
            public void onGratuityRequested() {
                // A request for input, not a value, makes the GRATUITY_INPUT transition detour
                // through the language change and then start gratuity entry again.
                DefaultTransactionFlow.this.cardReadComplete = true;
                onComplete();
            }

            @Override
            public void onGratuityEntered(IngenicoGratuityEntryResponse response) {
                logger.info("[INGENICO] - DefaultTransactionFlow :: onGratuityEntryAvailable - Amount: " + response.getGratuityAmount().getAmount());
                gratuityAmount = response.getGratuityAmount();
                gratuityQuickSelection = response.getGratuityQuickSelection();
                DefaultTransactionFlow.this.listener.onGratuityEntryAvailable(response);
                onStatusUpdate(IngenicoRbaWrapperStatus.GRATUITY_ENTRY_COMPLETED);
                onComplete();
            }

            @Override
            public void onError(IngenicoRbaWrapperError error) {
                String errorMessage = "[INGENICO] - DefaultTransactionFlow :: onGratuityEntryFailure - Failure -> " + error;
                // A failed tip entry is not a transaction failure: the flow continues with
                // gratuityAmount unchanged, so a null tip is later sent as zero.
                onComplete();
            }

            @Override
            public void onStatusUpdate(IngenicoRbaWrapperStatus status) {
                notifyStatus(status);
            }

            @Override
            public void onComplete() {
                goToNextState();
            }
        };
        GratuityEntryTransactionState gratuityEntry = new GratuityEntryTransactionState();
        setCurrentState(gratuityEntry);
        // Gets the base amount, not the total, because it asks for the tip to add on top of that
        // amount.
        gratuityEntry.start(gratuityEntryWrapper, transactionBaseAmount, listener, commandRegistry);
        gratuityEntry.setQuickValues(gratuityQuickValues);
        gratuityEntry.setCustomValueAllowed(gratuityCustomEntryAllowed);
        gratuityEntry.onEnter();
    }

    private void startAuthRequest() {
        IngenicoRbaWrapper authRequestWrapper = this.rbaWrapper;
        ActionCompletedListener listener = new ActionCompletedListener() {
            // Builds the non-EMV authorization request from the card, PIN, payment and account
            // data gathered so far, hands it to the listener, then completes the state.
            @Override
            public void onCompleted() {
                // Request Auth
                IngenicoTransactionFlowAuthorizationRequest authRequest = new IngenicoTransactionFlowAuthorizationRequest();
                authRequest.setTransactionType(transactionType);
                authRequest.setAccountType(accountType);
                authRequest.setPaymentType(paymentType);
                authRequest.setCardData(cardData);
                authRequest.setPinData(pinData);
                ECLPosEntryMode posEntryMode = ECLPosEntryMode.UNSET;
                // Examples: a swiped card marked as fallback gives EMV_CHIP_MSR_FALLBACK, a plain
                // swipe gives SWIPED, and any source with no case, such as a chip source, gives
                // NO_MATCH.
                switch (cardData.getCardSource()) {
                    case MANUAL_ENTRY:
                        posEntryMode = ECLPosEntryMode.MANUAL_ENTRY_PRESENCE_UNKNOWN;
                        break;
                    case SWIPE:
                    case SWIPE2:
                        posEntryMode = cardData.isFallback() ? ECLPosEntryMode.EMV_CHIP_MSR_FALLBACK : ECLPosEntryMode.SWIPED;
                        break;
                    case MSD_PROXIMITY:
                        posEntryMode = ECLPosEntryMode.MSD_PROXIMITY;
                        break;
                    default:
                        posEntryMode = ECLPosEntryMode.NO_MATCH;
                        break;
                }
                authRequest.setPosEntryMode(posEntryMode);
                authRequest.setTransactionBaseAmount(transactionBaseAmount);
                if (gratuityFlow) {
                    // A gratuity flow with no tip entered sends an explicit zero in the base
                    // currency; for a base of 1000 the auth amount stays 1000 and the gratuity is
                    // 0.
                    if (gratuityAmount == null) {
                        gratuityAmount = new ECLMoney(transactionBaseAmount.getCurrencyCode(), 0L);
                    }
                    authRequest.setTransactionGratuityAmount(gratuityAmount);
                }
                authRequest.setTransactionAuthAmount(getTotalAmount());
                authRequest.setTransactionLanguage(IngenicoVariableCommands.getCurrentLanguageInformation(rbaWrapper));
                DefaultTransactionFlow.this.listener.onAuthRequestDataAvailable(authRequest);
                onComplete();
            }

            @Override
            public void onError(IngenicoRbaWrapperError error) {
                String errorMessage = "[INGENICO] - DefaultTransactionFlow :: onStateAuthRequest - Failure -> " + error;
                handleFailure(error, false);
            }

            @Override
            public void onStatusUpdate(IngenicoRbaWrapperStatus status) {
                notifyStatus(status);
            }

            @Override
            public void onComplete() {
                goToNextState();
            }
        };
        AuthRequestState authRequest = new AuthRequestState();
        setCurrentState(authRequest);
        authRequest.start(authRequestWrapper, listener);
        authRequest.onEnter();

    }

    private void startAuthResponse(IngenicoAuthorizationResponse authResponse) {
        IngenicoRbaWrapper authResponseWrapper = this.rbaWrapper;
        AuthorizationListener listener = new AuthorizationListener() {
            @Override
            public void onAuthorized(IngenicoAuthorizationResponse response) {
                // Only APPROVED and DECLINED change approved; any other prompt keeps the earlier
                // value. The stored response is read again by handleAuthResponse.
                authorizationResponse = response;
                IngenicoAuthorizationResponsePrompt responsePrompt = authorizationResponse.getResponsePrompt();
                switch (responsePrompt) {
                    case APPROVED:
                        approved = true;
                        break;
                    case DECLINED:
                        approved = false;
                        break;
                    default:
                        break;
                }
                onComplete();
            }

            @Override
            public void onError(IngenicoRbaWrapperError error) {
                String errorMessage = "[INGENICO] - DefaultTransactionFlow :: onStateAuthResponse - Failure -> " + error;
                handleFailure(error, false);
            }

            @Override
            public void onStatusUpdate(IngenicoRbaWrapperStatus status) {
                notifyStatus(status);
            }

            @Override
            public void onComplete() {
                goToNextState();
            }
        };
        AuthResponseState authResponseState = new AuthResponseState();
        setCurrentState(authResponseState);
        authResponseState.start(authResponseWrapper, listener);
        // The response is given after start and before onEnter, so the state has it when it is
        // entered.
        authResponseState.setAuthResponse(authResponse);
        authResponseState.onEnter();
    }

    private void routeAfterCardRead() {
        // A detour is needed first if card entry only started. A contact chip then begins EMV
        // initialization; a contactless chip starts nothing here and waits for the device's EMV
        // responses; any non-chip card goes to payment type selection.
        if (cardReadComplete) {
            goToStateWithData(TransactionFlowState.CARD_READ, this.currentState.getData());
        } else if (this.chipCardRead) {
            if (cardData.getCardSource() == IngenicoCardSource.CHIP_CONTACT) {
                startEmvInit();
            }
        } else {
            startPaymentTypeSelection();
        }
    }

    private void handleAuthResponse() {
        // Prompts other than APPROVED and DECLINED start nothing, so the flow stays in the auth
        // response state.
        IngenicoAuthorizationResponsePrompt prompt = authorizationResponse.getResponsePrompt();

        if (prompt == IngenicoAuthorizationResponsePrompt.APPROVED) {
            if (isSignatureRequired(this.signatureRules, this.transactionBaseAmount)) {
                // create CVM list with the signature method in it
                CardholderValidationRecord cvmRecord = new CardholderValidationRecord(CardholderValidationMethod.SIGNATURE, CardholderValidationRule.APPLY_ALWAYS_IF_SUPPORTED_BY_TERMINAL, CardholderValidationFailureAction.FAIL_CVM);

                // A single signature record gives the verification state a CVM list and a pending
                // result, just as a chip card's own list would.
                cvmList = new ItemList(Arrays.asList(cvmRecord));
                cardholderVerification = new CardholderValidation(CardholderValidationMethod.SIGNATURE, CardholderValidationRule.APPLY_ALWAYS_IF_SUPPORTED_BY_TERMINAL, CardholderValidationFailureAction.FAIL_CVM, CardholderValidationResult.RESULT_UNKNOWN);
                startCardholderVerification();
            } else {
                startEmvTransactionCompletion();
            }
        } else if (prompt == IngenicoAuthorizationResponsePrompt.DECLINED) {
            startEmvTransactionCompletion();
        }
    }

    private boolean isSignatureRequired(List<IngenicoTransactionFlowSignatureRule> signatureRules,  ECLMoney transactionBaseAmount) {
        // Returns false if the card is marked not present, if there are no rules, or if no rule
        // matches. The first matching rule decides, and a NON_EMV_NO_SIGNATURE_REQUIRED match
        // returns false.
        boolean isSignatureRequired = false;
        if (cardPresent == ECLTriState.NO) {
            return isSignatureRequired;
        }

        if (signatureRules != null && !signatureRules.isEmpty()) {
            // the first matching rule ends the search; a NON_EMV_NO_SIGNATURE_REQUIRED rule matches too
            for (IngenicoTransactionFlowSignatureRule rule : signatureRules) {
                // Example: rules [amount limit 5000, no signature] with a base of 2000 skip the
                // limit rule, match the no-signature rule and return false; with a base of 6000
                // the limit rule matches first and returns true.
                if (((rule.getRuleType() == IngenicoTransactionFlowSignatureRuleType.NON_EMV_CREDIT_SIGNATURE_REQUIRED) && (paymentType == IngenicoPaymentType.CREDIT)) ||
                    (rule.getRuleType() == IngenicoTransactionFlowSignatureRuleType.NON_EMV_SIGNATURE_REQUIRED) ||
                    ((rule.getRuleType() == IngenicoTransactionFlowSignatureRuleType.NON_EMV_TRANSACTION_AMOUNT_LIMIT_ON_SIGNATURE) && (transactionBaseAmount.getAmount() >= rule.getTransactionAmountLimit().getAmount())) ||
                    (rule.getRuleType() == IngenicoTransactionFlowSignatureRuleType.NON_EMV_NO_SIGNATURE_REQUIRED)) {
                    isSignatureRequired = rule.getRuleType() != IngenicoTransactionFlowSignatureRuleType.NON_EMV_NO_SIGNATURE_REQUIRED;
                    break;
                }
            }
            String message = "[INGENICO] - DefaultTransactionFlow :: isSignatureRequiredByTransactionProperties? " + isSignatureRequired;
        }
        return isSignatureRequired;
    }

    private void startEmvInit() {
        IngenicoRbaWrapper emvInitWrapper = this.rbaWrapper;
        StepAbortListener listener = new StepAbortListener() {
            @Override
            public void onStepFinished() {
                onComplete();
            }

            @Override
            public void onError(IngenicoRbaWrapperError error) {
                String errorMessage = "[INGENICO] - DefaultTransactionFlow :: onEmvInit - Failure -> " + error;
                handleFailure(error, false);
            }

            @Override
            public void onStatusUpdate(IngenicoRbaWrapperStatus status) {
                notifyStatus(status);
            }

            @Override
            public void onComplete() {
                goToNextState();
            }
        };
        EmvInitState emvInit = new EmvInitState();
        setCurrentState(emvInit);
        emvInit.initialize(emvInitWrapper, listener);
        // For a return, the EMV init state also gets the PAN-ready step, and a status at that step
        // with the flow suspended is handled by handleRefundAidCheck.
        if (getTransactionType() == IngenicoTransactionType.RETURN) {
            emvInit.addStep(IngenicoEmvTransactionStep.READ_APPLICATION_DATA_PAN_READY);
        }
        emvInit.onEnter();
    }

    private void processEmvStatus(EmvStatusResponse response) {
        // Contactless statuses that are suspended at a known suspend step go to the refund
        // handling; others are matched on the transaction step. previousEmvStatus is updated at
        // the end in every case.
        IngenicoEmvStatus status = response.getEmvStatus();
        IngenicoEmvTransactionStep step = status.getTransactionStep();
        boolean isFlowSuspended = status.getFlowSuspendedStatus() == IngenicoEmvFlowSuspendedStatus.SUSPENDED;
        boolean isContactlessTransactionStarted = status.getContactlessTransactionStartedStatus() == IngenicoEmvContactlessTransactionStartedStatus.STARTED;
        if (isContactlessTransactionStarted && isFlowSuspended) {
            IngenicoEmvContactlessTransactionSuspendStep suspensionStep = status.getContactlessTransactionSuspendStep();
            // Suspend steps not listed here are not handled, so nothing is sent to the device.
            switch (suspensionStep) {
                case MESSAGE_DISPLAY:
                case ONLINE_PIN_ENTRY:
                case DATA_BEFORE_TRANSACTION_RESULT:
                case RETAP_REQUIRED:
                    handleRefundStep(status);
                    break;
                default:
                    break;
            }
        } else {
            switch (step) {
                case LANGUAGE_SELECTION:
                case APPLICATION_SELECTION:
                case APPLICATION_SELECTION_CONFIRMATION:
                case APPLICATION_FINAL_SELECTION:
                    // With no earlier status, all three selection notices are sent; afterwards
                    // each is sent only when its field differs from the last status.
                    if (previousEmvStatus != null) {
                        if (previousEmvStatus.getLanguageSelectedStatus() != status.getLanguageSelectedStatus()) {
                            notifyLanguageSelected(status);
                        }
                        if (previousEmvStatus.getApplicationSelectedStatus() != status.getApplicationSelectedStatus()) {
                            notifyApplicationSelected(status);
                        }
                        if (previousEmvStatus.getApplicationConfirmedStatus() != status.getApplicationConfirmedStatus()) {
                            notifyApplicationConfirmed(status);
                        }
                    } else {
                        notifyLanguageSelected(status);
                        notifyApplicationSelected(status);
                        notifyApplicationConfirmed(status);
                    }
                    break;
                case READ_APPLICATION_DATA_PAN_READY:
                    // The PAN-ready step matters only while the flow is suspended, which happens
                    // for returns because startEmvInit adds the step.
                    if (isFlowSuspended) {
                        handleRefundAidCheck(status);
                    }
                    break;
                case ONLINE_AUTHORIZATION_IN_PROGRESS:
                    // The offline PIN notice fires on the first status at this step and again only
                    // when the offline PIN field changes.
                    if (previousEmvStatus != null) {
                        if (previousEmvStatus.getOfflinePinEnteredStatus() != status.getOfflinePinEnteredStatus()) {
                            notifyOfflinePinEntered(status);
                        }
                    } else {
                        notifyOfflinePinEntered(status);
                    }
                    break;
                default:
                    break;
            }
        }
        previousEmvStatus = status;
    }

    private void handleRefundAidCheck(IngenicoEmvStatus status) {
        // Only refunds are checked here. A card whose provider is not INTERAC gets the request-AAC
        // command; an INTERAC card first starts the payment type step and then resumes the
        // device's built-in screens.
        if (status != null && status.getTransactionType() == IngenicoEmvTransactionType.REFUND) {
            IngenicoSetEmvTagDataCommandType commandType = IngenicoSetEmvTagDataCommandType.UNSET;
            // check if non-interac
            ECLEmvApplicationProviderRid rid = determineApplicationProvider(tlvData);
            if (rid != ECLEmvApplicationProviderRid.INTERAC) {
                commandType = IngenicoSetEmvTagDataCommandType.REQUEST_AAC_FOR_TRANSACTION;
            } else {
                startSetPaymentType();
                commandType = IngenicoSetEmvTagDataCommandType.RESUME_AND_RUN_BUILTIN_SCREEN;
            }
            sendSetEmvTagData(commandType);
        }
    }

    private void handleRefundStep(IngenicoEmvStatus status) {
        // Unlike handleRefundAidCheck, this also handles statuses that are not refunds, which
        // always resume the built-in screens.
        if (status != null ) {
            IngenicoSetEmvTagDataCommandType commandType = IngenicoSetEmvTagDataCommandType.UNSET;
            if (status.getTransactionType() == IngenicoEmvTransactionType.REFUND) {
                // check if non-interac
                ECLEmvApplicationProviderRid rid = determineApplicationProvider(tlvData);
                if (rid != ECLEmvApplicationProviderRid.INTERAC) {
                    commandType = IngenicoSetEmvTagDataCommandType.REQUEST_AAC_FOR_TRANSACTION;
                } else {
                    commandType = IngenicoSetEmvTagDataCommandType.RESUME_AND_RUN_BUILTIN_SCREEN;
                }
            } else {
                commandType = IngenicoSetEmvTagDataCommandType.RESUME_AND_RUN_BUILTIN_SCREEN;
            }

            sendSetEmvTagData(commandType);
        }
    }

    private void sendSetEmvTagData(final IngenicoSetEmvTagDataCommandType commandType) {
        IngenicoOperation op = new IngenicoOperation(this.rbaWrapper);
        // Success only logs that the command started; a failure sends the whole flow to the failed
        // state.
        SetEmvTagDataListener listener = new SetEmvTagDataListener() {
            @Override
            public void onError(IngenicoRbaWrapperError error) {
                logger.error("sendSetEmvTagData :: onSetEmvTagDataFailure - [{}] - Setting CommandType to [{}]", error.getCode(), commandType.getId());
                handleFailure(error, false);
            }

            @Override
            public void onSuccess() {
                logger.info("sendSetEmvTagData :: onSetEmvTagDataStarted - Setting CommandType to [{}]", commandType.getId());
            }
        };
        op.setEmvTagData(commandType, listener);
    }

    private void notifyLanguageSelected(IngenicoEmvStatus status) {

            // Reads the language now in use from the device and stores it as the terminal's
            // current language before reporting how it was chosen; a status other than manual or
            // automatic is stored but not reported.
            ECLLanguageCode languageCode = IngenicoVariableCommands.getCurrentLanguageCode(rbaWrapper);

            configurationHelper.getTerminalConfiguration().setCurrentLanguageCode(languageCode);

            IngenicoEmvLanguageSelectedStatus selectedStatus = status.getLanguageSelectedStatus();
            if (selectedStatus == IngenicoEmvLanguageSelectedStatus.MANUALLY_SELECTED) {
                notifyStatus(IngenicoRbaWrapperStatus.LANGUAGE_SELECTED_MANUALLY);
            } else if (selectedStatus == IngenicoEmvLanguageSelectedStatus.AUTOMATICALLY_SELECTED) {
                notifyStatus(IngenicoRbaWrapperStatus.LANGUAGE_SELECTED_AUTOMATICALLY);
            }

    }

    private void notifyApplicationSelected(IngenicoEmvStatus status) {
        IngenicoEmvApplicationSelectedStatus selectedStatus = status.getApplicationSelectedStatus();
        if (selectedStatus == IngenicoEmvApplicationSelectedStatus.MANUALLY_SELECTED) {
            notifyStatus(IngenicoRbaWrapperStatus.APPLICATION_SELECTED_MANUALLY);
        } else if (selectedStatus == IngenicoEmvApplicationSelectedStatus.AUTOMATICALLY_SELECTED) {
            notifyStatus(IngenicoRbaWrapperStatus.APPLICATION_SELECTED_AUTOMATICALLY);
        }
    }

    private void notifyApplicationConfirmed(IngenicoEmvStatus status) {
        IngenicoEmvApplicationConfirmedStatus confirmedStatus = status.getApplicationConfirmedStatus();
        if (confirmedStatus == IngenicoEmvApplicationConfirmedStatus.CONFIRMATION_ACCEPTED) {
            notifyStatus(IngenicoRbaWrapperStatus.APPLICATION_SELECTION_ACCEPTED);
        } else if (confirmedStatus == IngenicoEmvApplicationConfirmedStatus.CONFIRMATION_REJECTED) {
            notifyStatus(IngenicoRbaWrapperStatus.APPLICATION_SELECTION_REJECTED);
        }
    }

    private void notifyOfflinePinEntered(IngenicoEmvStatus status) {
        if (status.getOfflinePinEnteredStatus() == IngenicoEmvOfflinePinEnteredStatus.OFFLINE_PIN_ENTERED) {
            notifyStatus(IngenicoRbaWrapperStatus.PIN_ENTRY_OFFLINE_ACCEPTED);

        }
    }

    private void notifyOnlinePinStatus(IngenicoEmvStatus status) {
        if (status.getOnlinePinRequestedStatus() == IngenicoEmvOnlinePinRequestedStatus.PIN_ACCEPTED) {
            notifyStatus(IngenicoRbaWrapperStatus.PIN_ENTRY_ONLINE_ACCEPTED);
        } else if (status.getOnlinePinRequestedStatus() == IngenicoEmvOnlinePinRequestedStatus.PIN_ENTRY_CANCELLED) {
            notifyStatus(IngenicoRbaWrapperStatus.PIN_ENTRY_ABORTED);
        }
    }

    private void startEmvOnlineResponse() {
        // The confirmation callback just advances; goToNextState then decides by the flow state of
        // this waiting state.
        EmvWaitingConfirmationState.ConfirmationCallback callback2 = new EmvWaitingConfirmationState.ConfirmationCallback() {
            @Override
            public void onConfirmed() {
                goToNextState();
            }
        };
        EmvWaitingConfirmationState emvConfirmation = new EmvWaitingConfirmationState(callback2);
        emvConfirmation.onEnter();
        setCurrentState(emvConfirmation);
    }

    private void startEmvOnlineRequest() {
        // Waits for the device's response to the online request, then advances through
        // goToNextState.
        EmvAuthWaitingResponseState.ConfirmationCallback callback2 = new EmvAuthWaitingResponseState.ConfirmationCallback() {
            @Override
            public void onConfirmed() {
                goToNextState();
            }
        };
        EmvAuthWaitingResponseState emvAuthWaitingResponseState = new EmvAuthWaitingResponseState(callback2);
        emvAuthWaitingResponseState.onEnter();
        setCurrentState(emvAuthWaitingResponseState);
    }

    private void startEmvAuthRequest() {
        // Started by an authorization request response from the device. The listener checks
        // returns, adds entry mode, CVM and merged TLV data to the request, and hands it to the
        // flow listener.
        EmvAuthRequestListener listener = new EmvAuthRequestListener() {
            @Override
            public void onEmvAuthRequested(IngenicoEmvAuthorizationRequest authRequest) {
                IngenicoCardSource cardSource = cardData.getCardSource();
                ECLEmvApplicationProviderRid rid = determineApplicationProvider(authRequest.getTlvData());
                // A contactless return whose provider is not INTERAC is not authorized: the device
                // beeps, the reader switches to refund fallback, and the flow goes back to the
                // amount prompt and a new card read.
                if (getTransactionType() == IngenicoTransactionType.RETURN && cardSource == IngenicoCardSource.CHIP_PROXIMITY && rid != ECLEmvApplicationProviderRid.INTERAC) {
                    IngenicoOperation.beep(rbaWrapper, IngenicoBeepType.ATTENTION_REQUESTED_NON_ERROR);
                    cardReaderModes.inRefundFallback();
                    startSetAmount();
                    return;
                }
                // The raw POS entry value is stored only when it is not blank, but the parsed mode
                // is always set from it, even when it is blank or null.
                String posEntryTag = authRequest.getTlvData().getEmvTagValue("9F39");
                if (TextUtil.isNotBlank(posEntryTag)) {
                    authRequest.setRawPosEntryMode(posEntryTag);
                }
                authRequest.setPosEntryMode(ECLPosEntryMode.fromCode(posEntryTag));
                String cvmListValue = authRequest.getTlvData().getEmvTagValue("8E");

                DefaultTransactionFlow.this.cvmList = new ItemList(CardholderValidationParser.parseCvmList(cvmListValue));

                // contactless cards without tag 9F34 only have it read for these brands
                boolean parseCardholderVerification = true;
                // A contactless card without the CVM result tag still has its CVM result parsed
                // for MASTERCARD, AMEX and INTERAC; any other provider gets an all-unknown result.
                if (cardSource == IngenicoCardSource.CHIP_PROXIMITY && !authRequest.getTlvData().getEmvTags().contains("9F34")) {
                    switch (rid) {
                        case MASTERCARD:
                        case AMEX:
                        case INTERAC:
                            parseCardholderVerification = true;
                            break;
                        default:
                            parseCardholderVerification = false;
                            break;
                    }
                }

                if (parseCardholderVerification) {
                    String cardholderVerificationResultTagValue = authRequest.getTlvData().getEmvTagValue("9F34");
                    cardholderVerification = CardholderValidationParser.parseCvmResult(cardholderVerificationResultTagValue);
                } else {
                    // terminal CVM not set
                    cardholderVerification = new CardholderValidation(CardholderValidationMethod.UNKNOWN, CardholderValidationRule.UNKNOWN, CardholderValidationFailureAction.UNKNOWN, CardholderValidationResult.UNKNOWN);
                }

                // The merged data is the one sent on; the encryption KSN, encrypted track, PIN
                // block and PIN block KSN are copied from the request onto it.
                IngenicoTlvData tlvData = tlvMerger.mergeTlvData(authRequest.getTlvData(), DefaultTransactionFlow.this.tlvData);

                tlvData.setEncryptionKsn(authRequest.getTlvData().getEncryptionKsn());
                tlvData.setTrackAllEncrypted(authRequest.getTlvData().getTrackAllEncrypted());
                tlvData.setEncryptedPinBlockKsn(authRequest.getTlvData().getEncryptedPinBlockKsn());
                tlvData.setEncryptedPinBlock(authRequest.getTlvData().getEncryptedPinBlock());

                authRequest.setCardSource(cardData.getCardSource());
                authRequest.setTransactionBaseAmount(transactionBaseAmount);
                if (gratuityFlow) {
                    if (gratuityAmount == null) {
                        gratuityAmount = new ECLMoney(transactionBaseAmount.getCurrencyCode(), 0L);
                    }
                    authRequest.setTransactionGratuityAmount(gratuityAmount);
                }
                authRequest.setTransactionAuthAmount(getTotalAmount());
                // The key date is read from the request's own TLV data and copied onto the merged
                // data.
                String key = authRequest.getTlvData().getEmvKeyDate();
                tlvData.setEmvKeyDate(key);

                authRequest.setTlvData(tlvData);

                ECLLanguageInformation languageInformation = tlvData.getTransactionLanguage();

                // An unset card language falls back to the device's current language; a set one
                // becomes the terminal's current language before it is sent.
                if (languageInformation.getLanguageCode() == ECLLanguageCode.UNSET) {
                    languageInformation = IngenicoVariableCommands.getCurrentLanguageInformation(rbaWrapper);
                } else {
                    configurationHelper.getTerminalConfiguration().setCurrentLanguageCode(languageInformation.getLanguageCode());
                }
                authRequest.setTransactionLanguage(languageInformation);
                DefaultTransactionFlow.this.listener.onEmvAuthRequestDataAvailable(authRequest);
                onComplete();
            }

            @Override
            public void onError(IngenicoRbaWrapperError error) {
                String errorMessage = "[INGENICO] - DefaultTransactionFlow :: onStateEmvAuthRequest - Failure -> " + error;
                handleFailure(error, false);
            }

            @Override
            public void onStatusUpdate(IngenicoRbaWrapperStatus status) {
                notifyStatus(status);
            }

            @Override
            public void onComplete() {
                goToNextState();
            }
        };

        // Cleared before the state starts, so any later confirmation error is handled as a failure
        // instead of a reader fallback.
        this.fallbackEligible = false;
        EmvAuthRequestState emvAuthRequest = new EmvAuthRequestState();
        setCurrentState(emvAuthRequest);
        emvAuthRequest.initialize(rbaWrapper, listener, getTransactionType());
        emvAuthRequest.onEnter();
    }

    private void startEmvTransactionPreparation() {
        EmvPreparationListener listener = new EmvPreparationListener() {
            @Override
            public void onEmvPrepared(IngenicoEmvTransactionPreparation preparation) {
                // Kept for the later merge and provider checks. A missing or empty track 2 or
                // expiry value fails the transaction as invalid card data.
                tlvData = preparation.getTlvData();
                String track2 = tlvData.getEmvTagValue("57");
                String expirationDate = tlvData.getEmvTagValue("5F24");
                if ((track2 == null || track2.isEmpty() || expirationDate == null || expirationDate.isEmpty())) {
                    handleFailure(IngenicoRbaWrapperError.EmvError.CardDataInvalid, false);
                } else {
                    // the four digits after the track 2 separator must match the start of tag 5F24
                    int dIndex = track2.toUpperCase().indexOf("D");
                    // Example: track 2 "123456D2512999" has its separator at index 6, so the four
                    // characters after it are "2512"; expiry "251231" starts with "2512", so the
                    // check passes. With no separator, dIndex is -1 and the first four characters
                    // are compared.
                    String match = track2.substring(dIndex + 1, dIndex + 5);
                    String fragment = expirationDate.substring(0, 4);
                    if (!match.equalsIgnoreCase(fragment)) {
                        handleFailure(IngenicoRbaWrapperError.EmvError.CardDataInvalid, false);
                    } else {
                        onComplete();
                    }
                }
            }

            @Override
            public void onError(IngenicoRbaWrapperError error) {
                String errorMessage = "[INGENICO] - DefaultTransactionFlow :: onStateEmvTransactionPreparation - Failure -> " + error;
                handleFailure(error, false);
            }

            @Override
            public void onStatusUpdate(IngenicoRbaWrapperStatus status) {
                notifyStatus(status);
            }

            @Override
            public void onComplete() {
                goToNextState();
            }
        };

        EmvPrepResponseState emvPrepResponse = new EmvPrepResponseState();
        setCurrentState(emvPrepResponse);
        emvPrepResponse.initialize(rbaWrapper, listener);
        emvPrepResponse.onEnter();
    }

    private void startEmvTerminalCapabilities() {


        EmvTerminalCapabilitiesListener listener = new EmvTerminalCapabilitiesListener() {
            @Override
            public void onTerminalCapabilities(IngenicoEmvTerminalCapabilities capabilities) {
                String aid = capabilities.getAid();
                // In Canada the online enciphered PIN capability is removed for every AID; in the
                // United States it is removed only for AIDs with the two listed prefixes;
                // elsewhere the capabilities go to the device unchanged.
                ECLCountryCode countryCode = configurationHelper.getTerminalCountryCode();
                Set<IngenicoEmvTerminalCvmCapabilityType> cvmCapability = null;
                if (countryCode == ECLCountryCode.CA) {
                    // remove online enciphered PIN capability
                    cvmCapability = capabilities.getCvmCapabilities();
                    // Removes the capability from the set returned by getCvmCapabilities, then
                    // builds a new capabilities object holding that set with the same AID, card
                    // input and security values.
                    cvmCapability.remove(IngenicoEmvTerminalCvmCapabilityType.ENCIPHERED_PIN_VERIFICATION_ONLINE);
                } else if (countryCode == ECLCountryCode.US && (aid.startsWith("A0000000032010") || aid.startsWith("A0000000031010"))) {
                    cvmCapability = capabilities.getCvmCapabilities();
                    cvmCapability.remove(IngenicoEmvTerminalCvmCapabilityType.ENCIPHERED_PIN_VERIFICATION_ONLINE);
                }

                if (cvmCapability != null) {
                    IngenicoEmvTerminalCapabilities terminalCaps = new  IngenicoEmvTerminalCapabilities();
                    terminalCaps.setAid(aid);
                    terminalCaps.setCardInputCapabilities(capabilities.getCardInputCapabilities());
                    terminalCaps.setCvmCapabilities(cvmCapability);
                    terminalCaps.setSecurityCapabilities(capabilities.getSecurityCapabilities());
                    capabilities = terminalCaps;
                }
                IngenicoOperation operation = new IngenicoOperation(rbaWrapper);
                // The adjusted capabilities are sent to the device before the state completes.
                operation.setTerminalCapabilities(capabilities);
                onComplete();
            }

            @Override
            public void onError(IngenicoRbaWrapperError error) {
                handleFailure(error, false);
            }

            @Override
            public void onStatusUpdate(IngenicoRbaWrapperStatus status) {
                notifyStatus(status);
            }

            @Override
            public void onComplete() {
                goToNextState();
            }
        };
        EmvTerminalCapabilitiesState emvTerminalCaps = new EmvTerminalCapabilitiesState();
        setCurrentState(emvTerminalCaps);
        emvTerminalCaps.start(rbaWrapper, listener);
        emvTerminalCaps.onEnter();
    }

    private void startEmvAuthConfirmation() {

        EmvAuthConfirmationListener listener = new EmvAuthConfirmationListener() {
            @Override
            public void onEmvAuthConfirmed(IngenicoEmvAuthorizationConfirmation confirmationResponse) {

                String confirmationResponseCodeValue = confirmationResponse.getTlvData().getNonEmvTagHexValueAsString(IngenicoNonEmvTag.CONFIRMATION_RESPONSE_CODE.getTagId());
                IngenicoConfirmationResponseCode confirmationResponseCode = IngenicoConfirmationResponseCode.getByCode(confirmationResponseCodeValue);
                String transactionTypeRaw = confirmationResponse.getTlvData().getNonEmvTagHexValueAsString(IngenicoNonEmvTag.TRANSACTION_TYPE_NON_EMV.getTagId());
                IngenicoEmvTransactionType txTypeValue = IngenicoEmvTransactionType.getTransactionTypeById(transactionTypeRaw);
                // A completed refund does not go through approval handling: the reader switches to
                // refund fallback and the initial card removal begins, and the flow listener gets
                // no confirmation data.
                if (txTypeValue == IngenicoEmvTransactionType.REFUND && confirmationResponseCode == IngenicoConfirmationResponseCode.COMPLETED) {
                    cardReaderModes.inRefundFallback();
                    startCardRemoval(true);
                } else {
                    if (approved) {
                        // A confirmation that is not approved reports a reversal and clears
                        // approved, so the next transition goes to completion instead of
                        // verification.
                        if (!isApprovedConfirmation(confirmationResponse)) {
                            onStatusUpdate(IngenicoRbaWrapperStatus.SMARTCARD_REVERSING);
                            approved = false;
                        } else {
                            // CVM data missing from the authorization request is filled from the
                            // confirmation's TLV data, so verification has a list and a result to
                            // work with.
                            if (cvmList == null) {
                                String cvmListValue = confirmationResponse.getTlvData().getEmvTagValue("8E");
                                cvmList = new ItemList(CardholderValidationParser.parseCvmList(cvmListValue));
                            }

                            if (cardholderVerification == null) {
                                String cardholderVerificationResultTagValue = confirmationResponse.getTlvData().getEmvTagValue("9F34");
                                cardholderVerification = CardholderValidationParser.parseCvmResult(cardholderVerificationResultTagValue);
                            }
                        }
                    }
                    DefaultTransactionFlow.this.listener.onEmvAuthConfirmationDataAvailable(confirmationResponse);
                    onComplete();
                }
            }

            private boolean isApprovedConfirmation(IngenicoEmvAuthorizationConfirmation confirmation) {
                // The response code is APPROVED or COMPLETED for approval; a missing code counts
                // as not approved.
                boolean isApproved = false;
                String confirmationResponseCodeValue = confirmation.getTlvData().getNonEmvTagHexValueAsString(IngenicoNonEmvTag.CONFIRMATION_RESPONSE_CODE.getTagId());
                if (confirmationResponseCodeValue != null) {
                    IngenicoConfirmationResponseCode confirmationResponseCode = IngenicoConfirmationResponseCode.getByCode(confirmationResponseCodeValue);
                    isApproved = ((confirmationResponseCode == IngenicoConfirmationResponseCode.APPROVED) || (confirmationResponseCode == IngenicoConfirmationResponseCode.COMPLETED));
                }
                return isApproved;
            }

            @Override
            public void onError(IngenicoRbaWrapperError error) {
                String errorMessage = "[INGENICO] - DefaultTransactionFlow :: onStateEmvAuthConfirmation - Failure -> " + error;
                // A removed card updates the shared card status and notifies the listener before
                // the error is classified.
                if (error == IngenicoRbaWrapperError.EmvError.CardRemoved) {
                    CardStatusHolder.setCurrentCardStatus(IngenicoCardStatus.REMOVED);
                    notifyStatus(IngenicoRbaWrapperStatus.CARD_REMOVED);
                }
                // if ICC card is fail to read, automatically switch to fall back mode
                if (fallbackEligible && isFallbackError(error)) {
                    cardReaderModes.inFallback();
                    startCardRemoval(true); // go directly to card removal
                } else {
                    handleFailure(error, false);
                }

            }

            @Override
            public void onStatusUpdate(IngenicoRbaWrapperStatus status) {
                notifyStatus(status);
            }

            @Override
            public void onComplete() {
                goToNextState();
            }
        };
        EmvAuthConfirmationState emvAuthConfirmation = new EmvAuthConfirmationState();
        setCurrentState(emvAuthConfirmation);
        emvAuthConfirmation.initialize(rbaWrapper, listener);
        emvAuthConfirmation.onEnter();

    }

    private boolean isFallbackError(IngenicoRbaWrapperError error) {
        // Only card-not-supported and invalid card data count; every other error fails the
        // transaction.
        if (error == IngenicoRbaWrapperError.EmvError.CardNotSupported || error == IngenicoRbaWrapperError.EmvError.CardDataInvalid) {
            return true;
        }
        return false;
    }

    private void handleFailure(final IngenicoRbaWrapperError error, final boolean forwardNow){
        // The failed state decides how to report. An error it passes back goes to the flow
        // listener before advancing, while onOperationDone advances without telling the listener.
        OperationListener listener = new OperationListener() {
            @Override
            public void onStatusUpdate(IngenicoRbaWrapperStatus status) {
                notifyStatus(status);
            }

            @Override
            public void onComplete() {
                goToNextState();
            }

            @Override
            public void onError(IngenicoRbaWrapperError error) {
                DefaultTransactionFlow.this.listener.onEmvTransactionFailed(error);
                onComplete();
            }

            @Override
            public void onOperationDone() {
                onComplete();
            }
        };
        EmvFailedState failedState = new EmvFailedState();
        setCurrentState(failedState);
        // forwardNow is passed through as given; endTransactionWithError and signature failures
        // can set it, and the other callers pass false.
        failedState.initialize(rbaWrapper, listener, error, forwardNow);
        failedState.onEnter();
    }

    private void startEmvTransactionCompletion() {

        ReadyListener listener = new ReadyListener() {
            @Override
            public void onReady() {
                // Reports completion as a status and to the flow listener, then advances so the
                // flow can be finished.
                onStatusUpdate(IngenicoRbaWrapperStatus.CARD_READER_TRANSACTION_COMPLETED);
                DefaultTransactionFlow.this.listener.onEmvTransactionCompleted();
                onComplete();
            }

            @Override
            public void onStatusUpdate(IngenicoRbaWrapperStatus status) {
                notifyStatus(status);
            }

            @Override
            public void onComplete() {
                goToNextState();
            }
        };

        EmvCompleteState emvCompleteState = new EmvCompleteState();
        setCurrentState(emvCompleteState);
        emvCompleteState.setListener(listener);
        emvCompleteState.onEnter();
    }

    private void startEmvAuthorizationResult(IngenicoEmvAuthorizationResponse authorizationResponse) {

        StepCompletionListener listener = new StepCompletionListener() {
            @Override
            public void onStepDone() {
                onComplete();
            }

            @Override
            public void onError(IngenicoRbaWrapperError error) {
                String errorMessage = "[INGENICO] - DefaultTransactionFlow :: onStateEmvAuthResponse - Failure -> " + error;
                handleFailure(error, false);
            }

            @Override
            public void onStatusUpdate(IngenicoRbaWrapperStatus status) {
                notifyStatus(status);
            }

            @Override
            public void onComplete() {
                goToNextState();
            }
        };

        EmvAuthResponseState emvAuthResponse = new EmvAuthResponseState();
        setCurrentState(emvAuthResponse);
        // approved is set from the response before the state starts, so the confirmation step and
        // later routing see the result even if the state fails.
        approved = ECLTransactionAuthorizationResult.isApproved(authorizationResponse.getTransactionAuthorizationResult());
        emvAuthResponse.initialize(rbaWrapper, listener);
        emvAuthResponse.setResponse(authorizationResponse);
        emvAuthResponse.onEnter();
    }

    private void startAmountVerification() {

        AmountVerificationListener listener = new AmountVerificationListener() {
            @Override
            public void onAmountVerified(IngenicoAmountVerificationResponse response) {
                String message = "[INGENICO] - DefaultTransactionFlow :: onStateAmountVerification - Accepted? " + response.didAcceptAmount();
                onStatusUpdate(IngenicoRbaWrapperStatus.AMOUNT_CONFIRMATION_COMPLETED);
                // A rejected amount is treated as a device cancellation and sends the flow to the
                // failed state instead of the authorization request.
                if (response.didAcceptAmount()) {
                    onComplete();
                } else {
                    handleFailure(IngenicoRbaWrapperError.AmountVerificationError.CancelledOnDevice, false);
                }
            }

            @Override
            public void onError(IngenicoRbaWrapperError error) {
                String errorMessage = "[INGENICO] - DefaultTransactionFlow :: onStateAmountVerification - Failure -> " + error;
                handleFailure(error, false);
            }

            @Override
            public void onStatusUpdate(IngenicoRbaWrapperStatus status) {
                notifyStatus(status);
            }

            @Override
            public void onComplete() {
                goToNextState();
            }
        };

        AmountVerificationState amountVerification = new AmountVerificationState();
        setCurrentState(amountVerification);
        // isNonInteracRefund is false until preparation data exists, so this applies only to chip
        // refunds in Canada.
        if (isNonInteracRefund()) {
            // for non-Interac refunds, set the desired language on the device again
            IngenicoVariableCommands.setLanguage(rbaWrapper, configurationHelper.getTerminalConfiguration().getCurrentLanguageCode());
        }
        amountVerification.start(rbaWrapper, listener);
        amountVerification.setTransactionType(transactionType);
        amountVerification.setAmount(getTotalAmount());
        amountVerification.onEnter();
    }

    private ECLMoney getTotalAmount(){
        // Returns a new object, never the stored base amount. Example: base 1000 with gratuity 150
        // in a gratuity flow gives 1150; without a gratuity flow or tip, a copy of 1000 is
        // returned.
        ECLMoney amount = new ECLMoney(transactionBaseAmount.getCurrencyCode(), transactionBaseAmount.getAmount());
        if (gratuityFlow && gratuityAmount != null) {
            amount = ECLMoneyUtil.add(amount, gratuityAmount);
        }
        return amount;
    }

    private IngenicoTransactionType getTransactionType() {
        return transactionType;
    }

    private void startCardRemoval(boolean initialRemoval){
        // The removal prompt status is sent before the state exists. initialRemoval picks the
        // variant used for fallback and completed refunds, which routes back to the amount prompt.
        notifyStatus(IngenicoRbaWrapperStatus.CARD_REMOVE_PROMPTED);
        RemoveCardState.RemoveCardListener listener = new RemoveCardState.RemoveCardListener() {
            @Override
            public void onCardRemoved() {
                // The shared card status is marked removed before advancing, so later steps see
                // the card as gone.
                CardStatusHolder.setCurrentCardStatus(IngenicoCardStatus.REMOVED);
                DefaultTransactionFlow.this.goToNextState();
            }
        };
        RemoveCardState removeCardState = initialRemoval ? new RemoveCardInitialState(rbaWrapper, listener) : new RemoveCardState(rbaWrapper, listener);
        setCurrentState(removeCardState);
        removeCardState.onEnter();
    }

    private boolean hasCardholderVerification(){
        // True only when a result exists and still waits for signature capture; null means no
        // verification data was gathered.
        return cardholderVerification != null && cardholderVerification.isSignatureCapturePending();
    }

    private void startCardholderVerification(){
        SignatureListener listener = new SignatureListener() {
            @Override
            public void onSignatureStarted() {
                // The flow advances as soon as signature capture starts; captured data and the
                // signature reason are only passed to the flow listener and do not advance it.
                onComplete();
            }

            @Override
            public void onSignatureFailed(IngenicoRbaWrapperError error, boolean forwardNow) {
                String errorMessage = "[INGENICO] - DefaultTransactionFlow :: onStateCardholderVerification - Failure -> " + error;
                handleFailure(error, forwardNow);
            }

            @Override
            public void onSignatureCaptured(IngenicoSignatureCaptureResponse response) {
                DefaultTransactionFlow.this.listener.onSignatureCaptureDataAvailable(response);
            }

            @Override
            public void onSignatureReasonReceived(IngenicoSignatureRequestReason reason) {
                DefaultTransactionFlow.this.listener.onSignatureRequired(reason);
            }

            @Override
            public void onStatusUpdate(IngenicoRbaWrapperStatus status) {
                notifyStatus(status);
            }

            @Override
            public void onComplete() {
                goToNextState();
            }
        };
        CardholderVerificationState cardDataVerification = new CardholderVerificationState();
        setCurrentState(cardDataVerification);
        cardDataVerification.start(rbaWrapper, listener, cardholderVerification);
        cardDataVerification.onEnter();
    }

    private void notifyStatus(IngenicoRbaWrapperStatus status) {
        // Status updates are dropped while no flow listener is set.
        if (listener != null) {
            listener.onStatusUpdate(status);
        }
    }

    private void changeLanguage(ECLLanguageCode ingenicoLanguageCode) {
        // The terminal configuration is updated even when no listener is set; the listener
        // receives the language with the terminal's country code.
        configurationHelper.getTerminalConfiguration().setCurrentLanguageCode(ingenicoLanguageCode);
        if (listener != null) {
            listener.onLanguageChangedOnCardReader(new ECLLanguageInformation(ingenicoLanguageCode, configurationHelper.getTerminalCountryCode()));
        }
    }

    private void setCurrentState(TransactionState state){
        // Null states are only logged, not refused: the assignment below still happens.
        if (this.currentState == null) {
            logger.error ("unexpected null");
        }
        if (state==null){
            logger.error ("setting to null");
        }
        if (state!=null){
            state.getFlowState().toString();
        }
        if (this.currentState!=null){
            this.currentState.getFlowState().toString();
        }
        this.currentState = state;
    }

    private void sendMessage(MESSAGE_ID messageId) {
        // Forwards a device message to whichever state is current; each state decides how to
        // handle it.
        this.currentState.handleMessage(messageId);
    }

    /**
     * Dispatches device responses to the transaction flow.
     */
    private class RbaResponseHandler extends ResponseVisitorAdapter {

        @Override
        public void visit(OfflineResponse response) {
            // An offline device is reported to the current state as a message; the flow does not
            // change state here.
            sendMessage(MESSAGE_ID.M00_OFFLINE);
        }

        @Override
        public void visit(CardStatusResponse response) {
            // A removal updates the shared card status and notifies the listener before the
            // current state gets the full response.
            IngenicoCardStatus status = response.getCardStatus();
            if (status != null) {
                if (status == IngenicoCardStatus.REMOVED) {
                    CardStatusHolder.setCurrentCardStatus(IngenicoCardStatus.REMOVED);
                    notifyStatus(IngenicoRbaWrapperStatus.CARD_REMOVED);
                }
            }
            currentState.handleCardStatus(response);

        }

        @Override
        public void visit(HardResetResponse response) {
            // During a non-INTERAC refund in Canada a hard reset restores the stored language and
            // is otherwise ignored; any other hard reset fails the transaction.
            if (isNonInteracRefund()) {
                IngenicoVariableCommands.setLanguage(rbaWrapper, configurationHelper.getTerminalConfiguration().getCurrentLanguageCode());
                logger.warn("RbaResponseHandler:handleHardReset - received hard reset during SA refund for non-Interac brand, ignore it");
            } else {
                handleFailure(IngenicoRbaWrapperError.DeviceError.DeviceHardReset, false);
            }

        }

        @Override
        public void visit(DispatchableResponse response) {
            // Passed to the current state as the amount message.
            sendMessage(MESSAGE_ID.M13_AMOUNT);

        }

        @Override
        public void visit(SignatureResponse response) {
            sendMessage(MESSAGE_ID.M20_SIGNATURE);
        }

        @Override
        public void visit(NumericInputResponse response) {
            sendMessage(MESSAGE_ID.M21_NUMERIC_INPUT);
        }

        @Override
        public void visit(FormEntryResponse response) {
            sendMessage(MESSAGE_ID.M24_FORM_ENTRY);
        }

        @Override
        public void visit(IngenicoCardReadResult response) {
            // Card read results go to the current state as they are, not as a message identifier.
            currentState.handleCardReadResult(response);
        }

        @Override
        public void visit(PinEntryResponse response) {
            sendMessage(MESSAGE_ID.M31_PIN_ENTRY);

        }

        @Override
        public void visit(EmvTransactionInitiationResponse response) {
            sendMessage(MESSAGE_ID.M33_00_EMV_TRANSACTION_INITIATION);
        }

        @Override
        public void visit(EmvStatusResponse response) {
            // EMV statuses are handled by the flow itself, which tracks changes across statuses.
            processEmvStatus(response);
        }

        @Override
        public void visit(EmvTransactionPreparationResponse response) {
            // Starts the preparation state whatever the current state is.
            startEmvTransactionPreparation();
        }

        @Override
        public void visit(EmvAuthorizationRequestResponse response) {
            // Starts the authorization request state whatever the current state is.
            startEmvAuthRequest();
        }

        @Override
        public void visit(EmvAuthorizationResponse response) {
            sendMessage(MESSAGE_ID.M33_04_EMV_AUTHORIZATION_RESPONSE);
        }

        @Override
        public void visit(EmvAuthorizationConfirmationResponse response) {
            // A confirmation response is acted on only when the current state is ready; otherwise
            // it is dropped.
            if (currentState.isReady()) {
                startEmvAuthConfirmation();
            } else {
                currentState.getFlowState();
            }
        }

        @Override
        public void visit(EmvTerminalCapabilitiesResponse response) {
            // Starts the terminal capabilities step whatever the current state is.
            startEmvTerminalCapabilities();
        }
    }

    /**
     * What a caller should do with a cancel request: nothing, cancel only the signature step, or
     * cancel the whole transaction.
     */
    public enum CancelAction {
        unableToCancel,
        cancelSignature,
        cancelTransaction
    }

    public CancelAction doWhatWithCancel(boolean isCancelTransactionSupportedAtCurrentState){
        // Authorization request and waiting states allow a cancel only when the caller says it is
        // supported there; confirmation, completion, failure and the finalized state refuse it;
        // verification cancels just the signature; every other state, or a null state, cancels the
        // transaction.
        if (this.currentState != null) {
            TransactionFlowState currentStateType = this.currentState.getFlowState();
            logger.info("[INGENICO] - doWhatWithCancel (state: {})", currentStateType.toString());
            switch (currentStateType) {
                case TXN_AUTH_REQUEST:
                case TXN_AUTH_WAITING_RESPONSE:
                case EMV_TXN_AUTH_REQUEST:
                case EMV_TXN_AUTH_WAITING_RESPONSE:
                    if (isCancelTransactionSupportedAtCurrentState) {
                        return CancelAction.cancelTransaction;
                    } else {
                        return CancelAction.unableToCancel;
                    }
                case EMV_TXN_WAITING_CONFIRMATION:
                case EMV_TXN_COMPLETE:
                case EMV_TXN_FAILED:
                case FINALIZED:
                    return CancelAction.unableToCancel;
                case CARDHOLDER_VERIFICATION:
                    return CancelAction.cancelSignature;
                default:
                    break;
            }
        }
        return CancelAction.cancelTransaction;
    }

    private ECLEmvApplicationProviderRid determineApplicationProvider(IngenicoTlvData tlvData) {
        // Copies the EMV tags into a map keyed by tag, so the provider lookup sees each tag once
        // with its value from getEmvTagValue.
        Map<String, String> tlvMap = new HashMap<>();
        for (String tag : tlvData.getEmvTags()) {
            tlvMap.put(tag, tlvData.getEmvTagValue(tag));
        }

        return ECLEmvApplicationProviderRid.determineApplicationProviderFromTlvDataMap(tlvMap);
    }

    private boolean isNonInteracRefund() {
        // True only for a return, in Canada, after preparation has stored TLV data, when the
        // card's provider is not INTERAC; each earlier check returns false at once.
        if (transactionType != IngenicoTransactionType.RETURN) {
            return false;
        }

        if (configurationHelper.getTerminalCountryCode() != ECLCountryCode.CA) {
            return false;
        }

        if (tlvData == null) {
            return false;
        }

        ECLEmvApplicationProviderRid rid = determineApplicationProvider(tlvData);
        return rid != ECLEmvApplicationProviderRid.INTERAC;

    }
}
