/*
 * Stands in for a hardware card reader. Most operations post a runnable to the dispatcher, often
 * delayed by a fixed number of milliseconds, and that runnable reports canned results to the given
 * state listener. A sale runs as a chain of nested delayed runnables that emit progress steps and
 * finally deliver magnetic-stripe card data, loaded from an http(s) URL, then a local file, then a
 * built-in record. Reader options come from the same URL-then-file sources when initialize runs,
 * and they decide whether the outcome handler simulates signature capture. The fields
 * amountConfirmed, lastMagStripeData and canceledTransaction carry state from card loading and
 * cancel calls into later steps, and attributes must be set by initialize before an approved
 * mag-stripe outcome for a credit or unknown card is handled.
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
import com.fenterio.commerce.ECLMacValueData.MacType;
import com.fenterio.commerce.common.ECCError;
import com.fenterio.commerce.datatype.ECLCardEncryptionFormat;
import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.commerce.datatype.ECLEmvApplicationProviderRid;
import com.fenterio.commerce.datatype.ECLLanguageCode;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLPosEntryCapability;
import com.fenterio.commerce.datatype.ECLPosEntryMode;
import com.fenterio.commerce.datatype.ECLTriState;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;

import okhttp3.OkHttpClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A simulated card reader used for testing without an attached hardware reader. Calling "connect" and "initialize"
 * returns canned results.
 * 
 * The card reader options and the MagStripeCardData returned for a transaction may be read from a JSON file or fetched
 * from an http(s) URL, set using setOptionsFile and setMagCardFile. If neither is available, default options or a
 * hard-coded card are used.
 * 
 *   {"cardReaderOptions":["SIGNATURE","GRATUITY"]}
 *   
 *   {
 *   "amountConfirmed":true,
 *   "cardReaderPin":{"encryptionMethod":"DUKPT_3DES","ksn":"FFFF445566001840000D","pin":"1234"},
 *   "cardType":"CREDIT",
 *   "encryptedCombineTrack1Data":"EB7CF6B961CF05B82933266D9EB52A1EBD9AD67125EE5B908AD06EC89218117CA70BDF7D34004EB42956ED34EF87FC632047641C48015461618DFB44A7A832E436D631AF68649CFD5BB6F652DEE907CE",
 *   "encryptedTrack1Data":"4849B632E901ABB11A0FB1580B26CA85699E977E9F9C294518D07CE6CE0BD6B337071851A552344721136B6F8F58FD27E6D1F981744185AF261417BFCBF8F9E0BBD07C6A68483A396F4E3E742A32C8EE",
 *   "encryptedTrack2Data":"B75421032C983E2397CE5764158105BAFB2558524026F5F2B476C9B2A9B5EA41951E5C6BB1A52944",
 *   "expirationDate":"2812",
 *   "fallback":false,
 *   "firstName":"ACMETEST",
 *   "ksn":"FFFF445566001840000D",
 *   "lastName":"TESTCARD",
 *   "maskedPan":"4159281234562221",
 *   "source":"SWIPE"
 *   }
 */
public class SimulatedCardReader implements CardReaderImplInterface {
	private static final Logger logger = LoggerFactory.getLogger(SimulatedCardReader.class);

	/**
	 * All delayed and asynchronous callbacks go through this dispatcher, so they run later than
	 * the call that scheduled them and not on the caller's stack.
	 */
	private final ECLDispatcher dispatcher;
	/**
	 * Kept free of duplicates by addDisconnectListener; disconnect and reboot notify every entry
	 * after completing their own listener.
	 */
	private final List<DisconnectListener> disconnectListeners;
	private static String optionsFile = null;  // file name or URL 
	/**
	 * Shared by all instances and read again at the end of every simulated transaction. An http(s)
	 * prefix means fetch, any other non-null value means file, and null or an unusable source
	 * means the hard-coded card.
	 */
	private static String magCardFile = null;  // file name or URL 
	/**
	 * Built by initialize and cleared by disconnect, so it is null before the first initialize and
	 * after any disconnect.
	 */
	private ECLCardReaderAttributes attributes;
	
	/**
	 * Reset to true each time card JSON is parsed and overwritten by an "amountConfirmed" boolean
	 * in that JSON. When it is false, the transaction fails with ECLCardReaderCanceled instead of
	 * delivering the card.
	 */
	private boolean amountConfirmed = true;
	/**
	 * Holds the card delivered by the most recent transaction that got that far.
	 * isCreditOrUnknownCard reads it to decide whether the approved outcome needs a signature.
	 */
	private ECLMagStripeCardData lastMagStripeData = null;
	/**
	 * The last transaction a cancel ended before its card was delivered.
	 */
	private volatile CardReaderTransaction canceledTransaction = null;
	
	/**
	 * Stored by setCurrentLanguage and resetCurrentLanguage; no other shown code reads it.
	 */
	private ECLLanguageInformation languageInformation = new ECLLanguageInformation(ECLLanguageCode.UNSET, ECLCountryCode.UNSET);
	
	/**
	 * Package-private, so instances come from code in the same package; the listener list starts
	 * empty.
	 */
	SimulatedCardReader(ECLDispatcher dispatcher) {
		this.dispatcher = dispatcher;
		this.disconnectListeners = new ArrayList<>();
	}
	
	@Override
	public void addDisconnectListener(DisconnectListener disconnectListener) {
		// Adding a listener that is already registered does nothing, so each listener is told once
		// per disconnect.
		if (disconnectListeners.contains(disconnectListener))
			return ;
		disconnectListeners.add(disconnectListener);
	}

	@Override
	public void removeDisconnectListener(DisconnectListener disconnectListener) {
		disconnectListeners.remove(disconnectListener);
	}

	@Override
	public boolean isCapableOfPairing() {
		return false;
	}

	@Override
	public void connect(final StateListener listener) {
		// Only completes the listener after 500 ms; no connection state is kept, so calling
		// connect again has the same effect.
		dispatcher.postRunnableDelayed(new Runnable() {
			@Override
			public void run() {
				listener.completed();
			}
		}, 500);
	}

	@Override
	public void initialize(final StateListener listener) {
		dispatcher.postRunnableDelayed(new Runnable() {
			@Override
			public void run() {
				logger.info("+++++++++++++ SIM initialize ++++++++++++++");
				// A fresh attributes object is built on every initialize, so a changed options
				// file or URL takes effect at the next initialize and not before.
				attributes = new ECLCardReaderAttributes();
				attributes.setManufacturer("Manufacturer");
				attributes.setModel("Model");
				// Advertises contact, contactless EMV, swipe and MSD contactless entry, although
				// the transaction flow below always simulates a swipe.
				attributes.setEntryModes(EnumSet.of(ECLCardEntryType.EMV_CONTACT,ECLCardEntryType.EMV_PROXIMITY, ECLCardEntryType.SWIPE, ECLCardEntryType.MSD_PROXIMITY));
				attributes.setSerialNumber("0123456789");
				attributes.setSdkVersion("1.0");
				attributes.setOsVersion("2.1");
				attributes.setName("SimulatedCardReader");
				
				// defaultOptions may do a blocking HTTP call or file read; it runs here inside the
				// dispatched runnable, before completed is called.
				attributes.setOptions(defaultOptions());
				logger.info("+++++++++++++ SIM initialize done ++++++++++++++");
				listener.completed();
			}
		}, 500);
	}

