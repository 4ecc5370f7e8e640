/*
 * Holds the latest known status of each stage of an EMV card transaction, with one enum field per
 * stage plus the transaction type. Every field starts at its enum's UNKNOWN value and changes only
 * through its own setter, so the statuses are independent: setting one never resets, checks or
 * infers another. Readers get whatever combination callers last stored. The class adds no
 * validation and no locking of its own.
 */
package com.fenterio.terminal.roam;

public class EmvStatusHolder implements CardStatusProvider {
    /**
     * Stays UNKNOWN until setTransactionType runs; nothing here derives the type from the stage
     * statuses below.
     */
    private RuaEmvTransactionType transactionType = RuaEmvTransactionType.UNKNOWN;
    /**
     * Each stage status defaults to UNKNOWN, so a reader can ask about a stage that was never
     * reported without a null check, as long as no caller passes null to a setter.
     */
    private IngenicoEmvCardInsertedStatus cardInsertedStatus = IngenicoEmvCardInsertedStatus.UNKNOWN;
    /**
     * Started and completed are separate fields, so after a new transaction begins,
     * completedStatus keeps its previous value until a caller sets it again.
     */
    private IngenicoEmvStartedStatus startedStatus = IngenicoEmvStartedStatus.UNKNOWN;
    private IngenicoEmvCompletedStatus completedStatus = IngenicoEmvCompletedStatus.UNKNOWN;
    private IngenicoEmvLanguageSelectedStatus languageSelectedStatus = IngenicoEmvLanguageSelectedStatus.UNKNOWN;
    private IngenicoEmvApplicationSelectedStatus applicationSelectedStatus = IngenicoEmvApplicationSelectedStatus.UNKNOWN;
    /**
     * Request sent, response received and confirmation sent are stored separately; the holder does
     * not check that they are set in that order.
     */
    private IngenicoEmvAuthRequestSentStatus authRequestSentStatus = IngenicoEmvAuthRequestSentStatus.UNKNOWN;
    private IngenicoEmvAuthResponseReceivedStatus authResponseReceivedStatus = IngenicoEmvAuthResponseReceivedStatus.UNKNOWN;
    private IngenicoEmvAuthConfirmationSentStatus authConfirmationSentStatus = IngenicoEmvAuthConfirmationSentStatus.UNKNOWN;
    /**
     * Cancellation and the failure statuses that follow sit beside the progress statuses above;
     * setting one of them leaves every progress status as it was, so a reader sees both how far
     * the flow got and why it stopped.
     */
    private IngenicoEmvTransactionCancelledStatus transactionCancelledStatus = IngenicoEmvTransactionCancelledStatus.UNKNOWN;
    private IngenicoEmvCardDataInvalidStatus cardDataInvalidStatus = IngenicoEmvCardDataInvalidStatus.UNKNOWN;
    private IngenicoEmvCardOrAppBlockedStatus cardOrAppBlockedStatus = IngenicoEmvCardOrAppBlockedStatus.UNKNOWN;
    private IngenicoEmvErrorDetectedStatus errorDetectedStatus = IngenicoEmvErrorDetectedStatus.UNKNOWN;
    private IngenicoEmvPrematureCardRemovalStatus prematureCardRemovalStatus = IngenicoEmvPrematureCardRemovalStatus.UNKNOWN;
    private IngenicoEmvCardNotSupportedStatus cardNotSupportedStatus = IngenicoEmvCardNotSupportedStatus.UNKNOWN;
    private IngenicoEmvPostConfirmationWaitStartedStatus postConfirmationWaitStartedStatus = IngenicoEmvPostConfirmationWaitStartedStatus.UNKNOWN;
    /**
     * Signature request is only recorded here; this holder does not start a capture or link it to
     * any validation outcome.
     */
    private IngenicoEmvSignatureRequestStatus signatureRequestStatus = IngenicoEmvSignatureRequestStatus.UNKNOWN;
    private IngenicoEmvTransactionPreparationSentStatus transactionPreparationSentStatus = IngenicoEmvTransactionPreparationSentStatus.UNKNOWN;
    private IngenicoEmvFlowSuspendedStatus flowSuspendedStatus = IngenicoEmvFlowSuspendedStatus.UNKNOWN;
    /**
     * The two contactless statuses are independent of the contact-card statuses, so both kinds can
     * be non-UNKNOWN at once.
     */
    private IngenicoEmvContactlessTransactionStartedStatus contactlessTransactionStartedStatus = IngenicoEmvContactlessTransactionStartedStatus.UNKNOWN;
    private IngenicoEmvContactlessErrorFlagStatus contactlessErrorFlagStatus  = IngenicoEmvContactlessErrorFlagStatus.UNKNOWN;

