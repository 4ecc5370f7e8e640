/*
 * Holds one snapshot of an EMV transaction's progress as reported by the terminal. It carries the
 * transaction type, one status value per flag of the P33_01 response, the current EMV step, and
 * the contactless started, error and suspend-step values. The constructor sets every field to its
 * enum's UNKNOWN, so a field that is never assigned reads UNKNOWN rather than null. Setters store
 * whatever they receive without checks, null included. IngenicoEmvStatusParser fills a new
 * instance in one pass and returns it, and no field depends on another inside this class.
 */
package com.fenterio.terminal.ingenico;

public class IngenicoEmvStatus {
    /**
     * Decoded by the parser from P33_01_RES_TRANSACTION_CODE through
     * IngenicoEmvTransactionType.getTransactionTypeById.
     */
    private IngenicoEmvTransactionType transactionType;
    /**
     * Filled from response flag F1 (chip card).
     */
    private IngenicoEmvCardInsertedStatus cardInsertedStatus;
    /**
     * Filled from flag F2 (EMV started).
     */
    private IngenicoEmvStartedStatus startedStatus;
    /**
     * Filled from flag F3 (EMV completed).
     */
    private IngenicoEmvCompletedStatus completedStatus;
    /**
     * Filled from flag F4 (language selected).
     */
    private IngenicoEmvLanguageSelectedStatus languageSelectedStatus;
    /**
     * Filled from flag F5 (application selected).
     */
    private IngenicoEmvApplicationSelectedStatus applicationSelectedStatus;
    /**
     * Filled from flag F6 (application confirmed).
     */
    private IngenicoEmvApplicationConfirmedStatus applicationConfirmedStatus;
    /**
     * Filled from flag F7 (reward request received).
     */
    private IngenicoEmvRewardReceivedStatus rewardReceivedStatus;
    /**
     * Filled from flag F8 (payment type received).
     */
    private IngenicoEmvPaymentTypeReceivedStatus paymentTypeReceivedStatus;
    /**
     * Filled from flag F9 (amount confirmed).
     */
    private IngenicoEmvAmountConfirmedStatus amountConfirmedStatus;
    /**
     * Filled from flag F10 (last PIN try).
     */
    private IngenicoEmvLastPinTryStatus lastPinTryStatus;
    /**
     * Filled from flag F11 (offline PIN entered).
     */
    private IngenicoEmvOfflinePinEnteredStatus offlinePinEnteredStatus;
    /**
     * Filled from flag F12 (account type selected).
     */
    private IngenicoEmvAccountTypeSelectedStatus accountTypeSelectedStatus;
    /**
     * Filled from flag F13 (authorization request sent).
     */
    private IngenicoEmvAuthRequestSentStatus authRequestSentStatus;
    /**
     * Filled from flag F14 (authorization response received).
     */
    private IngenicoEmvAuthResponseReceivedStatus authResponseReceivedStatus;
    /**
     * Filled from flag F15, whose parameter is named CONFIRMATION_RES_SENT.
     */
    private IngenicoEmvAuthConfirmationSentStatus authConfirmationSentStatus;
    /**
     * Filled from flag F16 (transaction cancelled).
     */
    private IngenicoEmvTransactionCancelledStatus transactionCancelledStatus;
    /**
     * Filled from flag F17, whose parameter is named CARD_CANNOT_READ.
     */
    private IngenicoEmvCardDataInvalidStatus cardDataInvalidStatus;
    /**
     * Filled from flag F18 (card or application blocked).
     */
    private IngenicoEmvCardOrAppBlockedStatus cardOrAppBlockedStatus;
    /**
     * Filled from flag F19 (error detected).
     */
    private IngenicoEmvErrorDetectedStatus errorDetectedStatus;
    /**
     * Filled from flag F20 (premature card removal).
     */
    private IngenicoEmvPrematureCardRemovalStatus prematureCardRemovalStatus;
    /**
     * Filled from flag F21 (card not supported).
     */
    private IngenicoEmvCardNotSupportedStatus cardNotSupportedStatus;
    /**
     * Filled from flag F22 (MAC verification).
     */
    private IngenicoEmvMacVerifiedStatus macVerifiedStatus;
    /**
     * Filled from flag F23 (post-confirmation wait started).
     */
    private IngenicoEmvPostConfirmationWaitStartedStatus postConfirmationWaitStartedStatus;
    /**
     * Filled from flag F24 (signature request).
     */
    private IngenicoEmvSignatureRequestStatus signatureRequestStatus;
    /**
     * Filled from flag F25 (transaction preparation sent).
     */
    private IngenicoEmvTransactionPreparationSentStatus transactionPreparationSentStatus;
    /**
     * Filled from flag F26 (EMV flow suspended).
     */
    private IngenicoEmvFlowSuspendedStatus flowSuspendedStatus;
    /**
     * Filled from flag F27 (online PIN requested).
     */
    private IngenicoEmvOnlinePinRequestedStatus onlinePinRequestedStatus;        
    /**
     * Decoded from the F28 current-step string; the same string also feeds
     * contactlessTransactionSuspendStep.
     */
    private IngenicoEmvTransactionStep transactionStep;
    /**
     * Filled from F32; the parser compares it with STARTED to decide whether to set the suspend
     * step.
     */
    private IngenicoEmvContactlessTransactionStartedStatus contactlessTransactionStartedStatus;
    /**
     * Filled from flag F33 (contactless error).
     */
    private IngenicoEmvContactlessErrorFlagStatus contactlessErrorFlagStatus;
    /**
     * The parser sets this only when the contactless status is STARTED, so otherwise it keeps the
     * constructor's UNKNOWN.
     */
    private IngenicoEmvContactlessTransactionSuspendStep contactlessTransactionSuspendStep;