	@Override
	public void disconnect(final StateListener listener) {
		// Cleared at once, before the runnable is posted, so getAttributesForInitializedCardReader
		// returns null as soon as disconnect is called.
		attributes = null;
		dispatcher.postRunnable(new Runnable() {
			@Override
			public void run() {
				// The caller's listener hears completion before any disconnect listener is
				// notified.
				listener.completed();
				// Over a copy: a listener may remove itself when told.
				for (DisconnectListener disconnectListener : new ArrayList<>(disconnectListeners)) {
					disconnectListener.onDisconnect();
				}
			}
		});
	}
	
	@Override
	public void pair(final StateListener listener) {
		// A null listener is ignored. Otherwise pairing always fails asynchronously with
		// ECLDevicePairingNotSupported, in line with isCapableOfPairing returning false.
		if (listener == null)
			return;
		dispatcher.postRunnable(new Runnable() {
			@Override
			public void run() {
				listener.failed(new ECLCommerceError(ECLCommerceError.Codes.ECLDevicePairingNotSupported));
			}
		});
	}

	@Override
	public void update(final StateListener listener, boolean forced) {
		// The forced flag is ignored; the update always completes after 500 ms.
		dispatcher.postRunnableDelayed(new Runnable() {
			@Override
			public void run() {
				listener.completed();
			}
		}, 500);
	}

	@Override
	public void reset(final StateListener listener) {
		dispatcher.postRunnableDelayed(new Runnable() {
			@Override
			public void run() {
				listener.completed();
			}
		}, 500);
	}
	
	@Override
	public void reboot(final StateListener listener) {
		dispatcher.postRunnableDelayed(new Runnable() {
			@Override
			public void run() {
				// Unlike disconnect, reboot leaves attributes set, so the reader still reports
				// itself as initialized after the disconnect listeners run.
				listener.completed();
				// Over a copy: a listener may remove itself when told.
				for (DisconnectListener disconnectListener : new ArrayList<>(disconnectListeners)) {
					disconnectListener.onDisconnect();
				}
			}
		}, 500);
	}
		
