/*
 * Dispatches a cash transaction's result. When the request completes, the response is mapped into
 * a transaction outcome tagged as cash, in this dispatcher's currency, and handed to
 * notifyCompleted.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCurrencyCode;

class CashTransaction extends TransactionResultDispatcher {

	public CashTransaction(ECLTransactionProcessingListener listener,ECLTransactionInterface transaction, ECLTenderInterface tender, 
	                    ECLCurrencyCode currency, HttpTransport httpTransport) {
		super(listener, transaction, tender, currency, httpTransport);
	}

    @Override
    protected void handleTransactionResponse(TransactionRequest2 transactionRequest) {
        notifyCompleted(TransactionMapper.createTransactionOutcome(transactionRequest.response, ECLTenderType.CASH, this.currency));
    }

}
