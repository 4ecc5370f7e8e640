/*
 * Holds what processing a transaction produced. The authorization result, identifier, time, tender
 * type and amount are set at construction; the errors and signature flags are set afterwards.
 * Subclasses can replace the authorization result through updateResult and can write the protected
 * approval code and signature fields directly. The three completion hooks give fixed answers here:
 * no update is required, the transaction counts as complete during the completion check, and
 * nothing is handed back to the card reader. Because these methods are public and not final, a
 * subclass can override each of them.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;

import java.util.Date;

/**
 * The result of a processed transaction
 */
public class ECLTransactionOutcome {
    /**
     * Unlike the other constructor values this field is not final, because updateResult may
     * replace it after construction.
     */
    private ECLTransactionAuthorizationResult authorizationResult;
    private final String identifier;
    private final Date dateTime;
    private final Object serviceCode;
    private final ECLTenderType tenderType;
    private final ECLMoney amount;
    private ECCError error;
    private ECCError signatureError;

    protected String approvalCode;
    /**
     * These flags are boxed so that null means never set; isSignatureSent and isSignatureNeeded
     * read null as false.
     */
    protected Boolean signatureSent;
    protected Boolean signatureNeeded;

    public ECLTransactionOutcome(ECLTransactionAuthorizationResult authorizationResult, String identifier,
                                 Date dateTime, Object serviceCode, ECLTenderType tenderType, ECLMoney amount) {
        this.authorizationResult = authorizationResult;
        this.identifier = identifier;
        this.dateTime = dateTime;
        this.serviceCode = serviceCode;
        this.tenderType = tenderType;
        this.amount = amount;
    }

    public ECLTransactionAuthorizationResult getAuthorizationResult() {
        return authorizationResult;
    }

    protected void updateResult(ECLTransactionAuthorizationResult result) {
        this.authorizationResult = result;
    }

    public String getIdentifier() {
        return identifier;
    }

    public Date getDateTime() {
        return dateTime;
    }

    public ECLTenderType getTenderType() {
        return tenderType;
    }

    public ECLMoney getAmount() {
        return amount;
    }

    public ECCError getError() {
        return error;
    }

    /**
     * The transaction error and the signature error are kept apart, so a signature problem can be
     * recorded while getError still returns null.
     */
    public void setError(ECCError error) {
        this.error = error;
    }

    public ECCError getSignatureError() {
        return signatureError;
    }

    public void setSignatureError(ECCError signatureError) {
        this.signatureError = signatureError;
    }

    public boolean isSignatureNeeded() {
        return signatureNeeded != null && signatureNeeded;
    }

    public void setSignatureNeeded(boolean signatureNeeded) {
        this.signatureNeeded = signatureNeeded;
    }

    public boolean isSignatureSent() {
        return signatureSent != null && signatureSent;
    }

    public void setSignatureSent(boolean signatureSent) {
        this.signatureSent = signatureSent;
    }

    /**
     * @return true when the gateway must be told more about the transaction after authorization
     */
    public boolean isUpdateRequired() {
        // The base class always returns false here; a subclass must override this to report that
        // the gateway needs a follow-up.
        return false;
    }

    /**
     * @return true when the processor can finish the transaction without going back to the card reader
     */
    public boolean isCompleteDuringCheckOfTransactionCompletion() {
        return true;
    }

    /**
     * Hands this outcome back to the card reader that read the card; an outcome without card data has none.
     */
    public void receivedOutcomeForTransaction(ECLCardReaderTransactionInterface cardReaderTransaction,
                                              ECLCardReaderInterface cardReader) {
    }
}
