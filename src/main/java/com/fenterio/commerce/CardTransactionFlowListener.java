/*
 * Drives one card payment from reader selection to its final result, sitting between the card
 * reader, the BaseTransactionProcessor and the client listener. selectCardReader either reuses the
 * reader held by cardReaderHolder and starts a reader transaction built from the tender and
 * transaction, or starts a device search and connects to the single reader found. Reader callbacks
 * then store card data, EMV application lists, signatures and gratuity on the tender or
 * transaction, and post work to the dispatcher so the processor can continue. The transaction,
 * tender, listener and held reader are shared state that clearTransaction wipes together when the
 * payment completes or fails. Most callbacks check for a null transaction first, so callbacks that
 * arrive after that point do nothing.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;
import com.fenterio.commerce.datatype.ECLConnectionConfiguration;
import com.fenterio.commerce.datatype.ECLConnectionMethod;
import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLSessionKeyType;
import com.fenterio.commerce.datatype.ECLTriState;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is responsible for controlling the entire flow of a card transaction.
 * It receives responses from the card reader classes, and calls the appropriate functions
 * from the BaseTransactionProcessor class to continue the flow.
 */
class CardTransactionFlowListener extends ECLTransactionProcessingListener implements ECLCardReaderListener, ECLCardReaderTransactionListener {
    /**
     * Passed as the timeout argument of cardReaderHolder.findDevices when selectCardReader has to
     * search for a reader.
     */
    private static final int SEARCH_TIMEOUT = 120;
    private final Logger logger = LoggerFactory.getLogger(CardTransactionFlowListener.class);
    /**
     * Taken once from the shared factory; runnables posted here let processing and account work
     * continue outside the reader callback that triggered them.
     */
    private final ECLDispatcher dispatcher = ECLCommerce.commerceFactories.getDispatcher();
    /**
     * Holds the selected reader device; setDevice(null) here, when a reader is judged lost, makes
     * the next selectCardReader search for devices again.
     */
    private final DeviceManager2<ECLCardReaderInterface> cardReaderHolder;

    /**
     * The tender, the transaction and the listener are nulled together by clearTransaction; a null
     * transaction means no payment is in progress.
     */
    private AbstractTender tender;
    private final BaseTransactionProcessor processor;
    private AbstractTransaction transaction;
    private ECLTransactionProcessingListener listener;
    /**
     * Set only through connectCardReader with a non-null reader; cleared by
     * connectCardReader(null, null) or by resetCardReader.
     */
    private CardReader cardReader;
    /**
     * Held weakly, so every use calls get() and skips the work when the account is gone.
     */
    private final WeakReference<BaseAccount> accountRef;
    /**
     * Set when the reader drops because of a network error mid-payment; the reader is kept until
     * the payment ends, then releaseIfDisconnected drops it.
     */
    private boolean readerDisconnected;
    /**
     * Outcome kept while the client is asked for a signature, or while a signature that was not
     * sent is sent again.
     */
    private ECLTransactionOutcome pendingOutcome;

    /**
     * Never reset, so cardReaderInitialized resumes processing at most once for the life of this
     * listener.
     */
    private boolean initPosted = false;

    public CardTransactionFlowListener(DeviceManager2<ECLCardReaderInterface> cardReaderHolder,
                                       ECLTransactionProcessingListener listener,
                                       AbstractTransaction transaction,
                                       AbstractTender tender,
                                       BaseTransactionProcessor processor,
                                       WeakReference<BaseAccount> accountRef) {
        this.cardReaderHolder = cardReaderHolder;
        this.tender = tender;
        this.processor = processor;
        this.transaction = transaction;
        this.listener = listener;
        this.accountRef = accountRef;
    }

    /**
     * Replaces the client listener that later progress, completion and failure reports go to.
     */
    public void setListener(ECLTransactionProcessingListener listener) {
        this.listener = listener;
    }

    public ECLCardReaderAttributes getCardReaderAttributes() {
        // Attributes are returned only while a reader is held and not marked disconnected;
        // otherwise the result is null.
        if (cardReader != null && !readerDisconnected) {
            return cardReader.getAttributesForInitializedCardReader();
        }
        return null;
    }

    public ECLTransactionOutcome getPendingOutcome() {
        return pendingOutcome;
    }

    /*
     * ECLCardReaderTransactionListener callbacks
     */
    
    @Override
    public void cardReaderProvidedSwipeData(ECLCardReaderInterface eclcri,
            ECLCardReaderTransactionInterface eclcrti, final ECLMagStripeCardData data) {
        // The posted runnable reads the transaction, tender and listener fields when it runs, not
        // the values they had when it was posted.
        final AbstractTransaction t = transaction;
        if (t != null) {
        	t.setLanguageInformation(eclcrti.getDetails().getTransactionLanguage());
            ((CardTender2)tender).setMagStripeCardData(data);
            // Processing resumes on the dispatcher rather than inside the reader's callback.
            dispatcher.postRunnable(new Runnable() {
                public void run() {
                    processor.continueProcessing(transaction, tender, listener);
                }});
        }
    }

