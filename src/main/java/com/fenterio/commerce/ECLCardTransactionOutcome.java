package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;
import com.fenterio.commerce.datatype.ECLTransactionProcessingResponseFlag;

import java.util.Date;
import java.util.EnumSet;

/**
 * The result of a card transaction: the gateway's authorization with its codes, the card it was
 * made with and the amounts. An outcome of a swiped card goes back to the card reader through
 * receivedOutcomeForTransaction.
 */
public class ECLCardTransactionOutcome extends ECLTransactionOutcome {
    private ECLTransactionState transactionState;
    private final ECLResponseCode responseCode;
    private final String maskPan;
    private final ECLCardTenderScheme cardScheme;
    private final boolean keyUpdateNeeded;
    private final boolean iccFallback;
    private final String token;
    private final ECLCardEntryType cardEntryType;
    private final ECLCardType cardType;
    private final ECLAccountType accountType;
    private final ECLMoney balanceDue;
    private final ECLMoney amountRequested;
    private final String transactionLanguage;
    private final EnumSet<ECLTransactionProcessingResponseFlag> processingResponseFlags =
            EnumSet.noneOf(ECLTransactionProcessingResponseFlag.class);
    private String avsResponse;
    private String tokenExpiryDate;
    private boolean outcomeDeferred;
    private boolean returnedToCardReader;

    /**
     * @param keyUpdateNeeded the gateway asks for the reader's EMV keys to be updated
     * @param iccFallback the card was swiped after its chip could not be read
     */
    public ECLCardTransactionOutcome(ECLTransactionAuthorizationResult result,
                                     ECLTransactionState transactionState,
                                     ECLResponseCode responseCode,
                                     String approvalCode,
                                     String identifier,
                                     String maskPan,
                                     ECLCardTenderScheme cardScheme,
                                     Date dateTime,
                                     Object serviceCode,
                                     boolean keyUpdateNeeded,
                                     boolean iccFallback,
                                     String token,
                                     ECLCardEntryType cardEntryType,
                                     ECLCardType cardType,
                                     ECLAccountType accountType,
                                     ECLMoney balanceDue,
                                     ECLMoney amountAuthorized,
                                     ECLMoney amountRequested,
                                     String transactionLanguage) {
        super(result, identifier, dateTime, serviceCode, ECLTenderType.CARD, amountAuthorized);
        this.transactionState = transactionState;
        this.responseCode = responseCode;
        this.approvalCode = approvalCode;
        this.maskPan = maskPan;
        this.cardScheme = cardScheme;
        this.keyUpdateNeeded = keyUpdateNeeded;
        this.iccFallback = iccFallback;
        this.token = token;
        this.cardEntryType = cardEntryType;
        this.cardType = cardType;
        this.accountType = accountType;
        this.balanceDue = balanceDue;
        this.amountRequested = amountRequested;
        this.transactionLanguage = transactionLanguage;
    }

    public boolean isApproved() {
        return ECLTransactionAuthorizationResult.isApproved(getAuthorizationResult());
    }

    public void setTransactionState(ECLTransactionState transactionState) {
        this.transactionState = transactionState;
    }

    public ECLResponseCode getResponseCode() {
        return responseCode;
    }

    public String getAuthCode() {
        return approvalCode;
    }

    public String getMaskPan() {
        return maskPan;
    }

    public ECLCardTenderScheme getCardScheme() {
        return cardScheme;
    }

    public boolean isKeyUpdateNeeded() {
        return keyUpdateNeeded;
    }

    /**
     * @return ICC_FALLBACK_TO_SWIPE_MODE for a swipe after a failed chip read, else null (no chip
     *         was involved)
     */
    public ECLTransactionMode getIccMode() {
        return iccFallback ? ECLTransactionMode.ICC_FALLBACK_TO_SWIPE_MODE : null;
    }

    public String getToken() {
        return token;
    }

    public void setTokenExpiryDate(String tokenExpiryDate) {
        this.tokenExpiryDate = tokenExpiryDate;
    }

    public ECLCardEntryType getCardEntryType() {
        return cardEntryType;
    }

    public ECLCardType getCardType() {
        return cardType;
    }

    public ECLMoney getBalanceDue() {
        return balanceDue;
    }

    public ECLMoney getAmountAuthorized() {
        return getAmount();
    }

    public void setAvsResponse(String avsResponse) {
        this.avsResponse = avsResponse;
    }

    public EnumSet<ECLTransactionProcessingResponseFlag> getAuthorizationResponseFlag() {
        return processingResponseFlags;
    }

    public void addProcessingResponseFlag(ECLTransactionProcessingResponseFlag flag) {
        processingResponseFlags.add(flag);
    }

    /**
     * @return true when the outcome can go to the gateway now: the card reader has finished with it
     *         and it was not deferred
     */
    public boolean canSendOutcome() {
        return !outcomeDeferred && isCompleteDuringCheckOfTransactionCompletion();
    }

    /**
     * Keeps the outcome from the gateway until the card reader has finished with it.
     */
    public void deferOutcome() {
        outcomeDeferred = true;
    }

    /**
     * @return true once the card reader that read the card has had this outcome
     */
    @Override
    public boolean isCompleteDuringCheckOfTransactionCompletion() {
        return returnedToCardReader;
    }

    @Override
    public void receivedOutcomeForTransaction(ECLCardReaderTransactionInterface cardReaderTransaction, ECLCardReaderInterface cardReader) {
        returnedToCardReader = true;
        outcomeDeferred = false;
        cardReader.receivedMagStripeOutcomeForTransaction(cardReaderTransaction, this);
    }
}
