/*
 * Runs the card-read step of a transaction: start records the listener, the wrapper and which
 * entry modes are both requested and supported, and onEnter asks the device for a read through an
 * IngenicoOperation that calls back into handleCardReadResult, handleCardStatus,
 * onCardEntryPrompted and onError. Each result forwards card data to the CardDataListener, sends a
 * status update, reports an error, or re-requests a read through retryCardRead, which narrows the
 * modes using the read, insert and swipe counters. start must run before onEnter. The counters
 * survive a save through getData and restoreState, and three insert failures switch the state into
 * fallback, which offers only swipe and MSD proximity.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.terminal.ingenico.CardReaderModes;
import com.fenterio.terminal.ingenico.CardStatusResponse;
import com.fenterio.terminal.ingenico.IngenicoCardData;
import com.fenterio.terminal.ingenico.IngenicoCardReadExitStatus;
import com.fenterio.terminal.ingenico.IngenicoCardReadResult;
import com.fenterio.terminal.ingenico.IngenicoCardReaderMode;
import com.fenterio.terminal.ingenico.IngenicoCardSource;
import com.fenterio.terminal.ingenico.IngenicoCardStatus;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;
import com.fenterio.terminal.ingenico.IngenicoTransactionType;
import com.fenterio.terminal.ingenico.keys.IngenicoOperation;
import com.fenterio.terminal.ingenico.dto.IngenicoCardReadRequest;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.operation.callback.CardReadCallback;
import com.fenterio.terminal.ingenico.transaction.listener.CardDataListener;
import com.fenterio.terminal.ingenico.util.CardStatusHolder;
import com.fenterio.terminal.ingenico.util.TrackDataParser;
import com.alnolix.rba_sdk.MESSAGE_ID;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * State in which a card is read from the device.
 */
public class CardReadState extends TransactionState implements CardReadCallback {

    /**
     * Cap on counted read results; retryCardRead reports MaxReadAttemptsExceeded once
     * cardReadAttempts reaches it.
     */
    private static final int MAX_READ_ATTEMPTS = 10;
    /**
     * Number of bad chip-contact or unknown-source reads after which retryCardRead turns on
     * fallback.
     */
    private static final int MAX_INSERT_ATTEMPTS = 3;
    /**
     * Map keys under which getData stores the three counters and restoreState reads them back.
     */
    private static final String CARD_READ_ATTEMPTS_KEY = "cardReadAttempts";
    private static final String CARD_READ_INSERT_ATTEMPTS_KEY = "cardReadInsertAttempts";
    private static final String CARD_READ_SWIPE_ATTEMPTS_KEY = "cardReadSwipeAttempts";

    private IngenicoTransactionType transactionType;
    private IngenicoRbaWrapper wrapper;
    /**
     * When true, requests leave out chip and manual modes; set from the modes passed to start, by
     * retryCardRead after MAX_INSERT_ATTEMPTS, or by restoreState.
     */
    private boolean fallbackActive = false;
    private boolean forbidLanguageSelection = false;
    /**
     * Counts read results received; BUTTON_PRESSED results are taken back out so they do not use
     * up attempts.
     */
    private int cardReadAttempts = 0;
    /**
     * Counts swiped cards whose service code passes TrackDataParser.isTwoOrSixPrefix; once above
     * zero, onEnter stops offering swipe outside fallback and retryCardRead asks for chip modes
     * only.
     */
    private int swipeAttempts = 0;
    /**
     * Counts bad reads from chip contact or an unknown source.
     */
    private int insertAttempts = 0;

    private CardDataListener listener = null;
    /**
     * handleCardStatus ignores card status updates until onEnter has set this.
     */
    private AtomicBoolean cardRemovalPending = new AtomicBoolean(false);

    private IngenicoOperation cardReadRequester = null;