    @Override
    public void cardReaderTransactionError(ECLCardReaderInterface eclcri,
    		ECLCardReaderTransactionInterface eclcrti, ECCError ecce) {
        // Errors that arrive after the payment has been cleared are ignored.
        if (transaction != null) {
            handleError(eclcri, ecce);
        }
    }

	@Override
    public void cardReaderLanguageChanged(ECLCardReaderInterface eclcri, 
                                          ECLLanguageInformation languageInfo) {
		String message = "Language changed on card reader (" + languageInfo.valueAsString() + 
                         "). Updating txn language.";
		// Keeps the transaction's language in step with the language chosen on the reader.
		final AbstractTransaction t = transaction;
		if (t != null) {
			t.setLanguageInformation(languageInfo);
		}
	}

	@Override
    public void cardReaderTransactionCompleted(ECLCardReaderInterface eclcri,
            ECLCardReaderTransactionInterface eclcrti, ECLTransactionOutcome outcome) {
        if (transaction != null) {
            // For EMV outcomes the order matters: a reversal is declined first, then an outcome
            // that needs an update either waits for a signature or is handed to the processor, and
            // anything else completes at once.
            if (outcome instanceof ECLEmvCardTransactionOutcome) {
                ECLEmvCardTransactionOutcome emvOutcome = (ECLEmvCardTransactionOutcome) outcome;
                if (emvOutcome.isReversed()) {
                    listener.transactionProgress(
                    		ECLTransactionProgress.SMARTCARD_REVERSING,
                    		transaction, tender);
                    // This listener is passed as the callback, so the processor's decline result
                    // comes back through this class's transaction callbacks.
                    processor.declineTransaction((ECLTransactionInterface)transaction,
                                                 (ECLTenderInterface)tender,
                                                 emvOutcome, this);
                } else if (outcome.isUpdateRequired()) {
                    CardTender2 cardTender = (CardTender2)tender;
                    // The client is asked for a signature only when one is needed, has not been
                    // sent and the tender requires a digital one; the transaction and tender are
                    // passed as both requirement objects.
                    if (outcome.isSignatureNeeded() &&
                    		!outcome.isSignatureSent() &&
                    		cardTender.isDigitalSignatureRequired()) {
                        pendingOutcome = outcome;
                        listener.shouldProvideInformation(transaction, tender,
                        		transaction, tender);
                    } else {
                        // With no signature to collect, the processor is told the EMV outcome is
                        // complete, again with this listener as the callback.
                        processor.notifyTransactionComplete(transaction, tender, emvOutcome, this);
                    }
                } else {
                	completeTransaction(transaction, tender, outcome);
                }
            } else if (outcome.isSignatureNeeded() && 
            		tender instanceof CardTender2 &&
            		((CardTender2)tender).getCardPresent() != ECLTriState.NO) {
            	// if signature needed from non EMV reader
            	if (outcome.getSignatureError() != null) {
            		// capture the error in the transaction response
            		completeTransaction(transaction, tender, outcome);
            	} else if (((CardTender2)tender).getDigitalSignature() == null) {
                    // No signature is stored on the tender yet, so the outcome is parked and the
                    // client is asked to provide one.
                    pendingOutcome = outcome;
                    listener.shouldProvideInformation(transaction, tender,
                    		transaction, tender);
                } else if (outcome.isSignatureSent()) {
                    // A signature exists and was sent, so the payment finishes. If it exists but
                    // was not sent, the next branch parks the outcome and asks the processor to
                    // continue, which sends it again.
                    completeTransaction(transaction, tender, outcome);
                }  else {
                	// if not sent, then try to send again
                    pendingOutcome = outcome;
                    processor.continueProcessingTransaction(transaction, tender,
                    		this);
                }
            } else {
            	completeTransaction(transaction, tender, outcome);
            }
        }
    }

