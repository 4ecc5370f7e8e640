/*
 * Converts raw gateway transaction responses, whose fields are the ssl_-prefixed strings on
 * TransactionResponse and CardTransactionResponse, into the SDK's outcome, search-result and error
 * objects. Four static lookup maps are filled once in the static block and only read after that.
 * The parse helpers use them to turn upper-cased result messages, transaction types, status codes
 * and card scheme names into enum values, and they fall back to an UNKNOWN value when text is
 * absent or unmapped. The create methods build an outcome in one constructor call and then adjust
 * it with AVS, token-expiry, token-error or MAC-failure steps. toSearchResult instead fills a
 * TransactionSearchProperties field by field and derives the voidable, refundable and
 * refundable-amount values. Money text becomes minor units using the fraction digits of a currency
 * NumberFormat, and integer gateway error codes become a top-level commerce error with the
 * gateway's own error nested inside.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.ECLCommerceError.Codes;
import com.fenterio.commerce.common.ECCError;
import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLMoneyUtil;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;
import com.fenterio.commerce.datatype.ECLTransactionProcessingResponseFlag;
import com.fenterio.commerce.datatype.ECLTriState;

import nornelin.graphics.Bitmap;
import nornelin.util.Base64;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every member is static, and the only shared state is the four lookup maps. The private register
 * methods write to those maps and are called only from the static block, so every later method
 * just reads them.
 */
@SuppressWarnings("WeakerAccess")
class TransactionMapper {
    /**
     * The only token-generation reply that counts as success, compared case-insensitively in
     * applyTokenErrors; any other non-null ssl_token_response sets a token generation failure on
     * the outcome.
     */
    private final static String SUCCESS_MESSAGE = "SUCCESS";
    /**
     * This reply and the one below are the two add-token replies accepted as success, compared
     * case-insensitively; any other non-null ssl_add_token_response sets a store-token failure.
     */
    private final static String CARD_UPDATED_MESSAGE = "Card Updated";
    private final static String CARD_ADDED_MESSAGE = "Card Added";
    /**
     * In this file only signature handling logs: an unmatched signature format and Base64 or
     * bitmap decoding failures are written at error level.
     */
    protected static final Logger log = LoggerFactory.getLogger(TransactionMapper.class);

    /**
     * Keyed by the toString of AuthorizationResponseCode constants. resolveResultByMessage
     * upper-cases the gateway message before looking it up, so a key that is not all upper case
     * can never be matched.
     */
    private static final Map<String, ECLTransactionAuthorizationResult> authResultByCode;
    /**
     * Keyed by ConvergeTransactionType text; parseTransactionType upper-cases its input before the
     * lookup, so keys need to be upper case to match.
     */
    private static final Map<String, ECLTransactionType> txnTypeByCode;
    /**
     * Keyed by three-letter status codes such as STL; parseTransactionState upper-cases the input
     * first, so "stl" also resolves.
     */
    private static final Map<String, ECLTransactionState> stateByCode;
    /**
     * Holds both the long and the short form of each scheme name. resolveCardScheme upper-cases
     * its input, but toSearchResult passes ssl_card_scheme to lookupCardScheme unchanged, so on
     * that path only upper-case text matches.
     */
    private static final Map<String, ECLCardTenderScheme> schemeByName;

    static {
        // The maps must be created before the register calls below, because each register method
        // writes straight into one of these fields. Each of the four calls fills a different map,
        // so their relative order does not matter.
        authResultByCode = new HashMap<>();
        txnTypeByCode = new HashMap<>();
        stateByCode = new HashMap<>();
        schemeByName = new HashMap<>();
        registerTransactionTypes();
        registerAuthResponses();
        registerTransactionStates();
        registerCardSchemes();
    }

    /**
     * Same as the six-argument form with updateEmvKeys set to false.
     */
    public static ECLCardTransactionOutcome createCardOutcome(final TransactionResponse txnResponse, final ECLCardEntryType entryType, final ECLCardType cardType, final ECLAccountType accountType, final ECLCurrencyCode currencyCode) {
        return createCardOutcome(txnResponse, entryType, cardType, accountType, false, currencyCode);
    }

    /**
     * Returns null for a null response. The authorization result is resolved once and reused to
     * fill in a missing response code, so the two cannot disagree when the gateway omits the code.
     * The requested amount goes through padAmountScale before it is parsed, while the balance and
     * amount are parsed as given. The AVS, token-expiry and token-error steps run after
     * construction because they read from or write to the built outcome.
     */
    public static ECLCardTransactionOutcome createCardOutcome(final TransactionResponse txnResponse, final ECLCardEntryType entryType, final ECLCardType cardType, final ECLAccountType accountType, final boolean updateEmvKeys, final ECLCurrencyCode currencyCode) {
        if (txnResponse == null) {
            return null;
        }
        // A non-null errorCode on the response forces DECLINED, whatever the result message says.
        final ECLTransactionAuthorizationResult result = resolveAuthResult(txnResponse);
        ECLCardTransactionOutcome outcome = new ECLCardTransactionOutcome(
                result,
                parseTransactionState(txnResponse.ssl_trans_status),
                resolveResponseCode(txnResponse.ssl_response_code, result),
                nullIfBlank(txnResponse.ssl_approval_code),
                txnResponse.ssl_txn_id,
                txnResponse.ssl_card_number,
                resolveCardScheme(txnResponse),
                parseGatewayDate(txnResponse.ssl_txn_time),
                null,
                isYes(txnResponse.ssl_update_emv_keys),
                updateEmvKeys,
                txnResponse.ssl_token,
                entryType,
                cardType,
                accountType,
                parseMoney(currencyCode, txnResponse.ssl_balance_due),
                parseMoney(currencyCode, txnResponse.ssl_amount),
                parseMoney(currencyCode, padAmountScale(txnResponse.ssl_requested_amount)),
                txnResponse.ssl_transaction_language);
        // Only a non-empty AVS response is copied, so when the gateway leaves the field out, the
        // outcome's AVS value is not touched.
        applyAvsResponse(txnResponse, outcome);
        // Must run after the constructor, because it reads the token that was set from ssl_token
        // to decide whether an expiry applies.
        applyTokenExpiry(txnResponse, outcome);
        applyTokenErrors(txnResponse, outcome);
        return outcome;
    }

    /**
     * When the gateway sends no response code, a two-letter code is made up from the authorization
     * result: APPROVED gives "AA", PARTIALLY_APPROVED gives "AP", and every other result, UNKNOWN
     * included, gives "ND". Example: an empty code with DECLINED yields "ND". A non-empty code is
     * passed through unchanged, even if it does not fit the result.
     */
    private static ECLResponseCode resolveResponseCode(String responseCode, final ECLTransactionAuthorizationResult authResult) {
        if (responseCode == null || responseCode.length() == 0) {
            if (authResult == ECLTransactionAuthorizationResult.APPROVED) {
                responseCode = "AA";
            } else if (authResult == ECLTransactionAuthorizationResult.PARTIALLY_APPROVED) {
                responseCode = "AP";
            } else {
                responseCode = "ND";
            }
        }
        return new ECLResponseCode(responseCode);
    }

    /**
     * Turns an outcome into DECLINED when the follow-up response is null or resolves to APPROVED.
     * Any other resolution, PARTIALLY_APPROVED included, leaves the outcome's current result
     * alone. Example: a response with a non-null errorCode resolves to DECLINED rather than
     * APPROVED, so no update is made and an approved outcome stays approved. A null outcome is
     * returned unchanged as null.
     */
    public static ECLEmvCardTransactionOutcome declineIfApproved(ECLEmvCardTransactionOutcome outcome, TransactionResponse txnResponse) {
        if (outcome != null) {
            if (txnResponse != null) {
                ECLTransactionAuthorizationResult authResult = resolveAuthResult(txnResponse);
                if (authResult == ECLTransactionAuthorizationResult.APPROVED) {
                    outcome.updateResult(ECLTransactionAuthorizationResult.DECLINED);
                }
            } else {
                outcome.updateResult(ECLTransactionAuthorizationResult.DECLINED);
            }
        }
        return outcome;
    }

    /**
     * Appends a zero only when exactly one character follows the last dot. Examples: "12.5"
     * becomes "12.50", while "12", "12.50" and "12." come back unchanged. Null or empty text gives
     * null, which parseMoney then turns into a null money value.
     */
    private static String padAmountScale(String ssl_requested_amount) {
        if (ssl_requested_amount == null || ssl_requested_amount.isEmpty()) {
            return null;
        }
        if (ssl_requested_amount.contains(".")) {
            if (ssl_requested_amount.lastIndexOf(".") == ssl_requested_amount.length() - 2) {
                return ssl_requested_amount + "0";
            }
        }
        return ssl_requested_amount;
    }