    /**
     * Modes both included in the caller's CardReaderModes and supported by the device
     * configuration, computed once in start.
     */
    private boolean swipeEnabled = false;
    private boolean msdProximityEnabled = false;
    private boolean chipContactEnabled = false;
    private boolean chipProximityEnabled = false;
    private boolean manualEntryEnabled = false;

	/**
	 * Modes sent by the last requestCardRead call; the plain retry branch of retryCardRead repeats
	 * exactly these.
	 */
	private boolean requestSwipe = false;
	private boolean requestMsdProximity = false;
	private boolean requestChipContact = false;
	private boolean requestChipProximity = false;
	private boolean requestManualEntry = false;
	/**
	 * True after restoreState with data, so the next onCardEntryPrompted shows the normal prompt
	 * even though attempts are nonzero; cleared by that prompt or by onError.
	 */
	private boolean restoringState = false;

	/**
	 * Initialize the state with the requisite listeners and set of modes to enable.
	 *
	 * @param wrapper - wrapper instance to communicate with
	 * @param cardListener - listener to handle callbacks from this state
	 * @param modes - card reader modes supported by the state
	 */
	public void start(IngenicoRbaWrapper wrapper, CardDataListener cardListener,
			CardReaderModes modes, IngenicoTransactionType transactionType) {

		// Listener, requester and enabled flags are only set here, so every callback and onEnter
		// depend on this call having run.
		listener = cardListener;

		swipeEnabled = isModeAvailable(wrapper, modes, IngenicoCardReaderMode.SWIPE);
		msdProximityEnabled = isModeAvailable(wrapper, modes, IngenicoCardReaderMode.MSD_PROXIMITY);
		chipContactEnabled = isModeAvailable(wrapper, modes, IngenicoCardReaderMode.CHIP_CONTACT);
		chipProximityEnabled = isModeAvailable(wrapper, modes, IngenicoCardReaderMode.CHIP_PROXIMITY);
		manualEntryEnabled = isModeAvailable(wrapper, modes, IngenicoCardReaderMode.MANUAL_ENTRY);
		// Carries the caller's fallback flag into the first request, which then leaves out chip
		// and manual modes.
		fallbackActive = modes.isFallback();

		// The operation sends results back to this object through the CardReadCallback methods.
		cardReadRequester = new IngenicoOperation(wrapper);
		cardReadRequester.setCardReadListener(this);

		this.transactionType = transactionType;
		this.wrapper = wrapper;
	}

    /**
     * A mode counts only when the caller includes it and the device configuration reports it
     * supported.
     */
    private boolean isModeAvailable(IngenicoRbaWrapper wrapper, CardReaderModes modes, IngenicoCardReaderMode mode) {
        return modes.isIncluded(mode) && getConfigHelper().isCardReaderConfigurationSupported(wrapper, mode);
    }

	/* (non-Javadoc)
	 * @see com.fenterio.terminal.ingenico.transaction.TransactionState#getFlowState()
	 */
	@Override
	public TransactionFlowState getFlowState() {
		return TransactionFlowState.CARD_READ;
	}

	/* (non-Javadoc)
	 * @see com.fenterio.terminal.ingenico.transaction.TransactionState#onEnter()
	 */
	@Override
	public void onEnter() {
		// A card still inserted must be removed first, so no read is requested and
		// CardMustBeRemoved is reported; otherwise swipe is offered only before any chip-card
		// swipe or in fallback. Example: swipeAttempts 1, fallback off, all modes enabled gives
		// MSD proximity, chip contact, chip proximity and manual entry but no swipe.
		if (CardStatusHolder.getCurrentCardStatus() != IngenicoCardStatus.INSERTED) {
			requestCardRead((swipeAttempts == 0 || fallbackActive) && isSwipeEnabled(),
					isMsdProximityEnabled(),
					!fallbackActive && isChipContactEnabled(),
					!fallbackActive && isChipProximityEnabled(),
					!fallbackActive && isManualEntryEnabled());
		} else {
			reportError(IngenicoRbaWrapperError.CardReadError.CardMustBeRemoved);
		}
		// Arms handleCardStatus so a later REMOVED status can lead to a retry.
		cardRemovalPending.getAndSet(true);
	}

