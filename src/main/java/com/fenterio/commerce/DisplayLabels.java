/*
 * Converts payment enum values into localized display text. Each get...Label method switches on
 * one enum, picks a String constant declared in this class and passes it with the caller's locale
 * to LocalizedStrings.getString, returning that result unchanged. The constant values therefore
 * act as lookup keys, and changing one changes which entry is read. Six of the seven methods have
 * a case for their enum's UNKNOWN constant, and every method has a default that reads an Unmapped
 * key, so a constant without its own case still yields a label. All members are static and every
 * field is final, so calls need no particular order.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;

import java.util.Locale;

/**
 * Labels for payment data models
 */
class DisplayLabels {
    
    /*
     * Transaction Type Labels
     */
    final static String REFUND = "Refund";
    /**
     * These transaction type keys, like REFUND above, are read by getTransactionTypeLabel; for
     * example ECLTransactionType.VOID looks up the key "Void". Several of these names equal
     * ECLTransactionType constant names. In that switch a case label such as VOID names the enum
     * constant, while VOID inside the case body resolves to this String field.
     */
    final static String VOID = "Void";
    final static String PRE_AUTH = "PreAuth";
    final static String PRE_AUTH_COMPLETE = "PreAuthC";
    final static String PRE_AUTH_DELETE = "PreAuthD";
    final static String SALE_FORCED = "SaleForced";
    
    /**
     * UNKNOWN_TXN is read for the enum's own UNKNOWN constant and UNMAPPED_TXN for any constant
     * with no case in getTransactionTypeLabel, so the two situations look up different entries. A
     * transaction type added to the enum without a case quietly gets the UnmappedTxn key rather
     * than an error.
     */
    final static String UNKNOWN_TXN = "UnknownTxn";
    final static String UNMAPPED_TXN = "UnmappedTxn";
    
    /*
     * Tender Type Labels
     */
    final static String UNKNOWN_TENDER = "UnknownTender";
    /**
     * Tender keys read by getTenderTypeLabel. Field names do not always mirror the enum: the
     * constant ELECTRONICCHECK maps to the field ELECTRONIC_CHECK, key "ElectronicCheck".
     */
    final static String CARD = "Card";
    final static String CASH = "Cash";
    final static String ELECTRONIC_CHECK = "ElectronicCheck";
    
    /**
     * Fallback key for any ECLTenderType constant other than UNKNOWN, CARD, CASH and
     * ELECTRONICCHECK.
     */
    final static String UNMAPPED_TENDER = "UnmappedTender";
    
    
    /*
     * Transaction Mode Labels
     */
    final static String ICC = "ICC";
    /**
     * ICC_FALLBACK is read for ECLTransactionMode.ICC_FALLBACK_TO_SWIPE_MODE, giving the key
     * "ICCFallback". Unlike the other groups, there is no unknown key for transaction modes.
     */
    final static String ICC_FALLBACK = "ICCFallback";
    
    /**
     * getTransactionModeLabel has only two explicit cases, so every other transaction mode falls
     * to this key, including any UNKNOWN constant the enum may have.
     */
    final static String UNMAPPED_TXN_MODE = "UnmappedTxnMode";
    
    /*
     * Card Entry Type Labels
     */
    final static String UNKNOWN_CARD_ENTRY_TYPE = "UnknownCardEntryType";
    /**
     * Card entry keys read by getCardEntryTypeLabel. Most match their enum constant's name, but
     * MANUALLY_ENTERED reads MANUAL_ENTRY, key "ManualEntry".
     */
    final static String SWIPE = "Swipe";
    final static String MANUAL_ENTRY = "ManualEntry";
    final static String MSD_PROXIMITY = "MSDProximity";
    final static String EMV_CONTACT = "EMVContact";
    final static String EMV_PROXIMITY = "EMVProximity";
    final static String MOBILE = "Mobile";
    final static String TOKEN = "Token";
    
    /**
     * Fallback for any ECLCardEntryType constant without its own case in getCardEntryTypeLabel.
     */
    final static String UNMAPPED_CARD_ENTRY_TYPE = "UnmappedCardEntryType";
    
