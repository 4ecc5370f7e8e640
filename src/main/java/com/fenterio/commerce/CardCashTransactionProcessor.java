package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;
import com.fenterio.commerce.datatype.ECLLanguageCode;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLMoneyUtil;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * Processes card and cash transactions: builds the gateway requests for them
 * and submits them, reporting progress and outcome to the listener.
 */
class CardCashTransactionProcessor extends BaseTransactionProcessor {

    // private member properties
    private static final Logger LOGGER = LoggerFactory.getLogger(CardCashTransactionProcessor.class);
    private TransactionRequestFactory requestFactory;
    private HttpTransport gateway;
    private CardTransactionFlowListener cardReader;

    /**
     * Passed to selectCardReader each time a reader is needed, and changed only through
     * setCardReaderEnabled.
     */
    private boolean cardReaderEnabled = true;

    /**
     * Width and height given to every card tender created by createCardTender.
     */
    protected static final int CARD_TENDER_WIDTH = 150;
    protected static final int CARD_TENDER_HEIGHT = 25;

    /**
     * Create a transaction callback
     *
     * @param account
     * @param dispatcher used for events specific to certain transactions
     * @param gateway reference for sending requests to the gateway
     */
    public CardCashTransactionProcessor(BaseAccount account, ECLDispatcher dispatcher, HttpTransport gateway,
            DeviceManager2<ECLCardReaderInterface> cardDeviceManager, TransactionRequestFactory requestFactory) {
        // The account is held only weakly, so sessionRef.get() can return null. startProcessing
        // and startTransaction both check for that.
        super(dispatcher, null, cardDeviceManager, new WeakReference<>(account));
        this.requestFactory = requestFactory;
        this.gateway = gateway;
    }

    /**
     *
     * @return tenders supported
     */
    @Override
    public EnumSet<ECLTenderType> getSupportedTenders() {
        return EnumSet.of(ECLTenderType.CARD, ECLTenderType.CASH);
    }


    /**
     *
     * @param transaction type
     * @return card and cash tenders attributed to the transaction
     */
    @Override
    public EnumSet<ECLTenderType> getSupportedTendersForTransaction(ECLTransactionType transaction) {
        // transaction must not be null, since switching on a null enum throws
        // NullPointerException. Types not listed get the empty set.
        switch (transaction) {
            case SALE: {
                return EnumSet.of(ECLTenderType.CARD, ECLTenderType.CASH);
            }
            case STANDALONE_REFUND: {
                return EnumSet.of(ECLTenderType.CARD, ECLTenderType.CASH);
            }
            case LINKED_REFUND: {
                return EnumSet.of(ECLTenderType.CARD);
            }
            case VOID: {
                return EnumSet.of(ECLTenderType.CARD);
            }
            case PRE_AUTH: {
                return EnumSet.of(ECLTenderType.CARD);
            }
            case PRE_AUTH_COMPLETE: {
                return EnumSet.of(ECLTenderType.CARD);
            }
            case PRE_AUTH_DELETE: {
                return EnumSet.of(ECLTenderType.CARD);
            }
        }
        return EnumSet.<ECLTenderType>noneOf(ECLTenderType.class);
    }

    /**
     *
     * @return all transactions supported by the processor.
     */
    @Override
    public EnumSet<ECLTransactionType> getSupportedTransactions() {
        // Keep this list in step with the cases in the tender and card type switches.
        return EnumSet.of(ECLTransactionType.SALE,
                ECLTransactionType.STANDALONE_REFUND,
                ECLTransactionType.LINKED_REFUND,
                ECLTransactionType.VOID,
                ECLTransactionType.PRE_AUTH,
                ECLTransactionType.PRE_AUTH_COMPLETE,
                ECLTransactionType.PRE_AUTH_DELETE);
    }

    /**
     * For card transaction, gets the card types allowed
     * @param transaction type for card
     * @return the card type
     */
    @Override
    public EnumSet<ECLCardType> getSupportedCardTypesForCardTransaction(ECLTransactionType transaction) {
        // transaction must not be null. Types not listed get the empty set, and debit is allowed
        // only for sales and linked refunds.
        switch (transaction) {
            case SALE: {
                return EnumSet.of(ECLCardType.CREDIT, ECLCardType.DEBIT);
            }
            case STANDALONE_REFUND: {
                return EnumSet.of(ECLCardType.CREDIT);
            }
            case LINKED_REFUND: {
                return EnumSet.of(ECLCardType.CREDIT, ECLCardType.DEBIT);
            }
            case VOID: {
                return EnumSet.of(ECLCardType.CREDIT);
            }
            case PRE_AUTH: {
                return EnumSet.of(ECLCardType.CREDIT);
            }
            case PRE_AUTH_COMPLETE: {
                return EnumSet.of(ECLCardType.CREDIT);
            }
            case PRE_AUTH_DELETE: {
                return EnumSet.of(ECLCardType.CREDIT);
            }
        }
        return EnumSet.<ECLCardType>noneOf(ECLCardType.class);
    }