    /**
     * Every field starts at UNKNOWN so that getters never return null for a value that was not
     * set, as with the contactless suspend step when no contactless transaction started.
     */
    public IngenicoEmvStatus() {
        transactionType = IngenicoEmvTransactionType.UNKNOWN;
        cardInsertedStatus = IngenicoEmvCardInsertedStatus.UNKNOWN;
        startedStatus = IngenicoEmvStartedStatus.UNKNOWN;
        completedStatus = IngenicoEmvCompletedStatus.UNKNOWN;
        languageSelectedStatus = IngenicoEmvLanguageSelectedStatus.UNKNOWN;
        applicationSelectedStatus = IngenicoEmvApplicationSelectedStatus.UNKNOWN;
        applicationConfirmedStatus = IngenicoEmvApplicationConfirmedStatus.UNKNOWN;
        rewardReceivedStatus = IngenicoEmvRewardReceivedStatus.UNKNOWN;
        paymentTypeReceivedStatus = IngenicoEmvPaymentTypeReceivedStatus.UNKNOWN;
        amountConfirmedStatus = IngenicoEmvAmountConfirmedStatus.UNKNOWN;
        lastPinTryStatus = IngenicoEmvLastPinTryStatus.UNKNOWN;
        offlinePinEnteredStatus = IngenicoEmvOfflinePinEnteredStatus.UNKNOWN;
        accountTypeSelectedStatus = IngenicoEmvAccountTypeSelectedStatus.UNKNOWN;
        authRequestSentStatus = IngenicoEmvAuthRequestSentStatus.UNKNOWN;
        authResponseReceivedStatus = IngenicoEmvAuthResponseReceivedStatus.UNKNOWN;
        authConfirmationSentStatus = IngenicoEmvAuthConfirmationSentStatus.UNKNOWN;
        transactionCancelledStatus = IngenicoEmvTransactionCancelledStatus.UNKNOWN;
        cardDataInvalidStatus = IngenicoEmvCardDataInvalidStatus.UNKNOWN;
        cardOrAppBlockedStatus = IngenicoEmvCardOrAppBlockedStatus.UNKNOWN;
        errorDetectedStatus = IngenicoEmvErrorDetectedStatus.UNKNOWN;
        prematureCardRemovalStatus = IngenicoEmvPrematureCardRemovalStatus.UNKNOWN;
        cardNotSupportedStatus = IngenicoEmvCardNotSupportedStatus.UNKNOWN;
        macVerifiedStatus = IngenicoEmvMacVerifiedStatus.UNKNOWN;
        postConfirmationWaitStartedStatus = IngenicoEmvPostConfirmationWaitStartedStatus.UNKNOWN;
        signatureRequestStatus = IngenicoEmvSignatureRequestStatus.UNKNOWN;
        transactionPreparationSentStatus = IngenicoEmvTransactionPreparationSentStatus.UNKNOWN;
        flowSuspendedStatus = IngenicoEmvFlowSuspendedStatus.UNKNOWN;
        onlinePinRequestedStatus = IngenicoEmvOnlinePinRequestedStatus.UNKNOWN;
        transactionStep = IngenicoEmvTransactionStep.UNKNOWN;
        contactlessTransactionStartedStatus = IngenicoEmvContactlessTransactionStartedStatus.UNKNOWN;
        contactlessErrorFlagStatus = IngenicoEmvContactlessErrorFlagStatus.UNKNOWN;
        contactlessTransactionSuspendStep = IngenicoEmvContactlessTransactionSuspendStep.UNKNOWN;
    }

