/*
 * Drives one card payment on a card reader as a chain of state objects, each started by a start
 * method that builds a listener, installs the state with setTransactionState and calls onEnter.
 * Public requests from the app become commands on one MessageQueue. Device responses are visited
 * by ProcessorEventListener and handed to whichever state is current. When a state's listener
 * reports that it has finished, gotoNextState reads the flow state of the current state and starts
 * the next step, while fields carry card data, CVM data and the authorization flag from step to
 * step. setTransactionFlowListener must be called first because it creates the queue, and
 * finishing the flow removes and drops that queue again.
 */
package com.fenterio.terminal.roam.transaction;

import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLMoneyUtil;
import com.fenterio.terminal.roam.CardReaderModes;
import com.fenterio.terminal.roam.CardholderValidationCondition;
import com.fenterio.terminal.roam.CardholderValidationConditionList;
import com.fenterio.terminal.roam.CardholderValidationFailureAction;
import com.fenterio.terminal.roam.CardholderValidationMethod;
import com.fenterio.terminal.roam.CardholderValidationOutcome;
import com.fenterio.terminal.roam.CardholderValidationResult;
import com.fenterio.terminal.roam.CardholderValidationRule;
import com.fenterio.terminal.roam.MessageQueue;
import com.fenterio.terminal.roam.ResponseVariantI;
import com.fenterio.terminal.roam.ResponseVariantJ;
import com.fenterio.terminal.roam.ResponseVariantK;
import com.fenterio.terminal.roam.ResponseVariantL;
import com.fenterio.terminal.roam.ResponseVariantM;
import com.fenterio.terminal.roam.ResponseVariantN;
import com.fenterio.terminal.roam.ResponseVariantO;
import com.fenterio.terminal.roam.DeviceInformationHolder;
import com.fenterio.terminal.roam.ResponseVariantP;
import com.fenterio.terminal.roam.ResponseVariantQ;
import com.fenterio.terminal.roam.ResponseVariantR;
import com.fenterio.terminal.roam.ResponseVariantS;
import com.fenterio.terminal.roam.ResponseVariantT;
import com.fenterio.terminal.roam.ResponseVariantU;
import com.fenterio.terminal.roam.ResponseVariantV;
import com.fenterio.terminal.roam.ResponseVariantW;
import com.fenterio.terminal.roam.EmvStatusHolder;
import com.fenterio.terminal.roam.ResponseVariantX;
import com.fenterio.terminal.roam.ResponseVariantY;
import com.fenterio.terminal.roam.ResponseVariantZ;
import com.fenterio.terminal.roam.EventCallbackHandler;
import com.fenterio.terminal.roam.Response;
import com.fenterio.terminal.roam.RuaAccountType;
import com.fenterio.terminal.roam.RuaCardEvent;
import com.fenterio.terminal.roam.RuaCardReadSource;
import com.fenterio.terminal.roam.RuaCardReaderMode;
import com.fenterio.terminal.roam.RuaCryptogramInformationEvent;
import com.fenterio.terminal.roam.RuaDeviceManager;
import com.fenterio.terminal.roam.RuaEventVisitor;
import com.fenterio.terminal.roam.RuaPaymentType;
import com.fenterio.terminal.roam.RuaPinData;
import com.fenterio.terminal.roam.RuaProgressEvent;
import com.fenterio.terminal.roam.RuaSignatureRequestReason;
import com.fenterio.terminal.roam.RuaStatusEvent;
import com.fenterio.terminal.roam.RuaTerminalEvent;
import com.fenterio.terminal.roam.RuaTransactionFlowSignatureRuleType;
import com.fenterio.terminal.roam.RuaTransactionType;
import com.fenterio.terminal.roam.RuaWrapperStatus;
import com.fenterio.terminal.roam.operation.RuaOperation;
import com.fenterio.terminal.roam.operation.listener.StopListener;
import com.fenterio.terminal.roam.configuration.RoamConfiguration;
import com.fenterio.terminal.roam.connectivity.RuaConnectivityHelper;
import com.fenterio.terminal.roam.dto.RuaAuthorizationResponse;
import com.fenterio.terminal.roam.dto.RuaCardData;
import com.fenterio.terminal.roam.dto.RuaCardReaderTransactionStopRequest;
import com.fenterio.terminal.roam.dto.RuaDeviceInformation;
import com.fenterio.terminal.roam.dto.RuaEmvApplicationSelectionResponse;
import com.fenterio.terminal.roam.dto.RuaEmvAuthorizationConfirmation;
import com.fenterio.terminal.roam.dto.RuaEmvAuthorizationRequest;
import com.fenterio.terminal.roam.dto.RuaEmvAuthorizationResponse;
import com.fenterio.terminal.roam.dto.RuaSignatureCaptureResponse;
import com.fenterio.terminal.roam.dto.RuaTransactionFlowAuthorizationRequest;
import com.fenterio.terminal.roam.dto.RuaTransactionFlowProperties;
import com.fenterio.terminal.roam.dto.RuaTransactionFlowSignatureRule;
import com.fenterio.terminal.roam.error.RuaWrapperError;
import com.fenterio.terminal.roam.transaction.listener.AuthorizationResponseListener;
import com.fenterio.terminal.roam.transaction.listener.CardDataListener;
import com.fenterio.terminal.roam.transaction.listener.DoneListener;
import com.fenterio.terminal.roam.transaction.listener.EmvAuthConfirmationListener;
import com.fenterio.terminal.roam.transaction.listener.EmvAuthRequestListener;
import com.fenterio.terminal.roam.transaction.listener.ErrorAndDoneListener;
import com.fenterio.terminal.roam.transaction.listener.RuaDefaultTransactionFlowListener;
import com.fenterio.terminal.roam.transaction.listener.ResponseListener;
import com.fenterio.terminal.roam.transaction.listener.ReversalRequestListener;
import com.fenterio.terminal.roam.transaction.listener.ReversalResponseListener;
import com.fenterio.terminal.roam.transaction.listener.SignatureListener;
import com.fenterio.terminal.roam.util.CvmListParser;
import com.roam.roamreaderunifiedapi.constants.Command;
import com.roam.roamreaderunifiedapi.constants.Parameter;
import com.roam.roamreaderunifiedapi.constants.ResponseType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultTransactionFlow extends TransactionPlaceholder {

	private static final Logger LOGGER = LoggerFactory.getLogger(DefaultTransactionFlow.class);
	/**
	 * Created only by setTransactionFlowListener and set back to null by finishTransactionFlow;
	 * while it is null, enqueueCommand logs an error and drops each public request.
	 */
	private MessageQueue processor = null;

	private EventCallbackHandler eventCallbackHandler = null;
	private RoamConfiguration roamConfiguration = null;
	private RuaConnectivityHelper connectivityHelper = null;

	private RuaDefaultTransactionFlowListener transactionFlowListener = null;
	/**
	 * Starts as NotStartedState; each start method replaces it, and runTransactionState forwards
	 * device responses to whatever it holds at that moment.
	 */
	private TransactionState transactionState = new NotStartedState();

	/* Transaction Properties */
	private boolean emvCardReadComplete = false;
	/**
	 * Needed once any auth request is built: calculateAuthAmount and the zero-gratuity default
	 * both read its currency code and amount.
	 */
	private ECLMoney transactionBaseAmount = null;
	private ECLMoney transactionGratuityAmount = null;
	private RuaTransactionType transactionType = null;
	private boolean gratuityFlowEnabled = false;
	/**
	 * applyTransactionProperties appends to this list rather than replacing it, and
	 * isSignatureRequired scans it in list order.
	 */
	private List<RuaTransactionFlowSignatureRule> signatureRules = new ArrayList<>();
	/**
	 * Taken from the properties or the default set, stripped of CHIP for non-sales, and put into
	 * fallback by the confirmation step on a fallback error.
	 */
	private CardReaderModes cardReaderModes = null;
	private Set<RuaPaymentType> allowedPaymentTypes = new TreeSet<>();
	private Set<RuaAccountType> allowedAccountTypes = new TreeSet<>();

	/**
	 * Set from the host's answer in startAuthResponseState or startEmvAuthResponseState, cleared
	 * when the card does not approve the confirmation, and read by gotoNextState and
	 * evaluateCardholderVerification to choose between verification and completion.
	 */
	private boolean transactionAuthorized = false;
	/**
	 * Starts true and is cleared only when the EMV auth request step begins, so the confirmation
	 * step can fall back only if it was reached without that step.
	 */
	private boolean fallbackAllowed = true;

	/* Transaction Data */
	private RuaCardData cardData = null;
	/**
	 * Raw device parameters from the card read; the EMV auth request step reads the CVM result
	 * from them and passes them to its state, and the EMV auth response step reads the application
	 * identifier.
	 */
	private Map<Parameter, Object> cardReaderResultParams = null;
	/**
	 * Stays CREDIT in this class; both the non-EMV auth request and the
	 * NON_EMV_CREDIT_SIGNATURE_REQUIRED rule read it.
	 */
	private RuaPaymentType paymentType = RuaPaymentType.CREDIT;
	private RuaAccountType accountType = null;
	private RuaPinData pinData = null;
	private RuaAuthorizationResponse authorizationResponse = null;
	/**
	 * Supplies the parameters for the confirmation step. Either a cryptogram event during the card
	 * read or the EMV auth response step sets it, and startEmvAuthConfirmationState dereferences
	 * it, so one of those must run first.
	 */
	private Response emvAuthResponse = null;
	/**
	 * Shared by every stop operation; it only logs, so a stop failure never changes the flow.
	 */
	private StopListener cardReaderStopCallback = null;

	/* CVM Properties */
	CardholderValidationConditionList cardholderVerificationMethods = null;
	/**
	 * The CVM outcome handed to CardholderVerificationFlow. It is filled from the card read's CVM
	 * result, from the confirmation's 9F34 value, or built as a signature outcome by
	 * evaluateCardholderVerification.
	 */
	CardholderValidationOutcome cardholderVerificationRule = null;
	/**
	 * One holder shared by both kinds of card-removal state that startCardRemoveState can build.
	 */
	EmvStatusHolder emvEventListenerHolder = new EmvStatusHolder();

	public DefaultTransactionFlow(
			final EventCallbackHandler eventCallbackHandler,
			final RoamConfiguration roamConfiguration,
			final RuaConnectivityHelper connectivityHelper) {

		this.eventCallbackHandler = eventCallbackHandler;
		this.roamConfiguration = roamConfiguration;
		this.connectivityHelper = connectivityHelper;

		// The stop callback is built once here and reused by each stopCardReaderTransaction call.
		initCardReaderStopCallback();
	}

	public void setTransactionFlowListener(final RuaDefaultTransactionFlowListener listener) {
		this.transactionFlowListener = listener;

		// The queue wraps ProcessorEventListener and is registered with the event handler, so
		// device events and enqueued commands pass through the same queue object; each call
		// creates and registers a new queue.
		this.processor = new MessageQueue(new ProcessorEventListener());
		eventCallbackHandler.addListener(processor);
	}

	/**
	 * Returns true when at least one requested entry mode has matching hardware support. Example:
	 * modes {MSR, CHIP} on a device with only contactless EMV; MSR fails, but CHIP passes because
	 * contactless EMV support counts for it. A mode set left empty fails every check and returns
	 * false.
	 */
	private boolean isCardReaderModeAvailable() {

		final RuaDeviceInformation deviceInformation = DeviceInformationHolder.getInstance().getDeviceInformation();

		if(deviceInformation == null) { // no device information available: leave the entry modes as they are
			return true;
		}

		if(cardReaderModes.isIncluded(RuaCardReaderMode.MANUAL_ENTRY) && deviceInformation.supportsManualEntry()) {
			return true;
		}

		if(cardReaderModes.isIncluded(RuaCardReaderMode.MSR)
			&& (deviceInformation.supportsMagStripeContact()
				|| deviceInformation.supportsMagStripeContactless())) {
			return true;
		}

		if(cardReaderModes.isIncluded(RuaCardReaderMode.CHIP)
			&& (deviceInformation.supportsEmvContact()
				|| deviceInformation.supportsEmvContactless())) {
			return true;
		}

		if(cardReaderModes.isIncluded(RuaCardReaderMode.CONTACTLESS)
			&& (deviceInformation.supportsEmvContactless()
				|| deviceInformation.supportsMagStripeContactless())) {
			return true;
		}

		return false;
	}

	public void startTransaction(final RuaTransactionFlowProperties properties) {
		enqueueCommand(new com.fenterio.terminal.roam.Command() {
			@Override
			public void execute() {
				
				// A start while the current state is not restartable is reported as ignored and
				// changes nothing.
				if (!transactionState.isRestartable()) {
					transactionFlowListener.onIgnoredEmvTransactionStart();
					return;
				}
				
				// Properties are applied before the mode check because that check reads the card
				// reader modes they set.
				applyTransactionProperties(properties);

				// Example: a refund that asked only for CHIP loses that mode in
				// applyTransactionProperties, so when device information is known the check fails
				// and the start is reported as CardEntryMethodNotSupported.
				if(!isCardReaderModeAvailable()) {
					transactionFlowListener.onEmvTransactionFailed(
						RuaWrapperError.ConfigurationError.CardEntryMethodNotSupported
					);
					return;
				}

				// The started status goes out before the init state is entered, so the app sees it
				// ahead of the init state's own updates.
				notifyStatusUpdate(RuaWrapperStatus.CARD_READER_TRANSACTION_STARTED);
				startCardReaderFlow();
			}
		});
	}

	public void endTransactionWithError(final RuaWrapperError error) {
		enqueueCommand(new com.fenterio.terminal.roam.Command() {
			@Override
			public void execute() {
				
				// An interruptible state gets neither an error state nor an ignored-end callback
				// here.
				if (transactionState.isInterruptible()) {
					return;
				}

				if (transactionState.canCancel()) {
					// A state that handles the error itself keeps control; otherwise the error
					// state replaces it with cancelled set to true.
					if (transactionState.handlesError(error)) {
						return;
					}
					startErrorState(error, true);
				} else {
					transactionFlowListener.onIgnoredEmvTransactionEnd();
				}
			}
		});
	}

	public void sendEmvAuthResponse(final RuaEmvAuthorizationResponse response) {
		enqueueCommand(new com.fenterio.terminal.roam.Command() {
			@Override
			public void execute() {

				// The host's EMV answer is only taken while the current state waits for input; at
				// any other time it is reported as ignored and dropped.
				if (transactionState.isAwaitingInput()) {
					startEmvAuthResponseState(response);
				} else {
					transactionFlowListener.onIgnoredAuthResponse();
				}
			}
		});
	}

	/**
	 * Sends the chosen AID to the device whatever the current state is. The reply comes back as an
	 * ResponseVariantV and is passed to the current state.
	 */
	public void sendEmvApplicationSelectionResponse(final RuaEmvApplicationSelectionResponse response) {

		enqueueCommand(new com.fenterio.terminal.roam.Command() {
			@Override
			public void execute() {

				// The command map carries EMVFinalApplicationSelection and the AID of the chosen
				// application, and the same map is given to the response handler built for the
				// reply.
				final Map<Parameter, Object> params = new HashMap<>();
				params.put(Parameter.Command, Command.EMVFinalApplicationSelection);
				params.put(Parameter.ApplicationIdentifier, response.getApplication().getAid());

				RuaDeviceManager.getInstance().getDeviceManager().getTransactionManager().sendCommand(
						params, connectivityHelper.createRuaDeviceResponseHandler(eventCallbackHandler, params)
						);
			}
		});
	}

	public void sendAuthResponse(final RuaAuthorizationResponse response) {
		enqueueCommand(new com.fenterio.terminal.roam.Command() {
			@Override
			public void execute() {

				// No state check here, unlike sendEmvAuthResponse: the auth response state
				// replaces whatever state is current.
				startAuthResponseState(response);
			}
		});
	}

	private void applyTransactionProperties(
			final RuaTransactionFlowProperties properties) {
		// With null properties, every value from a previous call, or the field defaults, stays in
		// place.
		if(properties != null) {
			transactionType = properties.getTransactionType();
			transactionBaseAmount = properties.getTransactionBaseAmount();
			// addAll keeps entries from earlier calls; the sets drop repeated values, while the
			// signature rule list keeps every appended rule.
			allowedPaymentTypes.addAll(properties.getAllowedPaymentTypes());
			gratuityFlowEnabled = properties.useGratuityFlow();
			signatureRules.addAll(properties.getTransactionFlowSignatureRules());

			cardReaderModes = properties.getSupportedCardReaderModes();
			// A missing or empty mode set is replaced by the default card reader modes.
			if (cardReaderModes == null || cardReaderModes.isEmpty()) {
				cardReaderModes = new CardReaderModes(RuaCardReaderMode.enumSetForDefaultCardReaderModes());
			}

			// chip reads are only used for sales
			if (transactionType != RuaTransactionType.SALE) {
				cardReaderModes.removeMode(RuaCardReaderMode.CHIP);
			}
		}
	}

	/**
	 * Every public entry point goes through here, so their work runs through the queue in the
	 * order enqueued.
	 */
	private void enqueueCommand(final com.fenterio.terminal.roam.Command command) {
		if(processor != null) {
			processor.addCommand(command);
		} else {
			LOGGER.error("[RUA] DefaultTransactionFlow :: no processor for command");
		}
	}

	/**
	 * Starts the card reader step whether or not the gratuity flow is enabled.
	 */
	private void startCardReaderFlow() {
		/* start EMV card reader transaction */
		startCardReaderInitState();
	}

	/**
	 * The switch reads the flow state of the current state object, so the step that follows
	 * depends on which state is installed when a listener calls this; flow states not listed do
	 * nothing.
	 */
	private void gotoNextState() {
		LOGGER.debug("[RUA] DefaultTransactionFlow :: gotoNextState :: currentState == {}", transactionState.getFlowState());

		switch (transactionState.getFlowState()) {
			case CARD_READER_INIT:
				startCardReaderTransactionState();
				break;

			case CARD_READER_TRANSACTION:
				/* Check if Emv */
				if (emvCardReadComplete) {
					startEmvAuthRequestState();
				} else {
					// The stop is enqueued, so startAuthRequestState installs its state before the
					// stop command runs.
					stopCardReaderTransaction();
					startAuthRequestState();
				}
				break;

			case TXN_AUTH_RESPONSE:
				// This is the end of the non-EMV path: the signature rules decide between
				// cardholder verification and completion.
				evaluateCardholderVerification();
				break;

			case CARDHOLDER_VERIFICATION:
				startEmvCompleteState();
				break;

			case EMV_TXN_AUTH_REQUEST:
				// After the EMV auth request is handed to the app, the flow sits in
				// AuthWaitingState until that state's callback advances it.
				startRetryState();
				break;

			case EMV_TXN_AUTH_RESPONSE:
				startEmvAuthConfirmationState();
				break;

			case EMV_TXN_AUTH_CONFIRMATION:
				if (transactionAuthorized) {
					// The CVM check step runs for every authorized card: it asks for a signature
					// where the CVM outcome calls for one, then goes on to completion.
					startCardholderVerificationState();
				} else {
					startEmvCompleteState();
				}
				break;

			case EMV_TXN_COMPLETE:
			case EMV_TXN_FAILED:
				// Both the complete and the failed end release the queue and install
				// FinalizedState.
				finishTransactionFlow();
				break;

			default:
				/* don't do anything */
				break;
		}
	}

	private void initCardReaderStopCallback() {
		cardReaderStopCallback = new StopListener() {
			@Override
			public void onStopFailure(final RuaWrapperError error) {
				LOGGER.error("[RUA] DefaultTransactionFlow :: "
					+ "Card Reader Transaction Stop Failure: (Code: {}) {}",
					error.getCode(), error.toString()
				);
			}

			@Override
			public void onStopStarted() {
				LOGGER.info("[RUA] DefaultTransactionFlow :: "
					+ "STARTED Card Reader Transaction Stop"
				);
			}
		};
	}

	private void finishTransactionFlow() {
		// The listener is removed before the queue is dropped so no further device events reach
		// the finished flow; public calls after this are dropped by enqueueCommand until a new
		// listener is set.
		eventCallbackHandler.removeListener(processor);
		processor = null;
		setTransactionState(new FinalizedState());
	}

	private void startCardReaderInitState() {
		final ReversalResponseListener listener = new ReversalResponseListener() {
			@Override
			public void onCancelled() {
				LOGGER.debug("[RUA] DefaultTransactionFlow :: onStateCardReaderInit - Success");

				onStatusUpdate(RuaWrapperStatus.CARD_READER_INIT_COMPLETED);
				onStateFinished();
			}

			@Override
			public void onError(final RuaWrapperError error) {
				LOGGER.debug("[RUA] DefaultTransactionFlow :: onStateCardReaderInit - Failure -> " + error);

				// A failure during init enters the error state with cancelled false.
				startErrorState(error, false);
			}

			@Override
			public void onStatusUpdate(final RuaWrapperStatus status) {
				notifyStatusUpdate(status);
			}

			@Override
			public void onStateFinished() {
				gotoNextState();
			}
		};

		// Cleared before the read so an earlier contact chip read cannot send this one down the
		// EMV path.
		emvCardReadComplete = false;

		final CardReaderInitFlow state = new CardReaderInitFlow();
		// The state is installed before its listener is set and onEnter runs, so responses
		// dispatched during entry reach it.
		setTransactionState(state);
		state.setEventCallbackHandler(eventCallbackHandler);
		state.setRoamConfiguration(roamConfiguration);
		state.setConnectivityHelper(connectivityHelper);
		state.setListener(listener);
		state.onEnter();
	}

	private void startCardReaderTransactionState() {
		final CardDataListener listener = new CardDataListener() {
			@Override
			public void onCardDataResponse(final ResponseType responseType, final RuaCardData cardData, final Map<Parameter, Object> resultParams) {
				LOGGER.debug("[RUA] DefaultTransactionFlow :: onCardReaderTransactionDataAvailable - Success");
				LOGGER.debug("[RUA] DefaultTransactionFlow :: onCardReaderTransactionDataAvailable - ResponseType: " + responseType);

				// Only EMV_CONTACT marks the read as EMV; any other source takes the non-EMV
				// branch in gotoNextState.
				if(cardData.getCardReadSource() == RuaCardReadSource.EMV_CONTACT) {
					emvCardReadComplete = true;
				}

				// Card data and result parameters are stored before onStateFinished because the
				// next step reads them.
				DefaultTransactionFlow.this.cardData = cardData;
				DefaultTransactionFlow.this.cardReaderResultParams = resultParams;

				onStateFinished();
			}

			@Override
			public void onEmvApplicationSelection(final List<ECLEmvApplication> applications) {

				// The app picks an application and answers through
				// sendEmvApplicationSelectionResponse.
				transactionFlowListener.onEmvApplicationSelectionRequired(applications);
			}

			@Override
			public void onError(final RuaWrapperError error) {
				LOGGER.debug("[RUA] DefaultTransactionFlow :: onCardReaderTransactionFailure - Failure -> " + error);

				startErrorState(error, false);
			}

			@Override
			public void onCardResponse(final RuaCryptogramInformationEvent response) {

				// A cryptogram event during the read skips the auth request and response steps and
				// goes straight to confirmation with this event's parameters.
				emvAuthResponse = response;
				startEmvAuthConfirmationState();
			}

			@Override
			public void onStatusUpdate(final RuaWrapperStatus status) {
				notifyStatusUpdate(status);
			}

			@Override
			public void onStateFinished() {
				gotoNextState();
			}
		};

		emvCardReadComplete = false;

		final CardReaderFlow state = new CardReaderFlow();
		state.setEventCallbackHandler(eventCallbackHandler);
		state.setRoamConfiguration(roamConfiguration);
		state.setConnectivityHelper(connectivityHelper);

		setTransactionState(state);
		// start hands over the modes and the base amount before onEnter; the state is already
		// installed so device responses during entry reach it.
		state.start(listener, cardReaderModes, transactionBaseAmount);
		state.onEnter();
	}

	private void stopCardReaderTransaction() {
		enqueueCommand(new com.fenterio.terminal.roam.Command() {
			@Override
			public void execute() {
				// Each stop uses a new RuaOperation that shares the logging stop callback.
				final RuaOperation cardReaderTransactionStopSession =
						new RuaOperation(eventCallbackHandler, roamConfiguration, connectivityHelper);

				cardReaderTransactionStopSession.setStopListener(cardReaderStopCallback);
				cardReaderTransactionStopSession.stopCardReaderTransaction(new RuaCardReaderTransactionStopRequest());
			}
		});
	}

	private void startAuthRequestState() {
		final ReversalRequestListener listener = new ReversalRequestListener() {
			// onCancelled is this listener's success path: it assembles the non-EMV request from
			// the fields gathered so far.
			@Override
			public void onCancelled() {
				LOGGER.debug("[RUA] DefaultTransactionFlow :: onStateAuthRequest - onAuthRequestDataAvailable");

				final RuaTransactionFlowAuthorizationRequest authRequest = new RuaTransactionFlowAuthorizationRequest();

				authRequest.setTransactionType(transactionType);
				authRequest.setAccountType(accountType);
				authRequest.setPaymentType(paymentType);
				authRequest.setCardData(cardData);
				authRequest.setPinData(pinData);
				authRequest.setTransactionBaseAmount(transactionBaseAmount);

				// With the gratuity flow on and no gratuity yet, a zero amount in the base
				// currency is stored first, so the request and calculateAuthAmount both see a
				// gratuity of 0.
				if(gratuityFlowEnabled == true) {
					if (transactionGratuityAmount == null) {
						transactionGratuityAmount = new ECLMoney(transactionBaseAmount.getCurrencyCode(), 0L);
					}
					authRequest.setTransactionGratuityAmount(transactionGratuityAmount);
				}

				authRequest.setTransactionAuthAmount(calculateAuthAmount());

				// The app receives the request before onStateFinished advances the flow; the
				// host's answer comes back through sendAuthResponse.
				transactionFlowListener.onAuthRequestDataAvailable(authRequest);

				onStateFinished();
			}

			@Override
			public void onError(final RuaWrapperError error) {
				LOGGER.debug("[RUA] DefaultTransactionFlow :: onStateAuthRequest - Failure -> " + error);

				startErrorState(error, false);
			}

			@Override
			public void onStatusUpdate(final RuaWrapperStatus status) {
				notifyStatusUpdate(status);
			}

			@Override
			public void onStateFinished() {
				gotoNextState();
			}
		};

		final OnlineAuthorisationFlow state = new OnlineAuthorisationFlow();
		state.setRoamConfiguration(roamConfiguration);
		state.setConnectivityHelper(connectivityHelper);
		setTransactionState(state);
		state.setListener(listener);
		state.onEnter();
	}

	private void startAuthResponseState(final RuaAuthorizationResponse response) {
		final AuthorizationResponseListener listener = new AuthorizationResponseListener() {
			@Override
			public void onAuthorizationResponse(final RuaAuthorizationResponse authResponse) {
				LOGGER.debug("[RUA] DefaultTransactionFlow :: onStateAuthResponse - Data Available");

				authorizationResponse = authResponse;
				// The host's decision is recorded before advancing because the next step reads
				// transactionAuthorized.
				transactionAuthorized = authResponse.isTransactionAuthorized();
				onStateFinished();
			}

			@Override
			public void onError(final RuaWrapperError error) {
				LOGGER.debug("[RUA] DefaultTransactionFlow :: onStateAuthResponse - Failure -> " + error);

				startErrorState(error, false);
			}

			@Override
			public void onStatusUpdate(final RuaWrapperStatus status) {
				notifyStatusUpdate(status);
			}

			@Override
			public void onStateFinished() {
				gotoNextState();
			}
		};

		final AuthorisationResponseFlow state = new AuthorisationResponseFlow();
		state.setRoamConfiguration(roamConfiguration);
		state.setConnectivityHelper(connectivityHelper);
		setTransactionState(state);
		state.setListener(listener);
		state.setAuthorizationResponse(response);
		state.onEnter();
	}

	/**
	 * For an authorized transaction, isSignatureRequired decides. If it says yes, a single
	 * signature condition and an outcome with RESULT_UNKNOWN replace any earlier CVM data and
	 * verification starts; declined and no-signature cases go straight to completion.
	 */
	private void evaluateCardholderVerification() {
		if (transactionAuthorized) {
			if (isSignatureRequired(signatureRules, transactionBaseAmount)) {

				final CardholderValidationCondition condition = new CardholderValidationCondition(
						CardholderValidationMethod.SIGNATURE,
						CardholderValidationRule.APPLY_ALWAYS_IF_SUPPORTED_BY_TERMINAL,
						CardholderValidationFailureAction.FAIL_CVM
				);

				cardholderVerificationMethods = new CardholderValidationConditionList(
						Arrays.asList(condition)
				);

				cardholderVerificationRule =
						new CardholderValidationOutcome(
								CardholderValidationMethod.SIGNATURE,
								CardholderValidationRule.APPLY_ALWAYS_IF_SUPPORTED_BY_TERMINAL,
								CardholderValidationFailureAction.FAIL_CVM,
								CardholderValidationResult.RESULT_UNKNOWN
						);

				startCardholderVerificationState();
			} else {
				startEmvCompleteState();
			}
		} else {
			startEmvCompleteState();
		}
	}

	/**
	 * Returns the decision of the first rule that matches, scanning in list order; a null or empty
	 * list, or a list where no rule matches, means no signature.
	 */
	private boolean isSignatureRequired(
			final List<RuaTransactionFlowSignatureRule> rules,
			final ECLMoney transactionAmount) {
		if(rules != null && !rules.isEmpty()) {
			boolean signatureRequired = false;
			
			for(final RuaTransactionFlowSignatureRule rule : rules) {
				
				// A credit-only rule that does not match, for example with a DEBIT payment type,
				// does not end the scan, so later rules still count.
				if(rule.getRuleType() == RuaTransactionFlowSignatureRuleType.NON_EMV_CREDIT_SIGNATURE_REQUIRED) {
					if(paymentType == RuaPaymentType.CREDIT) {
						signatureRequired = true;
						break;
					}
				} else if(rule.getRuleType() == RuaTransactionFlowSignatureRuleType.NON_EMV_SIGNATURE_REQUIRED) {
					signatureRequired = true;
					break;
				} else if(rule.getRuleType() == RuaTransactionFlowSignatureRuleType.NON_EMV_TRANSACTION_AMOUNT_LIMIT_ON_SIGNATURE) {
					
					final ECLMoney transactionAmountLimit = rule.getTransactionAmountLimit();
					
					// The limit is inclusive on raw amounts: with a limit of 5000, an amount of
					// 5000 needs a signature, while 4999 moves on to the next rule.
					if(transactionAmount.getAmount() >= transactionAmountLimit.getAmount()) {
						signatureRequired = true;
						break;
					}
					
				} else if(rule.getRuleType() == RuaTransactionFlowSignatureRuleType.NON_EMV_NO_SIGNATURE_REQUIRED) {
					// This rule ends the scan with false only when no earlier rule matched. With
					// [limit 5000, no signature], an amount of 3000 gives false, while 6000
					// returns true at the first rule.
					signatureRequired = false;
					break;
				}
			}

			LOGGER.debug("[RUA] DefaultTransactionFlow :: isSignatureRequiredByTransactionProperties? " + signatureRequired);

			return signatureRequired;
		}

		return false;
	}

	private void startCardRemovalState() {
		// Installs a WaitingConfirmationState whose onConfirmed callback advances through
		// gotoNextState.
		final WaitingConfirmationState.ConfirmationCallback callback = new WaitingConfirmationState.ConfirmationCallback() {
			@Override
			public void onConfirmed() {
				gotoNextState();
			}
		};

		final WaitingConfirmationState state = new WaitingConfirmationState(callback);
		state.onEnter();
		setTransactionState(state);
	}

	private void startRetryState() {
		// Installs AuthWaitingState; its onResponse callback advances through gotoNextState.
		final AuthWaitingState.AuthResponseCallback callback = new AuthWaitingState.AuthResponseCallback() {
			@Override
			public void onResponse() {
				gotoNextState();
			}
		};

		final AuthWaitingState state = new AuthWaitingState(callback);
		state.onEnter();
		setTransactionState(state);
	}

	private void startEmvAuthRequestState() {

		final EmvAuthRequestListener listener = new EmvAuthRequestListener() {
			@Override
			public void onEmvAuthRequest(final RuaEmvAuthorizationRequest request) {
				LOGGER.debug("[RUA] - DefaultTransactionFlow :: onStateEmvAuthRequest - onEmvAuthRequestDataAvailable");

				// The 8E value from the request's TLV data is parsed into the condition list and
				// the card read's CVM result into the outcome, replacing earlier CVM data.
				String issuerEmvData = request.getTlvData().getEmvTagValue("8E");
				String cvm = (String) cardReaderResultParams.get(Parameter.CardholderVerificationMethodResult);

				cardholderVerificationMethods = new CardholderValidationConditionList(CvmListParser.parseValidationRules(issuerEmvData));
				cardholderVerificationRule = CvmListParser.parseValidationResult(cvm);

				// Amounts are set after CVM parsing, so the app receives a request with base,
				// gratuity and auth amounts all filled in.
				request.setTransactionBaseAmount(transactionBaseAmount);

				if(gratuityFlowEnabled == true) {
					if (transactionGratuityAmount == null) {
						transactionGratuityAmount = new ECLMoney(transactionBaseAmount.getCurrencyCode(), 0L);
					}
					request.setTransactionGratuityAmount(transactionGratuityAmount);
				}

				request.setTransactionAuthAmount(calculateAuthAmount());

				// The key date from configuration is written into the request's TLV data before
				// the app sees the request.
				String keyDateFromConfig = roamConfiguration.retrieveKeyDate();
				request.getTlvData().setEmvKeyDate(keyDateFromConfig);

				transactionFlowListener.onEmvAuthRequestDataAvailable(request);

				onStateFinished();
			}

			@Override
			public void onError(final RuaWrapperError error) {
				LOGGER.debug("[RUA] - DefaultTransactionFlow :: onStateEmvAuthRequest - Failure -> " + error);

				startErrorState(error, false);
			}

			@Override
			public void onStatusUpdate(final RuaWrapperStatus status) {
				notifyStatusUpdate(status);
			}

			@Override
			public void onStateFinished() {
				gotoNextState();
			}
		};

		/* reset fallback */ fallbackAllowed = false;

		// From here on the confirmation step treats fallback errors as plain errors, because
		// fallbackAllowed was cleared just above.
		final EmvAuthRequestFlow state = new EmvAuthRequestFlow();
		state.setRoamConfiguration(roamConfiguration);
		state.setConnectivityHelper(connectivityHelper);
		setTransactionState(state);
		state.setListener(listener);
		// The card read's result parameters are passed on as this state's input.
		state.setParameters(cardReaderResultParams);
		state.onEnter();
	}

	private void startEmvAuthConfirmationState() {

		final EmvAuthConfirmationListener listener = new EmvAuthConfirmationListener() {
			@Override
			public void onEmvAuthConfirmation(final RuaEmvAuthorizationConfirmation confirmation) {
				LOGGER.debug("[RUA] - DefaultTransactionFlow :: onStateEmvAuthConfirmation - onEmvAuthConfirmationDataAvailable");

				// Only a host-approved transaction is checked against the card's answer. A card
				// that does not approve turns it into a reversal, and transactionAuthorized false
				// then sends gotoNextState to completion instead of verification.
				if (transactionAuthorized) {
					if (!isConfirmationApproved(confirmation)) {
						onStatusUpdate(RuaWrapperStatus.SMARTCARD_REVERSING);
						transactionAuthorized = false;
					} else {
						// The tag 8E and 9F34 values fill in CVM data only where the auth request
						// step left it unset.
						if (cardholderVerificationMethods == null) {
							String issuerEmvData = confirmation.getTlvData().getEmvTagValue("8E");
							cardholderVerificationMethods = new CardholderValidationConditionList(CvmListParser.parseValidationRules(issuerEmvData));
						}

						if (cardholderVerificationRule == null) {
							String issuerEmvData = confirmation.getTlvData().getEmvTagValue("9F34");
							cardholderVerificationRule = CvmListParser.parseValidationResult(issuerEmvData);
						}
					}
				}

				transactionFlowListener.onEmvAuthConfirmationDataAvailable(confirmation);

				onStateFinished();
			}

			private boolean isConfirmationApproved (final RuaEmvAuthorizationConfirmation confirmation) {
				// Compared case-insensitively with "40"; any other value, or null, counts as not
				// approved.
				if ("40".equalsIgnoreCase(confirmation.getCryptogramInformationData())) {
					return true;
				}

				return false;
			}

			@Override
			public void onError(final RuaWrapperError error) {
				LOGGER.debug("[RUA] - DefaultTransactionFlow :: onStateEmvAuthConfirmation - Failure -> " + error);

				// A removed card is reported to the app before the fallback or error decision.
				if (error == RuaWrapperError.EmvError.CardRemoved) {
					notifyStatusUpdate(RuaWrapperStatus.CARD_REMOVED);
				}
				
				// Example: CardDataInvalid before any EMV auth request puts the modes into
				// fallback and asks for card removal with reinsert required; the same error after
				// that step ends in the error state.
				if (fallbackAllowed && isFallbackError(error)) {
					cardReaderModes.inFallback();
					startCardRemoveState(true);
				} else {
					startErrorState(error, false);
				}
			}

			@Override
			public void onStatusUpdate(final RuaWrapperStatus status) {
				notifyStatusUpdate(status);
			}

			@Override
			public void onStateFinished() {
				gotoNextState();
			}
		};

		final EmvAuthConfirmationFlow state = new EmvAuthConfirmationFlow();
		setTransactionState(state);
		state.setListener(listener);
		// emvAuthResponse must be set by now, either by the card read's cryptogram event or by the
		// EMV auth response step.
		state.setParameters(emvAuthResponse.getParameters());
		state.onEnter();
	}

	private boolean isFallbackError(final RuaWrapperError error) {
		// Only these two EMV errors can trigger fallback.
		return error == RuaWrapperError.EmvError.CardNotSupported
				|| error == RuaWrapperError.EmvError.CardDataInvalid;
	}

	/**
	 * cancelled is true only from endTransactionWithError; step failures pass false, and the
	 * signature step passes its own flag. onError reports a failed transaction to the app before
	 * advancing, while onDone advances without a report.
	 */
	private void startErrorState(final RuaWrapperError error, final boolean cancelled) {

		final ErrorAndDoneListener listener = new ErrorAndDoneListener() {
			@Override
			public void onStatusUpdate(final RuaWrapperStatus status) {
				notifyStatusUpdate(status);
			}

			@Override
			public void onStateFinished() {
				gotoNextState();
			}

			@Override
			public void onError(final RuaWrapperError error) {
				transactionFlowListener.onEmvTransactionFailed(error);

				onStateFinished();
			}

			@Override
			public void onDone() {
				onStateFinished();
			}
		};

		// The failed state is installed before configure and onEnter, so responses during its
		// entry reach it.
		final EmvFailedState state = new EmvFailedState();
		state.setEventCallbackHandler(eventCallbackHandler);
		state.setRoamConfiguration(roamConfiguration);
		state.setConnectivityHelper(connectivityHelper);
		setTransactionState(state);
		state.configure(listener, error, cancelled);
		state.onEnter();
	}

	private void startEmvCompleteState() {

		final DoneListener listener = new DoneListener() {
			@Override
			public void onStatusUpdate(final RuaWrapperStatus status) {
				notifyStatusUpdate(status);
			}

			@Override
			public void onStateFinished() {
				gotoNextState();
			}

			@Override
			public void onDone() {
				// Completion goes out as a status and to the app before gotoNextState closes the
				// flow.
				onStatusUpdate(RuaWrapperStatus.CARD_READER_TRANSACTION_COMPLETED);
				transactionFlowListener.onEmvTransactionCompleted();

				onStateFinished();
			}
		};

		final EmvCompleteFlow state = new EmvCompleteFlow();
		state.setEventCallbackHandler(eventCallbackHandler);
		state.setRoamConfiguration(roamConfiguration);
		state.setConnectivityHelper(connectivityHelper);
		// cardData is null when the flow reaches completion before any card was read, so no read
		// source is set then.
		if(cardData != null) {
			state.setCardReadSource(cardData.getCardReadSource());
		}
		setTransactionState(state);
		state.start(listener);
		state.onEnter();
	}

	private void startEmvAuthResponseState(final RuaEmvAuthorizationResponse response) {
		final ResponseListener listener = new ResponseListener() {
			@Override
			public void onTransactionResponse(final ResponseVariantU completeResponse) {
				LOGGER.debug("[RUA] DefaultTransactionFlow :: onStateEmvAuthResponse - Success");

				emvAuthResponse = completeResponse;

				onStateFinished();
			}

			@Override
			public void onError(final RuaWrapperError error) {
				LOGGER.debug("[RUA] DefaultTransactionFlow :: onStateEmvAuthResponse - Failure -> " + error);

				startErrorState(error, false);
			}

			@Override
			public void onStatusUpdate(final RuaWrapperStatus status) {
				notifyStatusUpdate(status);
			}

			@Override
			public void onStateFinished() {
				gotoNextState();
			}
		};

		final EmvAuthResponseFlow state = new EmvAuthResponseFlow();
		state.setEventCallbackHandler(eventCallbackHandler);
		state.setRoamConfiguration(roamConfiguration);
		state.setConnectivityHelper(connectivityHelper);
		// The AID is read from the card read's result parameters and cast to String.
		state.setAid((String) cardReaderResultParams.get(Parameter.ApplicationIdentifier));
		setTransactionState(state);

		// The host's decision is stored before onEnter so the confirmation step can check it
		// against the card's answer.
		transactionAuthorized = response.isAuthorized();

		state.setListener(listener);
		state.setAuthResponse(response);
		state.onEnter();
	}

	/**
	 * Copies the base amount, so the result is a new object rather than the base field. With the
	 * gratuity flow on, the request builders have already stored a zero gratuity in the base
	 * currency, so a base of 1000 gives 1000 + 0 = 1000; with the flow off, the copy of the base
	 * is returned.
	 */
	private ECLMoney calculateAuthAmount(){

		ECLMoney authAmount = new ECLMoney(transactionBaseAmount.getCurrencyCode(), transactionBaseAmount.getAmount());

		if (gratuityFlowEnabled) {
			if (transactionGratuityAmount != null) {
				authAmount = ECLMoneyUtil.add(authAmount, transactionGratuityAmount);
			}
		}

		return authAmount;
	}

	private void startCardRemoveState(final boolean cardReinsertRequired) {
		// The removal prompt goes out before the removal state is built.
		notifyStatusUpdate(RuaWrapperStatus.CARD_REMOVE_PROMPTED);

		final RemoveCardState.RemoveCardCallback callback = new RemoveCardState.RemoveCardCallback() {
			@Override
			public void onCardRemoved() {
				gotoNextState();
			}
		};

		RemoveCardState state;
		// A required reinsert picks RemoveCardInitialState; both kinds share
		// emvEventListenerHolder and advance through gotoNextState once the card is removed.
		if (cardReinsertRequired) {
			state = new RemoveCardInitialState(emvEventListenerHolder, callback);
		} else {
			state = new RemoveCardState(emvEventListenerHolder, callback);
		}

		setTransactionState(state);
		state.onEnter();
	}
	
	private void startCardholderVerificationState() {
		final SignatureListener listener = new SignatureListener() {
			@Override
			public void onCancelled() {
				LOGGER.debug("[RUA] DefaultTransactionFlow :: onStateCardholderVerification - Success");

				onStateFinished();
			}

			@Override
			public void onSignatureError(final RuaWrapperError error, final boolean handleTermResult) {
				LOGGER.debug("[RUA] DefaultTransactionFlow :: onStateCardholderVerification - Failure -> " + error);
				startErrorState(error, handleTermResult);
			}

			@Override
			public void onSignatureRequired(final RuaSignatureRequestReason reason) {
				LOGGER.debug("[RUA] - DefaultTransactionFlow :: onStateCardholderVerification - onSignatureRequired");

				// The reason comes from the verification state and is passed unchanged to the app.
				transactionFlowListener.onSignatureRequired(reason);
			}

			@Override
			public void onStatusUpdate(final RuaWrapperStatus status) {
				notifyStatusUpdate(status);
			}

			@Override
			public void onStateFinished() {
				gotoNextState();
			}

			@Override
			public void onSignatureCaptureResponse(RuaSignatureCaptureResponse response) {

			}
		};

		final CardholderVerificationFlow state = new CardholderVerificationFlow();
		state.setRoamConfiguration(roamConfiguration);
		state.setConnectivityHelper(connectivityHelper);
		setTransactionState(state);
		// The outcome handed over may come from the EMV auth request step, from the confirmation's
		// 9F34 fill-in or from evaluateCardholderVerification.
		state.start(listener, cardholderVerificationRule);
		state.onEnter();
	}

	/**
	 * Status updates made before a listener is set are dropped.
	 */
	private void notifyStatusUpdate(final RuaWrapperStatus status) {
		if(transactionFlowListener != null) {
			transactionFlowListener.onStatusUpdate(status);
		}
	}

	/**
	 * A null state is logged as an error but still stored.
	 */
	private void setTransactionState(final TransactionState transactionState) {
		if(this.transactionState == null) {
			LOGGER.error("[RUA] DefaultTransactionFlow :: setTransactionState - unexpected null");
		}

		if(transactionState == null) {
			LOGGER.error("[RUA] DefaultTransactionFlow :: setTransactionState - setting to null");
		}

		LOGGER.info("[RUA] DefaultTransactionFlow ::set state to {} from {}",
				(transactionState != null) ? transactionState.toString() : "null",
				(this.transactionState != null) ? this.transactionState.toString() : "null");

		this.transactionState = transactionState;
	}

	private void runTransactionState(final Response response) {
		// Each device response goes to the state that is current at dispatch time.
		transactionState.dispatchResponse(response);
	}
	
	/* SDK Response Visitor */
	
	private class ProcessorEventListener implements RuaEventVisitor {	

		/**
		 * Only eight kinds of response reach the current state: variants T, U, V, W and Z,
		 * cryptogram events, terminal events and progress events; every other kind is only logged.
		 */
		@Override
		public void visit(final ResponseVariantI response) {
			LOGGER.debug("[RUA] DefaultTransactionFlow :: received handleConfigureAmountDolData");
		}

		@Override
		public void visit(final ResponseVariantJ response) {
			LOGGER.debug("[RUA] DefaultTransactionFlow :: received handleConfigureContactlessOnlineDolData");
		}

		@Override
		public void visit(final ResponseVariantK response) {
			LOGGER.debug("[RUA] DefaultTransactionFlow :: received handleConfigureContactlessResponseDolData");
		}

		@Override
		public void visit(final ResponseVariantL response) {
			LOGGER.debug("[RUA] DefaultTransactionFlow :: received handleConfigureContactlessTransaction");
		}

		@Override
		public void visit(final ResponseVariantM response) {
			LOGGER.debug("[RUA] DefaultTransactionFlow :: received handleConfigureOnlineDolData");
		}

		@Override
		public void visit(final ResponseVariantN response) {
			LOGGER.debug("[RUA] DefaultTransactionFlow :: received handleConfigureResponseDolData");
		}

		@Override
		public void visit(final ResponseVariantO response) {
			LOGGER.debug("[RUA] DefaultTransactionFlow :: received handleConfigureUserInterfaceOptions");
		}

		@Override
		public void visit(final ResponseVariantP response) {
			LOGGER.debug("[RUA] DefaultTransactionFlow :: received handleDeviceReadCapabilities");
		}

		@Override
		public void visit(final ResponseVariantR response) {
			LOGGER.debug("[RUA] DefaultTransactionFlow :: received handleEmvAuthorization");
		}

		@Override
		public void visit(final ResponseVariantS response) {
			LOGGER.debug("[RUA] DefaultTransactionFlow :: received handleEmvClearAidList");
		}

		@Override
		public void visit(final ResponseVariantT response) {
			LOGGER.debug("[RUA] DefaultTransactionFlow :: received handleEmvClearPublicKeys");
			runTransactionState(response);
		}

		@Override
		public void visit(final ResponseVariantU response) {			
			LOGGER.debug("[RUA] DefaultTransactionFlow :: received handleEmvCompleteTransaction");
			runTransactionState(response);
		}

		@Override
		public void visit(final ResponseVariantV response) {
			LOGGER.debug("[RUA] DefaultTransactionFlow :: received handleEmvFinalApplicationSelection");
			runTransactionState(response);
		}

		@Override
		public void visit(final ResponseVariantW response) {
			LOGGER.debug("[RUA] DefaultTransactionFlow :: received handleEmvStartTransaction");
			LOGGER.debug("[RUA] DefaultTransactionFlow :: handleEmvStartTransaction - responseType = " + response.getResponseType().toString());
			runTransactionState(response);
		}

		@Override
		public void visit(final ResponseVariantX response) {
			LOGGER.debug("[RUA] DefaultTransactionFlow :: received handleEmvSubmitAidList");
		}

		@Override
		public void visit(final ResponseVariantY response) {
			LOGGER.debug("[RUA] DefaultTransactionFlow :: received handleEmvSubmitContactlessAidList");
		}

		@Override
		public void visit(final ResponseVariantZ response) {
			LOGGER.debug("[RUA] DefaultTransactionFlow :: received handleEmvSubmitPublicKey");
			runTransactionState(response);
		}

		@Override
		public void visit(final RuaCryptogramInformationEvent response) {
			LOGGER.debug("[RUA] DefaultTransactionFlow :: received handleEmvTransactionData");
			runTransactionState(response);
		}

		@Override
		public void visit(final RuaTerminalEvent response) {
			LOGGER.debug("[RUA] DefaultTransactionFlow :: received handleEmvTransactionStop");
			runTransactionState(response);
		}

		@Override
		public void visit(final RuaCardEvent response) {
			LOGGER.debug("[RUA] DefaultTransactionFlow :: received handleEnableContactless");
		}

		@Override
		public void visit(final ResponseVariantQ response) {
			LOGGER.debug("[RUA] DefaultTransactionFlow :: received handleDisableContactless");
		}

		@Override
		public void visit(final RuaStatusEvent response) {
			LOGGER.debug("[RUA] DefaultTransactionFlow :: received handleDisableContactless");
		}

		@Override
		public void visit(final RuaProgressEvent response) {
			// Progress events are logged with both their progress message and text, then forwarded
			// to the current state.
			LOGGER.debug("[RUA] DefaultTransactionFlow :: received handleProgressMessage: " +
					response.getProgressMessage().toString() + " -- " + response.getMessage()
			);

			runTransactionState(response);
		}
	}

}