    /**
     * Card entry types supported based on the transaction
     * @param transaction type for entry
     * @return set of card entry types supported
     */
    @Override
    public EnumSet<ECLCardEntryType> getSupportedCardEntryTypesForCardTransaction(ECLTransactionType transaction) {
        // cases are ordinals of the transaction type
        switch (transaction.ordinal()) {
            // Any ordinal not listed (3, 4, or above 5) falls through to the empty set. Inserting
            // or reordering constants in the transaction type enum changes which transactions
            // receive these sets.
            case 0: {
                return EnumSet.of(ECLCardEntryType.SWIPE, ECLCardEntryType.MSD_PROXIMITY,
                        ECLCardEntryType.EMV_CONTACT, ECLCardEntryType.EMV_PROXIMITY,
                        ECLCardEntryType.MANUALLY_ENTERED, ECLCardEntryType.MOBILE,
                        ECLCardEntryType.TOKEN);
            }
            case 1: {
                return EnumSet.of(ECLCardEntryType.SWIPE, ECLCardEntryType.EMV_PROXIMITY,
                        ECLCardEntryType.EMV_CONTACT, ECLCardEntryType.MANUALLY_ENTERED);
            }
            case 2: {
                return EnumSet.of(ECLCardEntryType.SWIPE, ECLCardEntryType.EMV_PROXIMITY,
                        ECLCardEntryType.EMV_CONTACT, ECLCardEntryType.MANUALLY_ENTERED);
            }
            case 5: {
                return EnumSet.of(ECLCardEntryType.SWIPE, ECLCardEntryType.MSD_PROXIMITY,
                        ECLCardEntryType.EMV_CONTACT, ECLCardEntryType.EMV_PROXIMITY,
                        ECLCardEntryType.MANUALLY_ENTERED, ECLCardEntryType.MOBILE,
                        ECLCardEntryType.TOKEN);
            }
        }
        return EnumSet.<ECLCardEntryType>noneOf(ECLCardEntryType.class);
    }

    /**
     * Builds a cash tender
     * @return a cash tender
     */
    @Override
    public ECLCashTenderInterface createCashTender() {
        return new CashTender();
    }

    /**
     * Builds a card tender
     * @return a card tender
     */
    @Override
    public ECLCardTenderInterface createCardTender() {
        ECLDimension dimension = new ECLDimension(CARD_TENDER_WIDTH, CARD_TENDER_HEIGHT);
        CardTender2 cardTender = new CardTender2(dimension);
        // Lets the signature be cancelled. A cancelled signature is handled by
        // completeWithSignature and notifyTransactionComplete.
        cardTender.setSignatureCancellable(true);
        return cardTender;
    }

    /**
     * Builds a sale
     * @param amount of money before tax
     * @return a sale transaction
     */
    @Override
    public ECLCurrencyTransactionInterface createSaleTransactionWithSubtotal(ECLMoney amount) {
        return new CurrencyTransaction(amount, ECLTransactionType.SALE);
    }

    /**
     * Builds a refund
     * @param amount of money
     * @param originalTransactionIdentifier to reference original sale
     * @return a linked refund
     */
    @Override
    public ECLLinkedRefundTransactionInterface createLinkedRefundTransactionWithTotal(ECLMoney amount, String originalTransactionIdentifier) {
        LinkedRefundTransaction result = new LinkedRefundTransaction(amount);
        result.setOriginalTransactionIdentifier(originalTransactionIdentifier);
        return result;
    }

    /**
     * Builds a standalone refund without the original transaction
     * @param amount of money
     * @return a standalone refund
     */
    @Override
    public ECLStandaloneRefundTransactionInterface createStandaloneRefundTransactionWithTotal(ECLMoney amount) {
        return new StandaloneRefundTransaction(amount);
    }

    /**
     * Builds a void
     * @param amount of money
     * @param transactionIdentifier of original sale
     * @return a void toward an original sale
     */
    @Override
    public ECLVoidTransactionInterface createVoidTransactionWithTotal(ECLMoney amount, String transactionIdentifier) {
        VoidTransaction result = new VoidTransaction(amount);
        result.setTransactionIdentifier(transactionIdentifier);
        return result;
    }

    /**
     * Builds a pre auth
     * @param subtotal of money before tax
     * @return a pre auth
     */
    @Override
    public ECLCurrencyTransactionInterface createPreAuthTransactionWithSubtotal(ECLMoney subtotal) {
        return new CurrencyTransaction(subtotal, ECLTransactionType.PRE_AUTH);
    }