    /*
     * CVMs
     */
    final static String UNKNOWN_CVM = "UnknownCVM";
    /**
     * Cardholder verification keys read by getCvmLabel. PIN, SIGNATURE and FAILED share their
     * names with ECLCardholderVerificationMethod constants; as in the other switches, the case
     * label names the enum constant while the body names these fields.
     */
    final static String PIN = "PIN";
    final static String SIGNATURE = "Signature";
    final static String FAILED = "Failed";
    final static String PIN_AND_SIGNATURE = "PINAndSignature";
    final static String NO_CVM_REQUIRED = "NoCVMRequired";
    
    /**
     * Fallback for any verification method other than UNKNOWN, PIN, SIGNATURE, FAILED,
     * PIN_AND_SIGNATURE and NO_CVM_REQUIRED.
     */
    final static String UNMAPPED_CVM = "UnmappedCVM";
    
    /*
     * Errors + Transaction Authorization Results
     */
    
    final static String UNKNOWN_TRANSACTION_RESULT = "UnknownTransactionResult";
    /**
     * Authorization outcome keys, APPROVED through TEMPORARILY_UNAVAILABLE, read by
     * getAuthorizationResultLabel. UNKNOWN_TRANSACTION_RESULT above serves the enum's UNKNOWN
     * constant, not the unmapped fallback.
     */
    final static String APPROVED = "Approved";
    final static String PARTIALLY_APPROVED = "PartiallyApproved";
    final static String SWIPED_SUCCESSFULLY = "SwipedSuccessfully";
    final static String SECURITY_CODE_FAILURE = "SecurityCodeFailure";
    final static String DECLINED = "Declined";
    final static String VOICE_REFERRAL = "VoiceReferral";
    final static String REJECTED = "Rejected";
    final static String TEMPORARILY_UNAVAILABLE = "TemporarilyUnavailable";
    
    /**
     * Error result keys. Each is read by the getAuthorizationResultLabel case of the same name, so
     * a new error constant needs both a field here and a case there, or it shows the
     * UnmappedTransactionResult label.
     */
    final static String EXPIRED_CARD = "ExpiredCard";
    final static String PRE_VALID_CARD = "PreValidCard";
    final static String FAILED_LUHN_CHECK = "FailedLuhnCheck";
    final static String ISSUE_NUMBER_MISSING = "IssueNumberMissing";
    final static String ISSUE_NUMBER_INVALID = "IssueNumberInvalid";
    final static String UNKNOWN_ACQUIRER = "UnknownAcquirer";
    final static String ACQUIRER_DISABLED = "AcquirerDisabled";
    final static String UNKNOWN_MERCHANT = "UnknownMerchant";
    final static String UNKNOWN_TERMINAL = "UnknownTerminal";
    final static String MERCHANT_DISABLED = "MerchantDisabled";
    final static String CARD_BLACKLISTED = "CardBlacklisted";
    final static String CARD_BLOCKED = "CardBlocked";
    final static String CARD_USAGE_EXCEEDED_LIMITS = "CardUsageExceededLimits";
    final static String CARD_SCHEME_UNKNOWN = "CardSchemeUnknown";
    final static String AMOUNT_MISSING = "AmountMissing";
    final static String AMOUNT_ERROR = "AmountError";
    final static String AMOUNT_TOO_SMALL = "AmountTooSmall";
    final static String AMOUNT_TOO_LARGE = "AmountTooLarge";
    final static String CURRENCY_CODE_MISSING = "CurrencyCodeMissing";
    final static String UNKNOWN_CURRENCY_CODE = "UnknownCurrencyCode";
    final static String UNSUPPORTED_CURRENCY_CODE = "UnsupportedCurrencyCode";
    final static String APPL_TYPE_ERROR = "ApplTypeError";
    final static String SYSTEM_ERROR = "SystemError";
    final static String INCORRECT_PIN = "IncorrectPin";
    final static String INVALID_CARD = "InvalidCard";
    final static String INVALID_CAVV = "InvalidCAVV";
    final static String INVALID_ROUTING_NUMBER = "InvalidRoutingNumber";
    
    final static String INVALID_SERVICE_ENTITLEMENT_NUMBER = "InvalidServiceEntitlementNumber";
    final static String MICR_READ_ERROR = "MicrReadError";
    
