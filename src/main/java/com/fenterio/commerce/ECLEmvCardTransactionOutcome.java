/*
 * Extends the card transaction outcome with EMV chip results: ICC values from card and host, MAC
 * data, debit trace numbers and the cardholder verification method. reverse() withdraws an
 * approval. setIccIssuerScriptResults and setIccFinalTsi record post-authorisation card data,
 * which isUpdateRequired then detects. The outcome counts as complete for the transaction check
 * only once reverseFinished, updateFinished or markFinished sets the finished flag.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ECLEmvCardTransactionOutcome extends ECLCardTransactionOutcome {
    private String iccFinalTsi;
    private static final Logger logger = LoggerFactory.getLogger(ECLEmvCardTransactionOutcome.class);

    /**
     * Set to true by reverseFinished, updateFinished and markFinished and never cleared; this is
     * the value that isCompleteDuringCheckOfTransactionCompletion reports.
     */
    private boolean finished;
    private String iccIssuerScriptResults;
    private ECCError reversalError;

    public ECCError getUpdateTransactionError() {
        return updateTransactionError;
    }

    public void setUpdateTransactionError(ECCError updateTransactionError) {
        this.updateTransactionError = updateTransactionError;
    }

    private ECCError updateTransactionError;
    private boolean reversed;
    private String iccCardType;
    private String iccAid;
    private String iccTvr;
    private String iccTsi;
    private String iccAppName;
    private String iccArc;
    private String iccAtc;
    private String iccCsn;
    private ECLIssuerScript iccIssuerScript;
    private String iccIssuerAuthorization;
    private ECCSensitiveData macSensitiveData;
    private String macAmount;
    private String systemTraceAuditNumber;
    private String retrievalReferenceNumber;
    private String debitProcessingCode;
    private String debitResponseCode;
    private ECLCardholderVerificationMethod iccCvmr;

    /**
     * Builds a minimal outcome from a result, a time stamp and a TSI, with state UNCOMMITTED and
     * the entry, card and account types UNKNOWN. The TSI given is stored as the final TSI, not as
     * iccTsi, so hasTsiMismatch reports no mismatch for such an outcome.
     */
    public ECLEmvCardTransactionOutcome(ECLTransactionAuthorizationResult result,
                                        Date timeStamp,
                                        String iccTsi) {
        super(result, ECLTransactionState.UNCOMMITTED, ECLResponseCode.UNKNOWN, null, null, null, null, timeStamp,
                null, false,
                false, null, ECLCardEntryType.UNKNOWN,
                ECLCardType.UNKNOWN, ECLAccountType.UNKNOWN, null, null, null, null);

        this.iccFinalTsi = iccTsi;
    }

    /**
     * Builds a full outcome from host and card fields. The card type handed to the superclass is
     * derived from the iccCardType text by parseCardType, and the raw text is kept as well; this
     * constructor always passes the account type as UNKNOWN.
     */
    public ECLEmvCardTransactionOutcome(ECLTransactionAuthorizationResult result,
                                        ECLTransactionState state,
                                        String transactionIdentifier,
                                        String approvalCode,
                                        String referenceIdentifier,
                                        ECLCardTenderScheme tenderScheme,
                                        Date timestamp,
                                        Object serviceCode,
                                        boolean partialApproval,
                                        String primaryAccountNumber,
                                        String iccCardType,
                                        ECLCardholderVerificationMethod iccCvmr,
                                        String iccAid,
                                        String iccTvr,
                                        String iccTsi,
                                        String iccAppName,
                                        String iccIssuerAuthorization,
                                        String iccArc,
                                        String iccAtc,
                                        String iccCsn,
                                        ECLIssuerScript iccIssuerScript,
                                        ECCSensitiveData macSensitiveData,
                                        String macAmount,
                                        String systemTraceAuditNumber,
                                        String retrievalReferenceNumber,
                                        String debitProcessingCode,
                                        String debitResponseCode,
                                        ECLResponseCode responseCode,
                                        ECLCardEntryType cardEntryType,
                                        ECLMoney subtotal,
                                        ECLMoney tax,
                                        ECLMoney tip,
                                        String merchantTransactionReference) {

        super(result, state, responseCode, transactionIdentifier, approvalCode, referenceIdentifier, tenderScheme,
                timestamp, serviceCode, partialApproval, false, primaryAccountNumber,
                cardEntryType, parseCardType(iccCardType), ECLAccountType.UNKNOWN, subtotal, tax, tip,
                merchantTransactionReference);

        this.iccCardType = iccCardType;
        this.iccAid = iccAid;
        this.iccTvr = iccTvr;
        this.iccTsi = iccTsi;
        this.iccAppName = iccAppName;
        this.iccArc = iccArc;
        this.iccAtc = iccAtc;
        this.iccCsn = iccCsn;
        this.iccIssuerScript = iccIssuerScript;
        this.iccIssuerAuthorization = iccIssuerAuthorization;
        this.macSensitiveData = macSensitiveData;
        this.macAmount = macAmount;
        this.systemTraceAuditNumber = systemTraceAuditNumber;
        this.retrievalReferenceNumber = retrievalReferenceNumber;
        this.debitProcessingCode = debitProcessingCode;
        this.debitResponseCode = debitResponseCode;
        this.iccCvmr = iccCvmr;
    }

    /**
     * Matches case-insensitively: "CreditCard" gives CREDIT and "debitcard" gives DEBIT, while
     * null or any other text gives UNKNOWN.
     */
    private static ECLCardType parseCardType(String iccCardType) {
        if (iccCardType != null) {
            // card type can be DEBITCARD or CREDITCARD
            if (iccCardType.equalsIgnoreCase("CREDITCARD")) {
                return ECLCardType.CREDIT;
            } else if (iccCardType.equalsIgnoreCase("DEBITCARD")) {
                return ECLCardType.DEBIT;
            }
        }
        return ECLCardType.UNKNOWN;
    }

    @Override
    public boolean isCompleteDuringCheckOfTransactionCompletion() {
        return isFinished();
    }

    /**
     * Passes itself to the reader's EMV-specific handler, so the reader receives the concrete
     * outcome type rather than the base class.
     */
    @Override
    public void receivedOutcomeForTransaction(ECLCardReaderTransactionInterface cardReaderTransaction, ECLCardReaderInterface cardReader) {
        cardReader.receivedEmvOutcomeForTransaction(cardReaderTransaction, this);
    }

    /**
     * A reversal with no explicit result defaults to DECLINED.
     */
    public void reverse() {
        this.reverse(ECLTransactionAuthorizationResult.DECLINED);
    }

    /**
     * Runs updateResult first, so an outcome that was approved drops to UNCOMMITTED when the new
     * result is not approved. It then clears the approval code, resets the verification method to
     * UNKNOWN and nulls both signature flags before marking the outcome reversed. It does not set
     * finished, so reverseFinished must follow before the completion check passes.
     */
    public void reverse(ECLTransactionAuthorizationResult result) {
        updateResult(result);

        approvalCode = null;


        iccCvmr = ECLCardholderVerificationMethod.UNKNOWN;
        signatureSent = null;
        signatureNeeded = null;

        reversed = true;
    }


    public boolean isReversed() {
        return reversed;
    }

    public String getIccIssuerScriptResults() {
        return iccIssuerScriptResults;
    }

    public void setIccIssuerScriptResults(String iccIssuerScriptResults) {
        this.iccIssuerScriptResults = iccIssuerScriptResults;
    }

    public String getIccFinalTsi() {
        return iccFinalTsi;
    }

    public void setIccFinalTsi(String iccFinalTsi) {
        this.iccFinalTsi = iccFinalTsi;
    }

    public String getIccCardType() {
        return iccCardType;
    }

    public String getIccAid() {
        return iccAid;
    }

    public String getIccTvr() {
        return iccTvr;
    }

    public String getIccTsi() {
        return iccTsi;
    }

    public String getIccIssuerAuthorization() {
        return iccIssuerAuthorization;
    }

    public String getIccArc() {
        return iccArc;
    }

    public String getIccAtc() {
        return iccAtc;
    }

    public String getIccCsn() {
        return iccCsn;
    }

    public ECLIssuerScript getIccIssuerScript() {
        return iccIssuerScript;
    }

    /**
     * Returns the MAC sensitive-data object, not the MAC amount text kept in macAmount.
     */
    public ECCSensitiveData getMacValue() {
        return macSensitiveData;
    }

    public String getMacAmount() {
        return macAmount;
    }

    public String getSystemTraceAuditNumber() {
        return systemTraceAuditNumber;
    }

    public String getRetrievalReferenceNumber() {
        return retrievalReferenceNumber;
    }

    public String getDebitProcessingCode() {
        return debitProcessingCode;
    }

    public String getDebitResponseCode() {
        return debitResponseCode;
    }

    /**
     * @return the reversalError
     */
    public ECCError getReversalError() {
        return reversalError;
    }

    /**
     * @param reversalError the reversalError to set
     */
    public void setReversalError(ECCError reversalError) {
        this.reversalError = reversalError;
    }

    public String getIccAppName() {
        return iccAppName;
    }

    /**
     * Order matters: the check needs the result held before this update, so it reads
     * getAuthorizationResult before the superclass call. A move from not approved to approved
     * leaves the state unchanged.
     */
    @Override
    protected void updateResult(ECLTransactionAuthorizationResult result) {
        // If the transaction is no longer approved, set state to UNCOMMITTED.
        if (!ECLTransactionAuthorizationResult.isApproved(result) && ECLTransactionAuthorizationResult.isApproved(getAuthorizationResult())) {
            setTransactionState(ECLTransactionState.UNCOMMITTED);
        }
        super.updateResult(result);
    }

    /**
     * An update is owed when the card produced issuer script results, when the final TSI differs
     * from the authorised one, or when a needed signature has not been sent.
     */
    @Override
    public boolean isUpdateRequired() {
        return this.hasIccChanges() || this.needsSignature();
    }

    boolean hasIccChanges() {
        return this.hasIssuerScriptResults() || this.hasTsiMismatch();
    }

    /**
     * Null and the empty string both count as no script results.
     */
    private boolean hasIssuerScriptResults() {
        return iccIssuerScriptResults != null && iccIssuerScriptResults.length() > 0;
    }

    /**
     * Compares ignoring case, and only when both TSIs are present: "A1" against "a1" is no
     * mismatch, "A1" against "B1" is one, and a null on either side never is.
     */
    private boolean hasTsiMismatch() {
        return iccTsi != null && iccFinalTsi != null && !iccTsi.equalsIgnoreCase(iccFinalTsi);
    }

    private boolean needsSignature() {
        return isSignatureNeeded() && !isSignatureSent();
    }

    public void reverseFinished() {
        finished = true;
    }

    /**
     * Adopts a non-empty final TSI as the authorised TSI and clears the script results, so
     * hasIccChanges turns false. An empty final TSI is not copied, so it still counts as a
     * mismatch against a non-empty iccTsi. The signature condition in isUpdateRequired is
     * untouched.
     */
    public void updateFinished() {
        if (iccFinalTsi != null && iccFinalTsi.length() > 0) {
            iccTsi = iccFinalTsi;
        }

        iccIssuerScriptResults = null;

        finished = true;
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * Package-private way to set finished without touching the TSI or the script results, unlike
     * updateFinished.
     */
    void markFinished() {
        finished = true;
    }

    /**
     * Formats the result name, issuer response and TSI, printing absent fields as null, for
     * example "result: DECLINED, issuer response: null, tsi: null". The authorisation result
     * itself must be non-null, because name() is called on it.
     */
    public String simpleDescription() {
        return String.format("result: %s, issuer response: %s, tsi: %s", getAuthorizationResult().name(), this.iccArc, this.iccTsi);
    }

    @Override
    public ECLTransactionMode getIccMode() {
        return ECLTransactionMode.ICC_MODE;
    }

    public ECLCardholderVerificationMethod getIccCvmr() {
        return iccCvmr;
    }
}