	/* (non-Javadoc)
	 * @see com.fenterio.terminal.ingenico.transaction.TransactionState#handleMessage(com.alnolix.rba_sdk.MESSAGE_ID)
	 */
	@Override
	public void handleMessage(MESSAGE_ID messageId) {
		// The device going offline ends the read with a general error instead of the base
		// handling.
		if (messageId == MESSAGE_ID.M00_OFFLINE) {
			onError(IngenicoRbaWrapperError.GeneralError.GeneralError);
		} else {
			super.handleMessage(messageId);
		}
	}

	/* (non-Javadoc)
	 * @see com.fenterio.terminal.ingenico.operation.callback.CardReadCallback#handleCardReadResult(com.fenterio.terminal.ingenico.IngenicoCardReadResult)
	 */
	@Override
	public void handleCardReadResult(IngenicoCardReadResult result) {

		// Counted before the switch so retryCardRead sees this attempt; the tenth result makes the
		// count 10 and a retry then reports MaxReadAttemptsExceeded.
		cardReadAttempts++;
		IngenicoCardReadExitStatus exitStatus = result.getExitStatus();
		IngenicoCardSource cardSource = result.getCardSource();

		switch (exitStatus) {

		case BAD_READ:
		case UNKNOWN:
			switch (cardSource) {

			// An unknown source counts toward insert attempts just as chip contact does, so either
			// can trigger fallback.
			case UNKNOWN:
				insertAttempts++;
				listener.onStatusUpdate(IngenicoRbaWrapperStatus.CARD_READ_ERROR);
				retryCardRead();
				break;

			case SWIPE:
			// Swipe errors raise neither insertAttempts nor swipeAttempts, so they only use up
			// general read attempts.
			case SWIPE2:
				listener.onStatusUpdate(IngenicoRbaWrapperStatus.CARD_SWIPE_ERROR);
				retryCardRead();
				break;

			case CHIP_CONTACT:
				insertAttempts++;
				listener.onStatusUpdate(IngenicoRbaWrapperStatus.CARD_INSERT_ERROR);
				retryCardRead();
				break;

			default:
				listener.onStatusUpdate(IngenicoRbaWrapperStatus.CARD_READ_ERROR);
				retryCardRead();
				break;
			}
			break;

		case CARD_DECLINED:
			listener.onStatusUpdate(IngenicoRbaWrapperStatus.CARD_READ_DECLINED);
			retryCardRead();
			break;

		case CANCELLED_ON_DEVICE:
			onError(IngenicoRbaWrapperError.CardReadError.CancelledOnDevice);
			break;

		case SUCCESS:
			// Track data, when present, must be non-empty encrypted data; card data without track
			// data is passed on as is.
			IngenicoCardData cardData = result.getCardData(wrapper);
			if (cardData != null) {

				if (cardData.isTrackDataSet()) {

					String trackData = cardData.getTrackAllEncrypted();
					if (trackData == null || trackData.isEmpty()) {
						onError(IngenicoRbaWrapperError.CardReadError.BadRead);
					}
					else {
						handleCardData(cardData);
					}
				}

				else {

					handleCardData(cardData);
				}
			}
			else {
				onError(IngenicoRbaWrapperError.CardReadError.BadRead);
			}
			break;

		// These three statuses only send a status update, with no retry and no error.
		case AMOUNT_NOT_SET:

		case AT_LEAST_ONE_READER_DISABLED:

		case BAD_KEY_CARD:
			listener.onStatusUpdate(IngenicoRbaWrapperStatus.CARD_READ_ERROR);
			break;

		case CARD_PROXIMITY_FLOOR_LIMIT_EXCEEDED:
			listener.onStatusUpdate(IngenicoRbaWrapperStatus.CARD_PROXIMITY_FLOOR_LIMIT_EXCEEDED);
			retryCardRead();
			break;

		case CARD_FLOOR_LIMIT_EXCEEDED:
			listener.onStatusUpdate(IngenicoRbaWrapperStatus.CARD_FLOOR_LIMIT_EXCEEDED);
			retryCardRead();
			break;

		case ENCRYPTION_FAILED:
			onError(IngenicoRbaWrapperError.CardReadError.EncryptionFailure);
			break;

		case INVALID_PROMPT:
			onError(IngenicoRbaWrapperError.CardReadError.InvalidPrompt);
			break;

		case BUTTON_PRESSED:
		    // A button press is not a read attempt, so the increment above is undone.
		    cardReadAttempts--;
			if (result.isButtonPressed()) {
			    listener.onCardEntryStarted();
			}
			break;

		default:
			// nothing to do here
			break;
		}
	}

