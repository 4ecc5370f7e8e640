/*
 * On entry, this flow pushes five DOL configurations to the reader through a RuaOperation. It then
 * checks whether the reader configuration is up to date. If it is, the listener is told at once
 * that initialisation is complete. If not, a configuration update runs first. That update ends in
 * UPDATE_COMPLETED and onCompleted, or in UPDATE_ABORTED and onError. setListener must be called
 * before onEnter, because it creates the RuaOperation used there.
 */
package com.fenterio.terminal.roam.transaction;

import com.fenterio.terminal.roam.RuaWrapperStatus;
import com.fenterio.terminal.roam.configuration.AmountDol;
import com.fenterio.terminal.roam.configuration.ContactOnlineDol;
import com.fenterio.terminal.roam.configuration.ContactResponseDol;
import com.fenterio.terminal.roam.configuration.ContactlessOnlineDol;
import com.fenterio.terminal.roam.configuration.ContactlessResponseDol;
import com.fenterio.terminal.roam.configuration.RoamConfiguration;
import com.fenterio.terminal.roam.error.RuaWrapperError;
import com.fenterio.terminal.roam.operation.RuaOperation;
import com.fenterio.terminal.roam.session.callback.CardReaderInitCallback;
import com.fenterio.terminal.roam.transaction.listener.ReversalResponseListener;
import com.roam.roamreaderunifiedapi.data.PublicKey;

import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CardReaderInitFlow extends TransactionState implements CardReaderInitCallback
{
    private static final Logger LOG = LoggerFactory.getLogger(CardReaderInitFlow.class);
    private InitState state = InitState.NOT_STARTED;
    private Iterator<PublicKey> publicKeys = null;
    private ReversalResponseListener listener = null;
    private RuaOperation requestHandler = null;

    /**
     * Creates requestHandler from the inherited response handler, configuration and connectivity
     * helper. runInitSequence dereferences both fields, so entering the state before this call
     * fails.
     */
    public void setListener(ReversalResponseListener listener)
    {
        this.listener = listener;
        this.requestHandler = new RuaOperation(getResponseHandler(), getConfiguration(), getConnectivityHelper());
    }

    @Override
    public void onEnter()
    {
        runInitSequence();
    }

    private void runInitSequence()
    {
        // The five DOLs are set before the up-to-date check, so they are sent whether or not an
        // update follows.
        requestHandler.setConfigurationAmountDol(AmountDol.create());
        requestHandler.setConfigurationOnlineDol(ContactOnlineDol.create());
        requestHandler.setConfigurationResponseDol(ContactResponseDol.create());
        requestHandler.setConfigurationContactlessOnlineDol(ContactlessOnlineDol.create());
        requestHandler.setConfigurationContactlessResponseDol(ContactlessResponseDol.create());

        // Update the reader configuration first if it is not current
        if (!getConfiguration().isUpToDate()) {
            // UPDATE_STARTED is sent before the update is requested. Completion is reported only
            // from inside onSuccess, so onCompleted always comes after UPDATE_COMPLETED on this
            // path.
            listener.onStatusUpdate(RuaWrapperStatus.UPDATE_STARTED);
            getConfiguration().updateConfiguration(new RoamConfiguration.UpdateCallback() {
                @Override
                public void onSuccess() {
                    listener.onStatusUpdate(RuaWrapperStatus.UPDATE_COMPLETED);
                    notifyInitComplete();
                }

                @Override
                public void onFailure(RuaWrapperError error) {
                    // On failure, UPDATE_ABORTED comes before the error, and this path never calls
                    // onCompleted.
                    listener.onStatusUpdate(RuaWrapperStatus.UPDATE_ABORTED);
                    reportError(error);
                }
            });
        } else {
            // With current configuration no update status events are sent, only completion.
            notifyInitComplete();
        }
    }

    @Override
    public TransactionFlowState getFlowState() {
        return TransactionFlowState.CARD_READER_INIT;
    }

    @Override
    public void onError(RuaWrapperError error)
    {
        reportError(error);
    }

    /**
     * Forwards the reader's init-started notification to the listener as the
     * CARD_READER_INIT_STARTED status.
     */
    @Override
    public void onCardReaderInitStarted() {
        listener.onStatusUpdate(RuaWrapperStatus.CARD_READER_INIT_STARTED);
    }

    private void reportError(RuaWrapperError error) {
        listener.onError(error);
    }

    private void notifyInitComplete()
    {
        listener.onCompleted();
    }

    enum InitState
    {
        NOT_STARTED,
        IN_PROGRESS,
        FINISHED;

        /**
         * Enum.valueOf needs the exact constant name. For example, "IN_PROGRESS" works, but
         * "in_progress" throws IllegalArgumentException, and null throws NullPointerException.
         */
        public static InitState parse(String s) {
            return Enum.valueOf(InitState.class, s);
        }

        /**
         * Returns a separate copy of the constants array, so changing it does not affect later
         * calls.
         */
        public static InitState[] getValues() {
            return values().clone();
        }
    }
}