    /**
     * Only a CardTransactionResponse carries the ICC fields, so null or any other response type
     * yields null. The raw MAC value is wrapped in ECCSensitiveData before it is handed to the
     * outcome. Unlike createCardOutcome, this path runs no AVS step; instead it checks for a MAC
     * validation failure after construction, then applies token expiry and token errors the same
     * way.
     */
    public static ECLEmvCardTransactionOutcome createEmvCardOutcome(final TransactionResponse txnResponse, final ECLCardEntryType entryType, final ECLCurrencyCode currencyCode) {
        if (txnResponse != null && txnResponse instanceof CardTransactionResponse) {
            CardTransactionResponse cardTxn = (CardTransactionResponse) txnResponse;
            ECLTransactionAuthorizationResult result = resolveAuthResult(txnResponse);
            ECLEmvCardTransactionOutcome outcome = new ECLEmvCardTransactionOutcome(
                    result,
                    parseTransactionState(txnResponse.ssl_trans_status),
                    nullIfBlank(txnResponse.ssl_approval_code),
                    txnResponse.ssl_txn_id,
                    cardTxn.ssl_card_number,
                    resolveCardScheme(txnResponse),
                    parseGatewayDate(txnResponse.ssl_txn_time),
                    null,
                    isYes(cardTxn.ssl_update_emv_keys),
                    txnResponse.ssl_token,
                    txnResponse.ssl_card_type,
                    CardholderVerificationParser.parseMethod(cardTxn.ssl_icc_cvmr),
                    cardTxn.ssl_icc_aid,
                    cardTxn.ssl_icc_tvr,
                    cardTxn.ssl_icc_tsi,
                    cardTxn.ssl_icc_app_name,
                    cardTxn.ssl_icc_arpc,
                    cardTxn.ssl_issuer_response,
                    cardTxn.ssl_icc_atc,
                    cardTxn.ssl_icc_csn,
                    toIssuerScript(cardTxn.ssl_icc_issuerscript),
                    new ECCSensitiveData(cardTxn.ssl_mac_value), cardTxn.ssl_mac_amount,
                    cardTxn.ssl_sys_trace_audit_no,
                    cardTxn.ssl_retrieval_reference_number,
                    cardTxn.ssl_processing_code,
                    cardTxn.ssl_debit_response_code,
                    resolveResponseCode(cardTxn.ssl_response_code, result),
                    entryType,
                    parseMoney(currencyCode, cardTxn.ssl_balance_due),
                    parseMoney(currencyCode, cardTxn.ssl_amount),
                    parseMoney(currencyCode, padAmountScale(cardTxn.ssl_requested_amount)), cardTxn.ssl_transaction_language);
            // Has to follow construction, because it reads the authorization result and the debit
            // response code back from the built outcome.
            flagMacValidationFailure(outcome);
            applyTokenExpiry(txnResponse, outcome);
            applyTokenErrors(txnResponse, outcome);
            return outcome;
        }
        return null;
    }

    /**
     * Null text gives a null money value rather than zero. When a known currency code is given,
     * setCurrency replaces the locale's currency and with it the number of fraction digits used
     * for scaling. Example: for a currency with two fraction digits, "12.34" becomes 1234. With a
     * null or UNKNOWN code, the default locale's currency decides the digits. Currency.getInstance
     * throws IllegalArgumentException for text that is not an ISO 4217 code.
     */
    private static ECLMoney parseMoney(ECLCurrencyCode currencyCode, String ssl_total) {
        if (ssl_total == null) {
            return null;
        }

        // getCurrencyInstance uses the default locale, so when no currency code is set below, the
        // scaling depends on that locale.
        NumberFormat format = NumberFormat.getCurrencyInstance();
        if (currencyCode != null && currencyCode != ECLCurrencyCode.UNKNOWN) {
            format.setCurrency(Currency.getInstance(currencyCode.toString()));
        }
        return new ECLMoney(currencyCode, toMinorUnits(ssl_total, format));
    }

    /**
     * Whitespace-only or empty text becomes null. Null stays null, and any other text is returned
     * untrimmed. Example: "  " gives null, while " 12A " stays " 12A ".
     */
    private static String nullIfBlank(final String code) {
        return code != null && code.trim().isEmpty() ? null : code;
    }

    private static ECLIssuerScript toIssuerScript(final String ssl_icc_issuerscript) {
        return new ECLIssuerScript(ssl_icc_issuerscript);
    }

    /**
     * Only "y" or "Y" count as yes; null, empty and "yes" are all false.
     */
    private static boolean isYes(String value) {
        return value != null && value.equalsIgnoreCase("y");
    }

    /**
     * A minimal outcome: it takes only the authorization result, transaction id, time and amount
     * from the response, and reads no state, card, token or AVS fields. A null response gives
     * null.
     */
    public static ECLTransactionOutcome createTransactionOutcome(TransactionResponse txnResponse,
                                                                 ECLTenderType tenderType,
                                                                 ECLCurrencyCode currencyCode) {
        if (txnResponse == null) {
            return null;
        }
        return new ECLTransactionOutcome(
                resolveAuthResult(txnResponse),
                txnResponse.ssl_txn_id,
                parseGatewayDate(txnResponse.ssl_txn_time),
                null,
                tenderType,
                parseMoney(currencyCode, txnResponse.ssl_amount));
    }

    /**
     * A non-null errorCode returns DECLINED without looking at ssl_result or ssl_result_message.
     * Otherwise the result message is used first, and the numeric result only when the message is
     * empty.
     */
    private static ECLTransactionAuthorizationResult resolveAuthResult(final TransactionResponse txnResponse) {
        if (txnResponse.errorCode == null) {
            return resolveResultByMessage(txnResponse.ssl_result, txnResponse.ssl_result_message);
        }
        return ECLTransactionAuthorizationResult.DECLINED;
    }