	/**
	 * Stores the modes for later retries, then sends one request if any mode is on; with all five
	 * off it reports NoAvailableModes instead.
	 */
	private void requestCardRead(boolean swipe, boolean msdProximity, boolean chipContact, boolean chipProximity, boolean manualEntry) {

		requestSwipe = swipe;
		requestMsdProximity = msdProximity;
		requestChipContact = chipContact;
		requestChipProximity = chipProximity;
		requestManualEntry = manualEntry;

		if (swipe || msdProximity || chipContact || chipProximity || manualEntry) {

			IngenicoCardReadRequest request = new IngenicoCardReadRequest();
			request.enableSwipe(swipe);
			request.enableMsdProximity(msdProximity);
			request.enableChipContact(chipContact);
			request.enableChipProximity(chipProximity);
			request.enableManualEntry(manualEntry);
			request.setForbidLanguageSelection(forbidLanguageSelection);

			cardReadRequester.startCardRead(request);
		}
		else {
			reportError(IngenicoRbaWrapperError.CardReadError.NoAvailableModes);
		}
	}

	@Override
	public void handleCardStatus(CardStatusResponse cardStatus) {

		// On card removal a retry follows only in fallback or when neither chip reader is enabled.
		if (cardRemovalPending.get()) {
			if (cardStatus.getCardStatus() == IngenicoCardStatus.REMOVED) {

				if (fallbackActive || (!isChipContactEnabled() && !isChipProximityEnabled())) {
					retryCardRead();
				}
			}
		}
	}