    /**
     * Creates a pre auth complete  (capture) from an earlier pre auth.
     * @param amount of money
     * @param originalTransactionIdentifier of pre auth
     * @return a pre auth complete object
     */
    @Override
    public ECLPreAuthTransactionInterface createPreAuthCompleteTransactionWithTotal(ECLMoney amount,
            String originalTransactionIdentifier) {
        PreAuthTransaction result = new PreAuthTransaction(amount, ECLTransactionType.PRE_AUTH_COMPLETE);
        // A pre-auth complete carries the original pre-auth's identifier as its own transaction
        // identifier.
        result.setTransactionIdentifier(originalTransactionIdentifier);
        return result;
    }

    /**
     * Creates a pre auth delete (void) from an earlier pre auth
     * @param amount of money used to reference pre auth amount
     * @param originalTransactionIdentifier of pre auth
     * @return a pre auth delete
     */
    @Override
    public ECLPreAuthTransactionInterface createPreAuthDeleteTransactionWithTotal(ECLMoney amount,
            String originalTransactionIdentifier) {
        PreAuthTransaction result = new PreAuthTransaction(amount, ECLTransactionType.PRE_AUTH_DELETE);
        // A pre-auth delete likewise carries the original pre-auth's identifier.
        result.setTransactionIdentifier(originalTransactionIdentifier);
        return result;
    }

