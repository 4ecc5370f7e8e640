/*
 * Sends an email receipt request and turns each transport result into a listener call. execute
 * stores the receipt before sending, so the callbacks that the transport makes can report against
 * it. A send that returns false, an exception, an error on completion, a cancellation and a
 * request not issued each end in receiptDidFail. Only a completion with no error calls
 * receiptDidSucceed.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

class ReceiptRequestReceiver implements ECCTransportReceiver {

    private ECLReceiptInterface receipt;
    private EmailReceiptRequest request;
    private ECLReceiptProcessingListener listener;
    
    public ReceiptRequestReceiver(EmailReceiptRequest request, ECLReceiptProcessingListener listener) {
        this.request = request;
        this.listener = listener;
    }

    public void execute(HttpTransport httpTransport, ECLReceiptInterface receipt) {
        try {
            // Stored before send because every callback below reads this.receipt.
            this.receipt = receipt;
            
            // A false return from send is reported as receipt-not-sent, the same error that an
            // exception thrown here gives.
            if (!httpTransport.send(request, this)) {
                listener.receiptDidFail(this.receipt, ECLReceiptOutputType.EMAIL, 
                                        new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionReceiptNotSent));
            }
        } catch (Exception e) {
            listener.receiptDidFail(this.receipt, ECLReceiptOutputType.EMAIL, 
                                    new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionReceiptNotSent));
        }
    }

    @Override
    public void requestDone(TransportRequest request) {
        if (request.getError() != null) {
            listener.receiptDidFail(this.receipt, ECLReceiptOutputType.EMAIL, request.getError());
            return;
        }

        listener.receiptDidSucceed(this.receipt, ECLReceiptOutputType.EMAIL);
    }

    @Override
    public void requestCancelled(TransportRequest request) {
        listener.receiptDidFail(this.receipt, ECLReceiptOutputType.EMAIL, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionCanceled));
    }

    @Override
    public void requestNotIssued(TransportRequest request, ECCError error) {
        listener.receiptDidFail(this.receipt, ECLReceiptOutputType.EMAIL, error);

    }

}