    /**
     * Returns UNKNOWN until setTransactionType is called with another value.
     */
    public IngenicoEmvTransactionType getTransactionType() {
        return transactionType;
    }

    /**
     * Accepts null without checks; a later getter would then return null instead of UNKNOWN.
     */
    public void setTransactionType(IngenicoEmvTransactionType transactionType) {
        this.transactionType = transactionType;
    }

    public IngenicoEmvCardInsertedStatus getCardInsertedStatus() {
        return cardInsertedStatus;
    }

    public void setCardInsertedStatus(IngenicoEmvCardInsertedStatus cardInsertedStatus) {
        this.cardInsertedStatus = cardInsertedStatus;
    }

    public IngenicoEmvStartedStatus getStartedStatus() {
        return startedStatus;
    }

    public void setStartedStatus(IngenicoEmvStartedStatus startedStatus) {
        this.startedStatus = startedStatus;
    }

    /**
     * Holds the F3 value as mapped by IngenicoEmvCompletedStatus.getStatusById in the parser.
     */
    public IngenicoEmvCompletedStatus getCompletedStatus() {
        return completedStatus;
    }

    public void setCompletedStatus(IngenicoEmvCompletedStatus completedStatus) {
        this.completedStatus = completedStatus;
    }

    public IngenicoEmvLanguageSelectedStatus getLanguageSelectedStatus() {
        return languageSelectedStatus;
    }

    public void setLanguageSelectedStatus(IngenicoEmvLanguageSelectedStatus languageSelectedStatus) {
        this.languageSelectedStatus = languageSelectedStatus;
    }

    public IngenicoEmvApplicationSelectedStatus getApplicationSelectedStatus() {
        return applicationSelectedStatus;
    }

    public void setApplicationSelectedStatus(IngenicoEmvApplicationSelectedStatus applicationSelectedStatus) {
        this.applicationSelectedStatus = applicationSelectedStatus;
    }

    public IngenicoEmvApplicationConfirmedStatus getApplicationConfirmedStatus() {
        return applicationConfirmedStatus;
    }

    public void setApplicationConfirmedStatus(IngenicoEmvApplicationConfirmedStatus applicationConfirmedStatus) {
        this.applicationConfirmedStatus = applicationConfirmedStatus;
    }

    public IngenicoEmvRewardReceivedStatus getRewardReceivedStatus() {
        return rewardReceivedStatus;
    }

    public void setRewardReceivedStatus(IngenicoEmvRewardReceivedStatus rewardReceivedStatus) {
        this.rewardReceivedStatus = rewardReceivedStatus;
    }

    public IngenicoEmvPaymentTypeReceivedStatus getPaymentTypeReceivedStatus() {
        return paymentTypeReceivedStatus;
    }

    public void setPaymentTypeReceivedStatus(IngenicoEmvPaymentTypeReceivedStatus paymentTypeReceivedStatus) {
        this.paymentTypeReceivedStatus = paymentTypeReceivedStatus;
    }

    public IngenicoEmvAmountConfirmedStatus getAmountConfirmedStatus() {
        return amountConfirmedStatus;
    }

    public void setAmountConfirmedStatus(IngenicoEmvAmountConfirmedStatus amountConfirmedStatus) {
        this.amountConfirmedStatus = amountConfirmedStatus;
    }