	/**
	 * Sends the status for the card source, then forwards the data unless a chip card was swiped
	 * while chip reading is still possible.
	 */
	private void handleCardData(IngenicoCardData cardData) {
		
		boolean forwardCardData = true;

		if (cardData != null) {

			IngenicoCardSource cardSource = cardData.getCardSource();
			if (cardSource == IngenicoCardSource.CHIP_CONTACT) {
				CardStatusHolder.setCurrentCardStatus(IngenicoCardStatus.INSERTED);
				listener.onStatusUpdate(IngenicoRbaWrapperStatus.SMARTCARD_INSERTED);
			}
			else if (cardSource == IngenicoCardSource.CHIP_PROXIMITY) {
				listener.onStatusUpdate(IngenicoRbaWrapperStatus.SMARTCARD_TAPPED);
			}
			else if (cardSource == IngenicoCardSource.SWIPE || cardSource == IngenicoCardSource.SWIPE2) {

				boolean chipCardSwiped = false;

				// A swiped chip card is only accepted in fallback or when no chip reader is enabled
				if (TrackDataParser.isTwoOrSixPrefix(cardData.getServiceCode())) {
					// Raising swipeAttempts makes later retries and onEnter push the card toward
					// chip reading.
					swipeAttempts++;
					chipCardSwiped = true;
				}

				if (!chipCardSwiped) {
					listener.onStatusUpdate(IngenicoRbaWrapperStatus.CARD_SWIPED);
				}
				else if (fallbackActive) {
					listener.onStatusUpdate(IngenicoRbaWrapperStatus.CARD_SWIPED);
					// Swiped chip cards in fallback are marked as fallback except in RETURN
					// transactions.
					if (transactionType != IngenicoTransactionType.RETURN) {
						cardData.setFallback();
					}
				}
				else if (!isChipContactEnabled() && !isChipProximityEnabled()) {
					listener.onStatusUpdate(IngenicoRbaWrapperStatus.CARD_SWIPED);
				}
				else {
					// The swipe is dropped and the read restarted; with swipeAttempts above zero
					// and insertAttempts under the cap, retryCardRead asks for chip modes only.
					forwardCardData = false;
					listener.onStatusUpdate(IngenicoRbaWrapperStatus.CARD_SWIPE_SMARTCARD_REJECTED);
					retryCardRead();
				}
			}
			else if (cardSource == IngenicoCardSource.MSD_PROXIMITY) {
				listener.onStatusUpdate(IngenicoRbaWrapperStatus.CARD_TAPPED);
			}
			else if (cardSource == IngenicoCardSource.MOBILE) {
				listener.onStatusUpdate(IngenicoRbaWrapperStatus.MOBILE_TAPPED);
			}
			else if (cardSource == IngenicoCardSource.MANUAL_ENTRY) {
				listener.onStatusUpdate(IngenicoRbaWrapperStatus.CARD_MANUALLY_ENTERED);
			}

			if (forwardCardData) {
				forwardCardData(cardData);
			}
		}
		else {
			// Missing data counts as a read error and leads to a retry.
			listener.onStatusUpdate(IngenicoRbaWrapperStatus.CARD_READ_ERROR);
			retryCardRead();
		}
	}

	/**
	 * @return the swipeEnabled
	 */
	private boolean isSwipeEnabled() {
		return swipeEnabled;
	}

	/**
	 * @return the msdProximityEnabled
	 */
	private boolean isMsdProximityEnabled() {
		return msdProximityEnabled;
	}

	/**
	 * @return the chipContactEnabled
	 */
	private boolean isChipContactEnabled() {
		return chipContactEnabled;
	}

	/**
	 * @return the chipProximityEnabled
	 */
	private boolean isChipProximityEnabled() {
		return chipProximityEnabled;
	}

	/**
	 * @return the manualEntryEnabled
	 */
	private boolean isManualEntryEnabled() {
		return manualEntryEnabled;
	}

	/* (non-Javadoc)
	 * @see com.fenterio.terminal.ingenico.operation.callback.CardReadCallback#onError(com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError)
	 */
	@Override
	public void onError(IngenicoRbaWrapperError error) {
		// Clearing restoringState keeps a later prompt from being shown as a fresh prompt after an
		// error.
		reportError(error);
		restoringState = false;
	}

	/* (non-Javadoc)
	 * @see com.fenterio.terminal.ingenico.operation.callback.CardReadCallback#onCardEntryPrompted()
	 */
	@Override
	public void onCardEntryPrompted() {

		// A prompt before any counted result, or the first after a restore, is the normal prompt
		// plus the fallback prompt in fallback; later prompts follow a failed read.
		if (cardReadAttempts == 0 || restoringState) {
			listener.onStatusUpdate(IngenicoRbaWrapperStatus.CARD_ENTRY_PROMPTED);
			if (fallbackActive) {
				listener.onStatusUpdate(IngenicoRbaWrapperStatus.CARD_FALLBACK_PROMPT);
			}
		}
		else {
			listener.onStatusUpdate(IngenicoRbaWrapperStatus.BAD_CARD_ENTRY_PROMPTED);
		}

		restoringState = false;
	}

