/*
 * Drives a card reader through connect, initialization, update, reset, reboot, transactions and
 * standalone requests by posting each request to the commerce dispatcher and handing it, with a
 * callback listener, to whichever state object is current. That state object decides whether the
 * request applies and answers through the listener, whose callbacks move currentState with
 * setState and notify application listeners through broadcasters or per-call dispatchers built on
 * the callback dispatcher. Shared mutable data is currentState, the updating flag, the single
 * registered disconnect listener and the active TransactionListener, much of it touched under
 * lock. A transaction begins with startTransaction and is bound to the machine when its listener's
 * started() runs. Every follow-up call is checked by isTransactionValid, and the transaction ends
 * when that listener's completed() chooses the next state and clears the binding.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;
import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLSessionKeyType;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class CardReaderStateMachine 
{
	// states
	private static final CardReaderStateMachineCommands disconnectedState = new CardReaderDisconnectedState();
	/**
	 * State objects are static, so every machine instance shares one object per state. setState
	 * and isWaitingOnTransactionResponse compare states with ==, so they match exactly these
	 * instances.
	 */
	private static final CardReaderStateMachineCommands connectingState = new CardReaderConnectingState();
	private static final CardReaderStateMachineCommands connectedState = new CardReaderConnectedState();
	private static final CardReaderStateMachineCommands initializingState = new CardReaderInitializingState();
	private static final CardReaderStateMachineCommands initializedState = new CardReaderInitializedState();
	private static final CardReaderStateMachineCommands disconnectingState = new CardReaderDisconnectingState();

	/**
	 * Maintenance states, each entered from a listener's started() callback: updatingState by
	 * updateCardReader, updatingKeysState by updateKeys, resettingState by resetCardReader and
	 * rebootingState by rebootCardReader.
	 */
	private static final CardReaderStateMachineCommands updatingState = new CardReaderUpdatingState();
	private static final CardReaderStateMachineCommands updatingKeysState = new CardReaderUpdatingKeysState();
	private static final CardReaderStateMachineCommands resettingState = new CardReaderResettingState();
	private static final CardReaderStateMachineCommands rebootingState = new CardReaderRebootingState();

	/**
	 * Most of these are set from TransactionListener callbacks as the reader reports progress. The
	 * error-while-waiting and disconnect-while-waiting states are reached through nextState in
	 * completed() or from the disconnect listener. The standalone state is entered by PIN,
	 * signature, card data, amount, MAC and session-key requests.
	 */
	private static final CardReaderStateMachineCommands transactionStartedState = new CardReaderTransactionStartedState();
	private static final CardReaderStateMachineCommands waitingRequestedSessionKeysState = new CardReaderWaitingRequestedSessionKeysState();
	private static final CardReaderStateMachineCommands waitingApplicationSelectionState = new CardReaderWaitingApplicationSelectionState();
	private static final CardReaderStateMachineCommands emvTransactionWaitingOnResponseState = new CardReaderEmvTransactionWaitingOnResponseState();
	private static final CardReaderStateMachineCommands canceledEmvTransactionWaitingOnResponseState = new CardReaderCanceledEmvTransactionWaitingOnResponseState();
	private static final CardReaderStateMachineCommands errorWhileEmvTransactionWaitingOnResponseState = new CardReaderErrorWhileEmvTransactionWaitingOnResponseState();
	private static final CardReaderStateMachineCommands disconnectWhileEmvTransactionWaitingOnResponseState = new CardReaderDisconnectWhileEmvTransactionWaitingOnResponseState();
	private static final CardReaderStateMachineCommands magStripeTransactionWaitingOnResponseState = new CardReaderMagStripeTransactionWaitingOnResponseState();
	private static final CardReaderStateMachineCommands disconnectedWhileMagStripeTransactionWaitingOnResponseState = new CardReaderDisconnectedWhileMagStripeTransactionWaitingOnResponseState();
	private static final CardReaderStateMachineCommands standaloneTransactionInProgressState = new CardReaderStandaloneTransactionInProgressState();
	private static final CardReaderStateMachineCommands emvTransactionAuthorizationConfirmedState = new CardReaderEmvTransactionAuthorizationConfirmedState();

	private static final Logger LOG = LoggerFactory.getLogger(CardReaderStateMachine.class);

	/**
	 * Monitor taken by most listener callbacks and around the calls into currentState for update,
	 * pairing, reset, reboot, transaction and standalone requests. The connect, initialize and
	 * disconnect paths and the disconnect listener run without it.
	 */
	private final Object lock = new Object();
	
	/**
	 * Handed to every application-facing broadcaster and per-call listener dispatcher, so results
	 * reach the caller through it rather than directly from the state callbacks.
	 */
	private final ECLDispatcher callbackDispatcher;
	/**
	 * Every public operation posts its work here instead of running it on the caller's thread.
	 */
	private final ECLDispatcher commerceDispatcher;
	
	/**
	 * Fans each event out to every card reader listener added through addCardReaderListener;
	 * device status events go through the second broadcaster.
	 */
	private final CardReaderListenerBroadcaster cardReaderListenerDispatcher;
	private final DeviceStatusListenerBroadcaster deviceStatusListenerDispatcher;

	/**
	 * At most one is registered at a time. registerDisconnectListener returns early while this is
	 * set, and each disconnect callback removes it from the reader and nulls it, so a later
	 * connect or update completion can register a fresh one.
	 */
	private CardReaderImplInterface.DisconnectListener disconnectListener;
	/**
	 * True from an update's started() until its completed() or failed(). Initialization reads it
	 * so that an out-of-date reader is neither updated again nor disconnected while an update is
	 * already running.
	 */
	private boolean updating;
	/**
	 * Never null once the constructor has run; every command is dispatched polymorphically on it.
	 */
	private CardReaderStateMachineCommands currentState;
	/**
	 * Set in TransactionListener.started() and cleared in its completed(); null means no
	 * transaction is bound, and isTransactionValid and cancelTransaction stop early in that case.
	 */
	private TransactionStateListener transactionListener;
	
	/**
	 * The given dispatcher delivers application callbacks, while state work is posted to the
	 * dispatcher returned by the commerce factories.
	 */
	CardReaderStateMachine(ECLDispatcher dispatcher) 
	{
		this.callbackDispatcher = dispatcher;
		this.commerceDispatcher = ECLCommerce.commerceFactories.getDispatcher();
		this.cardReaderListenerDispatcher = new CardReaderListenerBroadcaster(dispatcher);
		this.deviceStatusListenerDispatcher = new DeviceStatusListenerBroadcaster(dispatcher);

		// The first transition logs the old state as null because currentState starts unset.
		setState(disconnectedState);
	}

	public void addCardReaderListener(final ECLCardReaderListener a_cardReaderListener) 
	{
		cardReaderListenerDispatcher.addListener(a_cardReaderListener);
	}

	public void removeCardReaderListener(final ECLCardReaderListener a_cardReaderListener) {
		cardReaderListenerDispatcher.removeListener(a_cardReaderListener);
	}

	public void addDeviceStatusListener(final ECLDeviceStatusListener a_listener) 
	{
		deviceStatusListenerDispatcher.addListener(a_listener);
	}

	public void removeDeviceStatusListener(final ECLDeviceStatusListener a_listener) 
	{
		deviceStatusListenerDispatcher.removeListener(a_listener);
	}

	/**
	 * Only swaps the reference and logs it; a repeated state is ignored without logging. No
	 * listener is notified here, so callers send their own notifications.
	 */
	private void setState(CardReaderStateMachineCommands a_state) 
	{
		final CardReaderStateMachineCommands oldState = currentState;

		if (a_state == oldState) 
		{
			return;
		}
		LOG.info( "setting state to {} from {}", a_state, oldState );
		currentState = a_state;
	}

	/**
	 * Idleness is whatever the current state reports through isAvailable.
	 */
	public boolean isIdle() {
		return currentState.isAvailable();
	}
	
	/**
	 * Called after a connect completes or finds the reader already connected. The will-initialize
	 * broadcast goes out at once, while the initialization itself is posted as a separate
	 * dispatcher task.
	 */
	private void initializeCardReader(final CardReader cardReader, final boolean updateIfNecessary) 
	{
		cardReaderListenerDispatcher.cardReaderConnectedAndWillInitialize(cardReader);
		
		commerceDispatcher.postRunnable(new Runnable() 
		{
			@Override
			public void run() 
			{
				// Initialization is started through the current state's cancelState command. The
				// state answers with started, completed, alreadyThere or failed, and the callbacks
				// below choose the resulting state.
				currentState.cancelState(cardReader, new StateListener() 
				{
					@Override
					public void started()
					{
						setState(initializingState);
					}
					
					@Override
					public void completed()
					{
						// The state is set to initialized before the up-to-date check, so an error
						// in that check has to step back down to connected.
						setState(initializedState);

						boolean isUpToDate;
						try 
						{
							isUpToDate = cardReader.isUpToDate();
						} 
						catch (ECLCommerceException e) 
						{
							// A failing version check is reported as an initialization error, and
							// the reader is left connected but not initialized.
							LOG.error( "isUpToDate threw exception: code {}", e.getCode().name() );
							
			            	ECLCommerceError error = new ECLCommerceError(e.getCode());
							cardReaderListenerDispatcher.cardReaderConnectionOrInitializationError(cardReader, error);
							setState(connectedState);
							return;
						}
						// Three outcomes. If the reader is up to date, or an update is already
						// running, cardReaderInitialized is broadcast. If it is out of date with
						// updateIfNecessary true, an update is forced. If it is out of date with
						// updateIfNecessary false, a needs-update error is reported and the reader
						// is disconnected.
						if (!isUpToDate && !updating) 
						{
							if (updateIfNecessary) 
							{
								// Returns without cardReaderInitialized. The update's completed
								// callback passes the finish on through attachReaderListener of the
								// state captured when the update began.
								cardReader.update(true);
								return;
							}
							
        					cardReaderListenerDispatcher.cardReaderConnectionOrInitializationError(cardReader, new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderNeedsUpdate));
	        					 
							cardReader.disconnect();
							return;
						}
						
						cardReaderListenerDispatcher.cardReaderInitialized(cardReader);
					}

					@Override
					public void alreadyThere() {
						// Already initialized: the initialized event is repeated, with no state
						// change and no version check.
						cardReaderListenerDispatcher.cardReaderInitialized(cardReader);
					}

					@Override
					public void failed(ECCError a_error) {
						cardReaderListenerDispatcher.cardReaderConnectionOrInitializationError(cardReader, a_error);
						// Failure falls back to connectedState, leaving the reader connected so
						// initialization can be tried again.
						setState(connectedState);
					}
					
					@Override
					public void inProgress()
					{
					}

					@Override
					public void progress(ECLTransactionProgress a_progress) {
						cardReaderListenerDispatcher.cardReaderProgress(cardReader, a_progress);
					}
				});
			}
		});
	}

	/**
	 * Posts the connect to the commerce dispatcher; the current state's enterState decides whether
	 * a connection is started, already exists or is refused.
	 */
	public void connectCardReader( final CardReader cardReader, final boolean updateIfNecessary) 
	{
		final CardReaderStateMachine machine = this;
		
		commerceDispatcher.postRunnable( new Runnable() 
		{
			@Override 
			public void run() 
			{
				currentState.enterState(cardReader, new StateListener() 
				{
					@Override
					public void started() 
					{
						machine.setState(connectingState);
					}


					@Override
					public void completed() 
					{
						// The disconnect listener is registered before the state moves to
						// connected, so a drop is observed from the moment the machine considers
						// the reader connected. Initialization is then posted, and the CONNECTED
						// device status is broadcast.
						registerDisconnectListener(cardReader);
						machine.setState(connectedState);
						machine.initializeCardReader(cardReader, updateIfNecessary);

						deviceStatusListenerDispatcher.deviceConnectionStateChanged( cardReader, ECLDeviceConnectionState.CONNECTED );
					}

					@Override
					public void alreadyThere() 
					{
						// Already connected: no state change or new disconnect listener, only
						// another initialization pass.
						machine.initializeCardReader(cardReader, updateIfNecessary);
					}

					@Override
					public void failed(ECCError a_error) 
					{
						cardReaderListenerDispatcher.cardReaderConnectionOrInitializationError(cardReader, a_error);
						
						// Update-related failures are reported but leave the state alone, so an
						// updating or updating-keys state is not overwritten with disconnected.
						if( (a_error instanceof ECLCommerceError) &&
							((ECLCommerceError)a_error).contains( EnumSet.of( ECLCommerceError.Codes.ECLCardReaderUpdating, ECLCommerceError.Codes.ECLCardReaderUpdatingKeys ) ) )
						{
							return;
						}
						
						setState(disconnectedState);
					}

					@Override
					public void progress(ECLTransactionProgress a_progress) 
					{
						cardReaderListenerDispatcher.cardReaderProgress(cardReader, a_progress);
					}
					@Override
					public void inProgress()
					{
					}
				});
			}
		});
	}

	/**
	 * The early return keeps a single disconnect listener per machine even when both connect and
	 * update completion call this.
	 */
	private void registerDisconnectListener(final CardReader cardReader) {
		if (disconnectListener != null) {
			return;
		}
		disconnectListener = new CardReaderImplInterface.DisconnectListener() {
			@Override
			public void onDisconnect() {
				// On a drop, the current state picks one of four callbacks depending on whether a
				// transaction is waiting on an EMV response, an EMV confirmation or a mag-stripe
				// response, or none of these.
				currentState.startDisconnected(cardReader, new DisconnectedStateListener() {

					@Override
					public void disconnected() {
						// The flag passed to cardReaderDisconnected is true only when no
						// transaction is active at the time of the drop.
						final ECLCardReaderTransactionInterface activeTransaction = cardReader.getActiveTransaction();
						cardReaderListenerDispatcher.cardReaderDisconnected( cardReader, activeTransaction == null );
						cardReader.getImplementation().removeDisconnectListener( disconnectListener );
						// With an active transaction, stopTransaction takes over and the state is
						// not set here; with none, the machine goes straight to disconnectedState.
						if (activeTransaction != null) {
							cardReader.stopTransaction(true);
						} else {
							setState(disconnectedState);
						}
						
						disconnectListener = null;					

						deviceStatusListenerDispatcher.deviceConnectionStateChanged( cardReader, ECLDeviceConnectionState.DISCONNECTED );
					}

					@Override
					public void disconnectAfterEmvResponse() {
						// The disconnect error is recorded only if the transaction has no error
						// yet, so an earlier failure reason is kept. Example: a listener holding a
						// canceled error keeps canceled.
						if ((transactionListener != null) && (transactionListener.getError() == null)) {
							ECLCommerceError error = new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderDisconnected);
							transactionListener.setError(error);
						}
						// This state keeps the pending EMV outcome handleable after the drop;
						// isWaitingOnTransactionResponse counts it as waiting.
						setState(disconnectWhileEmvTransactionWaitingOnResponseState);
						cardReaderListenerDispatcher.cardReaderDisconnected( cardReader, true );
						cardReader.getImplementation().removeDisconnectListener( disconnectListener );
						disconnectListener = null;
					}

					@Override
					public void disconnectAfterEmvConfirmation() {
						// After an EMV confirmation, an active transaction is stopped; otherwise
						// the mismatch is logged and the machine simply becomes disconnected.
						if (cardReader.getActiveTransaction() != null) {
							cardReaderListenerDispatcher.cardReaderDisconnected( cardReader, true );
							cardReader.stopTransaction(true);
							
						} else {
							LOG.error("emv confirmation but no txn");
							setState(disconnectedState);
							cardReaderListenerDispatcher.cardReaderDisconnected( cardReader, false );
						}
						cardReader.getImplementation().removeDisconnectListener( disconnectListener );
						disconnectListener = null;
					}

					@Override
					public void disconnectAfterMagStripeResponse() {
						// Like the EMV case, but no transaction error is recorded before entering
						// the mag-stripe disconnect state.
						setState(disconnectedWhileMagStripeTransactionWaitingOnResponseState);
						cardReaderListenerDispatcher.cardReaderDisconnected( cardReader, true );
						cardReader.getImplementation().removeDisconnectListener( disconnectListener );
						disconnectListener = null;
					}
				});
			}
		};
		cardReader.getImplementation().addDisconnectListener(disconnectListener);
	}


	/**
	 * True in the four states where a transaction awaits its host response, whether or not the
	 * reader is still connected. disconnectCardReader uses it to keep those states intact.
	 */
	private boolean isWaitingOnTransactionResponse() 
	{
		return currentState == emvTransactionWaitingOnResponseState ||
			   currentState == magStripeTransactionWaitingOnResponseState ||
			   currentState == disconnectedWhileMagStripeTransactionWaitingOnResponseState ||
			   currentState == disconnectWhileEmvTransactionWaitingOnResponseState;
	}

	/**
	 * A requested disconnect goes through the current state's suspendState. The state captured at
	 * the start is restored if the disconnect fails.
	 */
	public void disconnectCardReader(final CardReader cardReader) {
		commerceDispatcher.postRunnable(new Runnable() {

			@Override
			public void run() {
				final CardReaderStateMachineCommands oldState = currentState;
				currentState.suspendState(cardReader, new StateListener() {

					@Override
					public void started() {
						// Any bound transaction gets an on-demand-disconnect error, overwriting an
						// earlier one, before the state changes.
						if (transactionListener != null) {
							transactionListener.setError(new ECLCommerceError(ECLCommerceError.Codes.ECLOnDemandDisconnect));
						}
						
						// While a host response is pending the state is kept, so the later outcome
						// call still finds the waiting state instead of disconnecting.
						if (!isWaitingOnTransactionResponse()) {
							setState(disconnectingState);
						}
					}

					@Override
					public void completed() {
						if (!isWaitingOnTransactionResponse()) {
							setState(disconnectedState);
						}
					}

					@Override
					public void alreadyThere() {
					}

					@Override
					public void failed(ECCError a_error) {
						// Failure returns to the state that was current when the request ran and
						// reports the error to the card reader listeners.
						setState(oldState);
						cardReaderListenerDispatcher.cardReaderConnectionOrInitializationError(cardReader, a_error);
					}
					
					@Override
					public void inProgress()
					{
					}
					
					@Override
					public void progress(ECLTransactionProgress a_progress) 
					{
						cardReaderListenerDispatcher.cardReaderProgress(cardReader, a_progress);
					}
				});
			}
		});
	}

	/**
	 * Callback contract for state commands. Each operation supplies its own implementation, and
	 * that implementation decides which state to enter and which application listener to notify
	 * for started, completed, alreadyThere, failed, progress and inProgress.
	 */
	abstract static class StateListener {

		abstract public void started();

		abstract public void completed();

		abstract public void alreadyThere();

		abstract public void failed(ECCError a_error);

		abstract public void progress(ECLTransactionProgress a_progress);
		
		abstract public void inProgress();
	}

	/**
	 * Updates the reader through the current state's enterStateWithFlag, passing a_force. The
	 * state current before the update is restored when it completes.
	 */
	public void updateCardReader(final CardReader a_cardReader, final boolean a_force) 
	{
		commerceDispatcher.postRunnable(new Runnable() {
			@Override
			public void run() 
			{
				final CardReaderStateMachineCommands oldState = currentState;				
				StateListener l = new StateListener() 
				{
					@Override
					public void started()  {
						// The updating flag and updatingState are set together under lock, so a
						// concurrent initialization sees both or neither.
						synchronized(lock) {
							updating = true;
							setState(updatingState);
							
							cardReaderListenerDispatcher.cardReaderWillUpdateConfiguration( a_cardReader );
						}
					}

					@Override 
					public void completed() {
						synchronized(lock) {
							// Order matters here: clear the flag, register a disconnect listener
							// if none is held, restore the previous state, then let that state
							// report through attachReaderListener.
							updating = false;
							registerDisconnectListener( a_cardReader );
							setState(oldState);
							oldState.attachReaderListener(a_cardReader, cardReaderListenerDispatcher);
						}
					}

					@Override
					public void alreadyThere() 
					{
					}

					@Override
					public void failed(ECCError a_error) {
						synchronized(lock) {
							updating = false;
							// Only an update still in updatingState drops to connected. If another
							// path, such as a disconnect, has already moved the state, that newer
							// state is kept.
							if (currentState == updatingState) {
								setState(connectedState);
							}
							// The error goes out through the pre-update state, so it reaches
							// listeners the way that state reports errors.
							oldState.reportReaderListenerError(a_cardReader, cardReaderListenerDispatcher, a_error);
						}
					}
										
					@Override
					public void inProgress()
					{
					}
				
					@Override
					public void progress(ECLTransactionProgress a_progress) {
						synchronized(lock) {
							cardReaderListenerDispatcher.cardReaderProgress(a_cardReader, a_progress);
						}
					}
				};

				synchronized(lock) {
					currentState.enterStateWithFlag(a_cardReader, l, a_force );
				}
			}
		});
	}

	/**
	 * Pairing changes no machine state; it runs through the current state's closeState, and
	 * results go only to the per-call pairing dispatcher.
	 */
	public void pairCardReader(final CardReader a_cardReader, final ECLDevicePairingListener a_listener)  
	{
		final DevicePairingListenerDispatcher devicePairingListenerDispatcher = new DevicePairingListenerDispatcher(a_listener, callbackDispatcher);
		commerceDispatcher.postRunnable( new Runnable()  
		{
			@Override
			public void run()  
			{
				StateListener l = new StateListener() 
				{
					@Override
					public void started()  
					{
						synchronized(lock) 
						{
							// Success and failure both emit DEVICE_PAIRING_COMPLETED before the
							// final succeeded or failed call, so a progress display can close in
							// either case.
							devicePairingListenerDispatcher.devicePairingProgress(a_cardReader, ECLTransactionProgress.DEVICE_PAIRING_STARTED);
						}
					}

					@Override 
					public void completed()  
					{
						synchronized(lock) 
						{
							devicePairingListenerDispatcher.devicePairingProgress(a_cardReader, ECLTransactionProgress.DEVICE_PAIRING_COMPLETED);
							devicePairingListenerDispatcher.devicePairingSucceeded(a_cardReader);
						}
					}

					@Override
					public void alreadyThere() 
					{
					}

					@Override
					public void failed(ECCError a_error)  
					{
						synchronized(lock) 
						{
							devicePairingListenerDispatcher.devicePairingProgress(a_cardReader, ECLTransactionProgress.DEVICE_PAIRING_COMPLETED);
							devicePairingListenerDispatcher.devicePairingFailed(a_cardReader, a_error);
						}
					}

					@Override
					public void progress(ECLTransactionProgress a_progress) 
					{
						synchronized(lock) 
						{
							devicePairingListenerDispatcher.devicePairingProgress(a_cardReader, a_progress);
						}
					}
										
					@Override
					public void inProgress()
					{
					}
				};

				synchronized(lock) 
				{
					currentState.closeState(a_cardReader, l);
				}

			}
		});
		
	}

	/**
	 * Reset goes through the current state's resumeState. Success always lands in
	 * initializedState, whatever state the reset started from.
	 */
	public void resetCardReader(final CardReader a_cardReader )
	{
		commerceDispatcher.postRunnable(new Runnable()
		{
			@Override
			public void run()
			{
				final CardReaderStateMachineCommands oldState = currentState;				
				StateListener l = new StateListener() 
				{
					@Override
					public void started()  
					{
						synchronized(lock) 
						{
							setState(resettingState);
							cardReaderListenerDispatcher.cardReaderProgress( a_cardReader, ECLTransactionProgress.PIN_PAD_RESETTING );
							cardReaderListenerDispatcher.cardReaderWillReset( a_cardReader );						
						}					
					}

					@Override 
					public void completed()  
					{
						synchronized(lock) 
						{
							// Any transaction is stopped before the state becomes initialized, so
							// nothing stays bound to a reader that has just been reset.
							a_cardReader.stopTransaction( false );
							setState(initializedState);
							cardReaderListenerDispatcher.cardReaderDidReset( a_cardReader );
						}
					}

					@Override
					public void alreadyThere() 
					{
					}

					@Override
					public void failed(ECCError a_error) 
					{
						synchronized(lock) 
						{
							// The error's debug description is compared without case against the
							// unsupported-feature code's text. On a match the transaction is left
							// running, because the reader did not reset.
							if( !a_error.getDebugDescription().equalsIgnoreCase( ECLCommerceError.Codes.ECLCardReaderUnsupportedFeature.toString() ) )
							{
								a_cardReader.stopTransaction( false );
							}
							// Failure restores the state captured before the reset and reports
							// through the reset-error callback.
							setState( oldState );
							
							cardReaderListenerDispatcher.cardReaderResetError( a_cardReader, a_error );							
						}
					}
										
					@Override
					public void inProgress()
					{
					}
				
					@Override
					public void progress(ECLTransactionProgress a_progress) {
						synchronized(lock) {
							cardReaderListenerDispatcher.cardReaderProgress(a_cardReader, a_progress);
						}
					}
				};

				synchronized(lock) {
					currentState.resumeState(a_cardReader, l );
				}
			}
		});
	}

	/**
	 * Reboot goes through the current state's resetState. A completed reboot leaves the machine
	 * disconnected, so the reader must be connected again.
	 */
	public void rebootCardReader(final CardReader a_cardReader )
	{
		commerceDispatcher.postRunnable(new Runnable()
		{
			@Override
			public void run()
			{
				final CardReaderStateMachineCommands oldState = currentState;				
				StateListener l = new StateListener() 
				{
					@Override
					public void started()  
					{
						synchronized(lock) 
						{
							setState(rebootingState);
							cardReaderListenerDispatcher.cardReaderProgress( a_cardReader, ECLTransactionProgress.PIN_PAD_REBOOTING );
							cardReaderListenerDispatcher.cardReaderWillReboot( a_cardReader );						
						}					
					}

					@Override 
					public void completed()  
					{
						synchronized(lock) 
						{
							setState(disconnectedState);
						}
					}

					@Override
					public void alreadyThere() 
					{
					}

					@Override
					public void failed(ECCError a_error) 
					{
						synchronized(lock) 
						{
							// A failed reboot restores the state captured when the request ran.
							setState( oldState );
							
							cardReaderListenerDispatcher.cardReaderRebootError( a_cardReader, a_error );
						}
					}
										
					@Override
					public void inProgress()
					{
					}
				
					@Override
					public void progress(ECLTransactionProgress a_progress) 
					{
						synchronized(lock) 
						{
							cardReaderListenerDispatcher.cardReaderProgress(a_cardReader, a_progress);
						}
					}
				};

				synchronized(lock) 
				{
					currentState.resetState(a_cardReader, l );
				}
			}
		});
	}

	/**
	 * A new TransactionListener is built per call, but it becomes the machine's
	 * transactionListener only in its started() callback. A start refused by the current state
	 * therefore does not displace a running transaction.
	 */
	public void startTransaction(final CardReader a_cardReader, final ECLCardReaderTransactionListener a_transactionListener, final ECLCardReaderTransactionDetails a_transactionDetails)
	{
		commerceDispatcher.postRunnable( new Runnable() 
		{			
			@Override
			public void run() 
			{
				synchronized(lock) 
				{
					DispatchingCardReaderTransactionListener listener = new DispatchingCardReaderTransactionListener(a_transactionListener, callbackDispatcher);
					TransactionListener t = new TransactionListener(a_cardReader, listener);
					
					// The state decides whether a transaction may begin; refusals arrive as
					// alreadyThere, inProgress or failed on the new listener.
					currentState.startTransaction2( a_cardReader, t, a_transactionDetails );					
				}
			}
		});
	}

	/**
	 * Failure is forwarded to the state only after isTransactionValid confirms that the
	 * transaction passed in is the active one.
	 */
	public void failTransaction(final CardReader reader, final ECLCardReaderTransactionInterface a_transaction, final ECCError a_error) 
	{
		commerceDispatcher.postRunnable(new Runnable() 
		{
			@Override
			public void run() 
			{
				synchronized(lock) 
				{
					if (!isTransactionValid(reader, a_transaction)) 
					{
						return;
					}
					currentState.failTransaction(reader, a_transaction, a_error, transactionListener);
				}
			}
		});
	}
	
	public void handleEmvTransactionOutcome(final CardReader reader, final ECLCardReaderTransactionInterface a_transaction, final ECLEmvCardTransactionOutcome a_transactionOutcome) 
	{
		commerceDispatcher.postRunnable( new Runnable() 
		{
			@Override
			public void run() 
			{
				synchronized(lock) 
				{
					// A null outcome is logged but still validated and passed to the state.
					if( a_transactionOutcome != null ) 
					{
						a_transactionOutcome.simpleDescription();
					}
					else
					{
						LOG.warn( "received emv outcome... no outcome" );
					}

					if (!isTransactionValid(reader, a_transaction)) {
						return;
					}
					currentState.completeEmvCardTransaction( reader, a_transaction, a_transactionOutcome, transactionListener);
				}
			}
		});
	}
	
	/**
	 * Mag-stripe outcomes follow the same validation as EMV outcomes before reaching
	 * completeCardTransaction.
	 */
	public void handleMagStripeTransactionOutcome(final CardReader a_cardReader, final ECLCardReaderTransactionInterface a_transaction, final ECLCardTransactionOutcome a_transactionOutcome) 
	{
		commerceDispatcher.postRunnable(new Runnable() 
		{
			@Override
			public void run() 
			{
				synchronized(lock) 
				{
					if (!isTransactionValid(a_cardReader, a_transaction)) {
						return;
					}
					currentState.completeCardTransaction(a_cardReader, a_transaction, a_transactionOutcome, transactionListener);
				}
			}
		});
	}

	/**
	 * The application's EMV choice reaches the state only for the active transaction, paired with
	 * the bound transaction listener.
	 */
	public void selectEmvApplication(final CardReader a_cardReader, final ECLCardReaderTransactionInterface a_transaction, final ECLEmvApplication a_emvApplication)
	{
		commerceDispatcher.postRunnable(new Runnable() 
		{		
			@Override
			public void run() 
			{
				synchronized(lock) 
				{
					if( !isTransactionValid(a_cardReader, a_transaction)) 
					{
						return;
					}
					currentState.selectEmvApplication( a_cardReader, a_transaction, a_emvApplication, transactionListener);
				}
			}
		});
	}

	public void loadTransactionSessionKeys(final CardReader a_cardReader, final ECLCardReaderTransactionInterface a_transaction, final List<ECLSessionKey> a_sessionKeys)
	{
		commerceDispatcher.postRunnable(new Runnable() 
		{
			@Override
			public void run() 
			{
				synchronized(lock) 
				{
					// keys are only loaded for the active transaction
					if (!isTransactionValid(a_cardReader, a_transaction)) 
					{
						return;
					}
					// loadSessionKeys posts again, so the load runs as a later dispatcher task and
					// moves through the standalone state. Only its error is fed back, as an
					// external transaction failure.
					loadSessionKeys( a_cardReader, a_sessionKeys, new ECLCardReaderLoadSessionKeysListener() 
					{					
						@Override
						public void cardReaderProgress(ECLCardReaderInterface a_cardReader, ECLTransactionProgress a_progress) 
						{
							// do nothing
						}

						@Override
						public void cardReaderLoadedSessionKeys(ECLCardReaderInterface a_cardReader) 
						{
							// do nothing
						}

						@Override
						public void cardReaderLoadSessionKeysError(ECLCardReaderInterface a_cardReader, ECCError a_error) 
						{
							// The null check is needed because the transaction may have ended
							// before the load failed.
							if( transactionListener != null ) 
							{
								transactionListener.transactionFailedFromExternal( a_transaction, a_error );
							}
						}
					});
				}
			}
		});
	}
	
	/**
	 * Passes only when a transaction listener is bound and the reader's active transaction is the
	 * very object passed in.
	 */
	private boolean isTransactionValid(CardReader a_cardReader, ECLCardReaderTransactionInterface a_transaction) 
	{
		if (transactionListener == null) 
		{
			LOG.info("CardReaderStateMachine: continueTransaction, no transactionListener set. " );			
			return false;
		}
		// With no active transaction, the bound listener reports no-transaction-in-progress
		// against the passed transaction and then runs its normal completion, which picks the next
		// state.
		if (a_cardReader.getActiveTransaction() == null) 
		{
			transactionListener.transactionFailed(a_transaction, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionNoneInProgress));
			transactionListener.completed();
			return false;
		}
		// A different transaction object is reported as an illegal argument, followed by the same
		// completion step as a normal finish.
		if (a_cardReader.getActiveTransaction() != a_transaction) 
		{
			transactionListener.transactionFailed(a_transaction, new ECLCommerceError(ECLCommerceError.Codes.ECLIllegalArgument));
			transactionListener.completed();
			return false;
		}
		return true;
	}
	
	/**
	 * Cancel is handed to the state's continueTransactionWithFlag with the bound listener.
	 * a_transaction is not checked against the active transaction here.
	 */
	public void cancelTransaction(final CardReader a_cardReader, final ECLCardReaderTransactionInterface a_transaction, final boolean a_cancelDueForDisconnect, final boolean a_cancelWithoutWaitingForResponse)
	{
		commerceDispatcher.postRunnable(new Runnable() 
		{		
			@Override
			public void run() 
			{
				synchronized(lock) 
				{
					if( transactionListener == null) 
					{
						LOG.info("CardReaderStateMachine: cancelTransaction, no transactionListener set" );
						return;
					}
					currentState.continueTransactionWithFlag(a_cardReader, a_transaction, transactionListener, a_cancelWithoutWaitingForResponse);
	
					// A cancel caused by a disconnect forces disconnectedState after the state has
					// handled the cancel, whatever state that handling chose.
					if (a_cancelDueForDisconnect) 
					{
						setState(disconnectedState);
					}
				}
			}
		});
	}

	/**
	 * Per-transaction bridge between state callbacks and the application's transaction listener.
	 * It carries the last error and an optional next state for completed() to apply.
	 */
	private class TransactionListener extends TransactionStateListener 
	{
		private final CardReader cardReader;
		private final DispatchingCardReaderTransactionListener dispatchListener;

		/**
		 * Last error seen, written by setError, transactionFailed, transactionFailedFromExternal
		 * and the private failed.
		 */
		private ECCError error;
		/**
		 * Overrides the state chosen at completion. It is set for reader disconnects and for
		 * errors while an EMV response is pending, and completed() consumes and clears it.
		 */
		private CardReaderStateMachineCommands nextState;

		public TransactionListener(CardReader a_cardReader, DispatchingCardReaderTransactionListener a_dispatchListener) 
		{
			this.cardReader = a_cardReader;
			this.dispatchListener = a_dispatchListener;
		}

		@Override
		public void transactionStarted(final ECLCardReaderTransactionInterface a_transaction) 
		{
			synchronized(lock) 
			{
				// The active transaction is stored before the started event goes out, so
				// validation of any reply from the application already sees it.
				cardReader.setActiveTransaction(a_transaction);
				dispatchListener.cardReaderTransactionStarted(cardReader, a_transaction);
			}
		}

		@Override
		public void started() 
		{
			synchronized(lock) 
			{
				// Binding happens here rather than in the constructor, so only a start the state
				// accepted replaces the machine's transaction listener.
				transactionListener = this;

				dispatchListener.cardReaderProgress(cardReader, ECLTransactionProgress.CARD_READER_TRANSACTION_STARTED);
				setState(transactionStartedState);
			}
		}
		
		@Override
		public void setError(ECCError a_error) 
		{
			this.error = a_error;
		}

		@Override
		public ECCError getError() 
		{
			return error;
		}
	
		@Override
		public void needsConfigurationSessionKeys(final ECLCardReaderTransactionInterface a_transaction, final EnumSet<ECLSessionKeyType> a_desiredKeyTypes) 
		{
			synchronized(lock) 
			{
				// The waiting state is set before the application is asked for keys, so a reply
				// that arrives at once already finds the matching state.
				setState(waitingRequestedSessionKeysState);

				dispatchListener.cardReaderProgress(cardReader, ECLTransactionProgress.DEVICE_CONFIGURATION_SESSION_KEYS_REQUESTED_STARTED);
				dispatchListener.cardReaderConfigurationNeedsSessionKeys(cardReader, a_transaction, a_desiredKeyTypes);
			}
		}

		
		@Override
		public void needsApplicationSelection(final ECLCardReaderTransactionInterface a_transaction, final List<ECLEmvApplication> a_candidateApplications) 
		{
			synchronized(lock) 
			{
				// As with session keys, the state changes first so that selectEmvApplication is
				// accepted by the waiting state.
				setState(waitingApplicationSelectionState);

				dispatchListener.cardReaderProgress(cardReader, ECLTransactionProgress.APPLICATION_SELECTION_STARTED);
				dispatchListener.cardReaderNeedsApplicationSelection(cardReader, a_transaction, a_candidateApplications);
			}
		}

		@Override			
		public void providedMagStripeCardData(final ECLCardReaderTransactionInterface a_transaction, final ECLMagStripeCardData a_cardData) 
		{
			synchronized(lock) 
			{
				// Entering this state makes isWaitingOnTransactionResponse true until the outcome
				// is handled.
				setState(magStripeTransactionWaitingOnResponseState);
				dispatchListener.cardReaderProvidedSwipeData(cardReader, a_transaction, a_cardData);
			}
		}
		
		@Override
		public void providedEMVCardData(ECLCardReaderTransactionInterface a_transaction, ECLEmvCardData a_cardData) {
			synchronized(lock) {
				// From here a disconnect or failure is routed to the EMV waiting variants rather
				// than ending the transaction outright.
				setState(emvTransactionWaitingOnResponseState);
				dispatchListener.cardReaderProvidedEmvData(cardReader, a_transaction, a_cardData);
			}
		}

		@Override
		public void handlingEmvTransactionOutcome() 
		{
			synchronized(lock) 
			{
				setState(emvTransactionAuthorizationConfirmedState);			
			}
		}
		
		@Override 
		public void providedAuthorizationConfirmation(ECLCardReaderTransactionInterface a_transaction, ECLTransactionOutcome a_transactionOutcome)
		{
			synchronized(lock) 
			{
				// The current state decides whether offline authorization is allowed. Allow and
				// ignore leave the outcome untouched.
				currentState.startTransactionAuthorization(cardReader, new TransactionAuthorizationListener() {
					@Override
					public void allow() {
					}

					@Override
					public void ignore() {
					}

					@Override
					public void disallow() 
					{
						// Only an approved outcome is downgraded. Example: an approved result
						// becomes offline-not-allowed with an offline-not-supported error, while a
						// declined or null outcome is left as it was.
						if( a_transactionOutcome != null && ECLTransactionAuthorizationResult.isApproved( a_transactionOutcome.getAuthorizationResult() ) ) 
						{
							a_transactionOutcome.updateResult( ECLTransactionAuthorizationResult.OFFLINE_NOT_ALLOWED );
							a_transactionOutcome.setError( new ECLCommerceError( ECLCommerceError.Codes.ECLTransactionOfflineNotSupported ) );
						}	
					}			
				}, a_transaction, a_transactionOutcome );
			}
		}

		@Override
		public void signatureRequired(ECLCardReaderTransactionInterface a_transaction, final ECLTransactionOutcome a_transactionOutcome, ECLSignatureRequestReason a_reason) 
		{
			synchronized(lock) 
			{
				dispatchListener.cardReaderSignatureRequired( cardReader, a_transaction, a_transactionOutcome, a_reason);
			}
		}

		@Override
		public void signatureProvided(ECLCardReaderTransactionInterface a_transaction, ECLTransactionOutcome a_transactionOutcome, ECLSignatureData a_signatureData) 
		{
			synchronized(lock) 
			{
				dispatchListener.cardReaderSignatureProvided( cardReader, a_transaction, a_transactionOutcome, a_signatureData );
			}
		}
		
		@Override
		public void gratuityAmountProvided(final ECLCardReaderTransactionInterface a_transaction, final ECLTransactionOutcome a_transactionOutcome, final ECLMoney a_gratuityAmount)
		{
			synchronized(lock) 
			{
				dispatchListener.cardReaderGratuityAmountProvided( cardReader, a_transaction, a_transactionOutcome, a_gratuityAmount );
			}			
		}

		@Override
		public void transactionCompleted(final ECLCardReaderTransactionInterface a_transaction, final ECLTransactionOutcome a_transactionOutcome)
		{
			// The state's finishTransaction calls either completed or nothingToComplete; only
			// completed reports the end to the application.
			TransactionCompletedListener l = new TransactionCompletedListener() 
			{
				@Override
				public void completed() 
				{
					// A reader-disconnected error in the outcome sets nextState, so the following
					// completion clears the transaction and lands in disconnectedState.
					if( a_transactionOutcome.getError() != null &&
						a_transactionOutcome.getError() instanceof ECLCommerceError &&
						((ECLCommerceError) a_transactionOutcome.getError()).isCardReaderDisconnected() ) 
					{
						nextState = disconnectedState;
					}
					dispatchListener.cardReaderProgress(cardReader, ECLTransactionProgress.CARD_READER_TRANSACTION_COMPLETED);
					dispatchListener.cardReaderTransactionCompleted(cardReader, a_transaction, a_transactionOutcome );					
				}

				@Override
				public void nothingToComplete() 
				{
				}
			};
			
			synchronized(lock) 
			{
				currentState.finishTransaction(cardReader, a_transaction, a_transactionOutcome, l);
			}
		}

		@Override
		public void completed() 
		{
			synchronized(lock) 
			{
				// The local variable shadows the field; the field is read through this and cleared
				// so that it applies to one completion only.
				CardReaderStateMachineCommands nextState = null;
				if (this.nextState != null) 
				{
					nextState = this.nextState;
					this.nextState = null;
					// Only a disconnected next state unbinds the transaction. Any other override,
					// such as the error-while-waiting EMV state, keeps both the active transaction
					// and the listener, so a later outcome call still validates.
					if (nextState == disconnectedState) 
					{
						transactionListener = null;
						cardReader.setActiveTransaction(null);
					}
				}
				else 
				{
					// Without an override, the machine returns to initialized if the reader is
					// still connected and initialized, and to disconnected otherwise. The
					// transaction binding is always cleared.
					if (cardReader.isConnectedAndInitialized()) 
					{
						nextState = initializedState;
					}
					else 
					{
						nextState = disconnectedState;
					}
					transactionListener = null;
					cardReader.setActiveTransaction(null);
				}

				setState(nextState);
			}
		}
		
		/**
		 * The state refused the start because a transaction exists. Reporting goes through the
		 * private failed without completed(), so the running transaction's binding is not cleared
		 * by this rejected listener.
		 */
		@Override
		public void alreadyThere() 
		{
			synchronized(lock) 
			{
				failed(null, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionInProgress));
			}
		}
		
		@Override 
		public void inProgress() 
		{
			synchronized(lock) 
			{
				failed(null, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionInProgress));
			}
		}

		/**
		 * The error is always reported; completion follows unless the error is null or is the
		 * operation-in-progress code, in which case state and binding are left as they are.
		 */
		@Override
		public void failed(ECCError a_error) 
		{
			synchronized(lock) 
			{
				failed(null, a_error);

				if( a_error != null && ((ECLCommerceError)a_error).getCode() != ECLCommerceError.Codes.ECLCardReaderOperationInProgress ) 
				{
					completed();
				}
			}
		}

		/**
		 * Reports directly without consulting the state's notifyTransactionFailed; a
		 * reader-disconnected error still sets nextState for the eventual completion.
		 */
		@Override
		public void transactionFailedFromExternal(final ECLCardReaderTransactionInterface a_transaction, final ECCError a_error) 
		{
			synchronized(lock) 
			{
				error = a_error;
				handleError(a_transaction, error);
			}
		}


		/**
		 * The current state chooses between immediate reporting and deferral while an EMV response
		 * is pending. The error is stored first in either case.
		 */
		@Override
		public void transactionFailed(final ECLCardReaderTransactionInterface a_transaction, final ECCError a_error)	
		{
			synchronized(lock) 
			{
				error = a_error;
		
				currentState.notifyTransactionFailed(a_error, new TransactionFailedListener() 
				{					
					@Override
					public void failed() 
					{
						handleError( a_transaction, a_error );						
					}					
					
					@Override
					public void waitingForEmvResponse() 
					{
						boolean disconnected = false;
						if( a_error instanceof ECLCommerceError ) 
						{
							// A cancel while waiting is reported at once. Other errors only choose
							// the waiting variant that completed() will enter, and nothing is
							// reported here.
							if ( ((ECLCommerceError) a_error).getCode() == ECLCommerceError.Codes.ECLTransactionCanceled )
							{
								TransactionListener.this.failed( a_transaction, a_error );
								   
								return;
							}
							disconnected =  ((ECLCommerceError) a_error).isCardReaderDisconnected();
						}
						// Example: a reader-disconnected error selects the
						// disconnect-while-waiting state, while any other code, or a non-commerce
						// error, selects the error-while-waiting state.
						if( disconnected ) 
						{
							nextState = disconnectWhileEmvTransactionWaitingOnResponseState;
						}
						else
						{
							nextState = errorWhileEmvTransactionWaitingOnResponseState;
						} 
					}
				});
			}
		}

		/**
		 * A cancel caused by a disconnect leaves the state to the disconnect handling; any other
		 * cancel marks the EMV wait as canceled.
		 */
		@Override
		public void cancelWhileWaitingForEmvResponse(ECLCardReaderTransactionInterface a_transaction, boolean a_cancelDueForDisconnect) 
		{
			if (!a_cancelDueForDisconnect) 
			{
				setState(canceledEmvTransactionWaitingOnResponseState);
			}			
		}

		@Override
		public void cardReaderLanguageChanged(	final ECLLanguageInformation a_languageInformation) 
		{
			synchronized(lock) 
			{
				dispatchListener.cardReaderLanguageChanged( cardReader, a_languageInformation );
			}
		}
		

		/**
		 * Reports the end and the error to the application without touching state or binding; the
		 * transaction may be null, as with refused starts.
		 */
		private void failed(ECLCardReaderTransactionInterface a_transaction, ECCError a_error) 
		{
			error = a_error;
			
			dispatchListener.cardReaderProgress(cardReader, ECLTransactionProgress.CARD_READER_TRANSACTION_COMPLETED);
			dispatchListener.cardReaderTransactionError(cardReader, a_transaction, a_error);	
		}

		/**
		 * A reader-disconnected error only sets the next state. The reporting and the later
		 * completed() call carry out the transition.
		 */
		private void handleError(final ECLCardReaderTransactionInterface a_transaction, final ECCError a_error) 
		{
			if (a_error instanceof ECLCommerceError) 
			{
				if (((ECLCommerceError) a_error).isCardReaderDisconnected()) 
				{
					nextState = disconnectedState;
				}
			}
			failed( a_transaction, a_error );
		}

		@Override
		public void progress(ECLTransactionProgress a_progress) 
		{
			dispatchListener.cardReaderProgress(cardReader, a_progress);
		}
		
	};

	/**
	 * Adds to the base callbacks everything a transaction reports back to the machine: data
	 * requests, card data, authorization, signature, gratuity, completion, failures and language
	 * changes.
	 */
	abstract static class TransactionStateListener extends StateListener 
	{
		public abstract void needsApplicationSelection(ECLCardReaderTransactionInterface a_transaction, List<ECLEmvApplication> a_candidateApplications);

		public abstract void needsConfigurationSessionKeys(ECLCardReaderTransactionInterface a_transaction, EnumSet<ECLSessionKeyType> a_desiredKeyTypes);
		
		public abstract void providedMagStripeCardData(ECLCardReaderTransactionInterface a_transaction, ECLMagStripeCardData a_cardData);

		public abstract void providedEMVCardData(ECLCardReaderTransactionInterface a_transaction, ECLEmvCardData a_cardData);
		
		public abstract void handlingEmvTransactionOutcome();

		public abstract void providedAuthorizationConfirmation(ECLCardReaderTransactionInterface a_transaction, ECLTransactionOutcome a_transactionOutcome);
		
		public abstract void signatureRequired(ECLCardReaderTransactionInterface a_transaction, ECLTransactionOutcome a_transactionOutcome, ECLSignatureRequestReason a_reason);

		public abstract void signatureProvided(ECLCardReaderTransactionInterface a_transaction, ECLTransactionOutcome a_transactionOutcome, ECLSignatureData a_signatureData);

		public abstract void gratuityAmountProvided( final ECLCardReaderTransactionInterface a_transaction, final ECLTransactionOutcome a_transactionOutcome, final ECLMoney a_gratuityAmount );
		
		public abstract void transactionCompleted(ECLCardReaderTransactionInterface a_transaction, ECLTransactionOutcome a_transactionOutcome);
	
		public abstract void transactionStarted(ECLCardReaderTransactionInterface a_transaction);

		public abstract void setError(ECCError a_error);

		public abstract ECCError getError();

		public abstract void transactionFailed(ECLCardReaderTransactionInterface a_transaction, ECCError e);
		
		public abstract void transactionFailedFromExternal(ECLCardReaderTransactionInterface a_transaction, ECCError e);

		public abstract void cancelWhileWaitingForEmvResponse(ECLCardReaderTransactionInterface a_transaction, boolean a_cancelDueForDisconnect);
		
		public abstract void cardReaderLanguageChanged( final ECLLanguageInformation a_languageInformation );
	}
	
	/**
	 * The state answers notifyTransactionFailed with waitingForEmvResponse when an EMV host
	 * response is pending, and with failed otherwise.
	 */
	static abstract class TransactionFailedListener 
	{
		public abstract void waitingForEmvResponse();

		public abstract void failed();
	}

	/**
	 * The state picks one outcome; only disallow changes the transaction outcome.
	 */
	static abstract class TransactionAuthorizationListener 
	{
		public abstract void allow();
		
		public abstract void disallow();

		public abstract void ignore();
	}

	static abstract class TransactionCompletedListener 
	{
		public abstract void completed();
		public abstract void nothingToComplete();
	}

	/**
	 * The current state calls exactly one of these on a drop, chosen by how far a transaction has
	 * progressed.
	 */
	static abstract class DisconnectedStateListener 
	{

		public abstract void disconnected();

		public abstract void disconnectAfterEmvResponse();

		public abstract void disconnectAfterMagStripeResponse();

		public abstract void disconnectAfterEmvConfirmation();
	}

	/**
	 * Adds the status payload, and a connected notice, to the base callbacks for
	 * refreshDeviceStatus.
	 */
	static abstract class DeviceStatusStateListener extends StateListener 
	{
		abstract public void providedDeviceStatus(CardReaderDeviceStatus deviceStatus);

		abstract public void cardReaderConnected();
	}
	
	static abstract class UpdateKeysStateListener extends StateListener 
	{
		abstract public void updatedKeys(ECLCardReaderKeysResult result);
	}

	static abstract class LoadSessionKeysStateListener extends StateListener
	{
		abstract public void loadedSessionKeys();
	}
	
	static abstract class ValidateMacValueStateListener extends StateListener
	{
		abstract public void validatedMacValue( boolean a_macIsValid );
	}
	
	static abstract class CalculateMacValueStateListener extends StateListener
	{
		abstract public void calculatedMacValue( ECLMacValueData a_macData );
	}

	static abstract class ConfirmAmountStateListener extends StateListener {
		abstract public void providedResult(boolean result);
	}

	static abstract class RetrieveSignatureStateListener extends StateListener {

		abstract public void providedSignature(ECLSignatureData signatureData);
	}

	static abstract class RetrievePinStateListener extends StateListener {
		abstract public void providedPin(ECLCardReaderPin cardReaderPin);
	}

	static abstract class RetrieveCardDataStateListener extends StateListener {
		abstract public void providedMagStripeCardData(ECLMagStripeCardData cardData);
		abstract public void providedEMVCardData(ECLEmvCardData cardData);
	}

	/**
	 * Groups progress values by the operation that emits them.
	 */
	public static enum CardReaderOperation {
		TRANSACTION(
			Arrays.asList( ECLTransactionProgress.APPLICATION_SELECTION_STARTED,
						   ECLTransactionProgress.SMARTCARD_REVERSING,
						   
						   ECLTransactionProgress.CARD_READER_TRANSACTION_STARTED, 
						   ECLTransactionProgress.CARD_READER_TRANSACTION_COMPLETED ) 
		),
		
		RESET( 
			Arrays.asList( ECLTransactionProgress.PIN_PAD_RESETTING ) 
		),
		
		REBOOT( 
			Arrays.asList( ECLTransactionProgress.PIN_PAD_REBOOTING ) 
		),
	 
		RETRIEVE_CARD_DATA( 
			Arrays.asList( ECLTransactionProgress.CARD_SWIPED, 
						   ECLTransactionProgress.CARD_TAPPED, 
						   ECLTransactionProgress.CARD_MANUALLY_ENTERED, 
						   
						   ECLTransactionProgress.SMARTCARD_TAPPED, 
						   ECLTransactionProgress.SMARTCARD_INSERTED,
						   
						   ECLTransactionProgress.CARD_ENTRY_PROMPTED, 
						   
						   ECLTransactionProgress.CARD_READ_ERROR )
		),

		RETRIEVE_PIN( 
			Arrays.asList( ECLTransactionProgress.PIN_ENTRY_STARTED, 
						   ECLTransactionProgress.PIN_ENTRY_COMPLETED, 
						   ECLTransactionProgress.PIN_ENTRY_ABORTED ) 
		),

		RETRIEVE_SIGNATURE( 
			Arrays.asList( ECLTransactionProgress.PIN_PAD_SIGNATURE_DRAWING_STARTED, 
						   ECLTransactionProgress.PIN_PAD_SIGNATURE_DRAWING_COMPLETED ) 
		),
		
		CONFIRM_AMOUNT( 
			Arrays.asList( ECLTransactionProgress.AMOUNT_CONFIRMATION_STARTED, 
						   ECLTransactionProgress.AMOUNT_CONFIRMATION_COMPLETED, 
						   ECLTransactionProgress.AMOUNT_CONFIRMATION_ABORTED ) 
		),

		UPDATE_KEYS( 
			Arrays.asList( ECLTransactionProgress.DEVICE_KEYS_UPDATE_STARTED, 
						   ECLTransactionProgress.DEVICE_KEYS_UPDATE_COMPLETED,
						   ECLTransactionProgress.DEVICE_KEYS_UPDATE_ABORTED ) 
		),
		;

		private final List<ECLTransactionProgress> progressList;

		CardReaderOperation(List<ECLTransactionProgress> progressList) {
			this.progressList = progressList;
		}

		public List<ECLTransactionProgress> getProgressList() {
			return progressList;
		}

		/**
		 * Simple list membership. Example: PIN_ENTRY_ABORTED is handled by RETRIEVE_PIN but not by
		 * RESET.
		 */
		public boolean isProgressHandled(ECLTransactionProgress progress) {
			return getProgressList().contains(progress);
		}
	};

	
	/**
	 * Standalone requests share one pattern: capture the current state, enter the standalone state
	 * on started, return to the captured state on completion or failure, and report through a
	 * per-call dispatcher. This one first strips entry types it cannot serve.
	 */
	public void retrieveCardData(final CardReader a_cardReader, final EnumSet<ECLCardEntryType> a_allowedCardEntryTypes, final ECLCardReaderRetrieveCardDataListener a_listener) {
		commerceDispatcher.postRunnable(new Runnable() 
		{
			
			@Override
			public void run() 
			{
				final RetrieveCardDataListenerDispatcher dispatchListener = new RetrieveCardDataListenerDispatcher( a_listener, callbackDispatcher);
				final CardReaderStateMachineCommands oldState = currentState;	
				
				// Each of the three EMV and MSD types is rejected when it is the only type left,
				// and otherwise removed. The caller's set is changed in place. Example: with EMV
				// contact, EMV proximity and MSD proximity, the removals leave only MSD proximity,
				// which is rejected; a set with another type left passes on without them.
				if( a_allowedCardEntryTypes.contains( ECLCardEntryType.EMV_CONTACT ) && (a_allowedCardEntryTypes.size() == 1) ) 
				{
					dispatchListener.cardReaderProgress(a_cardReader, ECLTransactionProgress.CARD_READ_ERROR);
					// oldState equals the current state here, so this setState changes nothing.
					setState(oldState);
					dispatchListener.cardReaderRetrieveCardDataError( a_cardReader, new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedCardEntryType) );
					
					return;
				}
				if( a_allowedCardEntryTypes.contains( ECLCardEntryType.EMV_CONTACT ) ) 
				{
					a_allowedCardEntryTypes.remove( ECLCardEntryType.EMV_CONTACT );
				}

				if( a_allowedCardEntryTypes.contains( ECLCardEntryType.EMV_PROXIMITY ) && (a_allowedCardEntryTypes.size() == 1)  )
				{
					dispatchListener.cardReaderProgress(a_cardReader, ECLTransactionProgress.CARD_READ_ERROR);
					setState(oldState);
					dispatchListener.cardReaderRetrieveCardDataError( a_cardReader, new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedCardEntryType) );

					return;
				}
				if( a_allowedCardEntryTypes.contains( ECLCardEntryType.EMV_PROXIMITY ) ) 
				{
					a_allowedCardEntryTypes.remove( ECLCardEntryType.EMV_PROXIMITY );
				}
				
				if( a_allowedCardEntryTypes.contains( ECLCardEntryType.MSD_PROXIMITY ) && (a_allowedCardEntryTypes.size() == 1) ) 
				{
					dispatchListener.cardReaderProgress(a_cardReader, ECLTransactionProgress.CARD_READ_ERROR);
					setState(oldState);
					dispatchListener.cardReaderRetrieveCardDataError( a_cardReader, new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUnsupportedCardEntryType) );

					return;
				}
				if( a_allowedCardEntryTypes.contains( ECLCardEntryType.MSD_PROXIMITY ) ) 
				{
					a_allowedCardEntryTypes.remove( ECLCardEntryType.MSD_PROXIMITY );
				}

				RetrieveCardDataStateListener l = new RetrieveCardDataStateListener() 
				{
					@Override
					public void started() 
					{
						synchronized(lock) 
						{
							dispatchListener.cardReaderProgress(a_cardReader, ECLTransactionProgress.CARD_ENTRY_PROMPTED);
							// The entry prompt progress is sent before the state switch, both
							// under lock.
							setState(standaloneTransactionInProgressState);
						}
					}
					
					@Override
					public void completed() 
					{
						synchronized(lock) 
						{
							setState(oldState);
						}
					}

					@Override
					public void alreadyThere() 
					{
						synchronized(lock) 
						{
							// A refusal because something else is running is reported as
							// transaction-in-progress through the same failure path, which also
							// restores the captured state.
							failed( new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionInProgress));
						}
					}

					@Override
					public void failed(ECCError a_error) 
					{
						synchronized(lock) 
						{
							dispatchListener.cardReaderProgress(a_cardReader, ECLTransactionProgress.CARD_READ_ERROR );
							setState(oldState);
							
							dispatchListener.cardReaderRetrieveCardDataError( a_cardReader, a_error );
						}
					}
					
					@Override
					public void inProgress()
					{
						synchronized(lock) 
						{
							failed( new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionInProgress));
						}
					}

					@Override
					public void progress(ECLTransactionProgress a_progress) 
					{
						dispatchListener.cardReaderProgress(a_cardReader, a_progress);
					}

					@Override
					public void providedMagStripeCardData(final ECLMagStripeCardData a_data) 
					{
						synchronized(lock) 
						{
							ECLTransactionProgress progress = null;
							
							// Only manual and swipe sources add a source-specific progress; every
							// mag-stripe result then gets CARD_ENTRY_COMPLETED before the data is
							// delivered.
							switch( a_data.getSource() )
							{
								case MANUALLY_ENTERED:
									progress = ECLTransactionProgress.CARD_MANUALLY_ENTERED;
									
									break;
									
								case SWIPE:
									progress = ECLTransactionProgress.CARD_SWIPED;
									
									break;
								
								default:
									break;
							}
							
							if( progress != null )
							{
								dispatchListener.cardReaderProgress(a_cardReader, progress);
							}

							dispatchListener.cardReaderProgress(a_cardReader, ECLTransactionProgress.CARD_ENTRY_COMPLETED);
							dispatchListener.cardReaderProvidedSwipeData(a_cardReader, a_data );
						}						
					}
					
					@Override
					public void providedEMVCardData(ECLEmvCardData a_data) 
					{
						synchronized(lock) 
						{
							// EMV data is always reported as an inserted smart card, whatever the
							// entry method.
							dispatchListener.cardReaderProgress(a_cardReader, ECLTransactionProgress.SMARTCARD_INSERTED);
							dispatchListener.cardReaderProvidedEmvData(a_cardReader, a_data );
						}
					}
				};

				synchronized(lock) 
				{
					// The possibly reduced set of entry types is passed to the state.
					currentState.startRetrieveCardData(a_cardReader, l, a_allowedCardEntryTypes );
				}
			}
		});		
	}

	/**
	 * Same standalone pattern through the state's startRetrievePin, with the mag-stripe data
	 * passed along for PIN entry.
	 */
	public void retrievePin(final CardReader a_cardReader, final ECLMagStripeCardData a_cardData, final ECLCardReaderRetrievePinListener a_listener) 
	{
		commerceDispatcher.postRunnable(new Runnable() 
		{

			@Override
			public void run()  
			{
				final RetrievePinListenerDispatcher dispatcherListener = new RetrievePinListenerDispatcher( a_listener, callbackDispatcher);
				final CardReaderStateMachineCommands oldState = currentState;				
				
				RetrievePinStateListener l = new RetrievePinStateListener() 
				{
					@Override
					public void started() 
					{
						synchronized(lock) 
						{
							dispatcherListener.cardReaderProgress(a_cardReader, ECLTransactionProgress.PIN_ENTRY_STARTED);
							setState(standaloneTransactionInProgressState);
						}
					}

					@Override 
					public void completed() 
					{
						synchronized(lock) 
						{
							setState(oldState);
						}
					}

					@Override
					public void alreadyThere() 
					{
						synchronized(lock) 
						{
							failed( new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionInProgress));
						}
					}

					@Override
					public void failed(ECCError a_error) 
					{
						synchronized(lock) 
						{
							// Failure sends PIN_ENTRY_ABORTED before restoring the state and
							// reporting the error.
							dispatcherListener.cardReaderProgress(a_cardReader, ECLTransactionProgress.PIN_ENTRY_ABORTED);
							setState(oldState);
							
							dispatcherListener.cardReaderRetrievePinError(a_cardReader, a_error );
						}
					}

					@Override
					public void inProgress()
					{
						synchronized(lock) 
						{
							failed( new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionInProgress));
						}
					}

					@Override
					public void providedPin(final ECLCardReaderPin a_pin) 
					{
						synchronized(lock) 
						{
							dispatcherListener.cardReaderProgress(a_cardReader, ECLTransactionProgress.PIN_ENTRY_COMPLETED);
							dispatcherListener.cardReaderProvidedPin(a_cardReader, a_pin );					
						}
					}

					@Override
					public void progress(ECLTransactionProgress a_progress) 
					{
						synchronized(lock) 
						{
							dispatcherListener.cardReaderProgress(a_cardReader, a_progress);
						}
					}
				};

				synchronized(lock) 
				{
					currentState.startRetrievePin(a_cardReader, l, a_cardData );
				}
			}
		});
	}

	/**
	 * Same standalone pattern through startRetrieveSignature; failure restores the state and
	 * reports without an aborted progress.
	 */
	public void retrieveSignature(final CardReader a_cardReader, final ECLCardReaderRetrieveSignatureListener a_listener) {
		commerceDispatcher.postRunnable(new Runnable() {

			@Override
			public void run() {
				final RetrieveSignatureListenerDispatcher dispatcherListener = new RetrieveSignatureListenerDispatcher(a_listener, callbackDispatcher);
				final CardReaderStateMachineCommands oldState = currentState;
				RetrieveSignatureStateListener l = new RetrieveSignatureStateListener() {

					@Override
					public void started() {
						synchronized (lock) {
							dispatcherListener.cardReaderProgress(a_cardReader, ECLTransactionProgress.PIN_PAD_SIGNATURE_DRAWING_STARTED);
							setState(standaloneTransactionInProgressState);
						}
					}

					@Override
					public void completed() {
						synchronized (lock) {
							setState(oldState);
						}
					}

					@Override
					public void alreadyThere() {
						synchronized (lock) {
							failed(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionInProgress));
						}
					}

					@Override
					public void inProgress()
					{
						synchronized (lock) {
							failed(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionInProgress));
						}
					}
					
					@Override
					public void failed(ECCError a_error) {
						synchronized (lock) {
							setState(oldState);
							dispatcherListener.cardReaderRetrieveSignatureError(a_cardReader, a_error);
						}
					}

					@Override
					public void progress(ECLTransactionProgress a_progress) {
						synchronized (lock) {
							dispatcherListener.cardReaderProgress(a_cardReader, a_progress);
						}
					}

					@Override
					public void providedSignature(final ECLSignatureData a_signatureData) {
						synchronized (lock) {
							dispatcherListener.cardReaderProgress(a_cardReader, ECLTransactionProgress.PIN_PAD_SIGNATURE_DRAWING_COMPLETED);
							dispatcherListener.cardReaderProvidedSignature(a_cardReader, a_signatureData);
						}
					}
				};

				synchronized (lock) {
					currentState.startRetrieveSignature(a_cardReader, l);
				}

			}
		});
	}

	/**
	 * Same standalone pattern through startConfirmAmount. Amount and transaction type are kept for
	 * building the result.
	 */
	public void confirmAmount(final CardReader a_cardReader, final ECLCardReaderConfirmAmountListener a_listener, final ECLMoney a_amount, final ECLTransactionType a_txType) {
		commerceDispatcher.postRunnable( new Runnable() {

			@Override
			public void run() {
				final ConfirmAmountListenerDispatcher dispatcherListener = new ConfirmAmountListenerDispatcher(a_listener, callbackDispatcher);
				final CardReaderStateMachineCommands oldState = currentState;
				ConfirmAmountStateListener l = new ConfirmAmountStateListener() {

					@Override
					public void started() {
						synchronized (lock) {
							dispatcherListener.cardReaderProgress(a_cardReader, ECLTransactionProgress.AMOUNT_CONFIRMATION_STARTED);
							setState(standaloneTransactionInProgressState);
						}
					}

					@Override
					public void completed() {
						synchronized (lock) {
							setState(oldState);
						}
					}

					@Override
					public void alreadyThere() {
						synchronized (lock) {
							failed(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionInProgress));
						}
					}

					@Override
					public void failed(ECCError a_error) {
						synchronized (lock) {
							dispatcherListener.cardReaderProgress(a_cardReader, ECLTransactionProgress.AMOUNT_CONFIRMATION_ABORTED);
							setState(oldState);
							dispatcherListener.cardReaderConfirmAmountError(a_cardReader, a_error);
						}
					}

					@Override
					public void inProgress()
					{
						synchronized (lock) {
							failed(new ECLCommerceError( ECLCommerceError.Codes.ECLTransactionInProgress));
						}
					}

					@Override
					public void progress(ECLTransactionProgress a_progress) {
						synchronized (lock) {
							a_listener.cardReaderProgress(a_cardReader, a_progress);
						}
					}

					@Override
					public void providedResult(boolean a_result) 
					{
						synchronized (lock) {
							// The device's yes or no is combined with the requested amount and
							// type into the result the application receives.
							ECLCardReaderAmountConfirmationResult result = new ECLCardReaderAmountConfirmationResult(a_amount, a_txType, a_result);
							dispatcherListener.cardReaderProgress(a_cardReader, ECLTransactionProgress.AMOUNT_CONFIRMATION_COMPLETED);
							dispatcherListener.cardReaderProvidedAmountConfirmationResult(a_cardReader, result);
						}
					}
				};

				synchronized (lock) {
					currentState.startConfirmAmount(a_cardReader, l, a_amount, a_txType);
				}

			}
		});
	}

	/**
	 * Showing a form changes no machine state; enterStateWithForm decides whether it is shown, and
	 * only completion or failure is reported.
	 */
	public void showForm(final CardReader a_cardReader, final ECLCardReaderShowFormListener a_listener, final ECLCardReaderInterface.Form a_form) {
		commerceDispatcher.postRunnable(new Runnable() {

			@Override
			public void run() {
				final ShowFormListenerDispatcher dispatcherListener = new ShowFormListenerDispatcher(a_listener, callbackDispatcher);

				StateListener l = new StateListener() {

					@Override
					public void started() {
					}

					@Override
					public void completed() {
						synchronized (lock) {
							dispatcherListener.cardReaderFormShown(a_cardReader, a_form);
						}
					}

					@SuppressWarnings("synthetic-access")
					@Override
					public void failed(ECCError a_error) {
						synchronized (lock) {
							dispatcherListener.cardReaderShowFormError(a_cardReader, a_form, a_error);
						}
					}

					@Override
					public void inProgress()
					{
					}
					
					@Override
					public void progress(ECLTransactionProgress a_progress) {
						synchronized (lock) {
							dispatcherListener.cardReaderProgress(a_cardReader, a_progress);
						}
					}

					@Override
					public void alreadyThere() {											
					}
				};

				synchronized (lock) {
					currentState.enterStateWithForm(a_cardReader, l, a_form);
				}
			}
		});
	}

	/**
	 * Key updates use their own updatingKeysState instead of the standalone state. A refusal is
	 * reported with the updating-keys code rather than transaction-in-progress.
	 */
	public void updateKeys(final CardReader a_cardReader, final List<ECLPublicKeyData> a_publicKeyData, final String a_emvKeyDate, final ECLCardReaderUpdateKeysListener a_listener) {
		commerceDispatcher.postRunnable(new Runnable() {

			@Override
			public void run() {

				final DispatchingCardReaderUpdateKeysListener dispatcherListener = new DispatchingCardReaderUpdateKeysListener(a_listener, callbackDispatcher);
				CardReaderStateMachineCommands oldState = currentState;
				UpdateKeysStateListener l = new UpdateKeysStateListener() {

					@Override
					public void started() 
					{
						synchronized (lock) {
							setState(updatingKeysState);
						}
					}

					@Override
					public void completed() {
						synchronized (lock) {
							// Completion and failure both return to the state captured before the
							// request ran.
							setState(oldState);
						}
					}

					@Override
					public void alreadyThere() {
						synchronized (lock) {
							failed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUpdatingKeys));
						}
					}

					@Override
					public void inProgress()
					{
						synchronized (lock) {
							failed(new ECLCommerceError(ECLCommerceError.Codes.ECLCardReaderUpdatingKeys));
						}
					}
					
					@Override
					public void failed(ECCError a_error) {
						synchronized (lock) {
							setState(oldState);
							dispatcherListener.cardReaderUpdateKeysError(a_cardReader, a_error);
						}
					}

					@Override
					public void progress(ECLTransactionProgress a_progress) {
						synchronized (lock) {
							dispatcherListener.cardReaderProgress(a_cardReader, a_progress);
						}
					}

					@Override
					public void updatedKeys(ECLCardReaderKeysResult a_result) {
						synchronized (lock) {
							dispatcherListener.cardReaderUpdatedKeys(a_cardReader, a_result);
						}
					}
				};

				synchronized (lock) {
					currentState.startUpdateKeys(a_cardReader, l, a_publicKeyData, a_emvKeyDate);
				}
			}
		});
	}
	
	/**
	 * Same standalone pattern for MAC calculation, passing the MAC type, data and pre-encoded flag
	 * to the state's calculateMacValue2.
	 */
	public void calculateMacValue(final CardReader a_cardReader, final ECLMacValueData.MacType a_macType, final ECCSensitiveData a_macData, final boolean a_isDataPreEncoded, final ECLCardReaderCalculateMacValueListener a_listener)
	{
		commerceDispatcher.postRunnable(new Runnable() 
		{
			@Override
			public void run() 
			{
				final DispatchingMacValueListener dispatcherListener = new DispatchingMacValueListener(a_listener, callbackDispatcher);
				CardReaderStateMachineCommands oldState = currentState;
				CalculateMacValueStateListener stateListener = new CalculateMacValueStateListener() 
				{
					@Override
					public void started()
					{
						synchronized (lock) 
						{
							dispatcherListener.cardReaderProgress(a_cardReader, ECLTransactionProgress.MAC_VALUE_CALCULATION_STARTED);
							setState(standaloneTransactionInProgressState);
						}
					}

					@Override
					public void completed() 
					{
						synchronized (lock) 
						{
							setState(oldState);
						}
					}

					@Override
					public void alreadyThere()
					{
						synchronized (lock) 
						{
							failed(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionInProgress));
						}
					}

					@Override
					public void inProgress()
					{
						synchronized (lock) 
						{
							failed(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionInProgress));
						}
					}

					@Override
					public void failed(ECCError a_error) 
					{
						synchronized (lock) 
						{
							// The aborted progress precedes restoring the state and the error
							// callback.
							dispatcherListener.cardReaderProgress(a_cardReader, ECLTransactionProgress.MAC_VALUE_CALCULATION_ABORTED);
							setState(oldState);
							dispatcherListener.cardReaderCalculateMacValueError(a_cardReader, a_error);
						}
					}

					@Override
					public void progress(ECLTransactionProgress a_progress) 
					{
						synchronized (lock) 
						{
							a_listener.cardReaderProgress(a_cardReader, a_progress);
						}
					}

					@Override
					public void calculatedMacValue(final ECLMacValueData a_data) 
					{
						synchronized (lock)
						{
							dispatcherListener.cardReaderProgress(a_cardReader, ECLTransactionProgress.MAC_VALUE_CALCULATION_COMPLETED);
							dispatcherListener.cardReaderCalculatedMacValue(a_cardReader, a_data);
						}
					}
				};

				synchronized (lock)
				{
					currentState.calculateMacValue2(a_cardReader, a_macType, a_macData, a_isDataPreEncoded, stateListener );
				}				
			}
		});
	}
	
	/**
	 * Same standalone pattern for MAC validation; the original MAC value travels with the data to
	 * validateMacValue2.
	 */
	public void validateMacValue(final CardReader a_cardReader, final ECLMacValueData.MacType a_macType, final ECCSensitiveData a_macData, final boolean a_isDataPreEncoded, final ECCSensitiveData a_originalMacValue, final ECLCardReaderValidateMacValueListener a_listener)
	{
		commerceDispatcher.postRunnable(new Runnable() 
		{
			@Override
			public void run() 
			{
				final DispatchingCardReaderValidateMacValueListener dispatcherListener = new DispatchingCardReaderValidateMacValueListener(a_listener, callbackDispatcher);
				CardReaderStateMachineCommands oldState = currentState;
				ValidateMacValueStateListener stateListener = new ValidateMacValueStateListener() 
				{
					@Override
					public void started() 
					{
						synchronized (lock) 
						{
							dispatcherListener.cardReaderProgress(a_cardReader, ECLTransactionProgress.MAC_VALUE_VALIDATION_STARTED);
							setState(standaloneTransactionInProgressState);
						}
					}

					@Override
					public void completed() 
					{
						synchronized (lock) 
						{
							setState(oldState);
						}
					}

					@Override
					public void alreadyThere() 
					{
						synchronized (lock) 
						{
							failed(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionInProgress));
						}
					}

					@Override
					public void inProgress()
					{
						synchronized (lock) 
						{
							failed(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionInProgress));
						}
					}
					
					@Override
					public void failed(ECCError a_error) 
					{
						synchronized (lock) 
						{
							dispatcherListener.cardReaderProgress(a_cardReader, ECLTransactionProgress.MAC_VALUE_VALIDATION_ABORTED);
							setState(oldState);
							dispatcherListener.cardReaderValidateMacValueError(a_cardReader, a_error);
						}
					}

					@Override
					public void progress(ECLTransactionProgress a_progress) 
					{
						synchronized (lock) 
						{
							a_listener.cardReaderProgress(a_cardReader, a_progress);
						}
					}

					@Override
					public void validatedMacValue(final boolean a_macIsValid) 
					{
						synchronized (lock)
						{
							dispatcherListener.cardReaderProgress(a_cardReader, ECLTransactionProgress.MAC_VALUE_VALIDATION_COMPLETED);
							dispatcherListener.cardReaderValidatedMacValue(a_cardReader, a_macIsValid);
						}
					}
				};

				synchronized (lock)
				{
					currentState.validateMacValue2(a_cardReader, a_macType, a_macData, a_isDataPreEncoded, a_originalMacValue, stateListener );
				}				
			}
		});
	}
	
	
	/**
	 * Same standalone pattern for session keys. The transaction path in loadTransactionSessionKeys
	 * reuses it, so loading keys mid-transaction also passes through the standalone state.
	 */
	public void loadSessionKeys(final CardReader a_cardReader, final List<ECLSessionKey> a_sessionKeys, final ECLCardReaderLoadSessionKeysListener a_listener)
	{
		commerceDispatcher.postRunnable(new Runnable() 
		{
			@Override
			public void run() 
			{
				final LoadSessionKeysListenerDispatcher dispatcherListener = new LoadSessionKeysListenerDispatcher(a_listener, callbackDispatcher);
				CardReaderStateMachineCommands oldState = currentState;
				LoadSessionKeysStateListener stateListener = new LoadSessionKeysStateListener() 
				{
					@Override
					public void started() 
					{
						synchronized (lock) 
						{
							dispatcherListener.cardReaderProgress(a_cardReader, ECLTransactionProgress.SESSION_KEY_LOADING_STARTED );
							setState(standaloneTransactionInProgressState);
						}
					}

					@Override
					public void completed() 
					{
						synchronized (lock) 
						{
							setState(oldState);
						}
					}

					@Override
					public void alreadyThere() 
					{
						synchronized (lock) 
						{
							failed(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionInProgress));
						}
					}
					
					@Override 
					public void inProgress()
					{
						synchronized (lock) 
						{
							failed(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionInProgress));
						}
					}

					@Override
					public void failed(ECCError a_error) 
					{
						synchronized (lock) 
						{
							dispatcherListener.cardReaderProgress(a_cardReader, ECLTransactionProgress.SESSION_KEY_LOADING_ABORTED );
							setState(oldState);
							dispatcherListener.cardReaderLoadSessionKeysError(a_cardReader, a_error);
						}
					}

					@Override
					public void progress(ECLTransactionProgress a_progress) 
					{
						synchronized (lock) 
						{
							a_listener.cardReaderProgress(a_cardReader, a_progress);
						}
					}

					@Override
					public void loadedSessionKeys() 
					{
						synchronized (lock)
						{
							dispatcherListener.cardReaderProgress(a_cardReader, ECLTransactionProgress.SESSION_KEY_LOADING_COMPLETED );
							dispatcherListener.cardReaderLoadedSessionKeys(a_cardReader);
						}
					}
				};

				synchronized (lock)
				{
					currentState.loadSessionKeys2(a_cardReader, a_sessionKeys, stateListener );
				}				
			}
		});		
	}
	
	/**
	 * Status refresh changes no machine state. The state's startDeviceStatus delivers a status,
	 * and the callbacks translate it into device status events.
	 */
	public void refreshDeviceStatus(final CardReader cardReader) 
	{
		commerceDispatcher.postRunnable(new Runnable() 
		{
			@Override
			public void run() 
			{
				DeviceStatusStateListener stateListener = new DeviceStatusStateListener() 
				{
					@Override
					public void started() 
					{
					}

					@Override
					public void completed()
					{
					}

					@Override
					public void alreadyThere() 
					{
					}

					@Override
					public void failed(ECCError a_error) 
					{
						synchronized (lock) 
						{		 
							// The single error is wrapped in a list because refreshStatusDidFail
							// takes a list.
							List<ECCError> list = new ArrayList<ECCError>();
							list.add( a_error );
							deviceStatusListenerDispatcher.refreshStatusDidFail( cardReader, list );
						}
					}

					@Override
					public void inProgress()
					{
					}
					
					@Override
					public void progress(ECLTransactionProgress a_progress) 
					{
						synchronized (lock) 
						{
							cardReaderListenerDispatcher.cardReaderProgress(cardReader, a_progress);
						}
					}

					@Override
					public void providedDeviceStatus(CardReaderDeviceStatus deviceStatus)
					{
						synchronized (lock) 
						{
							// Only connected, disconnected and connecting are forwarded; any other
							// connection value produces no connection event.
							if( deviceStatus.getConnectionState() == ECLDeviceConnectionState.CONNECTED )
							{
								deviceStatusListenerDispatcher.deviceConnectionStateChanged( cardReader, ECLDeviceConnectionState.CONNECTED );
							}
							else if( deviceStatus.getConnectionState() == ECLDeviceConnectionState.DISCONNECTED )
							{
								deviceStatusListenerDispatcher.deviceConnectionStateChanged( cardReader, ECLDeviceConnectionState.DISCONNECTED );							
							}
							else if( deviceStatus.getConnectionState() == ECLDeviceConnectionState.CONNECTING )
							{
								deviceStatusListenerDispatcher.deviceConnectionStateChanged( cardReader, ECLDeviceConnectionState.CONNECTING );							
							}
							
							// Battery information is sent only when a charge level is present.
							// Each value is mapped by name, and anything unmatched stays UNSET.
							if( deviceStatus.getChargeLevelState() != ECLDeviceBatteryChargeLevelState.UNSET )
							{
								ECLDeviceBatteryChargingState chargingState = ECLDeviceBatteryChargingState.UNSET;
								switch( deviceStatus.getChargingState() ) 
								{
									case CHARGING:
										chargingState = ECLDeviceBatteryChargingState.CHARGING;
										break;
										
									case CHARGING_USB:
										chargingState = ECLDeviceBatteryChargingState.CHARGING_USB;
										break;
	
									case CHARGING_AC:
										chargingState = ECLDeviceBatteryChargingState.CHARGING_AC;
										break;
		
									case DISCHARGING:
										chargingState = ECLDeviceBatteryChargingState.DISCHARGING;
										break;

									case UNKNOWN:
										chargingState = ECLDeviceBatteryChargingState.UNKNOWN;
										break;

									case UNSET:
										chargingState = ECLDeviceBatteryChargingState.UNSET;										
										break;
										
									default:
										break;
								}
								
								ECLDeviceBatteryChargeLevelState chargeLevelState = ECLDeviceBatteryChargeLevelState.UNSET;
								switch( deviceStatus.getChargeLevelState() )
								{
									case CRITICAL:
										chargeLevelState = ECLDeviceBatteryChargeLevelState.CRITICAL;
										break;

									case FULL:
										chargeLevelState = ECLDeviceBatteryChargeLevelState.FULL;
										break;

									case GOOD:
										chargeLevelState = ECLDeviceBatteryChargeLevelState.GOOD;
										break;

									case LOW:
										chargeLevelState = ECLDeviceBatteryChargeLevelState.LOW;
										break;
										
									case UNKNOWN:
										chargeLevelState = ECLDeviceBatteryChargeLevelState.UNKNOWN;
										break;

									case UNSET:
										chargeLevelState = ECLDeviceBatteryChargeLevelState.UNSET;										
										break;
										
									default:
										break;
								}
								
								// The status timestamp is attached to the charge level, which is
								// paired with the charging state into one power state event.
								ECLDeviceBatteryChargeLevel chargeLevel = new ECLDeviceBatteryChargeLevel( deviceStatus.getTimestamp(), chargeLevelState );
								ECLDevicePowerState powerState = new ECLDevicePowerState( chargeLevel, chargingState );
								
								deviceStatusListenerDispatcher.devicePowerStateChanged( cardReader, powerState );
							}
							
							// Completion is signalled after the connection and power events for
							// every delivered status.
							deviceStatusListenerDispatcher.refreshStatusDidComplete();						
						}
					}

					@Override
					public void cardReaderConnected() 
					{
						synchronized (lock) 
						{
							deviceStatusListenerDispatcher.deviceConnectionStateChanged( cardReader, ECLDeviceConnectionState.CONNECTED );
						}
					}
				};

				synchronized (lock)
				{
					currentState.startDeviceStatus(cardReader, stateListener );
				}				
			}
		});				
	}	
}