    public IngenicoEmvLastPinTryStatus getLastPinTryStatus() {
        return lastPinTryStatus;
    }

    public void setLastPinTryStatus(IngenicoEmvLastPinTryStatus lastPinTryStatus) {
        this.lastPinTryStatus = lastPinTryStatus;
    }

    public IngenicoEmvOfflinePinEnteredStatus getOfflinePinEnteredStatus() {
        return offlinePinEnteredStatus;
    }

    public void setOfflinePinEnteredStatus(IngenicoEmvOfflinePinEnteredStatus offlinePinEnteredStatus) {
        this.offlinePinEnteredStatus = offlinePinEnteredStatus;
    }

    public IngenicoEmvAccountTypeSelectedStatus getAccountTypeSelectedStatus() {
        return accountTypeSelectedStatus;
    }

    public void setAccountTypeSelectedStatus(IngenicoEmvAccountTypeSelectedStatus accountTypeSelectedStatus) {
        this.accountTypeSelectedStatus = accountTypeSelectedStatus;
    }

    public IngenicoEmvAuthRequestSentStatus getAuthRequestSentStatus() {
        return authRequestSentStatus;
    }

    public void setAuthRequestSentStatus(IngenicoEmvAuthRequestSentStatus authRequestSentStatus) {
        this.authRequestSentStatus = authRequestSentStatus;
    }

    public IngenicoEmvAuthResponseReceivedStatus getAuthResponseReceivedStatus() {
        return authResponseReceivedStatus;
    }

    public void setAuthResponseReceivedStatus(IngenicoEmvAuthResponseReceivedStatus authResponseReceivedStatus) {
        this.authResponseReceivedStatus = authResponseReceivedStatus;
    }

    public IngenicoEmvAuthConfirmationSentStatus getAuthConfirmationSentStatus() {
        return authConfirmationSentStatus;
    }

    public void setAuthConfirmationSentStatus(IngenicoEmvAuthConfirmationSentStatus authConfirmationSentStatus) {
        this.authConfirmationSentStatus = authConfirmationSentStatus;
    }

    /**
     * Holds the F16 value; nothing in this class links it to the other status fields.
     */
    public IngenicoEmvTransactionCancelledStatus getTransactionCancelledStatus() {
        return transactionCancelledStatus;
    }

    public void setTransactionCancelledStatus(IngenicoEmvTransactionCancelledStatus transactionCancelledStatus) {
        this.transactionCancelledStatus = transactionCancelledStatus;
    }

    public IngenicoEmvCardDataInvalidStatus getCardDataInvalidStatus() {
        return cardDataInvalidStatus;
    }

    public void setCardDataInvalidStatus(IngenicoEmvCardDataInvalidStatus cardDataInvalidStatus) {
        this.cardDataInvalidStatus = cardDataInvalidStatus;
    }

    public IngenicoEmvCardOrAppBlockedStatus getCardOrAppBlockedStatus() {
        return cardOrAppBlockedStatus;
    }

    public void setCardOrAppBlockedStatus(IngenicoEmvCardOrAppBlockedStatus cardOrAppBlockedStatus) {
        this.cardOrAppBlockedStatus = cardOrAppBlockedStatus;
    }

    /**
     * Holds the F19 value; nothing here links it to the error flags of the contactless fields.
     */
    public IngenicoEmvErrorDetectedStatus getErrorDetectedStatus() {
        return errorDetectedStatus;
    }

    public void setErrorDetectedStatus(IngenicoEmvErrorDetectedStatus errorDetectedStatus) {
        this.errorDetectedStatus = errorDetectedStatus;
    }

    public IngenicoEmvPrematureCardRemovalStatus getPrematureCardRemovalStatus() {
        return prematureCardRemovalStatus;
    }

    public void setPrematureCardRemovalStatus(IngenicoEmvPrematureCardRemovalStatus prematureCardRemovalStatus) {
        this.prematureCardRemovalStatus = prematureCardRemovalStatus;
    }

    public IngenicoEmvCardNotSupportedStatus getCardNotSupportedStatus() {
        return cardNotSupportedStatus;
    }

    public void setCardNotSupportedStatus(IngenicoEmvCardNotSupportedStatus cardNotSupportedStatus) {
        this.cardNotSupportedStatus = cardNotSupportedStatus;
    }