	/**
	 * Checks run in order: read cap, insert cap, chip-only after a chip-card swipe, else repeat
	 * the last request. Example: cardReadAttempts 4, insertAttempts 3, swipe enabled turns on
	 * fallback and requests swipe and MSD proximity only.
	 */
	private void retryCardRead() {

		if (cardReadAttempts < MAX_READ_ATTEMPTS) {

			if (insertAttempts >= MAX_INSERT_ATTEMPTS) {

				if (!fallbackActive) {
					fallbackActive = true;
					listener.onStatusUpdate(IngenicoRbaWrapperStatus.CARD_FALLBACK_PROMPT);
				}

				// In fallback only swipe and MSD proximity are tried; with neither enabled the
				// read ends with MaxReadAttemptsExceeded.
				if (isSwipeEnabled() || isMsdProximityEnabled()) {
					requestCardRead(isSwipeEnabled(), isMsdProximityEnabled(), false, false, false);
				}
				else {
					reportError(IngenicoRbaWrapperError.CardReadError.MaxReadAttemptsExceeded);
				}
			}
			else {
			    if (swipeAttempts > 0 && (isChipContactEnabled() || isChipProximityEnabled())) {
			        requestCardRead(false, false,
		                        isChipContactEnabled(), isChipProximityEnabled(), false);
			    }
			    else {
			        requestCardRead(requestSwipe, requestMsdProximity, requestChipContact, requestChipProximity, requestManualEntry);
			    }
			}
		}
		else {
			reportError(IngenicoRbaWrapperError.CardReadError.MaxReadAttemptsExceeded);
		}
	}

	/**
	 * Reports the given error to the currently registered operation listener.
	 * @param error - error instance to propagate to the listener
	 */
	private void reportError(IngenicoRbaWrapperError error) {
		listener.onError(error);
	}

	/**
	 * Forwards the given card data to the currently registered operation listener.
	 * @param cardData - card data instance to propagate to the listener
	 */
	private void forwardCardData(IngenicoCardData cardData) {
		listener.onCardDataAvailable(cardData);
	}

	/**
	 * Applies to requests built after the call, since requestCardRead copies it into each new
	 * request.
	 */
	public void setForbidLanguageSelection(boolean forbidLanguageSelection) {
		this.forbidLanguageSelection = forbidLanguageSelection;
	}

	@Override
	public Map<String, Object> getData() {

		// Adds the counters to the base class data, or to a new map when the base returns null.
		Map<String, Object> data = super.getData();

		if (data == null) {
			data = new HashMap<>();
		}

		data.put(CARD_READ_ATTEMPTS_KEY, cardReadAttempts);
		data.put(CARD_READ_INSERT_ATTEMPTS_KEY, insertAttempts);
		data.put(CARD_READ_SWIPE_ATTEMPTS_KEY, swipeAttempts);

		return data;
	}

	@Override
    public void restoreState(Map<String, Object> data) {

        super.restoreState(data);

        if (data != null) {

			// Marks the restore so the next entry prompt is shown as a fresh prompt; a counter
			// keeps its current value when its key is missing or not an Integer.
			restoringState = true;

			Object obj = data.get(CARD_READ_ATTEMPTS_KEY);
			if (obj instanceof Integer) {
				cardReadAttempts = (Integer)obj;
			}

			obj = data.get(CARD_READ_INSERT_ATTEMPTS_KEY);
			if (obj instanceof Integer) {
				insertAttempts = (Integer)obj;
			}

			obj = data.get(CARD_READ_SWIPE_ATTEMPTS_KEY);
			if (obj instanceof Integer) {
				swipeAttempts = (Integer)obj;
			}

			// Fallback is not stored but derived from the counters: under the read cap with three
			// or more insert failures it is switched back on.
			if (cardReadAttempts < MAX_READ_ATTEMPTS && insertAttempts >= MAX_INSERT_ATTEMPTS) {
				fallbackActive = true;
			}
		}
		else {
			restoringState = false;
		}
    }
}