    final static String OPEN_BATCH_TOO_OLD = "OpenBatchTooOld";
    final static String SEQUENCE_ERROR = "SequenceError";
    final static String EXCEEDED_NUMBER_OF_CHECKS = "ExceededNumberOfChecks";
    final static String MAXIMUM_AMOUNT_LOADED_ON_CARD = "MaximumAmountLoadedOnCard";
    final static String CARD_NOT_RELOADABLE = "CardNotReloadable";
    final static String TRANSACTION_NOT_ALLOWED = "TransactionNotAllowed";
    final static String INVALID_TRANSACTION_TYPE = "InvalidTransactionType";
    final static String CARD_ALREADY_ACTIVE = "CardAlreadyActive";
    final static String CARD_NOT_ACTIVE = "CardNotActive";
    
    final static String DUPLICATE_TRANSACTION = "DuplicateTransaction";
    final static String INVALID_BATCH_ID = "InvalidBatchID";
    final static String INVALID_TENDER = "InvalidTender";
    final static String INVALID_DATA = "InvalidData";
    final static String DUPLICATE_CHECK_NUMBER = "DuplicateCheckNumber";
    final static String MAXIMUM_VOLUME_REACHED = "MaximumVolumeReached";
    final static String INVALID_SERVICE = "InvalidService";
     
    final static String ISSUER_NEEDS_TO_BE_CONTACTED = "IssuerNeedsToBeContacted";
    final static String ENGINEERS_TEST = "EngineersTest";    
    final static String OFFLINE_NOT_ALLOWED = "OfflineNotAllowed";
    final static String DECLINED_CONTACT_SUPPORT_CENTER = "DeclinedContactSupportCenter";
    final static String DECLINED_BY_CARD = "DeclinedByCard";
    final static String EMV_POST_AUTH_ERROR = "EMVPostAuthError";
    final static String DECLINED_DUE_TO_COMMUNICATION_ERROR = "DeclinedDueToCommunicationError";
    final static String AVS_MISMATCH = "AVSMismatch";
    /**
     * Fallback for any ECLTransactionAuthorizationResult constant that has no case in
     * getAuthorizationResultLabel.
     */
    final static String UNMAPPED_TRANSACTION_RESULT = "UnmappedTransactionResult";
    
    /*
     * Card Schemes
     */
    final static String UNKNOWN_CARD_SCHEME = "UnknownCardScheme";
    /**
     * Card scheme keys read by getCardSchemeLabel. Some enum constants map to differently named
     * fields, such as DINERS to DINERS_CLUB, so find a key from its case label rather than by
     * guessing the field name.
     */
    final static String VISA = "Visa";
    final static String MASTERCARD = "Mastercard";
    final static String MAESTRO = "Maestro";
    final static String AMEX = "Amex";
    final static String JCB = "JCB";
    final static String DINERS_CLUB = "DinersClub";
    final static String DISCOVER = "Discover";
    final static String CARTE_BLEUE = "CarteBleue";
    final static String CARTE_BLANC = "CarteBlanc";
    final static String VOYAGER = "Voyager";
    final static String WEX = "Wex";
    final static String CHINA_UNION_PAY = "ChinaUnionPay";
    final static String STYLE = "Style";
    final static String LASER = "Laser";
    final static String PAYPAL = "PayPal";
    final static String RPS = "RPS";
    final static String TORONTO_PARKING_AUTH = "TorontoParkingAuth";
    final static String CITY_OF_OTTOWA = "CityofOttowa";
    final static String DK12 = "DK12";
    final static String GIFT_CARD = "GiftCard";
    final static String MBNA = "MBNA";
    
    /**
     * Fallback for any ECLCardTenderScheme constant that has no case in getCardSchemeLabel.
     */
    final static String UNMAPPED_CARD_SCHEME = "UnmappedCardScheme";
    
    
    // intermediate labels
    final static String SALE = "Sale";
    /**
     * With SALE above, these keys are read by getTransactionTypeLabel for the SALE, LINKED_REFUND
     * and STANDALONE_REFUND types. Together with REFUND, they give the three refund types the
     * distinct keys "Refund", "RefundL" and "RefundS".
     */
    final static String LINKED_REFUND = "RefundL";
    final static String STANDALONE_REFUND = "RefundS";
    
