/*
 * Receives finished transport requests and turns each into a listener callback:
 * transactionDidComplete with an outcome built by TransactionMapper, or transactionDidFail with an
 * error. requestDone dispatches on request class. EMV outcome updates are handled first.
 * TransactionRequest2 results go to error handling when getError is non-null, and otherwise to a
 * handler chosen by class and ssl_transaction_type text. Cancelled and unissued requests are
 * marked failed and fed back through requestDone. A failed signature upload is resent once through
 * signatureHandler, using firstAttempt as one-shot state.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;
import com.fenterio.commerce.datatype.ECLCurrencyCode;

import java.util.Arrays;

class TransactionResultDispatcher implements ECCTransportReceiver {

    private ECLTenderInterface tender;
    private ECLTransactionInterface transaction;
    /**
     * Only notifyFailed checks this for null; completion paths call it directly and need a
     * non-null listener.
     */
    public ECLTransactionProcessingListener listener;
    protected ECLCurrencyCode currency;
    private boolean firstAttempt;
    private HttpTransport signatureHandler;

    public TransactionResultDispatcher(ECLTransactionProcessingListener listener, ECLTransactionInterface transaction,
                                       ECLTenderInterface tender, ECLCurrencyCode currency, HttpTransport signatureHandler) {
        this.tender = tender;
        this.transaction = transaction;
        this.listener = listener;
        this.currency = currency;
        this.signatureHandler = signatureHandler;

        // Allows one resend of a signature after a transport failure
        firstAttempt = true;
    }

    protected void notifyCompleted(ECLTransactionOutcome tout) {
        listener.transactionDidComplete( transaction, tender, tout );
    }

    private void handleErrorResult(BaseCommerceRequest r) {
        // A failed reversal still completes rather than fails. The original EMV outcome passes
        // through declineIfApproved with whatever response arrived, carries the reversal error and
        // is marked reverse-finished.
        if (r instanceof EmvReverseRequest) {
            EmvReverseRequest rvrsreq = (EmvReverseRequest) r;
            ECLEmvCardTransactionOutcome tout = TransactionMapper.declineIfApproved(rvrsreq.getOriginalOutcome(),rvrsreq.response);
            tout.setReversalError(r.getError());
            tout.reverseFinished();
            notifyCompleted(tout);
        } else if (r instanceof SignatureTransaction) {
            SignatureTransaction signatureRequest = (SignatureTransaction) r;
            handleSignatureResponse(signatureRequest);
        } else {
            notifyFailed(r.getError());
        }
    }

    private void notifyFailed(ECCError error) {
        if (listener != null) {
            listener.transactionDidFail(transaction, tender, Arrays.asList( error ));
        }
    }

    private void handleSignatureResponse(SignatureTransaction signatureRequest) {
        if (firstAttempt) {
            ECCError err = signatureRequest.getError();

            // Any result except an ECLCommerceError coded ECLTransportCommunicationFailure uses up
            // the retry; for example a null error clears firstAttempt, while a transport failure
            // keeps it true.
            if((err == null) // success on 1st try
                    || !(err instanceof ECLCommerceError)
                    || ((ECLCommerceError)err).getCode() != ECLCommerceError.Codes.ECLTransportCommunicationFailure ) // "Real" error
            {
                firstAttempt = false;
            }
        }

        // Still true only after a first transport failure. The flag is cleared before resending,
        // so a second failure takes the else branch and completes with the signature error.
        if (firstAttempt) {
            firstAttempt = false;
            processSignature(signatureRequest);
        } else {
            // The signature result rides on the original outcome, and signatureSent is set to true
            // even when an error is attached.
            ECLTransactionOutcome tout = signatureRequest.getOriginalOutcome();
            tout.setSignatureError(signatureRequest.getError());
            tout.setSignatureSent(true);
            listener.transactionDidComplete(transaction, tender, tout);
        }
    }

    @Override
    public void requestDone(TransportRequest r) {
        // EmvCardOutcomeRequest is tested first, so a request matching both types takes this
        // branch.
        if (r instanceof EmvCardOutcomeRequest) {
            handleUpdateResponse((EmvCardOutcomeRequest) r);
        } else if (r instanceof TransactionRequest2) {
            TransactionRequest2 tr2 = (TransactionRequest2) r;
            if (tr2.getError() != null) {
                handleErrorResult((BaseCommerceRequest) r);
            } else {
                handleTransactionResponse(tr2);
            }
        } else {
            notifyFailed( new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionResponseWrongRecipient) );
        }
    }

    protected void handleUpdateResponse( EmvCardOutcomeRequest request ) {
        ECLEmvCardTransactionOutcome tout = request.getOutcome();
        ECCError error = request.getError();
        if (error != null) {
            // A failed update still completes; its error travels on the outcome instead of going
            // to transactionDidFail.
            tout.setUpdateTransactionError(error);
        }
        tout.updateFinished();
        notifyCompleted(tout);
    }

    /**
     * Any listed class goes to processSaleResponse before the reverse and signature tests. The
     * signature branch is picked by type text and then casts, so it relies on SIGNATURE requests
     * being SignatureTransaction instances.
     */
    protected void handleTransactionResponse( TransactionRequest2 request ) {

        // Order is important here
        if (request instanceof CardPresentTransaction ||
            request instanceof CardDataTransaction ||
            request instanceof CardTokenTransaction ||
            request instanceof SslTxnTransaction ||
            request instanceof TransactionIdRequest ||
            request instanceof ReferencedTransactionRequest ||
                isManualKeyedRequest(request))
        {
            processSaleResponse(request);
        } else  if (request instanceof EmvReverseRequest) {
            processEmvReverseRequest((EmvReverseRequest) request);
        } else if (request.ssl_transaction_type.equalsIgnoreCase(ConvergeTransactionType2.SIGNATURE.toString())) {
            processSignatureRequest((SignatureTransaction) request);
        } else {
            notifyFailed( new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionResponseWrongRecipient) );
        }

    }

    private void processSignatureRequest(SignatureTransaction request) {
        ECLTransactionOutcome tout = request.getOriginalOutcome();
        tout.setSignatureSent(true);
        notifyCompleted(tout);
    }

    private void processEmvReverseRequest(EmvReverseRequest request) {
        ECLEmvCardTransactionOutcome tout = TransactionMapper.declineIfApproved(request.getOriginalOutcome(),request.response);
        tout.reverseFinished();
        notifyCompleted(tout);
    }

    private void processSaleResponse(TransactionRequest2 request ) {
        // Matching ignores case and uses ssl_transaction_type: EMV chip types get an EMV outcome
        // with the request's entry type; EMV swipe types use tender mag-stripe data plus the
        // request's ICC fallback flag; the listed keyed, refund, void and preauth types get a card
        // outcome; anything else gets a generic CARD outcome.
        if( request.ssl_transaction_type.equalsIgnoreCase(ConvergeTransactionType2.SALE_EMVCARD.toString())||
            request.ssl_transaction_type.equalsIgnoreCase(ConvergeTransactionType2.PREAUTH_EMVCARD.toString()) ||
            request.ssl_transaction_type.equalsIgnoreCase(ConvergeTransactionType2.REFUND_DEBIT_EMV_CHIP.toString())) {
            notifyCompleted( TransactionMapper.createEmvCardOutcome( request.response, request.getCardEntryType(), currency ));
        } else if (request.ssl_transaction_type.equalsIgnoreCase(ConvergeTransactionType2.SALE_EMV_SWIPE.toString())||
                request.ssl_transaction_type.equalsIgnoreCase(ConvergeTransactionType2.PREAUTH_EMV_SWIPE.toString())) {
            //Note that the request needs to be cast here, otherwise we can't get the IccFallback properties
            MagStripeSaleRequest mssReq = (MagStripeSaleRequest) request;
            // Needs the tender to be a CardTender2 for this cast.
            ECLMagStripeCardData magStripeCardData = ((CardTender2) tender).getMagStripeCardData();
            notifyCompleted (TransactionMapper.createCardOutcome( request.response, magStripeCardData.getSource(), magStripeCardData.getCardType(), magStripeCardData.getAccountType(),mssReq.isIccFallback(), currency ));
        } else if ( request.ssl_transaction_type.equalsIgnoreCase( ConvergeTransactionType2.SALE_CREDITCARD.toString()) ||
                    request.ssl_transaction_type.equalsIgnoreCase( ConvergeTransactionType2.SALE_DEBITCARD.toString()) ||
                    request.ssl_transaction_type.equalsIgnoreCase( ConvergeTransactionType2.STANDALONE_REFUND_CREDITCARD.toString()) ||
                    request.ssl_transaction_type.equalsIgnoreCase( ConvergeTransactionType2.LINKED_REFUND_CREDITCARD.toString()) ||
                    request.ssl_transaction_type.equalsIgnoreCase( ConvergeTransactionType2.SALE_CREDITCARD_FORCE.toString()) ||
                    request.ssl_transaction_type.equalsIgnoreCase( ConvergeTransactionType2.LINKED_REFUND_DEBITCARD.toString()) ||
                    request.ssl_transaction_type.equalsIgnoreCase( ConvergeTransactionType2.STANDALONE_REFUND_GIFTCARD.toString()) ||
                    request.ssl_transaction_type.equalsIgnoreCase( ConvergeTransactionType2.VOID_CREDITCARD.toString()) ||
                    request.ssl_transaction_type.equalsIgnoreCase(ConvergeTransactionType2.PREAUTH_COMPLETE.toString()) ||
                    request.ssl_transaction_type.equalsIgnoreCase(ConvergeTransactionType2.PREAUTH_DELETE.toString()) ||
                    request.ssl_transaction_type.equalsIgnoreCase(ConvergeTransactionType2.PREAUTH_CREDITCARD.toString()) ) {

            // Each value stays UNKNOWN unless a branch below sets it, and branch order matters: a
            // tokenized card is reported as TOKEN with card and account type UNKNOWN, even if it
            // also has mag-stripe data.
            ECLCardEntryType cardEntryType = ECLCardEntryType.UNKNOWN;
            ECLAccountType accountType = ECLAccountType.UNKNOWN;
            ECLCardType cardType = ECLCardType.UNKNOWN;

            if (tender.isTokenizedCard())
            {
                cardEntryType = ECLCardEntryType.TOKEN;
            } else if (tender instanceof CardTender2 && tender.hasMagStripeData()) {
                ECLMagStripeCardData magStripeCardData = ((CardTender2) tender).getMagStripeCardData();
                accountType = magStripeCardData.getAccountType();
                cardType = magStripeCardData.getCardType();
                cardEntryType = magStripeCardData.getSource();
            } else if(tender instanceof CardTender2 && ((CardTender2) tender).isAvsExempt())
            {
                // An AVS-exempt CardTender2 without mag-stripe data is reported as manually keyed
                // credit.
                cardType = ECLCardType.CREDIT;
                cardEntryType = ECLCardEntryType.MANUALLY_ENTERED;
            } else {
                // Here only the card type is inferred; entry and account type stay UNKNOWN, as
                // does the card type for a tender that is neither debit nor credit.
                if (tender.isDebitCard())
                {
                    cardType = ECLCardType.DEBIT;
                } else if (tender.isCreditCard())
                {
                    cardType = ECLCardType.CREDIT;
                }
            }

            notifyCompleted( TransactionMapper.createCardOutcome( request.response, cardEntryType, cardType, accountType, currency ));
        } else {
            notifyCompleted( TransactionMapper.createTransactionOutcome( request.response, ECLTenderType.CARD, currency ));
        }
    }

    @Override
    public void requestCancelled(TransportRequest r) {
        ECLCommerceError error = new ECLCommerceError( ECLCommerceError.Codes.ECLTransactionCanceled );
        // Commerce requests get the cancel error and take the normal requestDone path, so a
        // TransactionRequest2 reaches handleErrorResult; any other request fails directly with the
        // cancel error.
        if( r instanceof BaseCommerceRequest ) {
            BaseCommerceRequest request = (BaseCommerceRequest) r;
            request.failed( error );
            requestDone( request );
        } else {
            notifyFailed( error );
        }
    }

    @Override
    public void requestNotIssued(TransportRequest r, ECCError error) {
        r.failed(error);
        requestDone(r);
    }

    /**
     * Encountering a transport error usually means there was a problem sending the request and
     * not receiving the response so we can try to resend the signature
     */
    protected void processSignature(SignatureTransaction sigRequest) {
        try {
            // This dispatcher is passed as receiver, so the resend's result returns through
            // requestDone with firstAttempt already false. When send returns false the outcome
            // completes with ECLTransactionRequestBad, and any exception completes it with
            // ECLSignatureTransactionFailed.
            if (!signatureHandler.send(sigRequest, this)) {
                ECLTransactionOutcome tout = sigRequest.getOriginalOutcome();
                tout.setSignatureError(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionRequestBad));
                listener.transactionDidComplete(transaction, tender, tout);
            }
        } catch (Exception e) {
            ECLTransactionOutcome tout = sigRequest.getOriginalOutcome();
            tout.setSignatureError(new ECLCommerceError(ECLCommerceError.Codes.ECLSignatureTransactionFailed));
            listener.transactionDidComplete(transaction, tender, tout);
       }
    }

    private boolean isManualKeyedRequest(TransactionRequest2 tr2) {

        try {
            // The class is looked up by name without initializing it; if it cannot be loaded, the
            // caught ClassNotFoundException yields false.
            Class c = Class.forName("com.fenterio.commerce.ConvergeManualKeyedCardTransactionRequest", false, getClass().getClassLoader());
            if (c != null) {
                return c.isInstance(tr2);
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }
}
