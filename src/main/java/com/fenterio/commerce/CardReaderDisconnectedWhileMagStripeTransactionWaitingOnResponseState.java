package com.fenterio.commerce;

// Same handling as waiting on a mag stripe response, but the reader is not available.
class CardReaderDisconnectedWhileMagStripeTransactionWaitingOnResponseState extends CardReaderMagStripeTransactionWaitingOnResponseState {

    @Override
    public boolean isAvailable() {
        return  false;
    }
}