    /**
     * 
     * @param locale
     * @param cardScheme
     * @return localized string, a value for UnknownCardScheme if cardScheme is UNKNOWN, or
     * a value for UnmappedCardScheme if cardScheme has no label of its own
     */
    public static String getCardSchemeLabel(Locale locale, ECLCardTenderScheme cardScheme){
        // Worked case: cardScheme DINERS reads DINERS_CLUB and calls
        // LocalizedStrings.getString(locale, "DinersClub"). The locale is passed through
        // untouched, so which language appears depends only on that lookup.
        String schemeLabel;
        // Switching on a null enum reference throws NullPointerException before any lookup, so
        // cardScheme must be non-null; the same holds for every method in this class.
        switch (cardScheme){
            // The enum's explicit UNKNOWN constant gets its own key, separate from the default
            // fallback below.
            case UNKNOWN:
                schemeLabel =
                        LocalizedStrings.getString(locale, UNKNOWN_CARD_SCHEME);
                break;
            case VISA:
                schemeLabel = LocalizedStrings.getString(locale, VISA);
                break;
            case MASTERCARD:
                schemeLabel = LocalizedStrings.getString(locale, MASTERCARD);
                break;
            case MAESTRO:
                schemeLabel = LocalizedStrings.getString(locale, MAESTRO);
                break;
            case AMEX:
                schemeLabel = LocalizedStrings.getString(locale, AMEX);
                break;
            case JCB:
                schemeLabel = LocalizedStrings.getString(locale, JCB);
                break;
            case DINERS:
                schemeLabel = LocalizedStrings.getString(locale, DINERS_CLUB);
                break;
            case DISCOVER:
                schemeLabel = LocalizedStrings.getString(locale, DISCOVER);
                break;
            case CARTE_BLEUE:
                schemeLabel = LocalizedStrings.getString(locale, CARTE_BLEUE);
                break;
            case CARTE_BLANC:
                schemeLabel = LocalizedStrings.getString(locale, CARTE_BLANC);
                break;
            case VOYAGER:
                schemeLabel = LocalizedStrings.getString(locale, VOYAGER);
                break;
            case WEX:
                schemeLabel = LocalizedStrings.getString(locale, WEX);
                break;
            case CHINA_UNION_PAY:
                schemeLabel = LocalizedStrings.getString(locale, CHINA_UNION_PAY);
                break;
            case STYLE:
                schemeLabel = LocalizedStrings.getString(locale, STYLE);
                break;
            case LASER:
                schemeLabel = LocalizedStrings.getString(locale, LASER);
                break;
            case PAYPAL:
                schemeLabel = LocalizedStrings.getString(locale, PAYPAL);
                break;
            case RPS:
                schemeLabel = LocalizedStrings.getString(locale, RPS);
                break;
            case TORONTO_PARKING_AUTHORITY:
                schemeLabel = LocalizedStrings.getString(locale, TORONTO_PARKING_AUTH);
                break;
            case CITY_OF_OTTOWA:
                schemeLabel = LocalizedStrings.getString(locale, CITY_OF_OTTOWA);
                break;
            case DK12:
                schemeLabel = LocalizedStrings.getString(locale, DK12);
                break;
            case GIFT_CARD:
                schemeLabel = LocalizedStrings.getString(locale, GIFT_CARD);
                break;
            case MBNA:
                schemeLabel = LocalizedStrings.getString(locale, MBNA);
                break;
            // Reached by any scheme constant not listed above. A scheme added to the enum without
            // a case here gets the UnmappedCardScheme key, and nothing signals that its case is
            // absent.
            default:
                schemeLabel = LocalizedStrings.getString(locale, UNMAPPED_CARD_SCHEME);
                break;
        }
        // The lookup result is returned as is, with no null or empty check in this method.
        return schemeLabel;
    }
    
