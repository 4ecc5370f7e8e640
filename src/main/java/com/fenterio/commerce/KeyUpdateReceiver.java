/*
 * Drives an EMV key update in two stages. First it receives the transport result of an
 * EmvKeyUpdateRequest; on success it hands the returned public keys and key date to the card
 * reader. It then relays the reader's completion or error to the listener. Progress, completion
 * and failure reach the listener only when it is non-null. Cancelled or unissued requests are
 * marked failed and passed to requestDone, which takes the failure branch when the request carries
 * an error.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

class KeyUpdateReceiver implements ECCTransportReceiver, ECLCardReaderUpdateKeysListener {

    private ECLUpdateKeysListener listener;
    private CardReader reader;

    public KeyUpdateReceiver( ECLUpdateKeysListener l, CardReader reader ) {
        this.listener = l;
        this.reader = reader;
        // DEVICE_KEYS_UPDATE_STARTED is reported as soon as the receiver is built, before any
        // request has completed.
        cardReaderProgress(reader, ECLTransactionProgress.DEVICE_KEYS_UPDATE_STARTED);
    }

    @Override
    public void cardReaderUpdatedKeys(ECLCardReaderInterface reader, ECLCardReaderKeysResult keysResult) {
        if( listener != null ) {
            listener.updateKeysProgress( ECLTransactionProgress.DEVICE_KEYS_UPDATE_COMPLETED );
            listener.updateKeysCompleted();
        }
    }

    @Override
    public void cardReaderUpdateKeysError(ECLCardReaderInterface reader, ECCError error) {
        if( listener != null ) {
            listener.updateKeysProgress( ECLTransactionProgress.DEVICE_KEYS_UPDATE_ABORTED );
            listener.updateKeysFailed( error );
        }
    }

    @Override
    public void cardReaderProgress(ECLCardReaderInterface reader, ECLTransactionProgress progress) {
        if( listener != null ) {
            listener.updateKeysProgress(progress);
        }
    }

    @Override
    public void requestDone(TransportRequest r) {
        EmvKeyUpdateRequest request = (EmvKeyUpdateRequest) r;
        if( request.getError() != null ) {
            if( listener != null ) {
                listener.updateKeysProgress( ECLTransactionProgress.DEVICE_KEYS_UPDATE_ABORTED );
                listener.updateKeysFailed( request.getError() );
            }
        } else {
            EmvKeyUpdateResponse keyUpdateResponse = (EmvKeyUpdateResponse) request.getResponse();
            // Passing this receiver as the reader callback means cardReaderUpdatedKeys or
            // cardReaderUpdateKeysError finishes the flow.
            reader.updateKeys( this, keyUpdateResponse.getPublicKeys(), keyUpdateResponse.getKeyDate() );
        }
    }

    @Override
    public void requestCancelled(TransportRequest r) {
        ECLCommerceError error = new ECLCommerceError( ECLCommerceError.Codes.ECLTransactionCanceled );
        EmvKeyUpdateRequest request = (EmvKeyUpdateRequest) r;
        request.failed( error );
        requestDone(r);
    }

    @Override
    public void requestNotIssued(TransportRequest r, ECCError error) {
        r.failed(error);
        requestDone(r);
    }
}