	@Override
	public void startTransaction(final CardReader cardReader, final TransactionStateListener listener, final ECLCardReaderTransactionDetails details) {
		// The transaction object is created and reported synchronously, before any posted work
		// runs, so a cancel can reference it right away.
		final CardReaderTransaction transaction = new CardReaderTransaction(details);
		listener.transactionStarted(transaction);
		dispatcher.postRunnable(new Runnable() {
			
			@Override
			public void run() {

				// With gratuity enabled, a fixed amount of 400 in USD is reported at once, with no
				// prompt and no delay.
				if (details.isGratuitySupported()) {
					listener.progress(ECLTransactionProgress.GRATUITY_ENTRY_STARTED);
					ECLMoney amount = new ECLMoney(ECLCurrencyCode.USD, (long) 400);
					listener.progress(ECLTransactionProgress.GRATUITY_VALUE_VERIFICATION_STARTED);
			        listener.gratuityAmountProvided(transaction, null,  amount);
					listener.progress(ECLTransactionProgress.GRATUITY_ENTRY_COMPLETED);
				}
				
				listener.progress(ECLTransactionProgress.CARD_ENTRY_PROMPTED);

				// The delays chain as 5500, 2000, 3000 and 1000 ms, so the card data arrives about
				// 11500 ms after the card-entry prompt. Each step is posted only once the previous
				// one has run.
				dispatcher.postRunnableDelayed(new Runnable() {
					
					@Override
					public void run() {

						listener.progress(ECLTransactionProgress.CARD_SWIPED);
						
						listener.progress(ECLTransactionProgress.PAYMENT_TYPE_SELECTION_STARTED);
						dispatcher.postRunnableDelayed(new Runnable() {
							
							@Override
							public void run() {

								listener.progress(ECLTransactionProgress.PAYMENT_TYPE_SELECTION_COMPLETED);
								listener.progress(ECLTransactionProgress.AMOUNT_CONFIRMATION_STARTED);
								
								dispatcher.postRunnableDelayed(new Runnable() {
									
									@Override
									public void run() {

										listener.progress(ECLTransactionProgress.AMOUNT_CONFIRMATION_COMPLETED);
										
										dispatcher.postRunnableDelayed(new Runnable() {
											
											@Override
											public void run() {

												// Cleared before the cancel check so that a canceled
												// or failed run leaves no card behind.
												// isCreditOrUnknownCard then treats the next outcome
												// as an unknown card.
												lastMagStripeData = null;
												// Identity check against the volatile field the
												// cancel method writes, possibly from another
												// thread. Only the last canceled transaction is
												// remembered, and the progress steps before this one
												// still run after a cancel.
												if (transaction == canceledTransaction) {
													return;
												}
												// Loading the card also resets amountConfirmed from
												// the freshly parsed JSON, so the check below
												// reflects this load and not an earlier one.
												ECLMagStripeCardData magStripeData = loadMagStripeData();
												if (amountConfirmed) {
													lastMagStripeData = magStripeData;
													listener.providedMagStripeCardData(transaction,magStripeData);
													
												} else {
													// On this path the flow ends here: failure is
													// reported and the listener completed, with no
													// outcome handler expected.
													listener.transactionFailed(transaction,
															new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderCanceled));
											        listener.completed();
												}
											}
										}, 1000);
									}
								}, 3000);
							}
						}, 2000);
					}
				}, 5500);
			}
		});

	}

	private ECLMagStripeCardData loadMagStripeData() {

		// Sources are tried in the order URL, file, hard-coded. If the value is an http(s) URL
		// that failed, readMagStripeFromFile then tries to open that same string as a file, fails,
		// and the hard-coded card is used.
		ECLMagStripeCardData magStripeData = fetchMagStripeViaHttp();    // Check for URL
		if (magStripeData == null)
			magStripeData = readMagStripeFromFile();						// Check for File
		
		if (magStripeData == null) {
			logger.info("****** Use hard coded MagStripeData ******");
			magStripeData = hardCodedMagStripeData();
		}
		
		return magStripeData;
	}

	private ECLMagStripeCardData hardCodedMagStripeData() {
		// Built-in swipe card used when no source yields data. Its card type is CREDIT, so an
		// approved outcome goes through the signature branch.
		ECLMagStripeCardData magStripeData = new ECLMagStripeCardData(ECLCardEntryType.SWIPE,ECLPosEntryCapability.EMV_CHIP_DUAL_INTERFACE,
				ECLPosEntryMode.SWIPED, ECLTriState.YES);

		magStripeData.setEncryptedCombineTrack1Data("EB7CF6B961CF05B82933266D9EB52A1EBD9AD67125EE5B908AD06EC89218117CA70BDF7D34004EB42956ED34EF87FC632047641C48015461618DFB44A7A832E436D631AF68649CFD5BB6F652DEE907CE");
		magStripeData.setExpirationDate("NONE");
		magStripeData.setFirstName("TESTCARD");
		magStripeData.setLastName("ACMETEST");
		magStripeData.setKsn("FFFF445566001840000D");
		magStripeData.setMaskedPan("4159280000002221");
		magStripeData.setServiceCode("000");
		magStripeData.setCardType(ECLCardType.CREDIT);
		magStripeData.setSource(ECLCardEntryType.SWIPE);
		
		return magStripeData;
	}

	@Override
    public boolean indicatesCannotConnect(final ECCError error) {
    	return false;
    }

	@Override
	public void handleErrorBeforeInteraction(TransactionStateListener listener, CardReaderTransaction transaction, ECCError error) {
		// The simulator keeps no per-transaction resources, so an early error only ends the state.
		listener.completed();
	}

	@Override
	public void handleEmvTransactionOutcome(TransactionStateListener listener, CardReaderTransaction transaction,
			ECLEmvCardTransactionOutcome request) {
        // This reader never produces EMV card data in a transaction, so an EMV outcome is rejected
        // as an unsupported feature.
        listener.transactionFailed(transaction,new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedFeature));
		listener.completed();
	}

	@Override
	public void handleEmvTransactionOutcomeError(TransactionStateListener listener, CardReaderTransaction transaction,
			ECCError error) {
		listener.completed();
	}

	@Override
	public void handleEmvTransactionTransportCommunicationError(TransactionStateListener listener,
			CardReaderTransaction transaction, ECCError error) {
        listener.transactionFailed(transaction,new ECLCommerceError(ECLCommerceError.Codes.ECLTransportCommunicationFailure));
		listener.completed();
	}
	

	private ECLSignatureData sampleSignatureData() {
		// The same canned signature that retrieveSignature returns, in the SIG_BIN_2 format.
		return new ECLSignatureData(ECLSignatureData.Format.SIG_BIN_2,
				"` *( ]&  ,  '_ \\_ ^  /  9 _4 _, _4 _4 _;_ W !\"  ,  : _> _, _, _, _4 _, _5 _, _<p`#)L _6 _4 _; _Gp`$*___[__X__\\ _!__Y _( _2p`'&S  ._ \\ !$  ,  < _\" _, _+ _, _; _4 _?  ;  3 !\" !(_ _p`,'M_ A_ 2__O__E _$ _=  P  > _  _5  A  Sp`-'< _! _6 !!_ ]  @ _4 _, _4  6  > _; _, _, _Ep`0'C  Z  4_ S__6__L__U _! _> _F! !  A  Zp`5'5 _4 _(p`5)6p`7(U__=__M _=  J _C _(__C_ A_ B_ ;p`:)Z ^% _4_ [_ T_ T_ [_ V  3  C  K  Y _?p`:(7  Y  A _Np`9&?\" 0  Yp`=** _! _+ _$ _+ _4 _-p`?(T_ D__D__\\ _;  S  =  3 _! _, _3p`A(6 ^& _, _=  R  <  4  5  +  &p`E(=__.__U__] _, _6  H  ;  3  ,_ \\_ @__N__Tp`F'>__\\ _!  @  4  ._ \\_ ^  A _5 _5 _* _. _+p`H+R  2 _, _, _4 _4 _4 _. _+p`I&\\  0p`M+;__]__R  & _- _,p`N+R__]__S__\\  :  4_ U _!p`M((__F  B__E  Cp`K(<__U__T _\" _5 _5 _E  Y  :  9  A  C  3  ,  <p");
	}
	
	/**
	 * Blocks the calling thread for the given number of milliseconds; an interrupt ends the wait
	 * early and is not passed on.
	 */
	private void pause(long ms) {
		try {
		Thread.sleep(ms);
		} catch (InterruptedException e) {
			
		}
	}
	
	/**
	 * Returns true when no card was delivered, because a null card counts as unknown and unknown
	 * is treated like credit.
	 */
	private boolean isCreditOrUnknownCard() {
		return lastMagStripeData == null 
				|| ECLCardType.CREDIT == lastMagStripeData.getCardType();
	}
	
	@Override
	public void handleMagStripeTransactionOutcome(TransactionStateListener listener, CardReaderTransaction transaction,
			ECLCardTransactionOutcome request) {
		
		// Only approved outcomes for credit or unknown cards take the signature branch. Declined
		// outcomes and non-credit cards go straight to transactionCompleted.
		if (request.isApproved() && isCreditOrUnknownCard()) {
			// With SIGNATURE enabled, capture is simulated with two 2500 ms pauses on the current
			// thread, 5000 ms in all, before the sample signature is reported. Without it the
			// listener is told a signature is required but the device cannot capture it.
			if (attributes.getOptions().contains(ECLCardReaderOption.SIGNATURE)) {
				listener.progress(ECLTransactionProgress.ONLINE_AUTHORISATION);
				pause(2500);
				listener.progress(ECLTransactionProgress.SIGNATURE_VERIFICATION_STARTED);
				listener.progress(ECLTransactionProgress.PIN_PAD_SIGNATURE_DRAWING_STARTED);
				pause(2500);
				ECLSignatureData signatureData = sampleSignatureData();
				listener.progress(ECLTransactionProgress.PIN_PAD_SIGNATURE_DRAWING_COMPLETED);
				
				listener.progress(ECLTransactionProgress.SIGNATURE_VERIFICATION_COMPLETED);
				
				listener.signatureProvided(transaction, request,signatureData);

			} else {
				listener.signatureRequired(transaction, request, ECLSignatureRequestReason.CVM_REQUIRED_DEVICE_CAPTURE_NOT_SUPPORTED);
			}
		}
		
		// Reached for every outcome, approved or not, so transactionCompleted and then completed
		// are always the last two callbacks.
		listener.transactionCompleted(transaction, request);
        listener.completed();
	}
	
	@Override
	public void handleMagStripeTransactionOutcomeError(TransactionStateListener listener,
			CardReaderTransaction transaction, ECCError error) {
		listener.completed();
	}

	@Override
	public void handleEmvApplicationSelection(TransactionStateListener listener, CardReaderTransaction transaction,
			ECLEmvApplication application) {
        listener.transactionFailed(transaction,new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedFeature));
		listener.completed();
	}

	@Override
	public void handleEmvApplicationSelectionError(TransactionStateListener listener, CardReaderTransaction transaction,
			ECCError error) {
		listener.completed();
	}

	@Override
	public void cancelTransactionWaitingForStartOnCardReader(final TransactionStateListener listener,final CardReaderTransaction transaction) {
		// The cancel reaches the client as a failure, as with a real reader, and the card this
		// transaction would still deliver is dropped.
		canceledTransaction = transaction;
		// Both callbacks are synchronous. The posted chain from startTransaction keeps emitting
		// progress until its last step sees the canceled transaction and stops.
		listener.transactionFailedFromExternal(transaction, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionCanceled));
		listener.completed();
	}

	@Override
	public void cancelTransactionWaitingOnEmvOutcome(TransactionStateListener listener,CardReaderTransaction transaction, boolean isRetry) {
		// No failure is reported here, unlike the mag-stripe cancel below; isRetry is ignored.
		listener.completed();
	}

	@Override
	public void cancelTransactionWaitingOnMagStripeOutcome(TransactionStateListener listener,CardReaderTransaction transaction, boolean isRetry) {
		// isRetry is ignored, so a retried cancel reports the same ECLTransactionCanceled failure
		// again.
		listener.transactionFailedFromExternal(transaction, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionCanceled));
		listener.completed();
	}

	@Override
	public void cancelTransactionAfterEmvAuthorization(TransactionStateListener listener,CardReaderTransaction transaction) {
		// Delegates with a null outcome; the delegate only completes the listener, so the outcome
		// value makes no difference.
		cancelTransactionAfterEmvAuthorizationWithOutcome(listener, transaction, null);
	}
	
	@Override
	public void cancelTransactionAfterEmvAuthorizationWithOutcome(TransactionStateListener listener, CardReaderTransaction transaction,
			ECLTransactionOutcome outcome) {
		listener.completed();
	}

	@Override
	public void cancelEmvApplicationSelection(TransactionStateListener listener, CardReaderTransaction transaction) {
        listener.completed();
	}

	@Override
	public void retrieveCardData(final RetrieveCardDataStateListener listener,final EnumSet<ECLCardEntryType> cardEntryTypes) {
		dispatcher.postRunnableDelayed(new Runnable() {
			
			@Override
			public void run() {
				if (cardEntryTypes.contains(ECLCardEntryType.SWIPE)) {
					ECLMagStripeCardData data = new ECLMagStripeCardData(ECLCardEntryType.SWIPE, ECLPosEntryCapability.EMV_CHIP_DUAL_INTERFACE, ECLPosEntryMode.SWIPED, ECLTriState.YES);
					data.setEncryptedTrack1Data("4849B632E901ABB11A0FB1580B26CA85699E977E9F9C294518D07CE6CE0BD6B337071851A552344721136B6F8F58FD27E6D1F981744185AF261417BFCBF8F9E0BBD07C6A68483A396F4E3E742A32C8EE");
					data.setEncryptedTrack2Data("B75421032C983E2397CE5764158105BAFB2558524026F5F2B476C9B2A9B5EA41951E5C6BB1A52944");
					data.setExpirationDate("2812");
					data.setFirstName("ACME");
					data.setKsn("02820620140062E00002");
					data.setLastName("CARD");
					data.setMaskedPan("4005550000000001");
					listener.providedMagStripeCardData(data);
				} else if (cardEntryTypes.contains(ECLCardEntryType.EMV_CONTACT)) {
					// EMV results carry a literal "tlv" string and an empty map, so callers get
					// VISA-tagged data with no real tag content.
					ECLEmvCardData data = new ECLEmvCardData(ECLEmvApplicationProviderRid.VISA, ECLCardEntryType.EMV_CONTACT,
																							   ECLPosEntryCapability.EMV_CHIP_DUAL_INTERFACE,
																							   ECLPosEntryMode.EMV_CHIP_WITH_CVV_OR_ICVV,
																							   "tlv", new HashMap<>());
					listener.providedEMVCardData(data);
				} else if (cardEntryTypes.contains(ECLCardEntryType.EMV_PROXIMITY)) {
					ECLEmvCardData data = new ECLEmvCardData(ECLEmvApplicationProviderRid.VISA, ECLCardEntryType.EMV_PROXIMITY,
																							   ECLPosEntryCapability.EMV_CHIP_DUAL_INTERFACE,
																							   ECLPosEntryMode.EMV_CHIP_PROXIMITY,
																							   "tlv", new HashMap<>());
					listener.providedEMVCardData(data);
				} else if (cardEntryTypes.contains(ECLCardEntryType.MOBILE)) {
					ECLEmvCardData data = new ECLEmvCardData(ECLEmvApplicationProviderRid.VISA, ECLCardEntryType.MOBILE,
																							   ECLPosEntryCapability.EMV_CHIP_DUAL_INTERFACE,
																							   ECLPosEntryMode.EMV_CHIP_WITH_CVV_OR_ICVV,
																							   "tlv", new HashMap<>());
					listener.providedEMVCardData(data);				}
				listener.completed();
			}
		}, 3000);

	}

	@Override
	public void retrievePin(final RetrievePinStateListener listener,final ECLMagStripeCardData magStripeCardData) {
		dispatcher.postRunnableDelayed(new Runnable() {
			
			@Override
			public void run() {
				// The same PIN is returned every time after 5500 ms; the card data argument is not
				// consulted.
				listener.providedPin(new ECLCardReaderPin(ECLEncryptionMethod.UNKNOWN, "ksn", "1234"));
				listener.completed();
			}
		}, 5500);
	}

	@Override
	public void retrieveSignature(final RetrieveSignatureStateListener listener) {
		dispatcher.postRunnableDelayed(new Runnable() {
			
			@Override
			public void run() {
				ECLSignatureData data = new ECLSignatureData(ECLSignatureData.Format.SIG_BIN_2,"` *( ]&  ,  '_ \\_ ^  /  9 _4 _, _4 _4 _;_ W !\"  ,  : _> _, _, _, _4 _, _5 _, _<p`#)L _6 _4 _; _Gp`$*___[__X__\\ _!__Y _( _2p`'&S  ._ \\ !$  ,  < _\" _, _+ _, _; _4 _?  ;  3 !\" !(_ _p`,'M_ A_ 2__O__E _$ _=  P  > _  _5  A  Sp`-'< _! _6 !!_ ]  @ _4 _, _4  6  > _; _, _, _Ep`0'C  Z  4_ S__6__L__U _! _> _F! !  A  Zp`5'5 _4 _(p`5)6p`7(U__=__M _=  J _C _(__C_ A_ B_ ;p`:)Z ^% _4_ [_ T_ T_ [_ V  3  C  K  Y _?p`:(7  Y  A _Np`9&?\" 0  Yp`=** _! _+ _$ _+ _4 _-p`?(T_ D__D__\\ _;  S  =  3 _! _, _3p`A(6 ^& _, _=  R  <  4  5  +  &p`E(=__.__U__] _, _6  H  ;  3  ,_ \\_ @__N__Tp`F'>__\\ _!  @  4  ._ \\_ ^  A _5 _5 _* _. _+p`H+R  2 _, _, _4 _4 _4 _. _+p`I&\\  0p`M+;__]__R  & _- _,p`N+R__]__S__\\  :  4_ U _!p`M((__F  B__E  Cp`K(<__U__T _\" _5 _5 _E  Y  :  9  A  C  3  ,  <p");
				listener.providedSignature(data);
				listener.completed();
			}
		}, 5500);
	}

	@Override
	public void confirmAmount(final ConfirmAmountStateListener listener, ECLMoney moneyAmount, ECLTransactionType target) {
		dispatcher.postRunnableDelayed(new Runnable() {
			
			@Override
			public void run() {
				// Always confirms after 5500 ms, whatever amount and transaction type were passed.
				listener.providedResult(true);
				listener.completed();
			}
		}, 5500);
	}

	@Override
	public void showForm(final StateListener listener, ECLCardReaderInterface.Form form) {
		dispatcher.postRunnableDelayed(new Runnable() {
			
			@Override
			public void run() {
				listener.completed();
			}
		}, 500);
	}

	@Override
	public void updateKeys(final UpdateKeysStateListener listener,List<ECLPublicKeyData> keys, String nonce) {
		dispatcher.postRunnableDelayed(new Runnable() {
			
			@Override
			public void run() {
				// The result string is today's date as yyyy-MM-dd in the JVM default time zone;
				// the keys and nonce are not used.
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				Date date = new Date();    
				String s = formatter.format(date);
				listener.updatedKeys(new ECLCardReaderKeysResult(s));
				listener.completed();
			}
		}, 5500);
	}

	@Override
	public void calculateMacValue(final MacType type,final ECCSensitiveData data,final boolean retrieveSRKDAC,final CalculateMacValueStateListener listener) {
		dispatcher.postRunnableDelayed(new Runnable() {
			
			@Override
			public void run() {
				// Always returns the same CANADA-type MAC value, whatever type, data or flag is
				// passed, so validateMacValue accepts it on a round trip.
				ECLMacValueData result = new ECLMacValueData(ECLMacValueData.MacType.CANADA, new ECCSensitiveData("ASDF1234"));
				listener.calculatedMacValue(result);
				listener.completed();
			}
		}, 100);
	}

	@Override
	public void validateMacValue(final MacType type,final	ECCSensitiveData data, final boolean retrieveSRKDAC, final ECCSensitiveData macValue, final ValidateMacValueStateListener listener) {
		dispatcher.postRunnableDelayed(new Runnable() {
			
			@Override
			public void run() {
				// Valid only when the given MAC data equals the fixed value calculateMacValue
				// produces; macValue must not be null, since getData is called on it directly.
				listener.validatedMacValue("ASDF1234".equals(macValue.getData()));
				listener.completed();
			}
		}, 100);
	}
	
	@Override
	public void loadSessionKeys(List<ECLSessionKey> sessionKeys, LoadSessionKeysStateListener listener) {
		dispatcher.postRunnableDelayed(new Runnable() {
			
			@Override
			public void run() {
				// The keys are not stored or checked; loading always succeeds after 100 ms.
				listener.loadedSessionKeys();
				listener.completed();
			}
		}, 100);
	}

	@Override
	public void refreshStatus(final DeviceStatusStateListener listener) {
		dispatcher.postRunnableDelayed(new Runnable() {
			
			@Override
			public void run() {
				listener.completed();
			}
		}, 500);
	}

	@Override
	public ECLLanguageInformation setCurrentLanguage(
			ECLLanguageInformation languageInformation) {
		// The requested language is accepted as is and returned unchanged, so callers see every
		// language as supported.
		this.languageInformation = languageInformation;
        return languageInformation;
	}

	@Override
	public ECLLanguageInformation resetCurrentLanguage() {
		// Resets to UNSET for both language and country, the same value the field starts with.
		this.languageInformation = new ECLLanguageInformation(ECLLanguageCode.UNSET, ECLCountryCode.UNSET);
        return languageInformation;
	}

	@Override
	public void currentLanguageNotNeededAnymore() {
		// Nothing to do
	}

    /**
     * @return sample CardReaderAttributes available only when a card reader is initialized.
     */
	@Override
	public ECLCardReaderAttributes getAttributesForInitializedCardReader() {
		// Returns null before initialize has run and after disconnect.
		return attributes;
	}
    
	@Override
	public boolean canUpdateWhileDisconnected() {
		return false;
	}
	
	@Override
	public void deviceWillBeReleased() {
		//Nothing to do
	}
	
	@Override
    public boolean isUpToDate() throws ECLCommerceException {
        return true;
    }
	
	@Override
	public String getName() {
		// A fixed name, separate from the "SimulatedCardReader" name placed in the attributes.
		return "Test";
	}
	
	@Override
	public void setIsProduction(boolean isProduction) {
		// Nothing to do
	}

	public static void setOptionsFile(String filename) {
		// The options source is read only when initialize runs, so setting it afterwards affects
		// the next initialize.
		SimulatedCardReader.optionsFile = filename;	
	}
	
	public static String getOptionsFile() {
		return optionsFile;
	}

	public static void setMagCardFile(String filename) {
		// The card source is read when a transaction reaches its final step, so a change applies
		// to the next transaction that gets there.
		SimulatedCardReader.magCardFile = filename;	
	}

	public static String getMagCardFile() {
		return magCardFile;
	}
    
	/**
	 * The URL is tried first, then the file. The file path always yields a non-null set, because a
	 * missing or bad file falls back to SIGNATURE and GRATUITY inside parseCardReaderOptions.
	 */
	private EnumSet<ECLCardReaderOption> defaultOptions() {

		// Check for URL
		EnumSet<ECLCardReaderOption> magStripeData = fetchOptionsViaHttp();
		
		// Check for File
		if (magStripeData == null) {
			magStripeData = readOptionsFromFile();
		}
		
		return magStripeData;
	}

	private EnumSet<ECLCardReaderOption> fetchOptionsViaHttp() {
		EnumSet<ECLCardReaderOption> options = null;
		
		if (SimulatedCardReader.isHttpUrl(optionsFile)) {
			// Use HTTP to fetch options
			try {
				OkHttpClient client = new OkHttpClient();
				okhttp3.Request  request = new okhttp3.Request.Builder().url(optionsFile).build();
				// A synchronous call on the current thread, and the body is parsed whatever the
				// status code. A failure in the request or body read leaves options null so the
				// file is tried next, while a parse problem is caught inside
				// parseCardReaderOptions and gives the default options.
				okhttp3.Response response = client.newCall(request).execute();
				byte [] content = response.body().bytes();

				JsonFactory jsonFactory = new ObjectMapper().getFactory();
				logger.info("Options ViaHTTP got: " + new String(content));
				JsonParser parser = jsonFactory.createParser(content);
				options = parseCardReaderOptions(parser);
			} catch (Exception e) {
				logger.error("ViaHTTP " + e.toString());
			}
		}
		
		return options;
	}

	private EnumSet<ECLCardReaderOption> readOptionsFromFile() {

		ObjectMapper objectMapper = new ObjectMapper();
		JsonFactory jsonFactory = objectMapper.getFactory();
		// openParser returns null for a null name or a file it cannot open; parseCardReaderOptions
		// then returns the default options.
		JsonParser parser = openParser(jsonFactory,optionsFile);
		return parseCardReaderOptions(parser);
	}

	private EnumSet<ECLCardReaderOption> parseCardReaderOptions(JsonParser parser) {
		// Returns SIGNATURE and GRATUITY unless a well-formed options array is found, and closes
		// the parser in every case.
		JsonToken token = null;
		// Default Options to set if there is a problem parsing
		EnumSet<ECLCardReaderOption> magStripeCardData = EnumSet.of(ECLCardReaderOption.SIGNATURE,ECLCardReaderOption.GRATUITY);
		
		if (parser != null) {
			try {
				token = parser.nextToken();   // Get start Object
				// The root must be an object whose first field is cardReaderOptions. For example,
				// {"other":1,"cardReaderOptions":["SIGNATURE"]} keeps the defaults, because only
				// the first field is examined.
				if ((token != null) && (JsonToken.START_OBJECT == token)) {
					token = parser.nextToken();  // Get first field name
					if ((token != null) && (JsonToken.FIELD_NAME == token) && (("cardReaderOptions").equalsIgnoreCase(parser.getCurrentName()))) {
						
						// A found array replaces the defaults even when it is empty, so
						// {"cardReaderOptions":[]} turns both signature and gratuity off.
						magStripeCardData = parseOptionsArray(parser);
					} else {
						logger.info("Expected cardReaderOptions");
					}
				}
			} catch (Exception e) {
				logger.error("parseCardReaderOptions", e);
			} finally {
				try {
					// Closed in finally so the file handle is released after both success and
					// failure.
					parser.close();
				} catch (IOException e) {
					logger.error("parser close", e);
				}
			}	
		} 
		
		return magStripeCardData;
	}

	private EnumSet<ECLCardReaderOption> parseOptionsArray(JsonParser parser) {
		// Starts empty, so any value that is not an array returns an empty set and not the
		// defaults. For example, {"cardReaderOptions":"SIGNATURE"} disables everything. Entries
		// match without regard to case, and unknown ones are logged and skipped:
		// ["signature","TIP"] gives {SIGNATURE}.
		EnumSet<ECLCardReaderOption> options = EnumSet.noneOf(ECLCardReaderOption.class);

		try {
			JsonToken token = parser.nextToken(); // Get start array
			if ((token != null) && (JsonToken.START_ARRAY == token)) {
				token = parser.nextToken();
				// Reads tokens until the closing bracket; a parse error is caught below, and the
				// options gathered so far are returned.
				while ((token != null) && (JsonToken.END_ARRAY != token)) {
					if (("SIGNATURE").equalsIgnoreCase(parser.getText())) {
						options.add(ECLCardReaderOption.SIGNATURE);
					} else if (("GRATUITY").equalsIgnoreCase(parser.getText())) {
							options.add(ECLCardReaderOption.GRATUITY);
					} else {
						logger.info("cardReaderOptions UNKNOWN " + parser.getText());
					}
					token = parser.nextToken(); // Get next option
				}
			} else {
				String value = parser.getCurrentName();
				logger.info(String.format("current %s", value));
				logger.info(String.format("token %s", (token != null) ? token.toString() : "?"));
				logger.info(String.format("token %s", (token != null) ? token.asString() : "?"));
				logger.info("Expected start array");
			}
		} catch (Exception e) {
			logger.error("parseCardReaderOptions " + e.toString(),e);
		} 

		return options;
	}

	// ****** MagStripeData ******
	private ECLMagStripeCardData fetchMagStripeViaHttp() {
		// Same flow as the options fetch: only an http(s) value is fetched, and an exception
		// leaves the result null so the caller tries the file and then the hard-coded card.
		ECLMagStripeCardData magStripeData = null;
		
		if (SimulatedCardReader.isHttpUrl(magCardFile)) {
			// Use HTTP to fetch the card data
			logger.info("****** MagStripeData ViaHTTP ****** URL: " + magCardFile);
			
			try {
				OkHttpClient client = new OkHttpClient();
				okhttp3.Request  request = new okhttp3.Request.Builder().url(magCardFile).build();
				okhttp3.Response response = client.newCall(request).execute();
				byte [] content = response.body().bytes();

				JsonFactory jsonFactory = new ObjectMapper().getFactory();
				logger.info("ViaHTTP got: " + new String(content));
				JsonParser parser = jsonFactory.createParser(content);
				magStripeData = parseMagStripeJson(parser);
			} catch (Exception e) {
				logger.error("ViaHTTP " + e.toString());
			}
		}
		
		return magStripeData;
	}	
	private static boolean isHttpUrl(String url) {
		return ((url != null) 
				&& ((url.startsWith("http://")) || (url.startsWith("https://"))));
	}
	
	private ECLMagStripeCardData readMagStripeFromFile() {
		// A null or unopenable name gives a null parser, and parseMagStripeJson turns that into a
		// null card.
		ObjectMapper objectMapper = new ObjectMapper();
		JsonFactory jsonFactory = objectMapper.getFactory();
		logger.info("****** MagStripeData From file ****** URL: " + magCardFile);
		JsonParser parser = openParser(jsonFactory,magCardFile);
		return parseMagStripeJson(parser);
	}

	private ECLMagStripeCardData parseMagStripeJson(JsonParser parser) {
		JsonToken token;
		// Reset before the parser is checked, so a missing or failed source always leaves the
		// amount confirmed.
		this.amountConfirmed = true;  // Default
		ECLMagStripeCardData magStripeCardData = null;
		
		if (parser != null) {
			try {
				token = parser.nextToken();   // Get start Object
				if (token != null) {
					// A root that is not an object gives a null card, and loadMagStripeData then
					// falls back to the next source.
					if (JsonToken.START_OBJECT == token) {
						magStripeCardData = parseMagStripeData(parser);
						if (magStripeCardData != null) {
							logger.info("Successfully parse JSON");
							// Passes the parsed card to logObjectAsJSON.
							logObjectAsJSON(magStripeCardData);
						}
					} else {
						logger.info("JSON missing START_OBJECT");
					}
				}  else {
					logger.info("JSON missing tokens");
				}
			} catch (Exception e) {
				logger.error("getMagStripeFromFile", e);
			} finally {
				try {
					// Closed in finally whether parsing succeeded or failed.
					parser.close();
				} catch (IOException e) {
					logger.error("parser close", e);
				}
			}	
		} else {
				logger.error("getMagStripeFromParser null parser");
		}
		
		return magStripeCardData;
	}

	/**
	 * Matches against each constant's toString without regard to case, and any value matching none
	 * gives UNKNOWN. The other determine methods below follow the same pattern and differ only in
	 * their fallback value.
	 */
	private ECLCardType determineCardType(String type) {
		// Try to match passed in parameter to a card type value.  Default to UNKNOWN if no match
		for (ECLCardType value: ECLCardType.values()) {
		  if (type.equalsIgnoreCase(value.toString())) {
		    return value;
		  } 
		}
		
		logger.info(String.format("determineCardType unknown %s",type));
		return ECLCardType.UNKNOWN; 
	}
	
	private ECLCardEntryType determineCardEntryType(String type) {
		// Try to match passed in parameter to a card entry type value.  Default to UNKNOWN if no match
		for (ECLCardEntryType value: ECLCardEntryType.values()) {
		  if (type.equalsIgnoreCase(value.toString())) {
		    return value;
		  } 
		}
		
		logger.info(String.format("determineCardEntryType unknown %s",type));
		return ECLCardEntryType.UNKNOWN; 
	}
	
	private ECLEncryptionMethod determineEncryptionMethod(String method) {
		// Try to match passed in parameter to a encryption method value.  Default to UNKNOWN if no match
		for (ECLEncryptionMethod value: ECLEncryptionMethod.values()) {
		  if (method.equalsIgnoreCase(value.toString())) {
		    return value;
		  } 
		}
		
		logger.info(String.format("determineEncryptionMethod unknown %s",method));
		return ECLEncryptionMethod.UNKNOWN; 
	}
	
	private ECLAccountType determineAccountType(String type) {
		// Try to match passed in parameter to an account type value.  Default to UNKNOWN if no match
		for (ECLAccountType value: ECLAccountType.values()) {
		  if (type.equalsIgnoreCase(value.toString())) {
		    return value;
		  } 
		}
		
		logger.info(String.format("determineAccountType unknown %s",type));
		return ECLAccountType.UNKNOWN; 
	}
	
	private ECLTrackDataFormat determineTrackDataFormat(String format) {
		// Try to match passed in parameter to a format value.  Default to UNSPECIFIED if no match
		for (ECLTrackDataFormat value: ECLTrackDataFormat.values()) {
		  if (format.equalsIgnoreCase(value.toString())) {
		    return value;
		  } 
		}
		
		logger.info(String.format("determineTrackDataFormat unknown %s",format));
		// Unmatched formats fall back to UNSPECIFIED and not to an UNKNOWN constant.
		return ECLTrackDataFormat.UNSPECIFIED; 
	}
	
	private ECLCardEncryptionFormat determineCardEncryptionFormat(String cardEncryption) {
		// Try to match passed in parameter to a format value.  Default to NONE if no match
		for (ECLCardEncryptionFormat value: ECLCardEncryptionFormat.values()) {
		  if (cardEncryption.equalsIgnoreCase(value.toString())) {
		    return value;
		  } 
		}
		
		logger.info(String.format("determineCardEncryptionFormat unknown %s",cardEncryption));
		// Unmatched encryption formats fall back to NONE.
		return ECLCardEncryptionFormat.NONE; 
	}
	
	private ECLPosEntryCapability determinePosEntryCapability(String posEntryCapability) {
		// Try to match passed in parameter to a capability value.  Default to null if no match
		for (ECLPosEntryCapability value: ECLPosEntryCapability.values()) {
		  if (posEntryCapability.equalsIgnoreCase(value.toString())) {
		    return value;
		  } 
		}
		
		logger.info(String.format("determinePosEntryCapability unknown %s",posEntryCapability));
		// Unlike the methods above, an unmatched value gives null, so callers must handle a
		// missing capability.
		return null; 
	}
	private ECLPosEntryMode determinePosEntryMode(String posEntryMode) {
		// Try to match passed in parameter to a mode value.  Default to null if no match
		for (ECLPosEntryMode value: ECLPosEntryMode.values()) {
		  if (posEntryMode.equalsIgnoreCase(value.toString())) {
		    return value;
		  } 
		}
		
		logger.info(String.format("determinePosEntryMode unknown %s",posEntryMode));
		// Also gives null when no mode matches.
		return null; 
	}
	
	
	
	/**
	 * Routes one string field to the card by its name, compared without regard to case. Enum
	 * fields go through the matching determine method, "comment" is skipped so the JSON can carry
	 * notes, and unknown names are only logged. The result is true for every name.
	 */
	private boolean addStringValue(String name, String value, ECLMagStripeCardData magStripeData) {
		
		if (name.equalsIgnoreCase("comment")) {
			// ignore comment parameter
		} else if (name.equalsIgnoreCase("lastName")) {
			magStripeData.setLastName(value);
		} else if (name.equalsIgnoreCase("expirationDate")) {
			magStripeData.setExpirationDate(value);
		} else if (name.equalsIgnoreCase("firstName")) {
			magStripeData.setFirstName(value);
		} else if (name.equalsIgnoreCase("ksn")) {
			magStripeData.setKsn(value);
		} else if (name.equalsIgnoreCase("encryptedCombineTrack1Data")) {
			magStripeData.setEncryptedCombineTrack1Data(value);
		} else if (name.equalsIgnoreCase("encryptedTrack1Data")) {
			magStripeData.setEncryptedTrack1Data(value);
		} else if (name.equalsIgnoreCase("encryptedTrack2Data")) {
			magStripeData.setEncryptedTrack2Data(value);
		} else if (name.equalsIgnoreCase("maskedPan")) {
			magStripeData.setMaskedPan(value);
		} else if (name.equalsIgnoreCase("source")) {
			magStripeData.setSource(determineCardEntryType(value));
		} else if (name.equalsIgnoreCase("cardType")) {
			magStripeData.setCardType(determineCardType(value));
		} else if (name.equalsIgnoreCase("accountType")) {
			magStripeData.setAccountType(determineAccountType(value));
		} else if (name.equalsIgnoreCase("formatCode")) {
			magStripeData.setFormatCode(value);
		} else if (name.equalsIgnoreCase("serviceCode")) {
			magStripeData.setServiceCode(value);
		} else if (name.equalsIgnoreCase("trackDataFormat")) {
			magStripeData.setTrackDataFormat(determineTrackDataFormat(value));
		} else if (name.equalsIgnoreCase("cardEncryptionFormat")) {
			magStripeData.setCardEncryptionFormat(determineCardEncryptionFormat(value));
		} else {
			logger.info(String.format("addStringValue unknown %s = %s",name,value));
		}
		
		return true;
	}
	/**
	 * Called with the parser on the START_OBJECT of cardReaderPin; it reads until the next
	 * END_OBJECT and collects only string values. A parse error is logged and leaves the card
	 * without a PIN.
	 */
	private void addCardReaderPin(JsonParser parser, ECLMagStripeCardData magStripeData) {
		JsonToken token = null;
		ECLEncryptionMethod encryptionMethod = null;
		String ksn = null;
		String pin = null;

		
		try {
			token = parser.nextToken();   // Get field name
			while ((token != null) && (JsonToken.END_OBJECT != token)) {
				String currentName = parser.getCurrentName();
				if (JsonToken.VALUE_STRING == token) {
					
					if ("ksn".equalsIgnoreCase(currentName)) {
						ksn = parser.getText();
					} else if ("pin".equalsIgnoreCase(currentName)) {
						pin = parser.getText();
					} else if ("encryptionMethod".equalsIgnoreCase(currentName)) {
						encryptionMethod = determineEncryptionMethod(parser.getText());
						} else {
						logger.info(String.format("addCardReaderPin: unknown String %s", currentName));
					}
				}
				token = parser.nextToken();   // Get field name
			}
			
            // The PIN is set only when the encryption method, ksn and pin were all present; a
            // missing one leaves the card without a PIN.
            if ((encryptionMethod != null) && (pin != null) && (ksn != null)) {
                magStripeData.setCardReaderPin(new ECLCardReaderPin(encryptionMethod, ksn, pin));
            } else {
            	logger.info("addCardReaderPin: missing parameters");
            }
		} catch (Exception e) {
			logger.error("addCardReaderPin",e);
		}
	}
	/**
	 * No numeric field is recognised, so every long value is logged and rejected with false.
	 */
	private boolean addLongValue(String name, long value, ECLMagStripeCardData magStripeData) {
		
		
			logger.info(String.format("addLong unknown %s",name));
			return false;
	}
	
	/**
	 * fallback goes to the card, but amountConfirmed goes to this instance and decides later
	 * whether the transaction delivers the card or fails.
	 */
	private boolean addBooleanValue(String name, boolean value, ECLMagStripeCardData magStripeData) {
		
		if (name.equalsIgnoreCase("fallback")) {
			magStripeData.setFallback(value);
		} else if (name.equalsIgnoreCase("amountConfirmed")) {
			// A false value here makes the delayed transaction step fail with
			// ECLCardReaderCanceled after this card is loaded.
			this.amountConfirmed = value;
		} else {
			logger.info(String.format("addBoolean unknown %s",name));
			return false;
		}
		return true;
	}

	/**
	 * Starts from a swipe card with entry type UNKNOWN and fills it field by field until the root
	 * END_OBJECT. FIELD_NAME tokens are passed over because each value reads its own name through
	 * getCurrentName. An exception is logged and the partly filled card is still returned.
	 */
	private ECLMagStripeCardData parseMagStripeData(JsonParser parser) {
		JsonToken token = null;
		
		ECLMagStripeCardData magStripeData = new ECLMagStripeCardData(ECLCardEntryType.UNKNOWN,ECLPosEntryCapability.EMV_CHIP_DUAL_INTERFACE,
																											  ECLPosEntryMode.SWIPED, ECLTriState.YES);

		try {
			token = parser.nextToken();   // Get first field name
			while ((token != null) && (JsonToken.END_OBJECT != token)) {
				String currentName = parser.getCurrentName();
				if (JsonToken.VALUE_STRING == token) {
					addStringValue(currentName,parser.getText(), magStripeData);
					
				} else if (JsonToken.VALUE_NUMBER_INT == token) {
					// Small integers such as 5 come back as INT and are only logged. Values past
					// int range, such as 5000000000, come back as LONG and reach addLongValue.
					JsonParser.NumberType numberType = parser.getNumberType();
					if (JsonParser.NumberType.BIG_DECIMAL == numberType) { 
						logger.info(String.format("%s = BIG_DECIMAL", currentName));
					} else if (JsonParser.NumberType.BIG_INTEGER == numberType) { 
						logger.info(String.format("%s = BIG_INTEGER", currentName));
					} else if (JsonParser.NumberType.DOUBLE == numberType) { 
						logger.info(String.format("%s = BIG_DOUBLE", currentName));
					} else if (JsonParser.NumberType.FLOAT == numberType) { 
						logger.info(String.format("%s = BIG_FLOAT", currentName));
					} else if (JsonParser.NumberType.INT == numberType) { 
						int i = parser.getIntValue();
						logger.info(String.format("INT %s = %d", currentName, i));
					} else if (JsonParser.NumberType.LONG == numberType) { 
						addLongValue(currentName, parser.getLongValue(), magStripeData);
					} else {
						logger.info(String.format("%s = WHAT?", currentName));
					}				
				} else if (JsonToken.VALUE_NULL == token) {
					// null values are ignored

				} else if (JsonToken.VALUE_FALSE == token) {
					addBooleanValue(currentName,false, magStripeData);

				} else if (JsonToken.VALUE_TRUE == token) {
					addBooleanValue(currentName,true, magStripeData);

				} else if (JsonToken.START_OBJECT == token) {
					// Recurse and fill in child object
					if ("cardReaderPin".equalsIgnoreCase(currentName)) {
						addCardReaderPin(parser,magStripeData);
					} else {
						logger.info(String.format("START_OBJECT what? %s", currentName));
						// Skipping the children stops the fields of an unknown nested object from
						// being read as if they were top-level card fields.
						parser.skipChildren();
					}
				} else if (JsonToken.FIELD_NAME != token) {
					logger.info(String.format("current %s", currentName));
					logger.info(String.format("token %s", (token != null) ? token.toString() : "?"));
					logger.info(String.format("token %s", (token != null) ? token.asString() : "?"));
				}
				
				// Advances to the next field name or value; the loop ends at the root END_OBJECT
				// or when tokens run out.
				token = parser.nextToken();
			}
		} catch (Exception e) {
			logger.error("parseMagStripeData " + e.toString(),e);
		} 

		return magStripeData;
	}
	
	/**
	 * Serialises the object with the pretty printer; any failure is logged at info level and not
	 * rethrown.
	 */
	static void logObjectAsJSON(Object obj) {
		try {
		    String json = new ObjectMapper()
			      .writerWithDefaultPrettyPrinter()
			      .writeValueAsString(obj);
		    String dummy = String.format("JSON = %s", json);
		} catch (IOException e) {
		    logger.info(String.format("logObject IOExcept %s", e.toString()));
		} catch (Exception e) {
		    logger.info(String.format("logObject Except %s", e.toString()));
		}
		
	}

	/**
	 * Returns null for a null name or when the file cannot be opened, and callers treat null as
	 * "no source" and fall back to their defaults.
	 */
	private JsonParser openParser(JsonFactory jsonFactory, String filename) {
		JsonParser parser = null;
		if (filename != null) {
			try {
				parser = jsonFactory.createParser(new File(filename));
			} catch (Exception e) {
				logger.error(String.format("createParser %s",e.toString()),e);
			}
		}
		
		return parser;
	}



}