    /**
     * 
     * @param locale
     * @param transactionType
     * @return localized string, a value for UnknownTxn if transactionType is UNKNOWN, or
     * a value for UnmappedTxn if transactionType has no label of its own
     */
    public static String getTransactionTypeLabel(Locale locale, ECLTransactionType transactionType){
        // Worked case: ECLTransactionType.FORCED_SALE reaches the SALE_FORCED field and looks up
        // "SaleForced". Note the reversed word order between the enum constant and the field.
        String txnTypeLabel;
        // Case labels here are ECLTransactionType constants, while the same identifiers in the
        // bodies (SALE, REFUND, VOID and others) resolve to this class's String fields, so case
        // SALE looks up the key "Sale".
        switch(transactionType){
            case SALE:
                txnTypeLabel = LocalizedStrings.getString(locale, SALE);
                break;
            case LINKED_REFUND:
                txnTypeLabel = LocalizedStrings.getString(locale, LINKED_REFUND);
                break;
            case STANDALONE_REFUND:
                txnTypeLabel = LocalizedStrings.getString(locale, STANDALONE_REFUND);
                break;
            // The plain REFUND type keeps its own key "Refund", distinct from the linked and
            // standalone refund keys above.
            case REFUND:
                txnTypeLabel = LocalizedStrings.getString(locale, REFUND);
                break;
            case VOID:
                txnTypeLabel = LocalizedStrings.getString(locale, VOID);
                break;
            case PRE_AUTH:
                txnTypeLabel = LocalizedStrings.getString(locale, PRE_AUTH);
                break;
            case PRE_AUTH_COMPLETE:
                txnTypeLabel = LocalizedStrings.getString(locale, PRE_AUTH_COMPLETE);
                break;
            case PRE_AUTH_DELETE:
                txnTypeLabel = LocalizedStrings.getString(locale, PRE_AUTH_DELETE);
                break;
                
            case FORCED_SALE:
                txnTypeLabel = LocalizedStrings.getString(locale, SALE_FORCED);
                break;
                
            case UNKNOWN:
                txnTypeLabel = LocalizedStrings.getString(locale, UNKNOWN_TXN);
                break;
            // Default is the last branch, so it needs no break. A case placed after it would
            // require ending the default with a break to avoid falling through.
            default:
                txnTypeLabel = LocalizedStrings.getString(locale, UNMAPPED_TXN);
        }
        return txnTypeLabel;
    }
    
    /**
     * Maps a tender type to its key: UNKNOWN to "UnknownTender", CARD to "Card", CASH to "Cash",
     * ELECTRONICCHECK to "ElectronicCheck", and any other constant to "UnmappedTender". A null
     * tenderType throws NullPointerException at the switch.
     */
    public static String getTenderTypeLabel(Locale locale, ECLTenderType tenderType){
        String tenderLabel;
        switch (tenderType){
            case UNKNOWN:
                tenderLabel = LocalizedStrings.getString(locale, UNKNOWN_TENDER);
                break;
            case CARD:
                tenderLabel = LocalizedStrings.getString(locale, CARD);
                break;
            case CASH:
                tenderLabel = LocalizedStrings.getString(locale, CASH);
                break;
            case ELECTRONICCHECK:
                tenderLabel = LocalizedStrings.getString(locale, ELECTRONIC_CHECK);
                break;
            default:
                tenderLabel = LocalizedStrings.getString(locale, UNMAPPED_TENDER);
                break;
        }
        return tenderLabel;
    }
    
    /**
     * Maps a transaction mode to "ICC" for ICC_MODE, "ICCFallback" for ICC_FALLBACK_TO_SWIPE_MODE,
     * and "UnmappedTxnMode" for every other constant. A null mode throws NullPointerException at
     * the switch.
     */
    public static String getTransactionModeLabel(Locale locale, ECLTransactionMode transactionMode){
        String txnModeLabel;
        switch(transactionMode){
            case ICC_MODE:
                txnModeLabel = LocalizedStrings.getString(locale, ICC);
                break;
                
            case ICC_FALLBACK_TO_SWIPE_MODE:
                txnModeLabel = LocalizedStrings.getString(locale, ICC_FALLBACK);
                break;
                
            default:
                txnModeLabel = LocalizedStrings.getString(locale, UNMAPPED_TXN_MODE);
                break;
        }
        return txnModeLabel;
    }
    
    /**
     * Maps a card entry type to its key, for example SWIPE to "Swipe" and EMV_PROXIMITY to
     * "EMVProximity". Constants without a case read "UnmappedCardEntryType", and null throws
     * NullPointerException at the switch.
     */
    public static String getCardEntryTypeLabel(Locale locale, ECLCardEntryType cardEntryType){
        String cardEntryLabel;
        switch(cardEntryType){
            case UNKNOWN:
                cardEntryLabel = LocalizedStrings.getString(locale, UNKNOWN_CARD_ENTRY_TYPE);
                break;
            case SWIPE:
                cardEntryLabel = LocalizedStrings.getString(locale, SWIPE);
                break;
            // The enum constant and the field differ here: MANUALLY_ENTERED reads MANUAL_ENTRY,
            // key "ManualEntry".
            case MANUALLY_ENTERED:
                cardEntryLabel = LocalizedStrings.getString(locale, MANUAL_ENTRY);
                break;
            case MSD_PROXIMITY:
                cardEntryLabel = LocalizedStrings.getString(locale, MSD_PROXIMITY);
                break;
            case EMV_CONTACT:
                cardEntryLabel = LocalizedStrings.getString(locale, EMV_CONTACT);
                break;
            case EMV_PROXIMITY:
                cardEntryLabel = LocalizedStrings.getString(locale, EMV_PROXIMITY);
                break;
            case MOBILE:
                cardEntryLabel = LocalizedStrings.getString(locale, MOBILE);
                break;
            case TOKEN:
                cardEntryLabel = LocalizedStrings.getString(locale, TOKEN);
                break;
            default:
                cardEntryLabel = LocalizedStrings.getString(locale, UNMAPPED_CARD_ENTRY_TYPE);
                break;
        }
        return cardEntryLabel;
    }
    