    /**
     * Expects month/day/year with a 12-hour clock and an AM/PM marker in US form. The pattern has
     * no zone, so the default time zone applies. Null, empty or unparseable text gives null
     * instead of an exception. A new SimpleDateFormat is made on each call because instances of
     * that class are not thread-safe, so none is shared between callers.
     */
    private static Date parseGatewayDate(String txnTime) {
        if (txnTime == null || txnTime.length() == 0) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);
        try {
            return format.parse(txnTime);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Swaps the two two-character halves of a four-character value; for example "0927" becomes
     * "2709". Null or any other length gives null, and the characters are not checked to be
     * digits.
     */
    private static String swapMonthYear(String ssl_exp_date) {
        if (ssl_exp_date != null && 4 == ssl_exp_date.length()) {
            return ssl_exp_date.substring(2, 4) + ssl_exp_date.substring(0, 2);
        }
        return null;
    }

    /**
     * Parses exactly four characters as "MMyy" in the default locale and zone, giving midnight on
     * the first day of that month. SimpleDateFormat is lenient by default, so a month of "13"
     * rolls into the next year instead of failing. A two-digit year resolves to within 80 years
     * before and 20 years after the current time. Any other length, or null, gives null.
     */
    public static Date parseExpiryDate(String ssl_exp_date) {
        if (ssl_exp_date != null && 4 == ssl_exp_date.length()) {
            SimpleDateFormat format = new SimpleDateFormat("MMyy");
            try {
                return format.parse(ssl_exp_date);
            } catch (ParseException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Moves the decimal point right by the format's maximum fraction digits, then longValue drops
     * any remaining fraction toward zero. Examples with two digits: "12.345" becomes 1234.5 and
     * then 1234, and "7" becomes 700. Null or non-numeric text, including grouped text such as
     * "1,234.50", throws inside and returns 0. For values outside long range, longValue keeps only
     * the low-order 64 bits.
     */
    public static long toMinorUnits(String ssl_total, NumberFormat format) {
        try {
            BigDecimal bigDecimal = new BigDecimal(ssl_total);
            BigDecimal scaled = bigDecimal.scaleByPowerOfTen(format.getMaximumFractionDigits());
            return scaled.longValue();
        } catch (Exception e) {
            return 0L;
        }
    }

    /**
     * Always returns a list, empty for null input. Entries for which toSearchResult returns null
     * (null entries) are skipped, so the output can be shorter than the input but keeps its order.
     */
    public static List<ECLTransactionSearchResult> toSearchResults(List<CardTransactionResponse> transactions, ECLCurrencyCode currencyCode) {
        List<ECLTransactionSearchResult> list = new ArrayList<>();
        if (transactions != null) {
            for (CardTransactionResponse ct : transactions) {
                ECLTransactionSearchResult result = toSearchResult(ct, currencyCode);
                if (result != null) {
                    list.add(result);
                }
            }
        }
        return list;
    }

    /**
     * Builds one search record from a response. Unlike the create methods, the authorization
     * result here ignores errorCode and comes straight from the result message or numeric result.
     * The parsed type, tender, card type, result and settlement state together decide whether the
     * record is voidable or refundable. Money fields share one currency code, which may be
     * replaced by the response's own cardholder currency before any amount is parsed.
     */
    public static ECLTransactionSearchResult toSearchResult(CardTransactionResponse txnResponse, ECLCurrencyCode currencyCode) {
        if (txnResponse == null) {
            return null;
        }
        TransactionSearchProperties t = new TransactionSearchProperties();
        t.identifier = txnResponse.ssl_txn_id;
        t.utcDateTime = parseGatewayDate(txnResponse.ssl_txn_time);
        // Example: if the caller passes one code and ssl_cardholder_currency names another that
        // getCurrencyCodeFromString maps to a value other than UNKNOWN, the response's code is
        // used. Empty text, or text that maps to UNKNOWN, keeps the caller's code.
        ECLCurrencyCode txCode = ECLCurrencyCode.UNKNOWN;
        String txCurrency = txnResponse.ssl_cardholder_currency;
        if (txCurrency != null && txCurrency.length() > 0) {
            txCode = ECLCurrencyCode.getCurrencyCodeFromString(txCurrency);
        }
        if (txCode != ECLCurrencyCode.UNKNOWN) {
            currencyCode = txCode;
        }
        // From here on every amount uses the currency chosen above, so the amount, refund,
        // balance, tax and tip all scale with the same fraction digits.
        t.amount = parseMoney(currencyCode, txnResponse.ssl_amount);
        ECLMoney refundAmount = parseMoney(currencyCode, txnResponse.ssl_refunded_amount);
        t.amountRefunded = refundAmount;
        // amountAuthorized refers to the same money object as amount and is not a separate
        // copy.
        t.amountAuthorized = t.amount;
        // Unlike the create methods, this amount is not passed through padAmountScale.
        // toMinorUnits gives the same minor units either way, because the scaling does not depend
        // on how many digits the text carries.
        t.amountRequested = parseMoney(currencyCode, txnResponse.ssl_requested_amount);
        t.balanceDue = parseMoney(currencyCode, txnResponse.ssl_balance_due);
        // The tender type and the card type are both derived from ssl_card_type through CardType2.
        // Credit and debit text both give the CARD tender, but only credit text gives a CREDIT
        // card type.
        t.tenderType = parseTenderType(txnResponse.ssl_card_type);
        t.cardType = parseCardType(txnResponse.ssl_card_type);
        t.userID = txnResponse.ssl_user_id;
        ECLTransactionState txnState = parseTransactionState(txnResponse.ssl_trans_status);
        t.state = txnState;
        // Only the STL status maps to COMMITTED, so any other or unknown status means settled is
        // false.
        t.settled = txnState == ECLTransactionState.COMMITTED;
        // Unlike resolveAuthResult, this reads the result text directly, so an errorCode on the
        // response does not force DECLINED here.
        ECLTransactionAuthorizationResult result =  resolveResultByMessage(txnResponse.ssl_result, txnResponse.ssl_result_message);
        t.authorizationResult = result;
        ECLTransactionType txnType = parseTransactionType(txnResponse.ssl_transaction_type);
        t.transactionType = txnType;
        // Example: an approved SALE paid by credit card in OPN state is voidable, but the same
        // record in STL state is not. A debit or cash sale is never voidable.
        t.voidable = isCreditSaleOrRefundApproved(txnType, t.tenderType, t.cardType, t.authorizationResult, t.settled);
        // The refundable check ignores tender and card type and needs a committed, approved sale.
        // Example: an approved SALE in STL is refundable, while the same record in OPN is not.
        t.refundable = isCommittedSale(txnType, txnState, result);
        // The net amount, original minus refunded, is set only for committed, approved sales. For
        // every other record, amountRefundable is left unset.
        if (t.refundable) {
            t.amountRefundable = ECLMoneyUtil.subtract(t.amount, t.amountRefunded);
        }
        t.invoiceNumber = txnResponse.ssl_invoice_number;
        t.cardEntryType = parseEntryMode(txnResponse.ssl_entry_mode);
        t.setCardScheme(lookupCardScheme(txnResponse.ssl_card_scheme));
        t.maskedCardNumber = txnResponse.ssl_card_number;
        // A masked number longer than ten characters is split into its first six and last four
        // characters, and each part is kept only if it has no '*'. Example: "123456******7890"
        // sets both, while "************7890" sets only cardLastFour. Ten characters or fewer sets
        // neither.
        if (t.maskedCardNumber != null && t.maskedCardNumber.length() > 10) {
            String firstSix = t.maskedCardNumber.substring(0, 6);
            if (firstSix.indexOf('*') == -1) {
                t.cardFirstSix = firstSix;
            }
            String lastFour = t.maskedCardNumber.substring(t.maskedCardNumber.length() - 4);
            if (lastFour.indexOf('*') == -1) {
                t.cardLastFour = lastFour;
            }
        }
        // The expiry is stored with its halves swapped by swapMonthYear, so an "MMYY" response
        // value is kept here in "YYMM" order.
        t.expirationDate = swapMonthYear(txnResponse.ssl_exp_date);
        t.authCode = nullIfBlank(txnResponse.ssl_approval_code);
        t.cardHoldersFirstName = txnResponse.ssl_first_name;
        t.cardHoldersLastName = txnResponse.ssl_last_name;
        t.salesTax = parseMoney(currencyCode, txnResponse.ssl_salestax);
        t.gratuity = parseMoney(currencyCode, txnResponse.ssl_tip_amount);
        t.transactionDescription = txnResponse.ssl_description;
        t.departureDate = txnResponse.ssl_departure_Date;
        t.completionDate = txnResponse.ssl_completion_Date;
        t.shipToCompany = txnResponse.ssl_ship_to_company;
        t.shipToAddressLine1 = txnResponse.ssl_ship_to_address1;
        t.shipToAddressLine2 = txnResponse.ssl_ship_to_address2;
        t.shipToAddressLine3 = txnResponse.ssl_ship_to_address3;
        t.shipToFirstName = txnResponse.ssl_ship_to_first_name;
        t.shipToLastName = txnResponse.ssl_ship_to_last_name;
        t.shipToCity = txnResponse.ssl_ship_to_city;
        t.shipToCountry = txnResponse.ssl_ship_to_country;
        t.shipToState = txnResponse.ssl_ship_to_state;
        t.shipToZip = txnResponse.ssl_ship_to_zip;
        t.cardholderAddress = txnResponse.ssl_avs_address;
        t.cardholderAddressLine2 = txnResponse.ssl_address2;
        t.cardholderAddressLine3 = txnResponse.ssl_address3;
        t.cardholderCompany = txnResponse.ssl_company;
        t.cardholderCity = txnResponse.ssl_city;
        t.cardholderCountry = txnResponse.ssl_country;
        t.cardholderState = txnResponse.ssl_state;
        t.cardholderZip = txnResponse.ssl_avs_zip;
        String shortCardDescription = txnResponse.ssl_card_short_description;
        t.cardShortDescription = shortCardDescription;
        t.iccAppName = txnResponse.ssl_icc_app_name;
        t.iccApplicationId = txnResponse.ssl_icc_aid;
        t.iccTransactionStatusInfo = txnResponse.ssl_icc_tsi;
        t.iccTerminalVerificationResult = txnResponse.ssl_icc_tvr;
        // The raw cardholder verification result text is parsed into a method value, the same way
        // the EMV outcome does it.
        t.iccCardholderVerificationMethodResult = CardholderVerificationParser.parseMethod(txnResponse.ssl_icc_cvmr);
        t.AVSResponse = txnResponse.ssl_avs_response;
        t.cardShortDescription = txnResponse.ssl_card_short_description;
        // The raw Base64 text and the parsed format are stored even if decoding fails later. A
        // bitmap is attempted only on successfully decoded bytes, and any decoding or bitmap
        // failure is logged and leaves signature null.
        if (txnResponse.ssl_signature_image != null) {
            t.signatureString = txnResponse.ssl_signature_image;
            t.signatureFormat = parseSignatureFormat(txnResponse.ssl_signature_type);
            byte[] signatureData = decodeSignatureImage(txnResponse.ssl_signature_image);
            if (signatureData != null) {
                t.signature = decodeBitmap(signatureData);
            }
        }
        return t;
    }

    /**
     * Matches the type text case-insensitively against each Format constant's toString and returns
     * the first match. If nothing matches, it logs an error and returns null.
     */
    private static ECLSignatureData.Format parseSignatureFormat(String signatureType) {
        for (ECLSignatureData.Format f : ECLSignatureData.Format.values()) {
            if (signatureType.equalsIgnoreCase(f.toString())) {
                return f;
            }
        }
        log.error(String.format("Invalue ECLSignatureData.Format %s", signatureType));
        return null;
    }

    /**
     * Decodes with the Base64 implementation supplied by ECLCommerce.commerceFactories, using the
     * DEFAULT flag. Any exception, including a NullPointerException from an unset factory, is
     * logged and turned into null.
     */
    private static byte[] decodeSignatureImage(String signatureImage) {
        byte[] data = null;
        try {
            data = ECLCommerce.commerceFactories.getBase64().decode(signatureImage, Base64.DEFAULT);
        } catch (Exception e) {
            log.error("decode exception", e);
            data = null;
        }
        return data;
    }

    /**
     * Builds the bitmap through the factory's bitmap factory. Any exception is logged and gives
     * null, so toSearchResult simply leaves the signature unset.
     */
    private static Bitmap decodeBitmap(byte[] data) {
        Bitmap signature = null;
        try {
            signature = ECLCommerce.commerceFactories.getBitmapFactory().createBitmap(data);
        } catch (Exception e) {
            log.error("createBitmap exception", e);
            signature = null;
        }
        return signature;
    }

    /**
     * Used only when the result message is empty; callers pass ssl_result as approvalCode. The
     * text "0", with surrounding whitespace ignored, means APPROVED, and anything else, null
     * included, means DECLINED.
     */
    private static ECLTransactionAuthorizationResult resultFromApprovalCode(final String approvalCode) {
        if (approvalCode != null && approvalCode.trim().equals("0")) {
            return ECLTransactionAuthorizationResult.APPROVED;
        }
        return ECLTransactionAuthorizationResult.DECLINED;
    }

    /**
     * A non-empty message always wins over the numeric result. It is upper-cased and looked up
     * exactly. If that fails, a message that starts with the DECLINED_CALL_REF text still gives
     * DECLINED_CONTACT_SUPPORT_CENTER, which catches versions with extra text after that prefix.
     * Every other unmapped message gives UNKNOWN, not DECLINED.
     */
    private static ECLTransactionAuthorizationResult resolveResultByMessage(final String approvalCode, String resultString) {
        if (resultString == null || resultString.length() == 0) {
            return resultFromApprovalCode(approvalCode);
        }
        resultString = resultString.toUpperCase();
        if (authResultByCode.containsKey(resultString)) {
            return authResultByCode.get(resultString);
        } else {
            if (resultString.startsWith(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_DECLINED_CALL_REF.toString())) {
                return ECLTransactionAuthorizationResult.DECLINED_CONTACT_SUPPORT_CENTER;
            }
            return ECLTransactionAuthorizationResult.UNKNOWN;
        }
    }

    /**
     * Upper-cases before the lookup, so "opn" gives UNCOMMITTED. Null, empty or unmapped codes
     * give UNKNOWN.
     */
    private static ECLTransactionState parseTransactionState(String result) {
        if (result != null && !result.isEmpty()) {
            result = result.toUpperCase();
            if (stateByCode.containsKey(result)) {
                return stateByCode.get(result);
            }
        }
        return ECLTransactionState.UNKNOWN;
    }

    /**
     * Prefers ssl_card_scheme and uses the short description only when the scheme is null or
     * empty. So a scheme that is present but unmapped gives UNKNOWN, even if the short description
     * would have matched. Whichever is chosen is upper-cased before the lookup.
     */
    private static ECLCardTenderScheme resolveCardScheme(TransactionResponse txnResponse) {
        String code = null;

        if (txnResponse.ssl_card_scheme != null && !txnResponse.ssl_card_scheme.isEmpty()) {
            code = txnResponse.ssl_card_scheme.toUpperCase();
        } else if (txnResponse.ssl_card_short_description != null && !txnResponse.ssl_card_short_description.isEmpty()) {
            code = txnResponse.ssl_card_short_description.toUpperCase();
        }
        return lookupCardScheme(code);
    }

    /**
     * Does no case change of its own, so callers must pass upper-case text. Null, empty and
     * unmapped names all give UNKNOWN.
     */
    private static ECLCardTenderScheme lookupCardScheme(String cardScheme) {
        if (cardScheme == null || cardScheme.isEmpty()) {
            return ECLCardTenderScheme.UNKNOWN;
        }
        if (schemeByName.containsKey(cardScheme)) {
            return schemeByName.get(cardScheme);
        }
        return ECLCardTenderScheme.UNKNOWN;
    }

    /**
     * Upper-cases before the lookup, so "sale" and "SALE" resolve the same. Null, empty or
     * unmapped codes give UNKNOWN.
     */
    private static ECLTransactionType parseTransactionType(String code) {
        if (code == null || code.isEmpty()) {
            return ECLTransactionType.UNKNOWN;
        }
        String upper = code.toUpperCase();
        if (txnTypeByCode.containsKey(upper)) {
            return txnTypeByCode.get(upper);
        }
        return ECLTransactionType.UNKNOWN;
    }

    /**
     * An IllegalArgumentException from CardEntryMode.fromText for unrecognised text is caught, and
     * like any mode not listed in the switch it gives UNKNOWN. Contactless entry is reported as
     * MSD_PROXIMITY, and chip entry as EMV_CONTACT.
     */
    private static ECLCardEntryType parseEntryMode(final String ssl_entry_mode) {
        try {
            CardEntryMode mode = CardEntryMode.fromText(ssl_entry_mode);
            switch (mode) {
                case KEYED:
                    return ECLCardEntryType.MANUALLY_ENTERED;
                case SWIPED:
                    return ECLCardEntryType.SWIPE;
                case CHIP:
                    return ECLCardEntryType.EMV_CONTACT;
                case CONTACTLESS:
                    return ECLCardEntryType.MSD_PROXIMITY;
            }
        } catch (IllegalArgumentException ignored) {
        }
        return ECLCardEntryType.UNKNOWN;
    }

    /**
     * Credit and debit both collapse to the CARD tender. Text that CardType2.fromText rejects with
     * IllegalArgumentException gives UNKNOWN.
     */
    private static ECLTenderType parseTenderType(final String card_type) {
        try {
            CardType2 cardType = CardType2.fromText(card_type);
            switch (cardType) {
                case CASH:
                    return ECLTenderType.CASH;
                case CREDITCARD:
                case DEBITCARD:
                    return ECLTenderType.CARD;
                case ELECTRONICCHECK:
                    return ECLTenderType.ELECTRONICCHECK;
            }
        } catch (IllegalArgumentException ignored) {
        }
        return ECLTenderType.UNKNOWN;
    }

    /**
     * Reads the same ssl_card_type as parseTenderType but only separates credit from debit. Cash,
     * electronic check and unrecognised text all give UNKNOWN.
     */
    private static ECLCardType parseCardType(final String card_type) {
        try {
            CardType2 cardType = CardType2.fromText(card_type);
            switch (cardType) {
                case CREDITCARD:
                    return ECLCardType.CREDIT;
                case DEBITCARD:
                    return ECLCardType.DEBIT;
                case CASH:
                case ELECTRONICCHECK:
                    return ECLCardType.UNKNOWN;
            }
        } catch (IllegalArgumentException ignored) {
        }
        return ECLCardType.UNKNOWN;
    }

    /**
     * All three conditions must hold. What counts as committed, as a sale or as approved is
     * decided by the enums' static predicates, not here.
     */
    private static boolean isCommittedSale(ECLTransactionType transactionType, ECLTransactionState state, ECLTransactionAuthorizationResult result) {
        return ECLTransactionState.isCommitted(state) && (ECLTransactionType.isSale(transactionType) && ECLTransactionAuthorizationResult.isApproved(result));
    }

    /**
     * True only for an approved sale or refund made with the CARD tender on a CREDIT card that is
     * not yet committed. toSearchResult passes its settled flag as isStateCommitted, so true there
     * means STL status.
     */
    private static boolean isCreditSaleOrRefundApproved(ECLTransactionType transactionType, ECLTenderType tenderType, ECLCardType cardType, ECLTransactionAuthorizationResult result, boolean isStateCommitted) {
        boolean isSaleOrRefund = ECLTransactionType.isSale(transactionType) || ECLTransactionType.isRefund(transactionType);
        boolean isTipAllowed = tenderType == ECLTenderType.CARD && cardType == ECLCardType.CREDIT;
        return (isSaleOrRefund && isTipAllowed && ECLTransactionAuthorizationResult.isApproved(result)) && !isStateCommitted;
    }

    /**
     * Writes through the outcome's setter only when the AVS text is non-empty.
     */
    private static void applyAvsResponse(final TransactionResponse txnResponse, final ECLCardTransactionOutcome outcome) {
        String ssl_avs_response = txnResponse.ssl_avs_response;
        if (ssl_avs_response != null && ssl_avs_response.length() > 0) {
            outcome.setAvsResponse(ssl_avs_response);
        }
    }

    /**
     * Package-private rather than private. It only looks at outcomes whose result is exactly
     * DECLINED, maps the debit response code through ValidationStatus.fromCode, and adds the MAC
     * flag only for MAC_VALIDATION_FAILED. Outcomes with other decline results, such as
     * SECURITY_CODE_FAILURE, are never flagged.
     */
    static void flagMacValidationFailure(ECLEmvCardTransactionOutcome outcome) {
        if (outcome.getAuthorizationResult() == ECLTransactionAuthorizationResult.DECLINED) {
            ValidationStatus status = ValidationStatus.fromCode(outcome.getDebitResponseCode());
            if (status == ValidationStatus.MAC_VALIDATION_FAILED) {
                outcome.addProcessingResponseFlag(ECLTransactionProcessingResponseFlag.AUTH_REQUEST_MAC_VALIDATION_FAILED);
            }
        }
    }

    /**
     * The two checks run independently, and a null reply means that step is skipped. The
     * comparisons ignore case, so "success" passes. If both replies fail, setError is called
     * twice, with the store-token failure last.
     */
    private static void applyTokenErrors(TransactionResponse txnResponse, ECLCardTransactionOutcome outcome) {
        if (txnResponse.ssl_token_response != null && !SUCCESS_MESSAGE.equalsIgnoreCase(txnResponse.ssl_token_response)) {
            // generation error
            outcome.setError(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionTokenGenerationFailure));
        }

        if (txnResponse.ssl_add_token_response != null) {
            if (!CARD_ADDED_MESSAGE.equalsIgnoreCase(txnResponse.ssl_add_token_response) && !CARD_UPDATED_MESSAGE.equalsIgnoreCase(txnResponse.ssl_add_token_response)) {
                // storing the token failed
                outcome.setError(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionStoreTokenFailure));
            }
        }
    }

    /**
     * Copies ssl_exp_date as raw text, without parsing, and only when the outcome holds a
     * non-empty token. An outcome without a token never gets an expiry.
     */
    private static void applyTokenExpiry(TransactionResponse txnResponse, ECLCardTransactionOutcome outcome) {
        String tok = outcome.getToken();
        if (tok != null && !tok.isEmpty()) {
            outcome.setTokenExpiryDate(txnResponse.ssl_exp_date);
        }
    }

    /**
     * Groups the gateway codes into a smaller set of commerce codes. Unknown and any constant not
     * listed fall through to ECLTransactionFailure. The argument must not be null, since switching
     * on a null enum throws NullPointerException.
     */
    private static Codes mapGatewayCode(ECLConvergeError.Codes errorCode) {
        switch (errorCode) {
            case GatewayNotResponding: return Codes.ECLTransportCommunicationFailure;
            case GatewayError: return Codes.ECLTransportCommunicationFailure;
            case AdapterError: return Codes.ECLTransportCommunicationFailure;
            case MidNotSupplied: return Codes.ECLTransactionInvalidCredentials;
            case CredentialsInvalid: return Codes.ECLTransactionInvalidCredentials;
            case HttpNotAllowed: return Codes.ECLTransactionInvalidTransactionForAccount;
            case HttpReferrerInvalid: return Codes.ECLTransactionInvalidTransactionForAccount;
            case EmailInvalid: return Codes.ECLTransactionEmailInvalid;
            case Cvv2Missing: return Codes.ECLTransactionMissingCvv2;
            case Cvv2NoData: return Codes.ECLTransactionMissingCvv2;
            case MissingField: return Codes.ECLTransactionRequestBad;
            case InvalidType: return Codes.ECLTransactionInvalidTransactionRequest;
            case ReceiptUrlMissing: return Codes.ECLTransactionInvalidTransactionRequest;
            case MidOrUserIdInvalid: return Codes.ECLTransactionInvalidCredentials;
            case PinMissing: return Codes.ECLTransactionInvalidCredentials;
            case NotPermitted: return Codes.ECLTransactionInvalidTransactionForAccount;
            case PinInvalid: return Codes.ECLTransactionInvalidCredentials;
            case Denied: return Codes.ECLTransactionInvalidTransactionForAccount;
            case TimeOut: return Codes.ECLTransportCommunicationFailure;
            case SettlementInProgress: return Codes.ECLTransactionFailure;
            case UserIdMissing: return Codes.ECLTransactionInvalidCredentials;
            case SystemUnavailable: return Codes.ECLTransportCommunicationFailure;
            case SettlementNotAllowed: return Codes.ECLTransactionFailure;
            case InvalidCredentials: return Codes.ECLTransactionInvalidCredentials;
            case PanInvalid: return Codes.ECLTransactionInvalidCardNumber;
            case ExpiryInvalid: return Codes.ECLTransactionInvalidExpiry;
            case AmountInvalid: return Codes.ECLTransactionAmountInvalid;
            case ApprovalCodeUnexpected: return Codes.ECLTransactionFailure;
            case ApprovalCodeInvalid: return Codes.ECLTransactionFailure;
            case FieldTooLarge: return Codes.ECLTransactionInvalidTransactionRequest;
            case RefundExcessive: return Codes.ECLTransactionAmountInvalid;
            case TaxInvalid: return Codes.ECLTransactionInvalidTransactionRequest;
            case AccountTypeInvalid: return Codes.ECLTransactionInvalidTransactionRequest;
            case SurchargeInvalid: return Codes.ECLTransactionInvalidTransactionRequest;
            case InvalidEGCTransactionType: return Codes.ECLTransactionInvalidTransactionRequest;
            case InvalidEGCTenderType: return Codes.ECLTransactionInvalidTransactionRequest;
            // Track data errors, like InvalidCardInformation and DeclinedInvalidCard further down,
            // map to the card-reader data-invalid code rather than to a transaction code.
            case InvalidTrackData: return Codes.ECLCardReaderCardDataInvalid;
            case InvalidTrack2Data: return Codes.ECLCardReaderCardDataInvalid;
            case MissingPinData: return Codes.ECLTransactionRequiresPin;
            case InvalidVoucherNumber: return Codes.ECLTransactionInvalidTransactionRequest;
            case InvalidMICRData: return Codes.ECLTransactionInvalidTransactionRequest;
            case MICRDataAndImageMismatch: return Codes.ECLTransactionInvalidTransactionRequest;
            case MissingMACValue: return Codes.ECLTransactionInvalidTransactionRequest;
            case MinimumLengthError: return Codes.ECLTransactionInvalidTransactionRequest;
            case InvalidField: return Codes.ECLTransactionInvalidTransactionRequest;
            case InvalidCVV2Value: return Codes.ECLTransactionInvalidCvv2;
            case InvalidCVV2IndicatorValue: return Codes.ECLTransactionInvalidCvv2;
            case InvalidCardPresentIndicator: return Codes.ECLTransactionInvalidCardPresentIndicator;
            case CashBackAmountInvalid: return Codes.ECLTransactionAmountInvalid;
            case InvalidKeyPointer: return Codes.ECLTransactionInvalidTransactionRequest;
            case InvalidImageData: return Codes.ECLTransactionInvalidTransactionRequest;
            case InvalidBillingCycle: return Codes.ECLTransactionInvalidTransactionRequest;
            case InvalidPaymentDate: return Codes.ECLTransactionInvalidTransactionRequest;
            case InvalidInstallmentNumber: return Codes.ECLTransactionInvalidTransactionRequest;
            case InvalidRecurringID: return Codes.ECLTransactionInvalidTransactionRequest;
            case InvalidInstallmentID: return Codes.ECLTransactionInvalidTransactionRequest;
            case RecurringLimitExceeded: return Codes.ECLTransactionFailure;
            case InstallmentPaymentsCompleted: return Codes.ECLTransactionFailure;
            case InvalidEndOfMonthValue: return Codes.ECLTransactionInvalidTransactionRequest;
            case InvalidHalfOfMonthValue: return Codes.ECLTransactionInvalidTransactionRequest;
            case HalfOfMonthAndNextPaymentDateCombinationMismatch: return Codes.ECLTransactionInvalidTransactionRequest;
            case InvalidTransactionID: return Codes.ECLTransactionInvalidTransactionRequest;
            case ExceededThe10MinutesWindow: return Codes.ECLTransactionInvalidTransactionRequest;
            case SwipeDataIsNotAllowedForThisMarketSegment: return Codes.ECLTransactionInvalidTransactionRequest;
            case EndOfMonthAndNextPaymentDateCombinationMismatch: return Codes.ECLTransactionInvalidTransactionRequest;
            case InvalidTip: return Codes.ECLTransactionInvalidTransactionRequest;
            case MissingResponseFileName: return Codes.ECLTransactionInvalidTransactionRequest;
            case InvalidResponseFileName: return Codes.ECLTransactionInvalidTransactionRequest;
            case MissingBatchFile: return Codes.ECLTransactionInvalidTransactionRequest;
            case InvalidBatchFileName: return Codes.ECLTransactionInvalidTransactionRequest;
            case InvalidBatchFileFormat: return Codes.ECLTransactionInvalidTransactionRequest;
            case InvalidBatchFileExtension: return Codes.ECLTransactionInvalidTransactionRequest;
            case ImportBatchInProgress: return Codes.ECLTransactionFailure;
            case FileExceedsMaxNumberOfTransactions: return Codes.ECLTransactionFailure;
            case FileAlreadyImported: return Codes.ECLTransactionInvalidTransactionRequest;
            case InvalidFieldsInTheBatchFile: return Codes.ECLTransactionInvalidTransactionRequest;
            case InvalidResponseFileLength: return Codes.ECLTransactionInvalidTransactionRequest;
            case BatchImportLimitExceeded: return Codes.ECLTransactionFailure;
            case InvalidTransactionTypePresentInBatchFile: return Codes.ECLTransactionInvalidTransactionRequest;
            case ErrorProcessingBatch: return Codes.ECLTransactionFailure;
            case InvalidBatchImportRequest: return Codes.ECLTransactionInvalidTransactionRequest;
            // Signature codes split two ways: invalid format or type give the unsupported-format
            // code, while duplicates, oversize images and signatures not allowed for a segment or
            // card give the server-rejected code.
            case SignatureAlreadyInSystem: return Codes.ECLTransactionSignatureServerRejected;
            case SignatureFormatInvalid: return Codes.ECLUnsupportedSignatureFormat;
            case SignatureTypeInvalid: return Codes.ECLUnsupportedSignatureFormat;
            case SignatureImageExceedsSizeLimitation: return Codes.ECLTransactionSignatureServerRejected;
            case SignatureIsNotAllowedForThisMarketSegment: return Codes.ECLTransactionSignatureServerRejected;
            case TheMasterPassWalletIsUnavailable: return Codes.ECLTransactionFailure;
            case MasterPassIsNotSetupForThisTerminal: return Codes.ECLTransactionInvalidTransactionRequest;
            case ValuesForSsl_3dsecure_valueAndSsl_xidAreRequired: return Codes.ECLTransactionInvalidTransactionRequest;
            case ValueForSsl_xidIsRequired: return Codes.ECLTransactionInvalidTransactionRequest;
            case InvalidDBAName: return Codes.ECLTransactionInvalidTransactionRequest;
            case InvalidToken: return Codes.ECLTransactionInvalidToken;
            case InvalidCardInformation: return Codes.ECLCardReaderCardDataInvalid;
            // Currency problems give the unsupported-currency code, except
            // TransactionCurrencyMismatch, which is treated as an invalid request.
            case TransactionCurrencyIsNotAllowedForThisTerminal: return Codes.ECLTransactionUnsupportedCurrency;
            case TransactionCurrencyIsNotAllowedForThisCardType: return Codes.ECLTransactionUnsupportedCurrency;
            case InvalidTransactionCurrency: return Codes.ECLTransactionUnsupportedCurrency;
            case InvalidBINOverrideValue: return Codes.ECLTransactionInvalidTransactionRequest;
            case InvalidAmount: return Codes.ECLTransactionInvalidTransactionRequest;
            case InvalidCountryCode: return Codes.ECLTransactionInvalidTransactionRequest;
            case TransactionTimeExceeded: return Codes.ECLTransactionInvalidTransactionRequest;
            case InvalidTravelInformation: return Codes.ECLTransactionInvalidTransactionRequest;
            // Every search-related gateway code gives the same search-request-bad code, whichever
            // criterion was wrong.
            case InvalidSearchCriteria: return Codes.ECLTransactionSearchRequestBad;
            case TransactionCurrencyMismatch: return Codes.ECLTransactionInvalidTransactionRequest;
            case MissingTravelInformation: return Codes.ECLTransactionInvalidTransactionRequest;
            case UnsupportedTransactionCurrency: return Codes.ECLTransactionUnsupportedCurrency;
            case InvalidSearchDate: return Codes.ECLTransactionSearchRequestBad;
            case AccountClosed: return Codes.ECLTransactionFailure;
            case MICRImageDataIsNotAllowedForThisTerminal: return Codes.ECLTransactionFailure;
            case KeyedCheckIsNotAllowedForThisTerminal: return Codes.ECLTransactionInvalidTransactionForAccount;
            case InvalidBankAccountTypeValue: return Codes.ECLTransactionInvalidTransactionRequest;
            case InvalidAgreementIndicatorValue: return Codes.ECLTransactionInvalidTransactionRequest;
            case InvalidBankAccountNumber: return Codes.ECLTransactionInvalidTransactionRequest;
            case InvalidBankRoutingNumber: return Codes.ECLTransactionInvalidTransactionRequest;
            case InvalidCheckNumber: return Codes.ECLTransactionInvalidTransactionRequest;
            case MissingCheckHolderInformation: return Codes.ECLTransactionInvalidTransactionRequest;
            case InvalidMobileIndicator: return Codes.ECLTransactionInvalidTransactionRequest;
            case InvalidMerchantIPAddress: return Codes.ECLTransactionInvalidTransactionRequest;
            case EmailIsNotSetupForThisTerminal: return Codes.ECLTransactionEmailNotConfigured;
            case InvalidPOSEntryModeCardDataCombination: return Codes.ECLTransactionInvalidTransactionRequest;
            case EmvNotAllowedForThisCardType: return Codes.ECLTransactionInvalidTransactionRequest;
            case SwipedWithoutFallback: return Codes.ECLTransactionFailure;
            case SignatureNotAllowedForCard: return Codes.ECLTransactionSignatureServerRejected;
            case InvalidCardType: return Codes.ECLTransactionInvalidTransactionRequest;
            case InvalidSearchTransaction: return Codes.ECLTransactionSearchRequestBad;
            case InvalidSearchAmount: return Codes.ECLTransactionSearchRequestBad;
            case InvalidSearchCardType: return Codes.ECLTransactionSearchRequestBad;
            case InvalidSearchCardBrand: return Codes.ECLTransactionSearchRequestBad;
            // Every declined gateway code here gives ECLTransactionDeclined, except
            // DeclinedInvalidCard, which gives the card-reader data-invalid code.
            case ManualTransactionDeclined: return Codes.ECLTransactionDeclined;
            case DeclinedInvalidCard: return Codes.ECLCardReaderCardDataInvalid;
            case DeclinedPickUpCard: return Codes.ECLTransactionDeclined;
            case DeclinedAmountError: return Codes.ECLTransactionDeclined;
            case DeclinedApplTypeError: return Codes.ECLTransactionDeclined;
            case Declined: return Codes.ECLTransactionDeclined;
            case DeclinedHelp: return Codes.ECLTransactionDeclined;
            case DeclinedReqExceedsBal: return Codes.ECLTransactionDeclined;
            case DeclinedExpiredCard: return Codes.ECLTransactionDeclined;
            case DeclinedIncorrectPIN: return Codes.ECLTransactionDeclined;
            case DeclinedInvalidTermID: return Codes.ECLTransactionDeclined;
            case DeclinedInvalidTermID1: return Codes.ECLTransactionDeclined;
            case DeclinedInvalidTermID2: return Codes.ECLTransactionDeclined;
            case DeclinedInvalidVoidData: return Codes.ECLTransactionDeclined;
            case DeclinedMustSettleMMDD: return Codes.ECLTransactionDeclined;
            case DeclinedNotOnFile: return Codes.ECLTransactionDeclined;
            case DeclinedRecordNotFound: return Codes.ECLTransactionDeclined;
            case DeclinedServNotAllowed: return Codes.ECLTransactionDeclined;
            case DeclinedSeqErrPlsCall: return Codes.ECLTransactionDeclined;
            case DeclinedCallAuthCenter: return Codes.ECLTransactionDeclined;
            case DeclinedCallRef: return Codes.ECLTransactionDeclined;
            case DeclinedCVV2: return Codes.ECLTransactionDeclined;
            case DeclinedPleaseRetryXXXX: return Codes.ECLTransactionDeclined;
            // These two are treated as invalid requests rather than declines, unlike the declined
            // group above.
            case CardAlreadyActive: return Codes.ECLTransactionInvalidTransactionRequest;
            case RequestExceedsBalance: return Codes.ECLTransactionInvalidTransactionRequest;
            case CannotLoadTheAmountSpecified: return Codes.ECLTransactionFailure;
            case CardNotActivated: return Codes.ECLTransactionFailure;
            case CardCannotBeReloaded: return Codes.ECLTransactionFailure;
            case DeclinedInvalidRegKey: return Codes.ECLTransactionDeclined;
            case DeclinedInvalidPacket: return Codes.ECLTransactionDeclined;
            case DeclinedInvalidLRC: return Codes.ECLTransactionDeclined;
            case DeclinedInvalidResponse: return Codes.ECLTransactionDeclined;
            case DeclinedInvalidLRCInResponse: return Codes.ECLTransactionDeclined;
            case DeclinedInvalidRecordNumberInResponse: return Codes.ECLTransactionDeclined;
            case SystemIsTemporarilyUnavailable: return Codes.ECLTransactionFailure;
            case InvalidRequest: return Codes.ECLTransactionInvalidTransactionRequest;
            case Unknown: return Codes.ECLTransactionFailure;
            default: return Codes.ECLTransactionFailure;
        }
    }

    /**
     * Refines two codes by the field name found in the message text. InvalidField naming
     * ssl_tip_amount becomes the tip-not-allowed code. FieldTooLarge naming ssl_description,
     * ssl_avs_zip, ssl_avs_address or ssl_merchant_txn_id, checked in that order, gets a
     * field-specific limit code. The match is a case-sensitive substring test, so a message naming
     * both ssl_description and ssl_avs_zip gives the description code. Everything else goes on to
     * mapGatewayCode.
     */
    private static Codes mapGatewayCodeWithMessage(ECLConvergeError.Codes error, String message) {
        if (error == ECLConvergeError.Codes.InvalidField) {
            if (message != null && message.contains("ssl_tip_amount")) {
                return Codes.ECLTransactionTipNotAllowedForAccount;
            }
        } else if (error == ECLConvergeError.Codes.FieldTooLarge) {
            if (message != null && message.contains("ssl_description")) {
                return Codes.ECLTransactionDescriptionLimitExceeded;
            }
        }
        // Reached for FieldTooLarge only when the message does not name ssl_description. The
        // generic too-long return below settles every remaining FieldTooLarge here, before
        // mapGatewayCode.
        if (error == ECLConvergeError.Codes.FieldTooLarge) {
            if (message != null) {
                if (message.contains("ssl_avs_zip")) {
                    return Codes.ECLTransactionAvsZipCharLimitExceeded;
                } else if (message.contains("ssl_avs_address")) {
                    return Codes.ECLTransactionAvsAddressCharLimitExceeded;
                } else if (message.contains("ssl_merchant_txn_id")) {
                    return Codes.ECLTransactionMerchantReferenceIdCharLimitExceeded;
                }

            }
            return Codes.ECLTransactionFieldTooLong;
        }
        return mapGatewayCode(error);
    }

    /**
     * Zero means no error and gives null. Any other value is turned into a gateway code by
     * fromValue, and the top-level code is chosen from that code and the message. The gateway
     * error with the unchanged message becomes the only nested error. Example: FieldTooLarge whose
     * message names ssl_avs_zip gives the AVS-zip limit code on top, with the FieldTooLarge error
     * nested.
     */
    public static ECCError toCommerceError(int errCode, String errString) {
        if (errCode == 0) {
            return null;
        }
        ECLConvergeError.Codes gatewayError = ECLConvergeError.Codes.fromValue(errCode);
        Codes topCode = mapGatewayCodeWithMessage(gatewayError, errString);
        ECLConvergeError convergeError = new ECLConvergeError(gatewayError, errString);
        return ECLCommerceError.withNestedErrors(topCode, Arrays.asList(new ECCError[]{convergeError}));
    }

    /**
     * Keys are the toString of each AuthorizationResponseCode constant. HashMap.put keeps the last
     * value for a repeated key, so a later entry for the same text replaces an earlier one. Many
     * texts share one result; for example, both exceeds-balance variants give
     * CARD_USAGE_EXCEEDED_LIMITS.
     */
    private static void registerAuthResponses() {
        authResultByCode.put(AuthorizationResponseCode.CARD_AUTHORIZATION_RESPONSE_PLEASE_RETRY5270.toString(), ECLTransactionAuthorizationResult.TEMPORARILY_UNAVAILABLE);

        // Five approval texts, SUCCESS among them, all give plain APPROVED, which
        // resolveResponseCode turns into "AA" when the code is missing.
        authResultByCode.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_APPROVAL.toString(), ECLTransactionAuthorizationResult.APPROVED);
        authResultByCode.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_APPROVAL2.toString(), ECLTransactionAuthorizationResult.APPROVED);
        authResultByCode.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_APPROVAL3.toString(), ECLTransactionAuthorizationResult.APPROVED);
        authResultByCode.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_APPROVAL4.toString(), ECLTransactionAuthorizationResult.APPROVED);
        authResultByCode.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_SUCCESS.toString(), ECLTransactionAuthorizationResult.APPROVED);

        authResultByCode.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_CANNOT_CONVERT.toString(), ECLTransactionAuthorizationResult.DECLINED);
        authResultByCode.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_DECLINED_T4.toString(), ECLTransactionAuthorizationResult.DECLINED);
        authResultByCode.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_DECLINED.toString(), ECLTransactionAuthorizationResult.DECLINED);
        authResultByCode.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_ERROR.toString(), ECLTransactionAuthorizationResult.DECLINED);

        // Partial approvals stay separate from APPROVED; resolveResponseCode gives them "AP" when
        // the code is missing, and declineIfApproved does not downgrade them.
        authResultByCode.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_PARTIAL_APPROVAL.toString(), ECLTransactionAuthorizationResult.PARTIALLY_APPROVED);
        authResultByCode.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_PARTIAL_APPROVAL2.toString(), ECLTransactionAuthorizationResult.PARTIALLY_APPROVED);

        authResultByCode.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_N7_DECLINE_CVV2.toString(), ECLTransactionAuthorizationResult.SECURITY_CODE_FAILURE);

        authResultByCode.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_PICK_UP_CARD.toString(), ECLTransactionAuthorizationResult.CARD_BLACKLISTED);
        authResultByCode.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_AMOUNT_ERROR.toString(), ECLTransactionAuthorizationResult.AMOUNT_ERROR);
        authResultByCode.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_AMT_OVER_SVC.toString(), ECLTransactionAuthorizationResult.AMOUNT_TOO_LARGE);
        authResultByCode.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_APPL_TYPE_ERROR.toString(), ECLTransactionAuthorizationResult.APPL_TYPE_ERROR);
        authResultByCode.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_APPL_TYPE_ERROR.toString(), ECLTransactionAuthorizationResult.APPL_TYPE_ERROR);
        authResultByCode.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_DECLINED_HELP.toString(), ECLTransactionAuthorizationResult.SYSTEM_ERROR);
        authResultByCode.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_EXPIRED_CARD.toString(), ECLTransactionAuthorizationResult.EXPIRED_CARD);
        authResultByCode.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_INCORRECT_PIN.toString(), ECLTransactionAuthorizationResult.INCORRECT_PIN);
        authResultByCode.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_DUP_CHECK_NBR.toString(), ECLTransactionAuthorizationResult.DUPLICATE_CHECK_NUMBER);
        authResultByCode.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_INVALID_CARD.toString(), ECLTransactionAuthorizationResult.INVALID_CARD);
        authResultByCode.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_INVALID_CAVV.toString(), ECLTransactionAuthorizationResult.INVALID_CAVV);
        authResultByCode.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_INVALID_TERM_ID.toString(), ECLTransactionAuthorizationResult.UNKNOWN_TERMINAL);
        authResultByCode.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_INVLD_RT_NBR.toString(), ECLTransactionAuthorizationResult.INVALID_ROUTING_NUMBER);
        authResultByCode.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_INVLD_TERM_ID_1.toString(), ECLTransactionAuthorizationResult.UNKNOWN_MERCHANT);
        authResultByCode.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_INVLD_TERM_ID_2.toString(), ECLTransactionAuthorizationResult.INVALID_SERVICE_ENTITLEMENT_NUMBER);
        authResultByCode.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_INVLD_VOID_DATA.toString(), ECLTransactionAuthorizationResult.INVALID_DATA);
        authResultByCode.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_MAX_MONTHLY_VOL.toString(), ECLTransactionAuthorizationResult.MAXIMUM_VOLUME_REACHED);
        authResultByCode.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_MICR_ERROR_MICR.toString(), ECLTransactionAuthorizationResult.MICR_READ_ERROR);
        authResultByCode.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_MUST_SETTLE_MMDD.toString(), ECLTransactionAuthorizationResult.OPEN_BATCH_TOO_OLD);
        authResultByCode.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_NETWORK_ERROR.toString(), ECLTransactionAuthorizationResult.TEMPORARILY_UNAVAILABLE);
        authResultByCode.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_PLEASE_RETRY.toString(), ECLTransactionAuthorizationResult.TEMPORARILY_UNAVAILABLE);
        authResultByCode.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_RECORD_NOT_FOUND.toString(), ECLTransactionAuthorizationResult.SYSTEM_ERROR);
        authResultByCode.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_REQ_EXCEEDS_BAL.toString(), ECLTransactionAuthorizationResult.CARD_USAGE_EXCEEDED_LIMITS);
        authResultByCode.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_REQ_EXCEEDS_BAL2.toString(), ECLTransactionAuthorizationResult.CARD_USAGE_EXCEEDED_LIMITS);
        authResultByCode.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_SEQ_ERR_PLS.toString(), ECLTransactionAuthorizationResult.SEQUENCE_ERROR);
        authResultByCode.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_SERV_NOT_ALLOWED.toString(), ECLTransactionAuthorizationResult.INVALID_SERVICE);
        authResultByCode.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_TOO_MANY_CHECKS.toString(), ECLTransactionAuthorizationResult.EXCEEDED_NUMBER_OF_CHECKS);
        authResultByCode.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_CALL_AUTH_CENTER.toString(), ECLTransactionAuthorizationResult.ISSUER_NEEDS_TO_BE_CONTACTED);
        // This exact entry covers the plain text; resolveResultByMessage also maps any message
        // that starts with this text to the same result.
        authResultByCode.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_DECLINED_CALL_REF.toString(), ECLTransactionAuthorizationResult.DECLINED_CONTACT_SUPPORT_CENTER);
        authResultByCode.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_DECLINED_BY_CARD.toString(), ECLTransactionAuthorizationResult.DECLINED_BY_CARD);
        authResultByCode.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_EMV_POST_AUTH_ERROR.toString(), ECLTransactionAuthorizationResult.EMV_POST_AUTH_ERROR);
        authResultByCode.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_DECLINED_COMMUNICATION_ERROR.toString(), ECLTransactionAuthorizationResult.DECLINED_DUE_TO_COMMUNICATION_ERROR);
        authResultByCode.put(AuthorizationResponseCode.CREDITCARD_AUTHORIZATION_RESPONSE_EXCEEDS_AMOUNT_LIMIT.toString(), ECLTransactionAuthorizationResult.AMOUNT_TOO_LARGE);

        authResultByCode.put(AuthorizationResponseCode.GIFTCARD_AUTHORIZATION_RESPONSE_ALREADY_ACTIVE.toString(), ECLTransactionAuthorizationResult.CARD_ALREADY_ACTIVE);
        authResultByCode.put(AuthorizationResponseCode.GIFTCARD_AUTHORIZATION_RESPONSE_MAX_REACHED.toString(), ECLTransactionAuthorizationResult.MAXIMUM_AMOUNT_LOADED_ON_CARD);
        authResultByCode.put(AuthorizationResponseCode.GIFTCARD_AUTHORIZATION_RESPONSE_NON_RELOADABLE.toString(), ECLTransactionAuthorizationResult.CARD_NOT_RELOADABLE);
        authResultByCode.put(AuthorizationResponseCode.GIFTCARD_AUTHORIZATION_RESPONSE_TRAN_NOT_ALLOWED.toString(), ECLTransactionAuthorizationResult.TRANSACTION_NOT_ALLOWED);
        authResultByCode.put(AuthorizationResponseCode.GIFTCARD_AUTHORIZATION_RESPONSE_INVLD_TRAN_TYPE.toString(), ECLTransactionAuthorizationResult.INVALID_TRANSACTION_TYPE);
        authResultByCode.put(AuthorizationResponseCode.GIFTCARD_AUTHORIZATION_RESPONSE_CARD_NOT_ACTIVE.toString(), ECLTransactionAuthorizationResult.CARD_NOT_ACTIVE);
        authResultByCode.put(AuthorizationResponseCode.GIFTCARD_AUTHORIZATION_RESPONSE_DUPLICATE_TRAN.toString(), ECLTransactionAuthorizationResult.DUPLICATE_TRANSACTION);
        authResultByCode.put(AuthorizationResponseCode.GIFTCARD_AUTHORIZATION_RESPONSE_INVALID_BATCH_ID.toString(), ECLTransactionAuthorizationResult.INVALID_BATCH_ID);
        authResultByCode.put(AuthorizationResponseCode.GIFTCARD_AUTHORIZATION_RESPONSE_INVALID_TENDER.toString(), ECLTransactionAuthorizationResult.INVALID_TENDER);

        authResultByCode.put(AuthorizationResponseCode.CREDITCARD_AVS_MISMATCH.toString(), ECLTransactionAuthorizationResult.AVS_MISMATCH);

    }

    /**
     * Sale, debit sale, signature and update-tip records all map to SALE, so they go through the
     * same voidable and refundable checks in toSearchResult. FORCE gets its own FORCED_SALE value.
     */
    private static void registerTransactionTypes() {
        txnTypeByCode.put(ConvergeTransactionType.PREAUTHORIZATION.toString(), ECLTransactionType.PRE_AUTH);
        txnTypeByCode.put(ConvergeTransactionType.RETURN.toString(), ECLTransactionType.REFUND);
        txnTypeByCode.put(ConvergeTransactionType.SALE.toString(), ECLTransactionType.SALE);
        txnTypeByCode.put(ConvergeTransactionType.DEBIT_SALE.toString(), ECLTransactionType.SALE);
        txnTypeByCode.put(ConvergeTransactionType.SIGNATURE.toString(), ECLTransactionType.SALE);
        txnTypeByCode.put(ConvergeTransactionType.UPDATE_TIP.toString(), ECLTransactionType.SALE);
        txnTypeByCode.put(ConvergeTransactionType.FORCE.toString(), ECLTransactionType.FORCED_SALE);
        txnTypeByCode.put(ConvergeTransactionType.VOID.toString(), ECLTransactionType.VOID);
    }

    /**
     * Only STL maps to COMMITTED, which is the only state toSearchResult treats as settled. The
     * three rule and fraud failure states each get their own value.
     */
    private static void registerTransactionStates() {
        stateByCode.put("STL", ECLTransactionState.COMMITTED);
        stateByCode.put("OPN", ECLTransactionState.UNCOMMITTED);
        stateByCode.put("PEN", ECLTransactionState.PARTIALLY_COMMITTED);
        stateByCode.put("HLD", ECLTransactionState.HOLD);
        stateByCode.put("VOD", ECLTransactionState.VOID);
        stateByCode.put("REV", ECLTransactionState.UNDER_REVIEW);
        stateByCode.put("PST", ECLTransactionState.FAILED_DUE_TO_POST_AUTH_RULE);
        stateByCode.put("FPR", ECLTransactionState.FAILED_DUE_TO_FRAUD_PREVENTION);
        stateByCode.put("PRE", ECLTransactionState.FAILED_DUE_TO_PRE_AUTH_RULE);
    }

    /**
     * Each scheme is stored under a full upper-case name and a short code, so either form in
     * ssl_card_scheme or the short description resolves. Names that are the same in both forms are
     * put again with the same value, which leaves the mapping unchanged.
     */
    private static void registerCardSchemes() {
        schemeByName.put("DINERS CLUB", ECLCardTenderScheme.DINERS);
        schemeByName.put("DISCOVER", ECLCardTenderScheme.DISCOVER);
        schemeByName.put("AMERICAN EXPRESS", ECLCardTenderScheme.AMEX);
        schemeByName.put("FENTERIO GIFT CARD", ECLCardTenderScheme.GIFT_CARD);
        schemeByName.put("JCB", ECLCardTenderScheme.JCB);
        schemeByName.put("MBNA", ECLCardTenderScheme.MBNA);
        schemeByName.put("MASTERCARD", ECLCardTenderScheme.MASTERCARD);
        schemeByName.put("VISA", ECLCardTenderScheme.VISA);
        schemeByName.put("UNIONPAY", ECLCardTenderScheme.CHINA_UNION_PAY);
        schemeByName.put("PAYPAL", ECLCardTenderScheme.PAYPAL);

        schemeByName.put("DC", ECLCardTenderScheme.DINERS);
        schemeByName.put("DISC", ECLCardTenderScheme.DISCOVER);
        schemeByName.put("EGC", ECLCardTenderScheme.GIFT_CARD);
        schemeByName.put("AMEX", ECLCardTenderScheme.AMEX);
        schemeByName.put("JCB", ECLCardTenderScheme.JCB);
        schemeByName.put("MBNA", ECLCardTenderScheme.MBNA);
        schemeByName.put("MC", ECLCardTenderScheme.MASTERCARD);
        schemeByName.put("VISA", ECLCardTenderScheme.VISA);
        schemeByName.put("UP", ECLCardTenderScheme.CHINA_UNION_PAY);
        schemeByName.put("PP", ECLCardTenderScheme.PAYPAL);
    }

    /**
     * Matches case-sensitively: only "Y" gives YES and only "N" gives NO. So "y" gives UNKNOWN
     * here, although isYes accepts it. Null and empty text also give UNKNOWN.
     */
    public static ECLTriState parseTriState(String values) {
        if (values == null || values.isEmpty() ) {
            return ECLTriState.UNKNOWN;
        }
        if (values.equals("Y")) {
            return ECLTriState.YES;
        } else if (values.equals("N")) {
            return ECLTriState.NO;
        }
        return ECLTriState.UNKNOWN;
    }

}