    /**
     * Send request to gateway
     *
     * @param request request to submit
     * @param callback handler for the response
     */
    private void sendRequest(BaseCommerceRequest request, TransactionResultDispatcher callback) {
        boolean issued;
        try {
            // A false return maps to ECLTransactionRequestBad and any exception maps to
            // ECLTransactionFailure. Both are reported through requestNotIssued, so this method
            // never throws to its caller.
            issued = gateway.send(request, callback);
            if (!issued) {
                callback.requestNotIssued(request, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionRequestBad));
            }
        } catch (Exception e) {
            callback.requestNotIssued(request, new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionFailure));
        }
    }


    /**
     * Start processing a transaction.
     *
     * @param transaction
     * @param tender
     * @param listener to get callbacks on progress.
     */
    @Override
    public void startProcessing(final AbstractTransaction transaction,
            AbstractTender tender,
            ECLTransactionProcessingListener listener) {

        // The account must be a ConvergeAccount, or the cast throws.
        ConvergeAccount account = (ConvergeAccount)sessionRef.get();
        if (account == null) {
            listener.transactionDidFail(transaction, tender,
                    Arrays.<ECCError>asList(new ECLCommerceError(ECLCommerceError.Codes.ECLNoAccount)));
            return;
        }

        // Without a currency code the transaction cannot be checked against the account currency,
        // so the account information is fetched first and processing resumes afterwards.
        if (account.getCurrencyCode() == null) {
            LOGGER.info("prvProcessTransaction but default currency not retrieved. Calling to retrieve");
            final ConvergeAccount finalSession = account;
            // Account information is retrieved off the caller's thread, and startProcessing
            // returns at once. On success the transaction starts on another fresh thread. A
            // failure is reported from the retrieval callback's thread.
            Thread t = new Thread() {
                @Override
                public void run() {
                    finalSession.retrieveAccountInformation(new ECLAccountInformationRetrievalListener() {
                        @Override
                        public void accountInformationRetrievalDidSucceed(ECLAccountInterface session,
                                ECLAccountInformation info) {
                            LOGGER.info("prvProcessTransaction: retrieved currency");
                            new Thread() {
                                @Override
                                public void run() {
                                    CardCashTransactionProcessor.this.startTransaction(transaction,
                                            tender, listener);
                                }
                            }.start();
                        }

                        @Override
                        public void accountInformationRetrievalDidFail(ECLAccountInterface session,
                                ECCError error) {
                            LOGGER.info("prvProcessTransaction: failed to retrieve currency");
                            listener.transactionDidFail(transaction, tender,
                                    Arrays.<ECCError>asList(error));
                        }
                    });
                }
            };
            t.start();
            return;
        }
        // Only a linked refund without a linked reference (null or empty) goes through the history
        // search. The search stores a reference before resuming, so it runs at most once per
        // transaction.
        boolean searchLinked = transaction instanceof LinkedRefundTransaction
                && (((LinkedRefundTransaction)transaction).getLinkedReference() == null
                || ((LinkedRefundTransaction)transaction).getLinkedReference().isEmpty());
        if (searchLinked) {
            new RefundSearchListener((LinkedRefundTransaction)transaction,
                    this, listener, tender).searchOriginalTransaction(account,
                    ((LinkedRefundTransaction)transaction).getOriginalTransactionIdentifier());
        } else {
            startTransaction(transaction, tender, listener);
        }
    }

    /**
     * Begin the transaction after preparing
     * @param transaction that processor is the strategy for
     * @param tender for transaction
     * @param listener to push progress through
     */
    private void startTransaction(AbstractTransaction transaction,
                                  AbstractTender tender,
                                  ECLTransactionProcessingListener listener) {
        if (transaction instanceof CurrencyTransaction) {
            ConvergeAccount session = (ConvergeAccount)sessionRef.get();
            if (session != null) {
                CurrencyTransaction dccTxn = (CurrencyTransaction)transaction;
                // If the account has been released since startProcessing, the currency check is
                // skipped rather than failing the transaction.
                if (dccTxn.getSubtotal().getCurrencyCode() != session.getCurrencyCode()) {
                    listener.transactionDidFail(transaction, tender, Arrays.<ECCError>asList(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionValidationWrongCurrency)));
                    return;
                }
            }
        }
        // notify starting
        listener.transactionProgress(ECLTransactionProgress.STARTING, transaction, tender);
        continueProcessing(transaction, tender, listener);
    }

    /**
     * Report discovered blocked fields to delegate which will open fields
     *
     * @param transaction to check for missing fields
     * @param tender to check for missing fields
     * @param listener which will be notified of the request and can provide
     *     additional information
     *
     * @return true if the listener has areas requiring information. means a view will
     *  be shown soon and the processor can stop here.
     */
    private boolean requestAdditionalInformation(final AbstractTransaction transaction,
            final AbstractTender tender,
            final ECLTransactionProcessingListener listener) {
        boolean requiresDetails = transaction.isTaxRequired() ||
                transaction.isDiscountRequired() ||
                transaction.isGratuityRequired() ||
                tender.isEmvApplicationSelectionRequired() ||
                tender.getRequiresVoiceReferral() == ECLVoiceReferralRequirement.REQUIRED ||
                tender.requiresSpecifyingCardPresence() ||
                tender.requiresCardReaderConfigurationSessionKeys() ||
                tender.requiresAvs();
        if (requiresDetails) {
            BlockableTenderRequirements tenderRequirements = new BlockableTenderRequirements(tender);
            BlockableRequirements transactionRequirements = new BlockableRequirements(transaction);

            // Card data is blocked for every non-tokenized card, and also for a credit card on a
            // linked refund even when it is tokenized.
            if (!tender.isTokenizedCard() ||
                    (transaction.getType() == ECLTransactionType.LINKED_REFUND &&
                    tender.isCreditCard())) {
                tenderRequirements.setCardDataBlocked(true);
            }
            if (transaction instanceof CurrencyTransaction &&
                    ((CurrencyTransaction)transaction).isGratuityRequested()) {
                transactionRequirements.setBlockGratuity(true);
            }
            if (transaction.getType() == ECLTransactionType.PRE_AUTH_COMPLETE ||
                    transaction.getType() == ECLTransactionType.PRE_AUTH_DELETE) {
                // Pre-auth completes and deletes never collect a digital signature.
                tenderRequirements.setDigitalSignatureBlocked(true);
            }

            // The blocking flags set above change what the Blockable wrappers report, so this can
            // be false even though the first check was true. In that case processing carries on as
            // if nothing were missing. AVS is read from the tender itself in both checks.
            boolean stillRequiresDetails = transactionRequirements.isTaxRequired() ||
                    transactionRequirements.isDiscountRequired() ||
                    transactionRequirements.isGratuityRequired() ||
                    tenderRequirements.isEmvApplicationSelectionRequired() ||
                    tenderRequirements.getRequiresVoiceReferral() == ECLVoiceReferralRequirement.REQUIRED ||
                    tenderRequirements.requiresSpecifyingCardPresence() ||
                    tenderRequirements.requiresCardReaderConfigurationSessionKeys() ||
                    tender.requiresAvs();

            if (stillRequiresDetails) {
                listener.shouldProvideInformation(transaction, tender, transactionRequirements,
                        tenderRequirements);
                return true;
            }
        }
        return false;
    }

    /**
     * Continue an asynchronous operation. This will communicate with the
     * gateway to complete
     * the transaction and receive notification of progress and outcome.
     *
     * @param transaction The initiated transaction
     * @param tender The relevant card information
     * @param listener Who to notify
     */
    @Override
    public void continueProcessing(final AbstractTransaction transaction,
            AbstractTender tender,
            ECLTransactionProcessingListener listener) {

        // if we don't have a transaction then return log message.
        if (transaction == null) {
            LOGGER.error("prvContinueTransaction transaction is NULL");
            return;
        }

        // Runs before any of the early returns below, so even a transaction that fails validation
        // has its completed state installed.
        transaction.installCompletedState();
        // error out if no transaction type set.
        if (transaction.getType() == ECLTransactionType.UNKNOWN) {
            LOGGER.error("unknown transaction type");
            //error out if we don't know what kind of transaction this is
            listener.transactionDidFail(transaction, tender,
                    Arrays.<ECCError>asList(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionFailure)));
            return;
        }
        // A true result means the listener has been asked for the missing fields. Processing stops
        // here and does not send a request.
        if (requestAdditionalInformation(transaction, tender, listener)) {
            return;
        }

        if (transaction instanceof CurrencyTransaction) {
            CurrencyTransaction currencyTransaction = (CurrencyTransaction)transaction;
            if (currencyTransaction.getIsTaxInclusive()) {
                // Example: a 10.00 tax-inclusive subtotal with 1.50 tax leaves a base of 8.50. Tax
                // of 12.00 leaves -2.00 and fails. A base of exactly zero is allowed.
                ECLMoney baseAmount = ECLMoneyUtil.subtract(currencyTransaction.getSubtotal(),
                        currencyTransaction.getTax());
                if (baseAmount == null || baseAmount.getAmount() < 0) {
                    LOGGER.error("tax amount exceeds tax inclusive base amount");
                    listener.transactionDidFail(transaction, tender,
                            Arrays.<ECCError>asList(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionTaxAmountExceedsBaseAmount)));
                    return;
                }
            }
        }

        // A true result means the signature path has either completed the transaction or asked for
        // the signature. Either way the transaction request must not be sent as well.
        if (handleDigitalSignature(transaction, tender, listener)) {
            // if handled, cancel processing
            return;
        }

        // we will request a card payload if using tokenized card.
        // if it is not provided, we pause for external query for additional data.
        if (tender.isCard()) {
            if (tender.isTokenizedCard()) {
                if (((CardTender2)tender).isCardDataRequired()) {
                    listener.shouldProvideInformation(transaction, tender, transaction, tender);
                    return;
                }
            } else {
                if (requiresCardReader(transaction.getType(), tender)) {
                    // The card reader listener is built once and reused by later calls until
                    // resetStrategy sets it back to null. It is bound to the transaction, tender
                    // and listener of the call that created it.
                    if (this.cardReader == null) {
                        this.cardReader = createOperation(transaction, tender, listener);
                    }
                    // When no reader is selected, processing stops here without notifying the
                    // listener. Any further progress comes from the card reader listener.
                    if (!this.cardReader.selectCardReader(cardReaderEnabled)) {
                        return;
                    }
                }
            }
        }

        // get attributes or use default; the card reader listener takes over notifications
        ECLCardReaderAttributes attributes = null;
        if (this.cardReader != null) {
            attributes = this.cardReader.getCardReaderAttributes();
            // From here on every notification, including the card-presence failure and
            // request-building errors, goes to the card reader listener instead of the caller's
            // listener.
            listener = this.cardReader;
        }

        applyLanguage(transaction);

        // error out if requires card presence
        if (tender.requiresSpecifyingCardPresence()) {
            LOGGER.error("card presence required but not specified");
            listener.transactionDidFail(transaction, tender,
                    Arrays.<ECCError>asList(new ECLCommerceError(ECLCommerceError.Codes.ECLCardPresenceNotSpecified)));
            return;
        }

        // build the request
        sendTransactionRequest(transaction, tender, listener, attributes);
    }

    /**
     * Process a collected signature if present
     * @param transaction being processed
     * @return true if digital signature requested for card
     */
    protected boolean handleDigitalSignature(AbstractTransaction transaction, AbstractTender tender,
            ECLTransactionProcessingListener listener) {
        // signature handling
        if (tender.isCard()) {
            // Every card tender is assumed to be a CardTender2, and any other class throws
            // ClassCastException here.
            CardTender2 cardTender = (CardTender2)tender;
            if (cardTender.getDigitalSignatureRequested()) {
                ECLSignatureData signature = cardTender.getDigitalSignature();
                if (signature != null) {
                    if (cardReader != null) {
                        ECLTransactionOutcome outcome = cardReader.getPendingOutcome();
                        if (outcome != null) {
                            if (outcome instanceof ECLEmvCardTransactionOutcome) {
                                // go through EMV flow if applicable
                                notifyTransactionComplete(transaction, tender,
                                        (ECLEmvCardTransactionOutcome)outcome, cardReader);
                            } else {
                                completeWithSignature(transaction, tender, cardReader, signature, outcome);
                            }
                        } else {
                            //if the outcome is not present, then we are in an invalid state
                            LOGGER.error("no outcome for signature");
                        }
                    } else {
                        LOGGER.error("no listener for signature");
                        //if the listener is not present, then we are in an invalid state
                        listener.transactionDidFail(transaction, tender,
                                Arrays.<ECCError>asList(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionFailure)));
                    }
                } else {
                    // signature requested but missing
                    listener.shouldProvideInformation(transaction, tender,
                            transaction, tender);
                }
                // Returns true whenever a signature was requested, whatever branch ran, so
                // continueProcessing never builds a transaction request in that case.
                return true;
            }
        }
        return false;
    }

    /**
     * Builds and send transaction request
     * @param transaction to build request for
     * @param tender to build request for
     * @param listener for error scenario if request build fails
     * @param attributes that are needed for EMV
     */
    protected void sendTransactionRequest(AbstractTransaction transaction, AbstractTender tender,
            ECLTransactionProcessingListener listener, ECLCardReaderAttributes attributes) {
        try {
            // build the request
            TransactionRequest2 transactionRequest = requestFactory.buildTransaction(transaction,
                    tender, attributes);

            // if failed to build the gateway request then notify callers
            if (transactionRequest == null) {
                LOGGER.error("failed to create request");
                listener.transactionDidFail(transaction, tender,
                        Arrays.<ECCError>asList(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionFailure)));
                return;
            }

            TransactionResultDispatcher transListener;
            // Card tenders get the plain result dispatcher. Every other tender, which means cash
            // here, gets a CashTransaction.
            if (tender.isCard()) {
                transListener = new TransactionResultDispatcher(listener, transaction, tender,
                        transactionRequest.getCurrencyCode(), gateway);
            } else {
                transListener = new CashTransaction(listener, transaction, tender,
                        transactionRequest.getCurrencyCode(), gateway);
            }
            sendRequest(transactionRequest, transListener);
        } catch (AccountCredentialsException ace) {
            LOGGER.error("exception thrown:" + ace.getMessage());
            listener.transactionDidFail(transaction, tender,
                    Arrays.<ECCError>asList(new ECLCommerceError(ECLCommerceError.Codes.ECLAccountInvalidCredentials)));
        } catch (AccountVendorInfoException ave) {
            LOGGER.error("exception thrown:" + ave.getMessage());
            listener.transactionDidFail(transaction, tender,
                    Arrays.<ECCError>asList(new ECLCommerceError(ECLCommerceError.Codes.ECLAccountInvalidVendorInfo)));
        } catch (TerminalConfigurationException tce) {
            LOGGER.error("exception thrown:" + tce.getMessage());
            listener.transactionDidFail(transaction, tender,
                    Arrays.<ECCError>asList(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionInvalidTerminalConfiguration)));
        } catch (Exception e) {
            LOGGER.error("exception thrown:" + e.getMessage());
            listener.transactionDidFail(transaction, tender,
                    Arrays.<ECCError>asList(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionInvalidCredentials)));
        }
    }

    /*
     * Cancel through the card reader listener when there is one
     */
    @Override
    void cancelProcessing(AbstractTransaction transaction, AbstractTender tender,
            ECLTransactionProcessingListener listener) {
        // Once a card reader listener exists, cancellation goes through it, matching where all
        // other notifications are routed.
        if (this.cardReader != null) {
            cardReader.transactionDidCancel(transaction, tender);
        } else {
            listener.transactionDidCancel(transaction, tender);
        }
    }


    /**
     * Apply language after fetching it
     * @param transaction
     */
    private void applyLanguage(AbstractTransaction transaction) {

        // set transaction language information, if needed
        if (cardReader != null) {
            ECLLanguageInformation transactionLanguageInformation =
                    transaction.getLanguageInformation();
            ECLLanguageInformation cardReaderLanguageInformation = null;
            // A missing, UNSET or UNKNOWN transaction language takes the reader's language. Any
            // other language is matched against what the reader supports.
            if (transactionLanguageInformation == null ||
                    transactionLanguageInformation.getLanguageCode() == ECLLanguageCode.UNSET ||
                    transactionLanguageInformation.getLanguageCode() == ECLLanguageCode.UNKNOWN) {

                cardReaderLanguageInformation = cardReader.getReaderLanguage();
                // rewrite transaction language according to the reader language
            } else {
                // match the language
                cardReaderLanguageInformation = cardReader.matchLanguage(transactionLanguageInformation);
            }

            if (transactionLanguageInformation != null) {
                // The transaction language is replaced only when the language or country differs
                // from the reader's result.
                if (transactionLanguageInformation.getLanguageCode() != cardReaderLanguageInformation.getLanguageCode() ||
                        transactionLanguageInformation.getCountryCode() != cardReaderLanguageInformation.getCountryCode()) {
                    transaction.setLanguageInformation(cardReaderLanguageInformation);
                }
            } else {
                transaction.setLanguageInformation(cardReaderLanguageInformation);
            }
        }
    }

    /**
     * Notify back end of signature completion
     * @param transaction complete
     * @param tender complete
     * @param complete to notify of state
     * @param data of capture
     * @param outcome of the transaction
     */
    protected void completeWithSignature(AbstractTransaction transaction, AbstractTender tender,
            ECLTransactionProcessingListener complete, ECLSignatureData data,
            ECLTransactionOutcome outcome) {
        // A cancelled signature is never sent to the gateway. The outcome is marked as sent,
        // carries the cancellation error, and completes at once.
        if (data.isCancelled()) {
            outcome.setSignatureSent(true);
            outcome.setSignatureError(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionSignatureCancelled));
            complete.transactionDidComplete(transaction, tender, outcome);
        } else {
            // build the request
            TransactionRequest2 request = requestFactory.createOutcomeResponse(
                    new SignaturePayload(data), outcome);

            // if failed to build the gateway request then notify callers
            if (request == null) {
                complete.transactionDidFail(transaction, tender,
                        Arrays.<ECCError>asList(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionFailure)));
                return;
            }

            // submit the request to the gateway
            sendRequest(request, new TransactionResultDispatcher(complete, transaction,
                    tender, request.getCurrencyCode(), gateway));
        }
    }

    /**
     * Based on the transaction and tender determine if a card device should be used
     * @param transactionType type requested to optionally short out on this flow
     * @param tender to short out based on having metadata
     * @return true if we need a card device
     */
    private boolean requiresCardReader(ECLTransactionType transactionType,
            ECLTenderInterface tender) {
        // No card reader is needed for credit linked refunds, voids, pre-auth completes and
        // deletes, or AVS-exempt card tenders. Every other card transaction needs one.
        boolean requiresReader = true;
        if (transactionType == ECLTransactionType.LINKED_REFUND && tender.isCreditCard()) {
            requiresReader = false;
        } else if (transactionType == ECLTransactionType.VOID ||
                transactionType == ECLTransactionType.PRE_AUTH_COMPLETE ||
                transactionType == ECLTransactionType.PRE_AUTH_DELETE) {
            requiresReader = false;
        } else if (tender instanceof CardTender2 && ((CardTender2)tender).isAvsExempt()) {
            requiresReader = false;
        }
        return requiresReader;
    }

    /**
     * Send the EMV response for the outcome, or complete the transaction with an
     * error if no request can be built
     * @param transactionInterface for the transaction
     * @param tenderInterface for the transaction
     * @param outcome to align with existing outcome
     * @param listener for transaction status
     */
    @Override
    protected void declineTransaction(ECLTransactionInterface transactionInterface,
            ECLTenderInterface tenderInterface,
            final ECLEmvCardTransactionOutcome outcome,
            ECLTransactionProcessingListener listener) {

        BaseCommerceRequest request = requestFactory.createEmvResponse(outcome);

        // When no EMV response can be built, the outcome carries the error and the listener gets
        // TRANSACTION_COMPLETED and then completion. Nothing reaches the gateway.
        if (request == null) {
            outcome.setError(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionRequestBad));
            listener.transactionProgress(ECLTransactionProgress.TRANSACTION_COMPLETED,
                    transactionInterface, tenderInterface);
            listener.transactionDidComplete(transactionInterface, tenderInterface, outcome);
        } else {
            // submit
            sendRequest(request, new TransactionResultDispatcher(listener, transactionInterface,
                    tenderInterface, request.getCurrencyCode(), gateway));
        }
    }

    /**
     * Outcome advised by controller
     * @param transaction complete
     * @param tender complete
     * @param outcome details of EMV transaction
     * @param listener to notify upon submission
     */
    @Override
    public void notifyTransactionComplete(AbstractTransaction transaction, AbstractTender tender,
            ECLEmvCardTransactionOutcome outcome, ECLTransactionProcessingListener listener) {
        BaseCommerceRequest request = null;
        // A signature that is needed but not yet sent is handled in one of three ways. If it is
        // still required, the listener is asked for it. If it was cancelled, it is marked as sent
        // and the outcome is sent now or deferred. Otherwise the outcome is sent together with the
        // signature.
        if (outcome.isSignatureNeeded() && !outcome.isSignatureSent()) {
            if (tender instanceof CardTender2) {
                CardTender2 cardTender = (CardTender2)tender;
                if (cardTender.isDigitalSignatureRequired()) {
                    listener.shouldProvideInformation(transaction, tender, transaction,
                            tender);
                    return;
                } else {
                    //is the signature cancelled?
                    if (cardTender.getDigitalSignature().isCancelled()) {
                        outcome.setSignatureSent(true);
                        outcome.setSignatureError(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionSignatureCancelled));
                        // send the outcome now if possible
                        if (outcome.canSendOutcome()) {
                            request = requestFactory.createEmvOutcome(outcome);
                        } else {
                            // otherwise defer it
                            outcome.deferOutcome();
                        }
                    } else {
                        request = requestFactory.createEmvOutcomeHandler(
                                new SignaturePayload(cardTender.getDigitalSignature()), outcome);
                    }
                }
            } else {
                LOGGER.error("signature needed for non-card");
                //get outcome request
                request = requestFactory.createEmvOutcome(outcome);
            }
        } else {
            //get outcome request
            request = requestFactory.createEmvOutcome(outcome);
        }

        // A null request, including the deferred-outcome case, completes the transaction directly
        // without contacting the gateway.
        if (request == null) {
            listener.transactionDidComplete(transaction, tender, outcome);
        } else {
            // submit the outcome
            sendRequest(request, new TransactionResultDispatcher(listener, transaction, tender,
                    request.getCurrencyCode(), gateway));
        }
    }

    /**
     * Clear the card reader listener and reset the base state
     */
    @Override
    void resetStrategy() {
        // The card reader listener is cleared so the next transaction builds a new one bound to
        // its own listener.
        cardReader = null;
        super.resetStrategy();
    }

    /**
     * Lets the processor be toggled this way
     * @param enabled true if we can check for readers.
     */
    void setCardReaderEnabled(boolean enabled) {
        cardReaderEnabled = enabled;
    }

    /**
     * Decide if strategy is still usable.
     */
    @Override
    boolean isAvailable() {
        // This strategy always reports itself as available.
        return true;
    }

    /**
     * Validates the original transaction of a linked refund before processing it.
     */
    static class RefundSearchListener implements ECLTransactionSearchListener {

        private final LinkedRefundTransaction transaction;
        private final CardCashTransactionProcessor processor;
        private final ECLTransactionProcessingListener listener;
        private AbstractTender tender;

        /**
         * @param transaction refund
         * @param processor to start transaction
         * @param listener to notify of progress
         * @param tender
         */
        RefundSearchListener(LinkedRefundTransaction transaction,
                CardCashTransactionProcessor processor,
                ECLTransactionProcessingListener listener, AbstractTender tender) {
            this.transaction = transaction;
            this.processor = processor;
            this.listener = listener;
            this.tender = tender;
        }

        /**
         * Run search
         * @param account
         * @param transactionIdentifier
         */
        void searchOriginalTransaction(ConvergeAccount account, String transactionIdentifier) {
            ECLTransactionSearchCriteriaInterface searchCriteria =
                    account.getHistorian().transactionSearchCriteria();
            // The search is limited to the original transaction's identifier.
            searchCriteria.setTransactionIdentifier(transactionIdentifier, null);
            account.getHistorian().search(searchCriteria, this);
        }

        @Override
        public void transactionSearchDidSucceed(ECLTransactionSearchCriteriaInterface criteria,
                List<ECLTransactionSearchResult> results) {
            if (results == null || results.isEmpty()) {
                ECCError eclError = new ECLCommerceError(
                        ECLCommerceError.Codes.ECLTransactionFailure);
                listener.transactionDidFail(transaction, null, Collections.singletonList(eclError));
                return;
            }
            // Only the first search result is checked against the refund.
            ECLTransactionSearchResult searchResult = results.get(0);
            // verify refundable flag
            if (!searchResult.isRefundable()) {
                // error no long refundable
                ECCError eclError = new ECLCommerceError(
                        ECLCommerceError.Codes.ECLTransactionNotRefundable);
                // Failures from the search are reported with a null tender.
                listener.transactionDidFail(transaction, null, Collections.singletonList(eclError));
                return;
            }
            // verify amount remaining
            ECLMoney amountRefundable = searchResult.getAmountRefundable();
            // Zero or a missing refundable amount is rejected before the subtraction is attempted.
            if (amountRefundable == null || amountRefundable.getAmount() <= 0) {
                // error amount to large
                ECCError eclError = new ECLCommerceError(
                        ECLCommerceError.Codes.ECLTransactionRefundExceedsAmountAllowed);

                listener.transactionDidFail(transaction, null, Collections.singletonList(eclError));
                return;
            }
            // verify requested total
            ECLMoney remaining = ECLMoneyUtil.subtract(amountRefundable, transaction.getAmount());
            if (remaining == null || remaining.getAmount() < 0) {
                // error amount to large
                ECCError eclError = new ECLCommerceError(
                        ECLCommerceError.Codes.ECLTransactionRefundExceedsAmountAllowed);

                listener.transactionDidFail(transaction, null, Collections.singletonList(eclError));
                return;
            }
            // Progress is reported before the linked reference is stored and the transaction
            // restarts.
            listener.transactionProgress(ECLTransactionProgress.TRANSACTION_QUERY_COMPLETE,
                    transaction, null);
            // save reference number
            transaction.setLinkedReference(searchResult.getIccApplicationId());
            // save card type
            if (tender instanceof ECLCardTenderInterface) {
                ((ECLCardTenderInterface)tender).setAllowedCardTypes(
                        EnumSet.of(searchResult.getCardType()));
            }

            // Resumes at startTransaction, not startProcessing, so the search is not repeated and
            // the currency check and STARTING progress still run.
            processor.startTransaction(transaction, tender, listener);
        }

        @Override
        public void transactionSearchDidFail(ECLTransactionSearchCriteriaInterface criteria,
                ECCError error) {
            listener.transactionDidFail(transaction, null, Collections.singletonList(error));
        }
    }

}