    /**
     * Maps a cardholder verification method to its key, for example PIN_AND_SIGNATURE to
     * "PINAndSignature". Unlisted constants read "UnmappedCVM", and null throws
     * NullPointerException at the switch.
     */
    public static String getCvmLabel(Locale locale, ECLCardholderVerificationMethod cvm){
        String cvmLabel;
        switch (cvm){
            case UNKNOWN:
                cvmLabel = LocalizedStrings.getString(locale, UNKNOWN_CVM);
                break;
            case PIN:
                cvmLabel = LocalizedStrings.getString(locale, PIN);
                break;
            case SIGNATURE:
                cvmLabel = LocalizedStrings.getString(locale, SIGNATURE);
                break;
            case FAILED:
                cvmLabel = LocalizedStrings.getString(locale, FAILED);
                break;
            case PIN_AND_SIGNATURE:
                cvmLabel = LocalizedStrings.getString(locale, PIN_AND_SIGNATURE);
                break;
            case NO_CVM_REQUIRED:
                cvmLabel = LocalizedStrings.getString(locale, NO_CVM_REQUIRED);
                break;
            default:
                cvmLabel = LocalizedStrings.getString(locale, UNMAPPED_CVM);
                break;
        }
        return cvmLabel;
    }
    
    /**
     * Maps an authorization result to its key. Every explicit case reads the field with the same
     * name as the enum constant, for example AVS_MISMATCH looks up "AVSMismatch". Any other
     * constant reads "UnmappedTransactionResult".
     */
    public static String getAuthorizationResultLabel(Locale locale, ECLTransactionAuthorizationResult authorizationResult){
        String authResultLabel;
        // A null authorizationResult throws NullPointerException here. Case order has no effect on
        // the result because the switch matches by value, so the cases need not follow the field
        // order above.
        switch(authorizationResult){
            // UNKNOWN gets its own key, so an explicitly unknown result and an unlisted one show
            // different labels.
            case UNKNOWN:
                authResultLabel = LocalizedStrings.getString(
                        locale, UNKNOWN_TRANSACTION_RESULT);
                break;
            
            // Outcome cases, APPROVED through TEMPORARILY_UNAVAILABLE, come first; the error cases
            // follow.
            case APPROVED:
                authResultLabel = LocalizedStrings.getString(locale, APPROVED);
                break;
            case PARTIALLY_APPROVED:
                authResultLabel = LocalizedStrings.getString(locale, PARTIALLY_APPROVED);
                break;
            case SWIPED_SUCCESSFULLY:
                authResultLabel = LocalizedStrings.getString(locale, SWIPED_SUCCESSFULLY);
                break;
            case SECURITY_CODE_FAILURE:
                authResultLabel = LocalizedStrings.getString(locale, SECURITY_CODE_FAILURE);
                break;
            case DECLINED:
                authResultLabel = LocalizedStrings.getString(locale, DECLINED);
                break;
            case VOICE_REFERRAL:
                authResultLabel = LocalizedStrings.getString(locale, VOICE_REFERRAL);
                break;
            case REJECTED:
                authResultLabel = LocalizedStrings.getString(locale, REJECTED);
                break;
            case TEMPORARILY_UNAVAILABLE:
                authResultLabel = LocalizedStrings.getString(locale, TEMPORARILY_UNAVAILABLE);
                break;
                
            // errors
            case EXPIRED_CARD:
                authResultLabel = LocalizedStrings.getString(locale, EXPIRED_CARD);
                break;
            case PRE_VALID_CARD:
                authResultLabel = LocalizedStrings.getString(locale, PRE_VALID_CARD);
                break;
            case FAILED_LUHN_CHECK:
                authResultLabel = LocalizedStrings.getString(locale, FAILED_LUHN_CHECK);
                break;
            case ISSUE_NUMBER_MISSING:
                authResultLabel = LocalizedStrings.getString(locale, ISSUE_NUMBER_MISSING);
                break;
            case ISSUE_NUMBER_INVALID:
                authResultLabel = LocalizedStrings.getString(locale, ISSUE_NUMBER_INVALID);
                break;
            case UNKNOWN_ACQUIRER:
                authResultLabel = LocalizedStrings.getString(locale, UNKNOWN_ACQUIRER);
                break;
            case ACQUIRER_DISABLED:
                authResultLabel = LocalizedStrings.getString(locale, ACQUIRER_DISABLED);
                break;
            case UNKNOWN_MERCHANT:
                authResultLabel = LocalizedStrings.getString(locale, UNKNOWN_MERCHANT);
                break;
            case UNKNOWN_TERMINAL:
                authResultLabel = LocalizedStrings.getString(locale, UNKNOWN_TERMINAL);
                break;
            case MERCHANT_DISABLED:
                authResultLabel = LocalizedStrings.getString(locale, MERCHANT_DISABLED);
                break;
            case CARD_BLACKLISTED:
                authResultLabel = LocalizedStrings.getString(locale, CARD_BLACKLISTED);
                break;
            case CARD_BLOCKED:
                authResultLabel = LocalizedStrings.getString(locale, CARD_BLOCKED);
                break;
            case CARD_USAGE_EXCEEDED_LIMITS:
                authResultLabel = LocalizedStrings.getString(locale, CARD_USAGE_EXCEEDED_LIMITS);
                break;
            case CARD_SCHEME_UNKNOWN:
                authResultLabel = LocalizedStrings.getString(locale, CARD_SCHEME_UNKNOWN);
                break;
            case AMOUNT_MISSING:
                authResultLabel = LocalizedStrings.getString(locale, AMOUNT_MISSING);
                break;
            case AMOUNT_ERROR:
                authResultLabel = LocalizedStrings.getString(locale, AMOUNT_ERROR);
                break;
            case AMOUNT_TOO_SMALL:
                authResultLabel = LocalizedStrings.getString(locale, AMOUNT_TOO_SMALL);
                break;
            case AMOUNT_TOO_LARGE:
                authResultLabel = LocalizedStrings.getString(locale, AMOUNT_TOO_LARGE);
                break;
            case CURRENCY_CODE_MISSING:
                authResultLabel = LocalizedStrings.getString(locale, CURRENCY_CODE_MISSING);
                break;
            case UNKNOWN_CURRENCY_CODE:
                authResultLabel = LocalizedStrings.getString(locale, UNKNOWN_CURRENCY_CODE);
                break;
            case UNSUPPORTED_CURRENCY_CODE:
                authResultLabel = LocalizedStrings.getString(locale, UNSUPPORTED_CURRENCY_CODE);
                break;
            case APPL_TYPE_ERROR:
                authResultLabel = LocalizedStrings.getString(locale, APPL_TYPE_ERROR);
                break;
            case SYSTEM_ERROR:
                authResultLabel = LocalizedStrings.getString(locale, SYSTEM_ERROR);
                break;
            case INCORRECT_PIN:
                authResultLabel = LocalizedStrings.getString(locale, INCORRECT_PIN);
                break;
            case INVALID_CARD:
                authResultLabel = LocalizedStrings.getString(locale, INVALID_CARD);
                break;
            case INVALID_CAVV:
                authResultLabel = LocalizedStrings.getString(locale, INVALID_CAVV);
                break;
                
            case INVALID_ROUTING_NUMBER:
                authResultLabel = LocalizedStrings.getString(locale, INVALID_ROUTING_NUMBER);
                break;
                
            case INVALID_SERVICE_ENTITLEMENT_NUMBER:
                authResultLabel = LocalizedStrings.getString(locale, INVALID_SERVICE_ENTITLEMENT_NUMBER);
                break;
                
            case MICR_READ_ERROR:
                authResultLabel = LocalizedStrings.getString(locale, MICR_READ_ERROR);
                break;
                  
            // From here on the cases no longer follow the field order; for instance,
            // MAXIMUM_AMOUNT_LOADED_ON_CARD precedes EXCEEDED_NUMBER_OF_CHECKS. When adding a
            // case, search the whole switch, since a repeated case label is a compile error.
            case MAXIMUM_AMOUNT_LOADED_ON_CARD:
                authResultLabel = LocalizedStrings.getString(locale, MAXIMUM_AMOUNT_LOADED_ON_CARD);
                break;
                
            case EXCEEDED_NUMBER_OF_CHECKS:
                authResultLabel = LocalizedStrings.getString(locale, EXCEEDED_NUMBER_OF_CHECKS);
                break;
                
            case OPEN_BATCH_TOO_OLD:
                authResultLabel = LocalizedStrings.getString(locale, OPEN_BATCH_TOO_OLD);
                break;
                
            case SEQUENCE_ERROR:
                authResultLabel = LocalizedStrings.getString(locale, SEQUENCE_ERROR);
                break;
                
            case CARD_NOT_RELOADABLE:
                authResultLabel = LocalizedStrings.getString(locale, CARD_NOT_RELOADABLE);
                break;
             
            case TRANSACTION_NOT_ALLOWED:
                authResultLabel = LocalizedStrings.getString(locale, TRANSACTION_NOT_ALLOWED);
                break;
                
            case INVALID_TRANSACTION_TYPE:
                authResultLabel = LocalizedStrings.getString(locale, INVALID_TRANSACTION_TYPE);
                break;
                
            case CARD_ALREADY_ACTIVE:
                authResultLabel = LocalizedStrings.getString(locale, CARD_ALREADY_ACTIVE);
                break;
            
            case CARD_NOT_ACTIVE:
                authResultLabel = LocalizedStrings.getString(locale, CARD_NOT_ACTIVE);
                break;
                
            case DUPLICATE_TRANSACTION:
                authResultLabel = LocalizedStrings.getString(locale, DUPLICATE_TRANSACTION);
                break;
                
            case INVALID_BATCH_ID:
                authResultLabel = LocalizedStrings.getString(locale, INVALID_BATCH_ID);
                break;
                
            case INVALID_TENDER:
                authResultLabel = LocalizedStrings.getString(locale, INVALID_TENDER);
                break;
                
            case INVALID_DATA:
                authResultLabel = LocalizedStrings.getString(locale, INVALID_DATA);
                break;
                
            case DUPLICATE_CHECK_NUMBER:
                authResultLabel = LocalizedStrings.getString(locale, DUPLICATE_CHECK_NUMBER);
                break;
                
            case MAXIMUM_VOLUME_REACHED:
                authResultLabel = LocalizedStrings.getString(locale, MAXIMUM_VOLUME_REACHED);
                break;
                
            case INVALID_SERVICE:
                authResultLabel = LocalizedStrings.getString(locale, INVALID_SERVICE);
                break;
                
            case ISSUER_NEEDS_TO_BE_CONTACTED:
                authResultLabel = LocalizedStrings.getString(locale, ISSUER_NEEDS_TO_BE_CONTACTED);
                break;
                    
            case ENGINEERS_TEST:
                authResultLabel = LocalizedStrings.getString(locale, ENGINEERS_TEST);
                break;
                
            case OFFLINE_NOT_ALLOWED:
                authResultLabel = LocalizedStrings.getString(locale, OFFLINE_NOT_ALLOWED);
                break;
                
            case DECLINED_CONTACT_SUPPORT_CENTER:
                authResultLabel = LocalizedStrings.getString(locale, DECLINED_CONTACT_SUPPORT_CENTER);
                break;
                
            case DECLINED_BY_CARD:
                authResultLabel = LocalizedStrings.getString(locale, DECLINED_BY_CARD);
                break;
                
            case EMV_POST_AUTH_ERROR:
                authResultLabel = LocalizedStrings.getString(locale, EMV_POST_AUTH_ERROR);
                break;
                
            case DECLINED_DUE_TO_COMMUNICATION_ERROR:
                authResultLabel = LocalizedStrings.getString(locale, DECLINED_DUE_TO_COMMUNICATION_ERROR);
                break;
                
            case AVS_MISMATCH:
                authResultLabel = LocalizedStrings.getString(locale, AVS_MISMATCH);
                break;

            // Any result constant without a case above, including newly added ones, reads the
            // UnmappedTransactionResult key.
            default:
                authResultLabel = LocalizedStrings.getString(
                        locale, UNMAPPED_TRANSACTION_RESULT);
                break;
        }
        
        // Returned unchanged from the lookup, as in every other method of this class.
        return authResultLabel;
    }
}
