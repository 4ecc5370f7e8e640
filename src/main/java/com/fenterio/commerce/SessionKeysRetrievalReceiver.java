/*
 * Sends a session key retrieval request for an account and reports the result to a listener.
 * execute keeps the account for the callbacks and then sends; a send that returns false or throws
 * reports a not-sent error. On completion, an error on the transport request is passed on;
 * otherwise the keys are read from the request's SessionKeysResponse. Cancellation and a request
 * not issued also report failure.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

class SessionKeysRetrievalReceiver implements ECCTransportReceiver {

    private ConvergeAccount transaction;
    private SessionKeysRetrieval sessionKeysRequest;
    private ECLAccountRetrieveSessionKeysListener listener;
    
    public SessionKeysRetrievalReceiver(SessionKeysRetrieval sessionKeysRequest, ECLAccountRetrieveSessionKeysListener listener) {
        this.sessionKeysRequest = sessionKeysRequest;
        this.listener = listener;
    }

    public void execute(ConvergeAccount transaction, HttpTransport httpTransport) {
        try {
            this.transaction = transaction;
            
            if (!httpTransport.send(sessionKeysRequest, this)) {
                listener.accountRetrieveSessionKeysDidFail(transaction, new ECLCommerceError(ECLCommerceError.Codes.ECLMerchantRetrievalNotSent));
            }
        } catch (Exception e) {
            listener.accountRetrieveSessionKeysDidFail(transaction, new ECLCommerceError(ECLCommerceError.Codes.ECLMerchantRetrievalNotSent));
        }
    }

    public void requestDone(TransportRequest request) {
        if (request.getError() != null) {
            listener.accountRetrieveSessionKeysDidFail(transaction, request.getError());
            return;
        }

        // Reads the response from the stored sessionKeysRequest rather than from the request
        // argument, and expects it to be a SessionKeysResponse.
        SessionKeysResponse sessionKeysRespone = (SessionKeysResponse)sessionKeysRequest.getResponse();
        listener.accountRetrieveSessionKeysDidSucceed(transaction, sessionKeysRespone.getSessionKeys());
    }

    public void requestCancelled(TransportRequest request) {
        listener.accountRetrieveSessionKeysDidFail(transaction, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionCanceled));
    }

    public void requestNotIssued(TransportRequest request, ECCError error) {
        listener.accountRetrieveSessionKeysDidFail(transaction, error);
    }
}
