/*
 * Turns transport callbacks for a transaction search into listener calls, always passing the
 * criteria given at construction. A completed query yields either its error or results mapped with
 * its currency code. Cancellation, a request that was never issued, and a completion for another
 * request type all report failure.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

class TransactionSearchReceiver implements ECCTransportReceiver {

    private ECLTransactionSearchListener listener;
	private ECLTransactionSearchCriteriaInterface criteria;

    public TransactionSearchReceiver(ECLTransactionSearchListener listener, ECLTransactionSearchCriteriaInterface criteria) {
		this.listener = listener;
		this.criteria = criteria;
    }

    @Override
	public void requestDone(TransportRequest request) {
        // A completion for a request of another type fails with a wrong-recipient error instead of
        // being cast.
        if (!(request instanceof TransactionQueryRequest)) {
            listener.transactionSearchDidFail(criteria, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionSearchResponseWrongRecipient));
            return;
        }

        TransactionQueryRequest queryRequest = (TransactionQueryRequest) request;
        // An error on the request takes precedence, and results are mapped only when it is null.
        if (queryRequest.getError() != null) {
            listener.transactionSearchDidFail(criteria, queryRequest.getError());
        } else {
            listener.transactionSearchDidSucceed(criteria, TransactionMapper.toSearchResults(queryRequest.getTransactions(), queryRequest.getCurrencyCode()));
        }
	}

    @Override
	public void requestCancelled(TransportRequest request) {
        listener.transactionSearchDidFail(criteria, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionSearchCanceled));
	}

    @Override
	public void requestNotIssued(TransportRequest request, ECCError error) {
        listener.transactionSearchDidFail(criteria, error);
    }
}
