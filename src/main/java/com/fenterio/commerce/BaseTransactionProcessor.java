/*
 * Abstract base for processors that run card transactions: the public process, continue and cancel
 * calls are synchronized on the processor, wrap the caller's listener and then hand the processor
 * itself to the current strategy object. The strategy begins as a DelegatingTransactionState;
 * resetStrategy and useAlternateStrategy swap it between that and a BusyTransactionState, so the
 * same call can take a different path depending on which state was set last. Validation merges
 * errors from the tender, the transaction and an optional validator into one result. The session
 * account is held weakly and may have gone by the time a transaction is processed.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;

import java.lang.ref.WeakReference;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Describes the basic setup a processor might have.
 */
abstract class BaseTransactionProcessor implements ECLTransactionProcessorInterface {
	private static final Logger logger = LoggerFactory
		.getLogger(BaseTransactionProcessor.class);

	/**
	 * Passed into every CardTransactionFlowListener built by createOperation.
	 */
	protected DeviceManager2<ECLCardReaderInterface> cardReaderProvider;
	protected ECLDispatcher dispatcher;
	/**
	 * A weak reference, so get() can return null once the account is no longer held elsewhere;
	 * processTransaction checks for that.
	 */
	protected WeakReference<BaseAccount> sessionRef;
	private TransactionValidator validator;
	/**
	 * Replaced by resetStrategy or useAlternateStrategy; every public entry point reads it at call
	 * time.
	 */
	private TransactionExecutor strategy;

	protected BaseTransactionProcessor(
		ECLDispatcher dispatcher,
		TransactionValidator validator,
		DeviceManager2<ECLCardReaderInterface> cardReaderProvider,
		WeakReference<BaseAccount> sessionRef) {
		this.cardReaderProvider = cardReaderProvider;
		this.dispatcher = dispatcher;
		this.validator = validator;
		this.strategy = new DelegatingTransactionState();
		this.sessionRef = sessionRef;
	}

	protected ECLDispatcher getDispatcher() {

		return this.dispatcher;
	}

	/**
	 * Builds a flow listener bound to this processor and the current session, so flow callbacks
	 * can reach back into this processor.
	 */
	protected CardTransactionFlowListener createOperation(
		AbstractTransaction transaction,
		AbstractTender tender,
		ECLTransactionProcessingListener inputListener) {

		return new CardTransactionFlowListener(
			this.cardReaderProvider,
			inputListener,
			transaction,
			tender,
			this,
			this.sessionRef);
	}

	@Override
	public synchronized void processTransaction(
		ECLTransactionInterface transaction,
		ECLTenderInterface tender,
		ECLTransactionProcessingListener listener) {

		// Casting null gives null, so the cast is safe before the null check, but any transaction
		// that is not an AbstractTransaction throws ClassCastException here.
		AbstractTransaction tx = (AbstractTransaction) transaction;
		BaseAccount ba = this.sessionRef.get();

		// Language information is copied from the account onto the transaction only when both are
		// present; a collected account leaves it unset.
		if (null != ba && null != tx) {
			tx.setLanguageInformation(ba.getLanguageInformation(false));
			tx.getLanguageInformation().getLanguageCode();
			tx.getLanguageInformation().getCountryCode();
		}

		// Wrapping comes before the argument check so that even the illegal-argument failure is
		// reported through the logging and dispatching layer.
		listener = this.wrapListener(listener);

		// A missing tender or transaction is reported as a single ECLIllegalArgument error and the
		// strategy is never reached.
		if (tender == null || transaction == null) {
			listener.transactionDidFail(
				transaction,
				tender,
				Arrays
					.asList(new ECCError[]{new ECLCommerceError(
						ECLCommerceError.Codes.ECLIllegalArgument)}));
			return;
		}

		this.strategy.execute(this, (AbstractTransaction) transaction, (AbstractTender) tender,
			listener);
	}

	@Override
	public synchronized void continueProcessingTransaction(
		ECLTransactionInterface transaction,
		ECLTenderInterface tender,
		ECLTransactionProcessingListener listener) {

		listener = this.wrapListener(listener);
		AbstractTransaction tx = (AbstractTransaction) transaction;

		if (tender == null || transaction == null) {
			listener.transactionDidFail(transaction, tender,
				Arrays
					.asList(new ECCError[]{new ECLCommerceError(
						ECLCommerceError.Codes.ECLIllegalArgument)}));
			return;
		}

		// Continuing is routed to the strategy's fail method with the wrapped listener.
		this.strategy.fail(
			this,
			tx,
			(AbstractTender) tender,
			listener);
	}