    /**
     * During a payment, a disconnect not caused by the network fails the payment with
     * ECLCardReaderCannotConnect and drops the reader. A network disconnect only sets the flag, so
     * the payment can still finish and release the reader afterwards.
     */
    @Override
    public void cardReaderDisconnected(ECLCardReaderInterface eclcri, boolean fromNetworkError) {
        if (transaction != null) {
            if (!fromNetworkError) {
                reportError(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderCannotConnect));
                resetCardReader();
            } else {
                readerDisconnected = true;
            }
        } else {
            // With no payment in progress, the reader reference is simply dropped.
            resetCardReader();
        }
    }

    @Override
    public void cardReaderUpdateError(ECLCardReaderInterface eclcri, ECCError ecce) {
        // Unlike cardReaderTransactionError, this path does not check for a transaction;
        // failTransaction notifies no one once the listener has been cleared.
        handleError(eclcri, ecce);
    }

    @Override
    public void cardReaderProgress(ECLCardReaderInterface eclcri, final ECLTransactionProgress progress) {
        // Progress is forwarded to the client only while a payment is in progress and a listener
        // is set.
        if (transaction != null) {
            if (listener != null) {
            	listener.transactionProgress(progress, transaction, tender);
            }
        } else {
            if (progress != null) {
                progress.name();
            }
        }
    }

	@Override
	public void cardReaderTransactionStarted(ECLCardReaderInterface eclcri,
			ECLCardReaderTransactionInterface eclcrti) {
        // The reader-side transaction is kept on the tender; selectCardReader,
        // transactionDidComplete and transactionDidFail later read it back from there.
        if (transaction != null && tender instanceof CardTender2) {
        	((CardTender2)tender).setCardReaderTransaction(eclcrti);
        }
	}

	@Override
	public void cardReaderNeedsApplicationSelection(ECLCardReaderInterface eclcri,
			ECLCardReaderTransactionInterface eclcrti,
			List<ECLEmvApplication> list) {
        // The candidate applications are stored on the tender and the client is asked to choose
        // one. selectCardReader later passes the choice to the reader once
        // isEmvApplicationSelectionMade is true.
        if (transaction != null && tender instanceof CardTender2) {
            ((CardTender2)tender).setEmvApplications(list);
            listener.shouldProvideInformation(transaction, tender,
            		transaction, tender);
        }
	}

	@Override
	public void cardReaderConfigurationNeedsSessionKeys(ECLCardReaderInterface eclcri,
			final ECLCardReaderTransactionInterface eclcrti,
			final EnumSet<ECLSessionKeyType> keyTypes) {
		// The reader is checked once here and again inside the posted runnable, because it may be
		// lost or released before the runnable runs.
		if (hasActiveCardReader()) {
			final ECLCardReaderInterface fEclcri = eclcri;
			final ECLCardReaderLoadSessionKeysListener slistener = new ECLCardReaderLoadSessionKeysListener() {
				@Override
				public void cardReaderProgress(ECLCardReaderInterface eclcri,
						ECLTransactionProgress progress) {
					CardTransactionFlowListener.this.cardReaderProgress(eclcri, progress);
				}
				@Override
				public void cardReaderLoadSessionKeysError(
						ECLCardReaderInterface eclcri, ECCError err) {
					handleError(eclcri, err);
				} 
				@Override
				public void cardReaderLoadedSessionKeys(
						ECLCardReaderInterface eclcri) {
				}
			};
			dispatcher.postRunnable(new Runnable() {
				public void run() {	
                    // Keys are fetched only if the account still exists; if the fetch succeeds
                    // they go back to the reader for this reader transaction, and if it fails that
                    // reader transaction is stopped with the error.
                    final BaseAccount account = accountRef.get();
					if (account != null && hasActiveCardReader()) {
						account.retrieveSessionKeys(
								keyTypes, new ECLAccountRetrieveSessionKeysListener() {
									@Override
									public void accountRetrieveSessionKeysDidSucceed(
											ECLAccountInterface acti,
											List<ECLSessionKey> keys) {
										fEclcri.retrievedAccountSessionKeysForTransaction(
												eclcrti, keys);
									}
									@Override
									public void accountRetrieveSessionKeysDidFail(
											ECLAccountInterface acti,
											ECCError cme) {
										fEclcri.stopTransactionDueToError(eclcrti, cme);
									}
								});
					}
				}
			});
		} else {
			// Without an active reader the request is only logged, and no keys are fetched.
			logger.error("Card reader requested account session keys, but no card reader is currently available.");
		}
	}

    /*
     * ECLCardReaderListener callbacks
     */
    
	@Override
	public void cardReaderUpdateSucceeded(ECLCardReaderInterface eclcri) {
	}
    
    /**
     * A commerce error flagged as a reader disconnect always counts as a lost reader. Otherwise
     * the reader itself decides, but only when one is given and no network disconnect has already
     * been recorded.
     */
    private boolean isReaderLost(ECLCardReaderInterface eclcri, ECCError error) {
       if (error instanceof ECLCommerceError &&
           ((ECLCommerceError)error).isCardReaderDisconnected()) {
         return true;
       }
        return eclcri != null && !readerDisconnected &&
                eclcri.indicatesCannotConnect(error);
    }

	@Override
	public void cardReaderWillReset(ECLCardReaderInterface eclcri) {
	}

	@Override
	public void cardReaderWillReboot(ECLCardReaderInterface eclcri) {
	}

	@Override
	public void cardReaderConnectedAndWillInitialize(ECLCardReaderInterface eclcri) {
	}

	@Override
	public void cardReaderDidReset(ECLCardReaderInterface eclcri) {
	}

	@Override
	public void cardReaderWillUpdateConfiguration(ECLCardReaderInterface eclcri) {
	}

    @Override
    public void cardReaderConnectionOrInitializationError(ECLCardReaderInterface eclcri,
            ECCError err) {
        // Connection errors matter only during a payment. A lost reader is released, with its
        // listener and language, and cleared from the holder before the payment is failed.
        if (transaction != null) {
            if (isReaderLost(eclcri, err)) {
                connectCardReader(null, null);
                cardReaderHolder.setDevice(null);
            }
            handleError(eclcri, err);
        }
    }

    @Override
	public void cardReaderInitialized(ECLCardReaderInterface eclcri) {
        // Only the first initialization during a payment resumes processing; for example, a reader
        // that resets and initializes again mid-payment does not start a second
        // continueProcessing.
        if (transaction != null && !initPosted) {
        	initPosted = true;
            dispatcher.postRunnable(new Runnable() {
                public void run() {
                    processor.continueProcessing(transaction, tender, listener);
                }});
        }
	}

	/**
	 * Lets code outside the reader callbacks fail the current payment with a reader error; the
	 * error is ignored when no payment is in progress.
	 */
	public void reportCardReaderError(ECLCardReaderInterface eclcri,
            ECCError ecce) {
        if (transaction != null) {
        	handleError(eclcri, ecce);
        }
	}

	@Override
	public void cardReaderRebootError(ECLCardReaderInterface eclcri,
			ECCError err) {
	}

	@Override
	public void cardReaderResetError(ECLCardReaderInterface eclcri,
			ECCError err) {
	}

	@Override
	public void cardReaderShouldManuallyReboot(ECLCardReaderInterface eclcri) {
        // A reader that needs a manual reboot fails the current payment with
        // ECLCardReaderRebootRequired.
        if (transaction != null) {
	        reportError(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderRebootRequired));
        }
	}

	/*
	 * public helpers
	 */
	
	public ECLTransactionProcessingListener getListener() {
		return listener;
	}
	
	void reportProgress(ECLTransactionProgress progress) {
		final AbstractTransaction t = transaction;
        if (t != null) {
        	listener.transactionProgress(
            		progress, t, tender);
        }
	}

    @Override
    public void cardReaderProvidedEmvData(ECLCardReaderInterface reader, final ECLCardReaderTransactionInterface transaction,
    		ECLEmvCardData data) {
        // The parameter named transaction is the reader-side transaction and hides the field, so
        // this.transaction refers to the payment.
        final AbstractTransaction t = this.transaction;
        if (t != null) {
        	t.setLanguageInformation(transaction.getDetails().getTransactionLanguage());
            ((CardTender2)tender).setEmvCardData(data);
            dispatcher.postRunnable(new Runnable() {
                public void run() {
                    // As with swipe data, the runnable reads the fields when it runs, after the
                    // EMV data has been stored on the tender.
                    processor.continueProcessing(CardTransactionFlowListener.this.transaction, 
                    		CardTransactionFlowListener.this.tender,
                    		CardTransactionFlowListener.this.listener);
                }});
        }
    }

    /*
     * Digital signature handling
     */
    
	@Override
	public void cardReaderSignatureRequired(final ECLCardReaderInterface reader,
			final ECLCardReaderTransactionInterface transaction,
			ECLTransactionOutcome outcome,
			final ECLSignatureRequestReason reason) {
		 // The signature is marked as needed on both the tender and the outcome;
		 // cardReaderTransactionCompleted later checks isSignatureNeeded to choose its branch.
		 if (this.transaction != null && tender instanceof CardTender2) {
			 // mark the signature as required on both the tender and the outcome
			 ((CardTender2)tender).setDigitalSignatureRequested(true);
			 outcome.setSignatureNeeded(true);
		 }
	}

	@Override
	public void cardReaderSignatureProvided(
			final ECLCardReaderInterface reader,
			final ECLCardReaderTransactionInterface transaction,
			ECLTransactionOutcome outcome,
			ECLSignatureData data) {
		 // Storing the signature on the tender means the non-EMV completion branch finds it
		 // non-null, and then either completes or sends it again.
		 if (this.transaction != null && tender instanceof CardTender2) {
			 CardTender2 t2 = ((CardTender2)tender);
			 t2.setDigitalSignatureRequested(true);
			 t2.setDigitalSignature(data);
			 // mark the signature as required on the outcome as well
			 outcome.setSignatureNeeded(true);
		 }
	}
    
    @Override
	public void cardReaderGratuityAmountProvided(final ECLCardReaderInterface reader,
            final ECLCardReaderTransactionInterface transaction,
            ECLTransactionOutcome outcome,
            final ECLMoney gratuity) {
        // The gratuity is stored only on currency transactions; for other transaction types it is
        // dropped.
        if (this.transaction != null && 
        		this.transaction instanceof CurrencyTransaction) {
            CurrencyTransaction ct = (CurrencyTransaction)this.transaction;
            ct.setGratuity(gratuity);
        }
    }


    /**
     * A non-null reader is adopted, its disconnected flag is cleared and this class is registered
     * as its connection listener. A null isProduction leaves the reader's production mode
     * unchanged. A null reader releases the one held, if there is one.
     */
    private void connectCardReader(CardReader cr, Boolean isProduction) {
        if (cr != null) {
            this.cardReader = cr;
        	readerDisconnected = false;
            this.cardReader.addConnectionListener(this);
                
            if (isProduction != null) {
                cardReader.setProduction(isProduction.booleanValue());
            }
            
			ECLLanguageInformation reader;
            // setLanguage returns the language the reader will actually use; without a payment,
            // the reader's language is reset instead.
            if (transaction != null) {
                reader = cardReader.setLanguage(transaction.getLanguageInformation());
            } else {
                reader = cardReader.resetLanguage();                
            }
            if (this.transaction != null && 
            	this.transaction.getLanguageInformation() != null) {
            	// If the reader's language or country code differs from the requested one, the
            	// transaction takes the reader's language so both agree. For example, if the
            	// reader returns a different country code, the transaction is set to the reader's
            	// value.
            	if (reader.getLanguageCode() != this.transaction.getLanguageInformation().getLanguageCode() ||
                	reader.getCountryCode() != this.transaction.getLanguageInformation().getCountryCode()) {
            		this.transaction.setLanguageInformation(reader);
            	}
            }
		} else if (this.cardReader != null) {
			// The listener and the language are released before the reference is dropped;
			// readerDisconnected is not touched here.
			this.cardReader.removeConnectionListener(this);
            this.cardReader.releaseLanguage();
			this.cardReader = null;
		}
	}
    
    // clears the stored card reader if it was disconnected during the transaction
    private void releaseIfDisconnected() {
        if (readerDisconnected) {
            resetCardReader();
        }
    }

    /**
     * Drops the reference and clears the flag, but unlike connectCardReader(null, null) it neither
     * removes this listener nor releases the reader's language.
     */
    private void resetCardReader() {
        cardReader = null;
        readerDisconnected = false;
    }

    /**
     * A reader counts as active only while it is held and not marked disconnected.
     */
    private boolean hasActiveCardReader() {
        return cardReader != null && !readerDisconnected;
    }

    @Override
    public void uponSearchingDevice(ECLConnectionMethod connectionMethod) {
        if (listener != null) {
            listener.uponSearchingDevice(connectionMethod);
        }
    }

    /*
     * Transaction callbacks
     */

	@Override
	public void transactionProgress(final ECLTransactionProgress progress, ECLTransactionInterface eclti,
			ECLTenderInterface ecti) {
		// This callback and the two that follow pass the processor's reports on unchanged to the
		// client listener.
		listener.transactionProgress(progress, eclti, ecti);	
	}
	
	@Override
	public void shouldProvideInformation(ECLTransactionInterface eclti,
			ECLTenderInterface ecti,
			ECLTransactionRequirementsInterface tri,
			ECLTenderRequirementsInterface tri1) {
		listener.shouldProvideInformation(eclti, ecti, tri, tri1);
	}
	
	@Override
	public void shouldSetCardReaderToUse(ECLTransactionInterface eclti, 
			ECLTenderInterface ecti, List<String> list) {
		listener.shouldSetCardReaderToUse(eclti, ecti, list);
	}


	@Override
	public void transactionDidComplete(ECLTransactionInterface eclti,
			ECLTenderInterface ecti, ECLTransactionOutcome outcome) {
		
        // The transactions are compared by reference; a completion for any other transaction is
        // logged and ignored.
        if (transaction != eclti) {
            logger.warn("transaction completed, but doesn't match");
            return;
        }
        
        // Tenders that are not card tenders complete at once, and they return before
        // releaseIfDisconnected.
        if (!(tender instanceof CardTender2)) {
            completeTransaction(transaction, tender, outcome);
            return;
        }

        if (outcome.isCompleteDuringCheckOfTransactionCompletion()) {
            completeTransaction(transaction, tender, outcome);
            
        } else {
            // Otherwise the outcome is handed to the reader-side transaction and the held reader
            // instead of completing here.
            outcome.receivedOutcomeForTransaction(
                    ((CardTender2)tender).getCardReaderTransaction(),
                    cardReader);
        }
        releaseIfDisconnected();
	}

    private void completeTransaction(ECLTransactionInterface transaction,
                                     ECLTenderInterface tender,
                                     ECLTransactionOutcome outcome) {
        // The listener, the reader and the disconnect flag are copied first, because
        // clearTransaction nulls the fields and releases the reader.
        ECLTransactionProcessingListener listener = this.listener;
        CardReader cardReader = this.cardReader;
        boolean readerWasDisconnectedDuringTransaction = this.readerDisconnected;
        clearTransaction();
        
        if (listener != null) {
            // The client receives TRANSACTION_COMPLETED progress before the completion itself.
            listener.transactionProgress(ECLTransactionProgress.TRANSACTION_COMPLETED, transaction, tender);
            listener.transactionDidComplete(transaction, tender, outcome);
        }            

        // A key update is posted to the account only for card outcomes that ask for one, when a
        // reader was held and it did not drop during the payment.
        if (outcome != null &&
            outcome instanceof ECLCardTransactionOutcome &&
            ((ECLCardTransactionOutcome)outcome).isKeyUpdateNeeded() &&
            cardReader != null &&
            !readerWasDisconnectedDuringTransaction) {
        	final CardReader myCardReader = cardReader;
        	dispatcher.postRunnable(new Runnable() {
        		public void run() {
        			BaseAccount account = accountRef.get();
        			if (account != null) {
        				account.processCardReader(myCardReader);
        			}
        		}
        	});
        }
    }

	@Override
	public void transactionDidCancel(ECLTransactionInterface eclti,
			ECLTenderInterface ecti) {
		// With a reader, the reader is asked to stop and is released if it had disconnected.
		// Without one, the payment fails at once with ECLTransactionCanceled.
		if (this.cardReader != null) {
			this.cardReader.stopTransaction(false);
            releaseIfDisconnected();

		} else {
            List<ECCError> errors = Collections.<ECCError>singletonList(
                    new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionCanceled));
			transactionDidFail(eclti, ecti, errors);
		}
	}

    private void handleError(ECLCardReaderInterface reader, ECCError error) {
		if (error != null) {
            error.getDebugDescription();
        }
        // A lost reader is cleared from the holder so the next selection searches again; the
        // payment then fails with the same error.
        if (isReaderLost(reader, error)) {
            cardReaderHolder.setDevice(null);
        }
        reportError(error);
    }

    private void reportError(ECCError error) {
        // Wraps the single error in a list for failTransaction.
        failTransaction(Arrays.asList(error));
    }

	@Override
	public void transactionDidFail(ECLTransactionInterface eclti,
			ECLTenderInterface ecti, List<ECCError> errors) {
		// For card tenders the reader transaction is stopped with the first error, so errors must
		// not be empty whenever a reader is held.
		if (ecti instanceof CardTender2) {
			ECLCardReaderTransactionInterface eclcrti = ((CardTender2)ecti).getCardReaderTransaction();
            if (cardReader != null) {
			    cardReader.stopTransactionDueToError(eclcrti, errors.get(0));
            }
		}
        failTransaction(errors);
        releaseIfDisconnected();
	}

    /**
     * The listener is copied and cleared under the lock, and then notified outside it. A second
     * failure finds a null listener, so the client hears about the failure only once.
     */
    private void failTransaction(List<ECCError> errors) {
        AbstractTransaction transactionCopy = transaction;
        AbstractTender tenderCopy = tender;
        ECLTransactionProcessingListener listenerCopy;
        synchronized (this) {
            listenerCopy = this.listener;
            clearTransaction();
        }
		if (listenerCopy != null) {
			listenerCopy.transactionDidFail(transactionCopy, tenderCopy, errors);
		}
    }

    /**
     * Ends the payment's state together: the client listener, the transaction and the tender are
     * dropped, and the held reader is released.
     */
    private void clearTransaction() {
        listener = null;
        transaction = null;
        tender = null;
        connectCardReader(null, null);
    }

	/**
	 * Returns true only when a ready reader has nothing to start, that is, the tender is not a
	 * card tender or it needs neither an application choice nor card data. Every other path
	 * returns false and reports its progress later through callbacks.
	 */
	public boolean selectCardReader(boolean isProduction) {
        ECLConnectionConfiguration config = ECLConnectionConfiguration.getCopyOfTheInstance();
        boolean configMatches = cardReaderHolder.matchesConfiguration(config);
        // The held reader is reused only when the holder matches a fresh copy of the connection
        // configuration and actually holds a device.
        if (configMatches && cardReaderHolder.hasDevice()) {
            logger.info("card reader already selected");
            connectCardReader((CardReader)cardReaderHolder.getCurrentDevice(), isProduction);
            // A reader that is not ready is connected and initialized; cardReaderInitialized then
            // resumes processing.
            if (cardReader.isConnectedAndInitialized()) {
                if (tender instanceof CardTender2) {
                    CardTender2 cardTender = (CardTender2)tender;
                    ECLCardReaderTransactionInterface trans = cardTender.getCardReaderTransaction();
                    ECLCardReaderInterface reader = cardReaderHolder.getCurrentDevice();
                    // A pending application choice goes to the reader first and the stored list is
                    // cleared, so this step does not run again.
                    if (cardTender.isEmvApplicationSelectionMade()) {
                        reader.applicationSelectedForTransaction(trans, cardTender.getSelectedEmvApplication());
                        cardTender.resetEmvApplications();
                    } else if (cardTender.isCardDataRequired()) {
                        // The amount comes from the currency total or the monetary amount; any
                        // other type falls back to zero in ECLCurrencyCode.UNKNOWN.
                        final ECLMoney amountRequired;
                        if (transaction instanceof CurrencyTransaction) {
                            amountRequired = ((CurrencyTransaction)transaction).getTotal();

                        } else if (transaction instanceof MonetaryTransaction) {
                            amountRequired = ((MonetaryTransaction)transaction).getAmount();
                            
                        } else {
                            logger.warn("\n NOT CURRENCY or REFUND \n\n");
                            amountRequired = new ECLMoney(ECLCurrencyCode.UNKNOWN, 0L);
                        }
                        ECLCardReaderTransactionDetails details = new ECLCardReaderTransactionDetails(
                                transaction.getType(), amountRequired);
                        // The allowed entry types are the account's supported types, narrowed by
                        // the tender.
                        EnumSet<ECLCardEntryType> accountCardEntryTypes =
                            processor.getSupportedCardEntryTypesForCardTransaction(transaction.getType());
                        EnumSet<ECLCardEntryType> tenderCardEntryTypes = cardTender.filterCardEntryTypes(accountCardEntryTypes);
                        BaseAccount account = accountRef.get();
                        if (account != null && account.accountListener != null) {
                            ECLTerminalConfiguration tc = account.getTerminalConfiguration();
                            // Terminals configured for CA get a system trace audit number, but
                            // only when the account and its listener are present.
                            if (tc != null && tc.getCountryCode() == ECLCountryCode.CA) {
                                details.generateSystemTraceAuditNumber();
                            }
                        }
                        details.clearCardEntryTypes();
                        // Manual entry excludes the other types. For example, a tender that allows
                        // swipe and manual entry offers only MANUALLY_ENTERED.
                        if (tenderCardEntryTypes.contains(ECLCardEntryType.MANUALLY_ENTERED)) {
                            details.addCardEntryType(ECLCardEntryType.MANUALLY_ENTERED);
                        } else {
                            // add all but manually entered
                            tenderCardEntryTypes.remove(ECLCardEntryType.MANUALLY_ENTERED);
                            details.addCardEntryTypes(tenderCardEntryTypes);
                        }
                        // When a voice referral is required, only credit cards are allowed and
                        // both EMV entry types are removed.
                        if (cardTender.getVoiceReferralRequirement() == ECLVoiceReferralRequirement.REQUIRED) {
                            details.setAllowedPaymentTypes(EnumSet.of(ECLCardType.CREDIT));
                            details.removeCardEntryType(ECLCardEntryType.EMV_CONTACT);
                            details.removeCardEntryType(ECLCardEntryType.EMV_PROXIMITY);
                        } else {
                            EnumSet<ECLCardType> accountCardTypes =
                                processor.getSupportedCardTypesForCardTransaction(transaction.getType());
                            EnumSet<ECLCardType> tenderCardTypes = cardTender.filterCardTypes(accountCardTypes);
                            details.setAllowedPaymentTypes(tenderCardTypes);
                        }
                        // Gratuity is offered only on sales, and only if the transaction requests
                        // it, the account supports it and the reader lists the GRATUITY option.
                        // For example, a reader without that option turns gratuity off even when
                        // the other two are true.
                        if (this.transaction instanceof CurrencyTransaction &&
                            transaction.getType() == ECLTransactionType.SALE) {
                            boolean gratuityRequested = ((CurrencyTransaction)transaction).isGratuityRequested();
                            boolean accountSupportsGratuity = isGratuitySupported(accountRef.get());
                            ECLCardReaderAttributes attrs = cardReader.getAttributesForInitializedCardReader();
                            boolean readerSupportsGratuity = attrs != null && attrs.getOptions().contains(ECLCardReaderOption.GRATUITY);
                            boolean gratuitySupported = gratuityRequested && accountSupportsGratuity && readerSupportsGratuity;
                            details.setGratuitySupported(gratuitySupported);
                            if (gratuitySupported) {
                                details.setGratuityCustomAmountAllowed(
                                        ((CurrencyTransaction)transaction).isGratuityCustomAmountEntryAllowed());
                                details.setGratuityQuickValues(((CurrencyTransaction)transaction).getGratuityQuickValues());
                            }
                        }
                        // A linked refund carries the original transaction's reference to the
                        // reader.
                        if (transaction instanceof LinkedRefundTransaction) {
                            details.setOriginalTransactionAid(
                                    ((LinkedRefundTransaction)transaction).getLinkedReference());
                        }
                        details.setIsNonEmvCreditSignatureRequired(true);
                        details.setCardPresent(cardTender.getCardPresent());

                        // This listener receives the reader transaction's callbacks.
                        reader.startTransaction(this, details);
                    } else {
                        return true;
                    }
                } else {
                    return true;
                }
            } else {
                cardReader.connectAndInitialize(true);
            }

        } else {
            if (!configMatches) {
                logger.info("Looking for a new device because config changed. New one is: \r\n" + config);
            } else {
                logger.info("no card reader selected so findDevices");
            }
            // The search covers every connection type, and its result is handled on a new thread.
            ECCError error = cardReaderHolder.findDevices(new ECLDevicesSearchingListener() {
                @Override
                public void uponSearchingDevice(ECLConnectionMethod connectionMethod) {
                    CardTransactionFlowListener.this.uponSearchingDevice(connectionMethod);
                }
                @Override
                public void devicesSearchFound(String deviceName, ECLDeviceConnectionType connectionType) {}
                @Override
                public void devicesSearchDone(final List<ECLDeviceSearchResult> devices) {
                    new Thread(new Runnable() {
                        public void run() {
                            final AbstractTransaction t;
                            final AbstractTender tnd;
                            final ECLTransactionProcessingListener l;
                            // The payment state is read under the same lock that failTransaction
                            // uses to clear it.
                            synchronized (CardTransactionFlowListener.this) {
                                t = transaction;
                                tnd = tender;
                                l = listener;
                            }
                            // If no reader is found, the payment fails with
                            // ECLTransactionCardReaderNoneAvailable, provided a listener is still
                            // set.
                            if (devices.size() == 0) {
                                logger.info("no card readers found");
                                if (l != null) {
                                    l.transactionDidFail(t, tnd,
                                            Arrays.<ECCError>asList(new ECLCommerceError(
                                                    ECLCommerceError.Codes.ECLTransactionCardReaderNoneAvailable)));
                                }
                            } else {
                                // The configuration used for this search is stored in the holder.
                                cardReaderHolder.setConnectionConfiguration(config);
                                // If several readers are found, the transaction is moved to its
                                // completed state and the client chooses from their names; if
                                // exactly one is found, it is used directly.
                                if (devices.size() > 1) {
                                    if (t != null) {
                                        t.installCompletedState();
                                    }
                                    List<String> deviceNames = new ArrayList<String>();
                                    for (ECLDeviceSearchResult device : devices) {
                                        deviceNames.add(device.getName());
                                    }

                                    logger.info("multiple card readers found so calling listener to select one");
                                    if (l != null) {
                                        l.shouldSetCardReaderToUse(t, tnd,
                                                deviceNames);
                                    }
                                } else {
                                    ECLDeviceSearchResult r = devices.get(0);
                                    logger.info("found one card reader so setting to use: {}", r.getName());
                                    // The single reader is connected only if the payment still
                                    // exists at that moment, checked under the lock.
                                    synchronized (CardTransactionFlowListener.this) {
                                        if (transaction != null) {
                                            connectCardReader((CardReader)cardReaderHolder.selectDeviceByName(
                                                    r.getName(), r.getConnectionTypes()), isProduction);
                                            cardReader.connectAndInitialize(true);
                                        }
                                    }
                                }
                            }
                        }
                    }).start();
                }
            }, ECLDeviceConnectionType.enumSetForAll(), SEARCH_TIMEOUT);
            // An error returned by the search call itself fails the payment at once.
            if (error != null) {
            	listener.transactionDidFail(transaction, tender,
            			Arrays.<ECCError>asList(error));
            }
            return false;
		}
        return false;
	}
	
	/**
	 * Both language helpers call the held reader directly, so a reader must be held when either is
	 * called.
	 */
	public ECLLanguageInformation matchLanguage(ECLLanguageInformation transLanguage) {
        return cardReader.setLanguage(transLanguage);
    }

	public ECLLanguageInformation getReaderLanguage() {
        return cardReader.resetLanguage();
    }

	/**
	 * Returns false when the account has been collected, has no account information, or does not
	 * specify gratuity support.
	 */
	private boolean isGratuitySupported(BaseAccount account) {
        boolean gratuitySupported = false;
        if (account != null) {
        	ECLAccountInformation ai = account.getAccountInformation();
        	if (ai != null) {
        		// A missing gratuity value counts as not supported.
        		gratuitySupported = Boolean.TRUE.equals(ai.isGratuitySupported());
        	}
        }
		return gratuitySupported;
	}

}
