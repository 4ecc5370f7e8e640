package com.fenterio.commerce;

// Same handling as the error state, but the reader is not available.
class CardReaderDisconnectWhileEmvTransactionWaitingOnResponseState extends CardReaderErrorWhileEmvTransactionWaitingOnResponseState {

    /**
     * The only change from the parent state: the reader reports as unavailable.
     */
    @Override
    public boolean isAvailable() {
        return  false;
    }
}