	@Override
	public synchronized void cancelTransaction(
		ECLTransactionInterface transaction,
		ECLTenderInterface tender,
		ECLTransactionProcessingListener listener) {
		// Unlike process and continue, null arguments here return silently and the listener is
		// never called.
		if (tender == null || transaction == null) {
			return;
		}

		listener =
			this
				.wrapListener((ECLTransactionProcessingListener) listener);
		this.strategy.cancel(
			this,
			(AbstractTransaction) transaction,
			(AbstractTender) tender,
			listener);
	}

	/**
	 * Calls the given listener directly, without passing it through wrapListener.
	 */
	public void notifyTransactionComplete(
		AbstractTransaction transaction,
		AbstractTender tender, ECLEmvCardTransactionOutcome outcome,
		ECLTransactionProcessingListener listener) {
		listener.transactionDidComplete(transaction, tender, outcome);
	}

	/**
	 * The caller's listener is wrapped twice: a LoggingDispatchingListener that uses this
	 * processor's dispatcher, inside a ForwardingTransactionListener that is the one returned.
	 */
	protected ECLTransactionProcessingListener
	wrapListener(final ECLTransactionProcessingListener listener) {

		LoggingDispatchingListener tmpListener =
			new LoggingDispatchingListener(
				listener,
				this.dispatcher
			);

		return new ForwardingTransactionListener(tmpListener);
	}

	/**
	 * Marks the outcome as declined with a failed reversal and notifies
	 * the handler that the transaction is complete.
	 */
	protected void declineTransaction(
		ECLTransactionInterface transaction,
		ECLTenderInterface tender,
		ECLEmvCardTransactionOutcome outcome,
		ECLTransactionProcessingListener handler) {
		// The result and reversal error are set before the handler is called, so the handler sees
		// the declined outcome.
		outcome.updateResult(ECLTransactionAuthorizationResult.DECLINED);
		outcome
			.setReversalError(new ECLCommerceError(
				ECLCommerceError.Codes.ECLTransactionReversalFailed));
		handler.transactionDidComplete(transaction, tender, outcome);
	}

	abstract void startProcessing(
		AbstractTransaction transaction, AbstractTender tender,
		ECLTransactionProcessingListener listener);

	abstract void continueProcessing(
		AbstractTransaction transaction,
		AbstractTender tender, ECLTransactionProcessingListener listener);

	abstract boolean isAvailable();

	abstract void cancelProcessing(
		AbstractTransaction transaction, AbstractTender tender,
		ECLTransactionProcessingListener listener);

	void resetStrategy() {
		this.strategy = new DelegatingTransactionState();
	}

	void useAlternateStrategy() {
		this.strategy = new BusyTransactionState();
	}

	TransactionValidator getValidator() {

		return this.validator;
	}

	/**
	 * A null transaction gives an empty tender list and an ECLIllegalArgument transaction error; a
	 * null tender with a transaction gives an ECLIllegalArgument tender error plus
	 * transaction.validate(). The validator is asked only when it exists and both arguments are
	 * non-null, and a null answer from it falls back to merging the two lists.
	 */
	@Override
	public ECLValidationErrors validateTransaction(ECLTransactionInterface transaction,
												   ECLTenderInterface tender) {
		ECLValidationErrors tenderErrors;
		ECLValidationErrors transactionErrors;

		if (transaction != null) {
			if (tender != null) {
				tenderErrors = tender.validate(transaction
					.getType());
			} else {
				tenderErrors = new ECLValidationErrors();
				tenderErrors.addError(ECLCommerceError.Codes.ECLIllegalArgument);
			}

			transactionErrors = transaction.validate();
		} else {
			tenderErrors = new ECLValidationErrors();
			transactionErrors = new ECLValidationErrors();
			transactionErrors.addError(ECLCommerceError.Codes.ECLIllegalArgument);
		}

		if (this.getValidator() != null) {
			ECLValidationErrors subclassErrors = null;

			if (transaction != null && tender != null) {
				subclassErrors = this.getValidator().validate(transaction,
					tender);
			}

			if (subclassErrors != null) {
				return ECLValidationErrors.merge(Arrays.asList(tenderErrors,
					transactionErrors, subclassErrors));
			}
		}

		return ECLValidationErrors.merge(Arrays.asList(tenderErrors,
			transactionErrors));
	}

	/**
	 * Passes only the list of errors to the listener, not the ECLValidationErrors object.
	 */
	void notifyTransactionFailed(
		AbstractTransaction transaction, ECLTenderInterface tender,
		ECLValidationErrors errors, ECLTransactionProcessingListener listener) {

		listener.transactionDidFail(transaction, tender, errors.getErrors());
	}
}