    public IngenicoEmvMacVerifiedStatus getMacVerifiedStatus() {
        return macVerifiedStatus;
    }

    public void setMacVerifiedStatus(IngenicoEmvMacVerifiedStatus macVerifiedStatus) {
        this.macVerifiedStatus = macVerifiedStatus;
    }

    public IngenicoEmvPostConfirmationWaitStartedStatus getPostConfirmationWaitStartedStatus() {
        return postConfirmationWaitStartedStatus;
    }

    public void setPostConfirmationWaitStartedStatus(IngenicoEmvPostConfirmationWaitStartedStatus postConfirmationWaitStartedStatus) {
        this.postConfirmationWaitStartedStatus = postConfirmationWaitStartedStatus;
    }

    public IngenicoEmvSignatureRequestStatus getSignatureRequestStatus() {
        return signatureRequestStatus;
    }

    public void setSignatureRequestStatus(IngenicoEmvSignatureRequestStatus signatureRequestStatus) {
        this.signatureRequestStatus = signatureRequestStatus;
    }

    public IngenicoEmvTransactionPreparationSentStatus getTransactionPreparationSentStatus() {
        return transactionPreparationSentStatus;
    }

    public void setTransactionPreparationSentStatus(IngenicoEmvTransactionPreparationSentStatus transactionPreparationSentStatus) {
        this.transactionPreparationSentStatus = transactionPreparationSentStatus;
    }

    /**
     * Holds the F26 value; it is set independently of contactlessTransactionSuspendStep.
     */
    public IngenicoEmvFlowSuspendedStatus getFlowSuspendedStatus() {
        return flowSuspendedStatus;
    }
        
    public void setFlowSuspendedStatus(IngenicoEmvFlowSuspendedStatus flowSuspendedStatus) {
        this.flowSuspendedStatus = flowSuspendedStatus;
    } 

    public IngenicoEmvOnlinePinRequestedStatus getOnlinePinRequestedStatus() {
        return onlinePinRequestedStatus;
    }

    public void setOnlinePinRequestedStatus(IngenicoEmvOnlinePinRequestedStatus onlinePinRequestedStatus) {
        this.onlinePinRequestedStatus = onlinePinRequestedStatus;
    }
    
    /**
     * Interprets the F28 string as a general EMV step, whereas
     * getContactlessTransactionSuspendStep interprets the same string as a contactless step.
     */
    public IngenicoEmvTransactionStep getTransactionStep() {
        return transactionStep;
    }

    public void setTransactionStep(IngenicoEmvTransactionStep transactionStep) {
        this.transactionStep = transactionStep;
    }

    /**
     * Returns the F32 value that the parser uses to gate the suspend step.
     */
    public IngenicoEmvContactlessTransactionStartedStatus getContactlessTransactionStartedStatus() {
        return contactlessTransactionStartedStatus;
    }

    public void setContactlessTransactionStartedStatus(IngenicoEmvContactlessTransactionStartedStatus contactlessTransactionStartedStatus) {
        this.contactlessTransactionStartedStatus = contactlessTransactionStartedStatus;
    }

    public IngenicoEmvContactlessErrorFlagStatus getContactlessErrorFlagStatus() {
        return contactlessErrorFlagStatus;
    }

    public void setContactlessErrorFlagStatus(IngenicoEmvContactlessErrorFlagStatus contactlessErrorFlagStatus) {
        this.contactlessErrorFlagStatus = contactlessErrorFlagStatus;
    }

    /**
     * Reads UNKNOWN unless the parser saw a STARTED contactless status, e.g. a chip-only
     * transaction leaves it at UNKNOWN.
     */
    public IngenicoEmvContactlessTransactionSuspendStep getContactlessTransactionSuspendStep() {
        return contactlessTransactionSuspendStep;
    }

    /**
     * Only called by the parser after it checks that the contactless status is STARTED; other
     * callers can set it regardless.
     */
    public void setContactlessTransactionSuspendStep(IngenicoEmvContactlessTransactionSuspendStep contactlessTransactionSuspendStep) {
        this.contactlessTransactionSuspendStep = contactlessTransactionSuspendStep;
    }    
    
}