    public RuaEmvTransactionType getTransactionType() {
        return transactionType;
    }

    /**
     * Replaces the value outright; passing null makes getTransactionType return null from then on
     * instead of UNKNOWN.
     */
    public void setTransactionType(RuaEmvTransactionType transactionType) {
        this.transactionType = transactionType;
    }

    public IngenicoEmvCardInsertedStatus getCardInsertedStatus() {
        return cardInsertedStatus;
    }

    /**
     * No check against the current value: the same status can be stored again, and a later status
     * can overwrite an earlier one in any order.
     */
    public void setCardInsertedStatus(IngenicoEmvCardInsertedStatus cardInsertedStatus) {
        this.cardInsertedStatus = cardInsertedStatus;
    }

    public IngenicoEmvStartedStatus getStartedStatus() {
        return startedStatus;
    }

    public void setStartedStatus(IngenicoEmvStartedStatus startedStatus) {
        this.startedStatus = startedStatus;
    }

    public IngenicoEmvCompletedStatus getCompletedStatus() {
        return completedStatus;
    }

    /**
     * Completion does not clear the error, cancellation or suspension statuses; callers that need
     * a clean slate must set each field themselves.
     */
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

    public IngenicoEmvTransactionCancelledStatus getTransactionCancelledStatus() {
        return transactionCancelledStatus;
    }

    /**
     * Setting the cancelled status touches only this field; started, completed and the auth
     * statuses keep their last values.
     */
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

    public IngenicoEmvErrorDetectedStatus getErrorDetectedStatus() {
        return errorDetectedStatus;
    }

    public void setErrorDetectedStatus(IngenicoEmvErrorDetectedStatus errorDetectedStatus) {
        this.errorDetectedStatus = errorDetectedStatus;
    }

    public IngenicoEmvPrematureCardRemovalStatus getPrematureCardRemovalStatus() {
        return prematureCardRemovalStatus;
    }

    /**
     * Recorded independently of the card-inserted status, so a reader must compare the two itself
     * to see the sequence.
     */
    public void setPrematureCardRemovalStatus(IngenicoEmvPrematureCardRemovalStatus prematureCardRemovalStatus) {
        this.prematureCardRemovalStatus = prematureCardRemovalStatus;
    }

    public IngenicoEmvCardNotSupportedStatus getCardNotSupportedStatus() {
        return cardNotSupportedStatus;
    }

    public void setCardNotSupportedStatus(IngenicoEmvCardNotSupportedStatus cardNotSupportedStatus) {
        this.cardNotSupportedStatus = cardNotSupportedStatus;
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

    /**
     * Any value is accepted, including one that conflicts with the completed status; consistency
     * is left to the callers.
     */
    public void setSignatureRequestStatus(IngenicoEmvSignatureRequestStatus signatureRequestStatus) {
        this.signatureRequestStatus = signatureRequestStatus;
    }

    public IngenicoEmvTransactionPreparationSentStatus getTransactionPreparationSentStatus() {
        return transactionPreparationSentStatus;
    }

    public void setTransactionPreparationSentStatus(IngenicoEmvTransactionPreparationSentStatus transactionPreparationSentStatus) {
        this.transactionPreparationSentStatus = transactionPreparationSentStatus;
    }

    public IngenicoEmvFlowSuspendedStatus getFlowSuspendedStatus() {
        return flowSuspendedStatus;
    }

    /**
     * Suspension is kept apart from completion, so resuming the flow means a caller storing a new
     * value here.
     */
    public void setFlowSuspendedStatus(IngenicoEmvFlowSuspendedStatus flowSuspendedStatus) {
        this.flowSuspendedStatus = flowSuspendedStatus;
    }

    public IngenicoEmvContactlessTransactionStartedStatus getContactlessTransactionStartedStatus() {
        return contactlessTransactionStartedStatus;
    }

    public void setContactlessTransactionStartedStatus(IngenicoEmvContactlessTransactionStartedStatus contactlessTransactionStartedStatus) {
        this.contactlessTransactionStartedStatus = contactlessTransactionStartedStatus;
    }

    public IngenicoEmvContactlessErrorFlagStatus getContactlessErrorFlagStatus() {
        return contactlessErrorFlagStatus;
    }

    /**
     * Like every other setter, this is a plain field write, with no event raised and no other
     * status changed.
     */
    public void setContactlessErrorFlagStatus(IngenicoEmvContactlessErrorFlagStatus contactlessErrorFlagStatus) {
        this.contactlessErrorFlagStatus = contactlessErrorFlagStatus;
    }
}
