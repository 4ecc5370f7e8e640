/*
 * Turns a transaction and its tender into the matching gateway request object, using credentials
 * and terminal configuration fetched from an account held through a weak reference.
 * buildTransaction validates the credentials and the configuration, stores the configuration in a
 * field and dispatches on transaction type to a create method. Each create method picks the
 * concrete request class and gateway transaction type from the tender's data (swipe, EMV, token,
 * cash or manual entry) and its card kind. The EMV outcome, key update, reverse and signature
 * creators read the configuration saved by buildTransaction, so they get a null configuration
 * until that method has run.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLEmvApplicationProviderRid;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;

/**
 * Transactions are created, through this class, based on user input
 * The input is then combined with the credentials in the session to create a complete request object.
 */
 class TransactionRequestFactory {

    /**
     * Weak, so the factory does not keep the account alive; once the account has been collected,
     * credential and configuration lookups return null.
     */
    private WeakReference<ConvergeAccount> sessionRef;
    /**
     * Assigned only in buildTransaction and read by every create method; null until
     * buildTransaction has run.
     */
    private ECLTerminalConfiguration terminalConfiguration;

    public TransactionRequestFactory( ConvergeAccount session){
        this.sessionRef = new WeakReference<>(session);
    }

     public TransactionRequest2 buildTransaction(AbstractTransaction txn, AbstractTender tender, ECLCardReaderAttributes attributes) throws AccountCredentialsException, AccountVendorInfoException, TerminalConfigurationException {

        // Credentials are rebuilt on each call; a collected account gives null, and the check
        // below then throws.
        ClientCredentials api = getCredentials();

        if( api == null) {throw new AccountCredentialsException();}
        // Merchant id, user id and pin must each be present and non-empty or
        // AccountCredentialsException is thrown; the three vendor fields below raise
        // AccountVendorInfoException instead.
        if( api.getMerchantId() == null || api.getMerchantId().getLength() == 0) {throw new AccountCredentialsException();}
        if (api.getUserId() == null || api.getUserId().getLength() == 0) {throw new AccountCredentialsException();}
        if (api.getPin() == null || api.getPin().getLength() == 0) {throw new AccountCredentialsException();}

        if (api.getVendorId() == null || api.getVendorId().getLength() == 0) { throw new AccountVendorInfoException();}
        if (api.getVendorAppName() == null || api.getVendorAppName().getLength() == 0) {throw new AccountVendorInfoException();}
        if (api.getVendorAppVersion() == null || api.getVendorAppVersion().getLength() == 0) {throw new AccountVendorInfoException();}

        // Assigned to the field before it is checked, because the create methods called below read
        // the field, not a local.
        terminalConfiguration = getTerminalConfig();
        if( terminalConfiguration == null ||
                terminalConfiguration.getCountryCode() == null ||
                terminalConfiguration.getCurrencyCode() == null){
            // unsupported configuration of ECLTerminalConfiguration object
            throw new TerminalConfigurationException();
        }

        TransactionRequest2 request = null;
        // Each case casts txn to the subclass its type implies, so a mismatched object throws
        // ClassCastException. Sale and pre-auth requests also receive the merchant reference
        // through distributeTransactionDetails, which does nothing when the create method returned
        // null.
        switch (txn.getType()) {
            case SALE:
                distributeTransactionDetails(request = createSaleRequest(api, (CurrencyTransaction) txn, tender, attributes), (CurrencyTransaction) txn);
                break;
            case STANDALONE_REFUND:
                request = createStandaloneRefundRequest(api, (StandaloneRefundTransaction) txn, tender, attributes);
                break;
            case VOID:
                request = createVoidRequest(api, (VoidTransaction) txn, tender);
                break;
            case LINKED_REFUND:
                request = createLinkedRefundRequest(api, (LinkedRefundTransaction) txn, tender);
                break;
            case PRE_AUTH:
                distributeTransactionDetails(request = createPreAuthRequest(api, (CurrencyTransaction) txn, tender), (CurrencyTransaction) txn);
                break;
            case PRE_AUTH_COMPLETE:
                request = createPreAuthCompleteRequest(api, (PreAuthTransaction) txn, tender);
                break;
            // Delete goes through the same method as complete, which chooses PREAUTH_DELETE from
            // the transaction's own type.
            case PRE_AUTH_DELETE:
                request = createPreAuthCompleteRequest(api, (PreAuthTransaction) txn, tender);
                break;
            // Types without a case yield null rather than an exception.
            default:
                request = null;
                break;
        }

        // Runs after the create method, so a request built from a CurrencyTransaction always ends
        // up with that transaction's note as its description.
        if(txn instanceof CurrencyTransaction && request != null){
            request.ssl_description = ((CurrencyTransaction)txn).getNote();
        }

        return request;
    }

     /**
      * Creates emv outcome request with optional signature.
      *
      * @param signaturePayload - signature.
      * @param emvCardTransactionOutcome - the transaction output.
      * @return an emv outcome transaction.
      */
     public BaseCommerceRequest createEmvOutcomeHandler(SignaturePayload signaturePayload, ECLEmvCardTransactionOutcome emvCardTransactionOutcome) {

        // Uses the configuration saved by the last buildTransaction and freshly built credentials,
        // which are null if the account has been collected.
        return new EmvCardOutcomeRequest(terminalConfiguration, getCredentials(), emvCardTransactionOutcome, signaturePayload);

    }

     public BaseCommerceRequest createEmvOutcome(ECLEmvCardTransactionOutcome emvCardTransactionOutcome){
        // Same as createEmvOutcomeHandler, but builds the outcome request without a signature.
        return new EmvCardOutcomeRequest(terminalConfiguration, getCredentials(), emvCardTransactionOutcome);
     }

     /**
      * Creates a basic handler.
      * @return a basic handler
      */
     public BaseCommerceRequest createBasicHandler() {

        // Builds an EMV key update request from the saved configuration and current credentials.
        return new EmvKeyUpdateRequest(terminalConfiguration, getCredentials());

     }

    public TransactionRequest2 createEmvResponse(ECLEmvCardTransactionOutcome emvCardTransactionOutcome) {

        // Builds an EMV reverse request for the given outcome from the saved configuration and
        // current credentials.
        return new EmvReverseRequest(this.terminalConfiguration, getCredentials(), emvCardTransactionOutcome);

    }

    /**
    * Creates a sale.
    *
    * @param credentials
    * @param sale
    * @param tender
    * @return a sale transaction
    */
    public TransactionRequest2 createSaleRequest(ClientCredentials credentials, CurrencyTransaction sale, AbstractTender tender, ECLCardReaderAttributes cardReaderAttributes) {

        TransactionRequest2 transaction = null;

        // Returns null when the type disagrees, so a direct call with a non-sale transaction
        // builds nothing.
        if (sale.getType() != ECLTransactionType.SALE)
            return null;

        // The branch order sets precedence: swipe data wins over EMV data, then token, cash and
        // manual entry; a tender that matches none leaves the result null.
        if (tender.hasMagStripeData()) {

            // selectSaleType returns null for tenders that are neither credit nor debit, and the
            // sale is then abandoned.
            ConvergeTransactionType2 txnType = selectSaleType(tender, cardReaderAttributes);
            if (txnType == null) {
                return null;
            }
            // Swiped sales use three request classes: a force request when a voice referral was
            // approved, a dedicated class for swipes on an EMV reader, and CardPresentTransaction
            // for the plain credit and debit types.
            if (txnType == ConvergeTransactionType2.SALE_CREDITCARD_FORCE) {
                transaction = new CreditCardForceRequest(terminalConfiguration,
                                                         credentials,
                                                         sale.getSubtotal(),
                                                         sale.getDiscount(),
                                                         sale.getTax(),
                                                         sale.getGratuity(),
                                                         sale.getIsTaxInclusive(),
                                                         (CardTender2) tender, sale.getLanguageInformation());
            }

            else if (txnType == ConvergeTransactionType2.SALE_EMV_SWIPE) {
                transaction = new MagStripeSaleRequest(terminalConfiguration,
                                                       credentials,
                                                       ConvergeTransactionType2.SALE_EMV_SWIPE,
                                                       sale.getSubtotal(),
                                                       sale.getDiscount(),
                                                       sale.getTax(),
                                                       sale.getGratuity(),
                                                       sale.getIsTaxInclusive(),
                                                       (CardTender2) tender, sale.getLanguageInformation());
            } else {
                transaction = new CardPresentTransaction(terminalConfiguration,
                                                         credentials,
                                                         txnType,
                                                         sale.getSubtotal(),
                                                         sale.getDiscount(),
                                                         sale.getTax(),
                                                         sale.getGratuity(),
                                                         sale.getIsTaxInclusive(),
                                                         (CardTender2) tender, sale.getLanguageInformation());
            }
        } else if (tender.hasEmvData()) {

            // EMV chip sales always use SALE_EMVCARD whatever the card kind.
            transaction = new CardDataTransaction(terminalConfiguration,
                                                  credentials,
                                                  ConvergeTransactionType2.SALE_EMVCARD,
                                                  sale.getSubtotal(),
                                                  sale.getDiscount(),
                                                  sale.getTax(),
                                                  sale.getGratuity(),
                                                  sale.getIsTaxInclusive(),
                                                  (CardTender2) tender, sale.getLanguageInformation());

        } else if (tender.isTokenizedCard()) {

            // Only the null check on this result matters here: a token for a tender that is
            // neither credit nor debit is rejected, while the request itself is built as
            // SALE_CREDITCARD.
            ConvergeTransactionType2 txnType = selectSaleType(tender, null);
            if (txnType == null) {
                return null;
            }
            transaction = new CardTokenTransaction(terminalConfiguration,
                                                   credentials,
                                                   ConvergeTransactionType2.SALE_CREDITCARD,
                                                   sale,
                                                   (CardTender2) tender);

        } else if (tender.getType() == ECLTenderType.CASH) {

            // Cash sales carry the full breakdown like card sales, but with the tender cast to
            // CashTender.
            transaction = new TransactionRequest(terminalConfiguration,
                                                 credentials,
                                                 ConvergeTransactionType2.SALE_CASH,
                                                 sale.getSubtotal(),
                                                 sale.getDiscount(),
                                                 sale.getTax(),
                                                 sale.getGratuity(),
                                                 sale.getIsTaxInclusive(),
                                                 (CashTender) tender, sale.getLanguageInformation());

        } else if ((tender instanceof CardTender2) && ((CardTender2) tender).isManualCardEntry()) {
            // The manual-entry request is built by reflection and may be null if its class cannot
            // be loaded.
            transaction = createManualKeyedRequest(terminalConfiguration,
                                                   credentials,
                                                   ConvergeTransactionType2.SALE_CREDITCARD,
                                                   sale.getSubtotal(),
                                                   sale.getDiscount(),
                                                   sale.getTax(),
                                                   sale.getGratuity(),
                                                   sale.getIsTaxInclusive(),
                                                   (CardTender2) tender, sale.getLanguageInformation());
        }

        return transaction;
    }

    /**
     * Creates a standalone refund.
     *
     * @param credentials
     * @param refund
     * @param tender
     * @return
     */
    public TransactionRequest2 createStandaloneRefundRequest(ClientCredentials credentials, StandaloneRefundTransaction refund, AbstractTender tender, ECLCardReaderAttributes cardReaderAttributes) {

        TransactionRequest2 transaction = null;

        // Returns null when the type disagrees, so a direct call with another transaction type
        // builds nothing.
        if (refund.getType() != ECLTransactionType.STANDALONE_REFUND)
            return null;

        // An EMV card tender gives a request only when its provider is INTERAC, returned at once
        // as a debit chip refund; any other EMV tender falls through to a null result. The early
        // return skips the note assignment below.
        if (tender.isCard() && //
            tender.hasEmvData()) {
            if (((CardTender2) tender).getEmvCardData().getApplicationProvider() == ECLEmvApplicationProviderRid.INTERAC) {
                return new CardDataTransaction(terminalConfiguration, credentials, ConvergeTransactionType2.REFUND_DEBIT_EMV_CHIP, refund.getAmount(), null, null, null, false, (CardTender2) tender, refund.getLanguageInformation());
            }
        } else if (tender.hasMagStripeData()) {

            // selectRefundType maps only credit cards, so a swiped debit card gives null here and
            // no refund is built.
            ConvergeTransactionType2 txnType = selectRefundType(tender, cardReaderAttributes);
            if (txnType == null) {
                return null;
            }
            // Refunds send just the amount: discount, tax and gratuity are null and tax-inclusive
            // is false.
            transaction = new CardPresentTransaction(terminalConfiguration, credentials, txnType, refund.getAmount(), null, null, null, false, (CardTender2) tender, refund.getLanguageInformation());

        } else if (tender.getType() == ECLTenderType.CASH) {

            transaction = new TransactionRequest(terminalConfiguration, credentials, ConvergeTransactionType2.STANDALONE_REFUND_CASH, refund.getAmount(), null, null, null, false, (CashTender) tender, refund.getLanguageInformation());

        }

        // Only the swipe and cash branches reach this point with a request, so only they get the
        // refund note here.
        if (transaction != null) {
            transaction.ssl_description = refund.getNote();
        }

        return transaction;
    }

    /**
     * A force sale needs both an approved voice referral and its approval text; if either is
     * missing the normal credit types apply.
     */
    private boolean isForceCapable(AbstractTender tender) {

        return (
                   (tender instanceof CardTender2) &&
                       ((CardTender2)tender).isVoiceReferralApproved() &&
                       ((CardTender2)tender).getVoiceReferralApprovalText() != null
        );
    }
    /**
     * Decides from the reader attributes alone: true when they are unknown (null) or describe a
     * reader without EMV support.
     */
    private boolean isNonEmvReader(AbstractTender tender, ECLCardReaderAttributes cardReaderAttributes) {

        return (cardReaderAttributes == null || !cardReaderAttributes.isEmvCardReader());
    }

    /**
     * Example: a swiped credit card on an EMV reader, not force capable and not keyed manually,
     * gives SALE_EMV_SWIPE, while the same card with null attributes gives SALE_CREDITCARD. Debit
     * cards skip the force and manual checks and choose between SALE_DEBITCARD and SALE_EMV_SWIPE
     * by reader alone; every other tender gives null.
     */
    private ConvergeTransactionType2 selectSaleType(AbstractTender tender, ECLCardReaderAttributes cardReaderAttributes) {
        ConvergeTransactionType2 txnType;
        if (tender.isCreditCard()) {
            if (isForceCapable(tender)) {
                txnType = ConvergeTransactionType2.SALE_CREDITCARD_FORCE;
            } else if (isNonEmvReader(tender, cardReaderAttributes) || isManualEntry(tender)) {
                txnType = ConvergeTransactionType2.SALE_CREDITCARD;
            } else {
                txnType = ConvergeTransactionType2.SALE_EMV_SWIPE;
            }
        } else if (tender.isDebitCard()) {
            txnType = (isNonEmvReader(tender, cardReaderAttributes)) ? ConvergeTransactionType2.SALE_DEBITCARD : ConvergeTransactionType2.SALE_EMV_SWIPE;
        } else {
            txnType = null;
        }
        return txnType;
    }

    /**
     * Only credit cards map to a standalone refund type; every other tender gives null, which
     * makes the swiped refund return null.
     */
    private ConvergeTransactionType2 selectRefundType(AbstractTender tender, ECLCardReaderAttributes cardReaderAttributes) {
        ConvergeTransactionType2 txnType;
        if (tender.isCreditCard()) {
            txnType = ConvergeTransactionType2.STANDALONE_REFUND_CREDITCARD;
        }
        else {
            txnType = null;
        }
        return txnType;
    }

    /**
     * Credit and debit cards map to their linked refund types; every other tender gives null,
     * which makes the linked refund return null.
     */
    private ConvergeTransactionType2 selectLinkedRefundType(AbstractTender tender) {
        ConvergeTransactionType2 txnType;
        if (tender.isCreditCard()) {
            txnType = ConvergeTransactionType2.LINKED_REFUND_CREDITCARD;
        } else if (tender.isDebitCard()) {
            txnType = ConvergeTransactionType2.LINKED_REFUND_DEBITCARD;
        } else {
            txnType = null;
        }
        return txnType;
    }

    private boolean isNonEmvReaderAttributes(ECLCardReaderAttributes cardReaderAttributes) {

        return (cardReaderAttributes == null || !cardReaderAttributes.isEmvCardReader());

    }

    /**
     * Creates a linked refund.
     *
     * @param credentials
     * @param linkedRefund
     * @param tender
     * @return
     */
    public TransactionRequest2 createLinkedRefundRequest(ClientCredentials credentials, LinkedRefundTransaction linkedRefund, AbstractTender tender) {

        if (linkedRefund.getType() != ECLTransactionType.LINKED_REFUND)
            return null;

        // INTERAC EMV tenders are refunded as a debit chip refund that references the original
        // transaction. Otherwise a non-debit tender, or a debit tender with swipe data, is
        // refunded by reference, and a debit tender without swipe data falls through to null.
        if (tender.isCard() && //
            tender.hasEmvData() && //
            (((CardTender2) tender).getEmvCardData().getApplicationProvider() == ECLEmvApplicationProviderRid.INTERAC)) {

            return new TxnIdCardTransaction(terminalConfiguration,
                                            credentials,
                                            ConvergeTransactionType2.REFUND_DEBIT_EMV_CHIP,
                                            linkedRefund.getAmount(),
                                            ((CardTender2) tender),
                                            linkedRefund.getOriginalTransactionIdentifier(),
                                            linkedRefund.getLanguageInformation());
        } else if ( ! tender.isDebitCard() || tender.hasMagStripeData()) {
            // A non-debit tender that is not a credit card, such as cash, reaches here and gets
            // null from selectLinkedRefundType.
            ConvergeTransactionType2 txnType = selectLinkedRefundType(tender);
            if (txnType == null) {
                return null;
            }
            // Debit refunds carry the card tender with the original identifier, while credit
            // refunds are built from the amount and original identifier alone.
            if (tender.isDebitCard()) {
                return new ReferencedTransactionRequest(terminalConfiguration,
                                                        credentials,
                                                        txnType,
                                                        linkedRefund.getAmount(),
                                                        (CardTender2) tender,
                                                        linkedRefund.getOriginalTransactionIdentifier(),
                                                        linkedRefund.getLanguageInformation());
            } else {
                return new ReferencedTransactionRequest(terminalConfiguration,
                                                        credentials,
                                                        txnType,
                                                        linkedRefund.getAmount(),
                                                        linkedRefund.getOriginalTransactionIdentifier(),
                                                        linkedRefund.getLanguageInformation());
            }
        }

        return null;
    }

    /**
     * Creates a pre-auth.
     *
     * @param credentials
     * @param preAuth
     * @param tender
     * @return
     */
    public TransactionRequest2 createPreAuthRequest(ClientCredentials credentials, CurrencyTransaction preAuth, AbstractTender tender) {

        TransactionRequest2 transaction = null;

        // Returns null when the type disagrees, so a direct call with another transaction type
        // builds nothing.
        if (preAuth.getType() != ECLTransactionType.PRE_AUTH)
            return null;

        // Swiped tenders use the EMV swipe pre-auth unless flagged as manually entered, which
        // gives PREAUTH_CREDITCARD instead. Discount and gratuity are always null for pre-auths,
        // and a tender with none of swipe, EMV or token data yields null.
        if (tender.hasMagStripeData()) {
            if (!tender.isManualCardEntry()) transaction = new MagStripeSaleRequest(terminalConfiguration, credentials, ConvergeTransactionType2.PREAUTH_EMV_SWIPE, preAuth.getSubtotal(), null, preAuth.getTax(), null, preAuth.getIsTaxInclusive(), (CardTender2) tender, preAuth.getLanguageInformation());
            else transaction = new CardPresentTransaction(terminalConfiguration, credentials, ConvergeTransactionType2.PREAUTH_CREDITCARD, preAuth.getSubtotal(), null, preAuth.getTax(), null, preAuth.getIsTaxInclusive(), (CardTender2) tender, preAuth.getLanguageInformation());
        } else if (tender.hasEmvData()) {
            transaction = new CardDataTransaction(terminalConfiguration, credentials, ConvergeTransactionType2.PREAUTH_EMVCARD, preAuth.getSubtotal(), null, preAuth.getTax(), null, preAuth.getIsTaxInclusive(), (CardTender2) tender, preAuth.getLanguageInformation());
        } else if (tender.isTokenizedCard()) {
            transaction = new CardTokenTransaction(terminalConfiguration, credentials, ConvergeTransactionType2.PREAUTH_CREDITCARD, preAuth, (CardTender2) tender);
        }

        return transaction;
    }

    /**
     * Complete sends the amount with the original transaction identifier; delete sends only the
     * identifier and the currency code of the amount. Any other type gives null.
     */
    public TransactionIdRequest createPreAuthCompleteRequest(ClientCredentials credentials, PreAuthTransaction preAuth, ECLTenderInterface tender) {

        if (preAuth.getType() == ECLTransactionType.PRE_AUTH_COMPLETE) {
            return new TransactionIdRequest(terminalConfiguration, credentials, ConvergeTransactionType2.PREAUTH_COMPLETE, preAuth.getAmount(), preAuth.getTransactionIdentifier(), preAuth.getLanguageInformation());
        } else if (preAuth.getType() == ECLTransactionType.PRE_AUTH_DELETE) {
            return new TransactionIdRequest(terminalConfiguration, credentials, ConvergeTransactionType2.PREAUTH_DELETE, preAuth.getTransactionIdentifier(), preAuth.getAmount().getCurrencyCode(), preAuth.getLanguageInformation());
        }
        return null;
    }

    public SslTxnTransaction createVoidRequest(ClientCredentials credentials, VoidTransaction voidTxn, ECLTenderInterface tender) {
        if (voidTxn.getType() == ECLTransactionType.VOID) {
            // Voids always use VOID_CREDITCARD and do not read the tender; the amount contributes
            // only its currency code.
            return new SslTxnTransaction(terminalConfiguration, credentials, ConvergeTransactionType2.VOID_CREDITCARD, voidTxn.getTransactionIdentifier(), voidTxn.getAmount().getCurrencyCode(), voidTxn.getLanguageInformation());
        }

        return null;
    }

    public TransactionRequest2 createOutcomeResponse( SignaturePayload signaturepayload, ECLTransactionOutcome transactionOutcome){
        // Builds a signature request for a finished transaction from the saved configuration and
        // current credentials.
        return new SignatureTransaction( terminalConfiguration,
                                         getCredentials(),
                                         signaturepayload,
                                         transactionOutcome);
    }


    /**
     * Builds a new credentials object on each call; returns null once the weakly held account has
     * been collected.
     */
    private ClientCredentials getCredentials() {
        ConvergeAccount sesh = sessionRef.get();
        if(sesh == null){
            return null;
        }
        return sesh.buildCredentials();
    }

    private ECLTerminalConfiguration getTerminalConfig() {
        ConvergeAccount session = sessionRef.get();
        return session != null
               ? session.getTerminalConfiguration()
               : null;
    }

    /**
     * Copies a trimmed, non-empty merchant reference onto the request; for example "  INV-7 "
     * becomes "INV-7", while "   " leaves the field unset.
     */
    private void distributeTransactionDetails(TransactionRequest2 dest, CurrencyTransaction source) {
        if (dest == null) {
            return;
        }
        String reference = source.getMerchantTransactionReference();
        if (reference != null) {
            reference = reference.trim();
            if ( ! reference.isEmpty()) {
                dest.ssl_merchant_txn_id = reference;
            }
        }
    }

    /**
     * Treats a null tender as not manually entered.
     */
    private static boolean isManualEntry(AbstractTender tender) {
        return tender != null && tender.isManualCardEntry();
    }

    /**
     * Looks up the manual-keyed request class by name at run time without initializing it, and its
     * constructor must match this parameter list exactly. Any failure, such as a missing class, a
     * missing constructor or a constructor that throws, ends in the catch, and the method returns
     * null.
     */
    private TransactionRequest2 createManualKeyedRequest(ECLTerminalConfiguration terminalConfiguration, ClientCredentials credentials, ConvergeTransactionType2 txnType, ECLMoney amount, ECLMoney discount, ECLMoney tax, ECLMoney gratuity, boolean isTaxInclusive, CardTender2 tender2, ECLLanguageInformation languageCode) {
        try {
            Class<?> mkClass = Class.forName("com.fenterio.commerce.ConvergeManualKeyedCardTransactionRequest", false, getClass().getClassLoader());
            if (mkClass != null) {
                Constructor<?> constructor = mkClass.getDeclaredConstructor(ECLTerminalConfiguration.class, ClientCredentials.class, ConvergeTransactionType2.class, ECLMoney.class, ECLMoney.class, ECLMoney.class, ECLMoney.class, boolean.class, CardTender2.class, ECLLanguageInformation.class);
                return (TransactionRequest2)constructor.newInstance(terminalConfiguration, credentials, txnType, amount, discount, tax, gratuity, isTaxInclusive, tender2, languageCode);
            }
        } catch (Exception e) {
            // swallow exception and simply return null if class is not found
        }
        return null;
    }

}
