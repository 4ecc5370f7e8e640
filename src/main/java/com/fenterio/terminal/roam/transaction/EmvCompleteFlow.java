/*
 * Closes out the reader transaction: on entry it sends a stop request, then waits for a terminal
 * event, which it reports to the listener as done. While waiting it forwards a single card-removal
 * prompt, and only for contact chip reads; all other responses are logged. start must run before
 * onEnter because it creates the operation, and setCardReadSource decides whether the removal
 * prompt applies.
 */
package com.fenterio.terminal.roam.transaction;

import com.fenterio.terminal.roam.Response;
import com.fenterio.terminal.roam.RuaCardReadSource;
import com.fenterio.terminal.roam.RuaProgressEvent;
import com.fenterio.terminal.roam.RuaTerminalEvent;
import com.fenterio.terminal.roam.RuaWrapperStatus;
import com.fenterio.terminal.roam.operation.RuaOperation;
import com.fenterio.terminal.roam.dto.RuaCardReaderTransactionStopRequest;
import com.fenterio.terminal.roam.transaction.listener.DoneListener;
import com.roam.roamreaderunifiedapi.constants.ProgressMessage;

public class EmvCompleteFlow extends TransactionState
{
    private DoneListener listener;

    private RuaOperation transactionProcessor = null;

    private RuaCardReadSource cardReadSource = null;
    /**
     * Ensures the removal status is sent at most once per flow instance.
     */
    private boolean cardRemovePrompted = false;

    @Override
    public TransactionFlowState getFlowState()
    {
        return TransactionFlowState.EMV_TXN_COMPLETE;
    }

    @Override
    public void onEnter()
    {
        sendStopRequest();
    }

    private void sendStopRequest()
    {
        RuaCardReaderTransactionStopRequest request = new RuaCardReaderTransactionStopRequest();
        transactionProcessor.stopCardReaderTransaction(request);
    }

    public void start(DoneListener listener)
    {
        this.listener = listener;

        transactionProcessor = new RuaOperation(getResponseHandler(), getConfiguration(), getConnectivityHelper());
    }

    /**
     * Finishes on the terminal event and prompts once for card removal after a contact read.
     *
     * @param response the card reader response
     */
    @Override
    public void dispatchResponse(Response response)
    {
        // A terminal event ends the flow whatever prompts came before it.
        if (response instanceof RuaTerminalEvent)
        {
            listener.onDone();
            return;
        }

        // All four conditions must hold; a repeated removal message, a non-contact read source or
        // an unset listener falls through to logging.
        if (listener != null && !cardRemovePrompted && response instanceof RuaProgressEvent
            && ((RuaProgressEvent) response).getProgressMessage() == ProgressMessage.PleaseRemoveCard
            && cardReadSource == RuaCardReadSource.EMV_CONTACT)
        {
            cardRemovePrompted = true;
            listener.onStatus(RuaWrapperStatus.CARD_REMOVE_PROMPTED);
            return;
        }

        logUnhandled(response);
    }

    @Override
    public boolean isActive()
    {
        // Returns false for every call.
        return false;
    }

    public void setCardReadSource(RuaCardReadSource cardReadSource)
    {
        this.cardReadSource = cardReadSource;
    }
}
