/*
 * Models an error reported by the converge layer as an ECCError that carries a Codes constant and
 * an optional message. Each Codes constant pairs its name with a fixed integer, and fromValue maps
 * an integer back to a constant, falling back to Unknown when nothing matches. The same code is
 * rendered three ways: getDisplayCode gives the integer, getDescription gives the name and ordinal
 * after an indent, and getDebugDescription gives the bare name and is the only rendering that
 * tolerates a null code. Only the constructors assign the code and message, and both constructors
 * are package-private, so instances are created only by classes in com.fenterio.commerce.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

/**
 * Represents a converge core error result
 */
public class ECLConvergeError extends ECCError
{
    /**
     * Stored exactly as passed to the constructor, with no null check. getDisplayCode and
     * getDescription therefore need a real constant and throw NullPointerException on null, while
     * getDebugDescription has its own null branch.
     */
    private Codes code;
    /**
     * Optional text supplied through the two-argument constructor; it stays null for errors built
     * from a code alone, and getErrorMessage passes that null straight through to callers.
     */
    private String message;

    /**
     * Constructor
     *
     * @param aCode the error code
     * @hide
     */
    ECLConvergeError(Codes aCode)
    {
        // Code-only form: the error carries no message, so any caller reading getErrorMessage on
        // such an error must be ready for null.
        code = aCode;
        // The field would be null by default anyway; setting it here keeps both constructors
        // assigning both fields side by side.
        message = null;
    }

    /**
     * Constructor
     *
     * @param aCode    the error code
     * @param aMessage the error message
     * @hide
     */
    ECLConvergeError(Codes aCode, String aMessage)
    {
        // The message is stored as given, with no trimming, length check or null check, so an
        // empty or null message reaches getErrorMessage unchanged.
        code = aCode;
        message = aMessage;
    }

    /**
     * Returns the stored constant itself, so callers can compare errors by kind with ==, which is
     * more direct than parsing the string from getDisplayCode.
     */
    public Codes getCode()
    {
        return code;
    }

    /**
     * Overrides the base accessor to expose the message given at construction, or null when the
     * code-only constructor was used.
     */
    @Override
    public String getErrorMessage() {
        return message;
    }

    /**
     * Uses the constant's own numeric value rather than its ordinal, so the display code does not
     * change if constants are inserted or reordered in the enum. Example: CredentialsInvalid gives
     * "4001" and Unknown gives "0". ECLCommerceError's getDisplayCode uses the ordinal instead, so
     * the two error types' display codes are not comparable.
     */
    @Override
    public String getDisplayCode()
    {
        // The private field value is readable here because Java lets a top-level class access
        // private members of its nested enum.
        return String.valueOf(code.value);
    }

    /**
     * Prefixes the indent and a space, then the constant's name and ordinal. Example: with indent
     * "  " and CredentialsInvalid, the result is "   ECLConvergeError Name CredentialsInvalid,
     * ordinal 5", because CredentialsInvalid is sixth in declaration order after Unknown,
     * GatewayNotResponding, GatewayError, AdapterError and MidNotSupplied.
     */
    @Override
    public String getDescription(String indent)
    {
        // The ordinal shown here is the declaration position, not the numeric value from
        // getDisplayCode, so inserting a constant above an existing one changes that one's ordinal
        // in this text while its display code stays the same.
        return String.format("%s ECLConvergeError Name %s, ordinal %d", indent,
                this.getCode().name(), this.getCode().ordinal());
    }

    /**
     * Gives a short form for debugging: just the constant's name, with no indent, ordinal or
     * numeric value.
     */
    @Override
    public String
    getDebugDescription()
    {
        // The one null guard in this class; a null code yields a fixed text here instead of the
        // NullPointerException the other renderings would raise.
        if (this.code == null)
            return "converge error: null";

        // Example: an error built with PanInvalid gives "PanInvalid" here, while getDisplayCode
        // gives "5000".
        return this.code.name();
    }

    /**
     * Enumerates connector error codes
     */
    public enum Codes
    {
        /**
         * Unknown carries 0 and is also the fallback that fromValue returns for any unmatched
         * number. A result of Unknown therefore cannot tell whether the input was 0 or a number
         * with no constant.
         */
        Unknown                                                                                         (0),

        /**
         * Values are assigned explicitly and are not contiguous. Numbers that fall between
         * constants, such as 3003 or 4004, have no constant of their own, and fromValue maps them
         * to Unknown.
         */
        GatewayNotResponding                                                                            (3000),
        GatewayError                                                                                    (3001),
        AdapterError                                                                                    (3002),

        MidNotSupplied                                                                                  (4000),
        CredentialsInvalid                                                                              (4001),
        HttpNotAllowed                                                                                  (4002),
        HttpReferrerInvalid                                                                             (4003),
        EmailInvalid                                                                                    (4005),
        Cvv2Missing                                                                                     (4006),
        Cvv2NoData                                                                                      (4007),
        MissingField                                                                                    (4009),
        InvalidType                                                                                     (4010),
        ReceiptUrlMissing                                                                               (4011),
        MidOrUserIdInvalid                                                                              (4012),
        PinMissing                                                                                      (4013),
        NotPermitted                                                                                    (4014),
        PinInvalid                                                                                      (4015),
        Denied                                                                                          (4016),
        TimeOut                                                                                         (4017),
        SettlementInProgress                                                                            (4018),
        UserIdMissing                                                                                   (4019),
        SystemUnavailable                                                                               (4022),
        SettlementNotAllowed                                                                            (4023),
        InvalidCredentials                                                                              (4025),

        /**
         * The gaps continue in this range. Nothing is declared for 5027 to 5029 or for 5044 to
         * 5049, so those numbers also resolve to Unknown.
         */
        PanInvalid                                                                                      (5000),
        ExpiryInvalid                                                                                   (5001),
        AmountInvalid                                                                                   (5002),
        ApprovalCodeUnexpected                                                                          (5003),
        ApprovalCodeInvalid                                                                             (5004),
        FieldTooLarge                                                                                   (5005),
        RefundExcessive                                                                                 (5006),
        TaxInvalid                                                                                      (5007),
        AccountTypeInvalid                                                                              (5008),
        SurchargeInvalid                                                                                (5009),
        InvalidEGCTransactionType                                                                       (5010),
        InvalidEGCTenderType                                                                            (5011),
        InvalidTrackData                                                                                (5012),
        InvalidTrack2Data                                                                               (5013),
        MissingPinData                                                                                  (5014),
        InvalidVoucherNumber                                                                            (5015),
        InvalidMICRData                                                                                 (5016),
        MICRDataAndImageMismatch                                                                        (5017),
        MissingMACValue                                                                                 (5018),
        MinimumLengthError                                                                              (5019),
        InvalidField                                                                                    (5020),
        InvalidCVV2Value                                                                                (5021),
        InvalidCVV2IndicatorValue                                                                       (5022),
        InvalidCardPresentIndicator                                                                     (5023),
        CashBackAmountInvalid                                                                           (5024),
        InvalidKeyPointer                                                                               (5025),
        InvalidImageData                                                                                (5026),
        InvalidBillingCycle                                                                             (5030),
        InvalidPaymentDate                                                                              (5031),
        InvalidInstallmentNumber                                                                        (5032),
        InvalidRecurringID                                                                              (5033),
        InvalidInstallmentID                                                                            (5034),
        RecurringLimitExceeded                                                                          (5035),
        InstallmentPaymentsCompleted                                                                    (5036),
        InvalidEndOfMonthValue                                                                          (5037),
        InvalidHalfOfMonthValue                                                                         (5038),
        HalfOfMonthAndNextPaymentDateCombinationMismatch                                                (5039),
        InvalidTransactionID                                                                            (5040),
        ExceededThe10MinutesWindow                                                                      (5041),
        SwipeDataIsNotAllowedForThisMarketSegment                                                       (5042),
        EndOfMonthAndNextPaymentDateCombinationMismatch                                                 (5043),
        InvalidTip                                                                                      (5050),
        MissingResponseFileName                                                                         (5055),
        InvalidResponseFileName                                                                         (5056),
        MissingBatchFile                                                                                (5057),
        InvalidBatchFileName                                                                            (5058),
        InvalidBatchFileFormat                                                                          (5059),
        InvalidBatchFileExtension                                                                       (5060),
        ImportBatchInProgress                                                                           (5061),
        FileExceedsMaxNumberOfTransactions                                                              (5062),
        FileAlreadyImported                                                                             (5063),
        InvalidFieldsInTheBatchFile                                                                     (5064),
        InvalidResponseFileLength                                                                       (5065),
        BatchImportLimitExceeded                                                                        (5066),
        InvalidTransactionTypePresentInBatchFile                                                        (5067),
        ErrorProcessingBatch                                                                            (5068),
        InvalidBatchImportRequest                                                                       (5069),
        SignatureAlreadyInSystem                                                                        (5070),
        SignatureFormatInvalid                                                                          (5071),
        SignatureTypeInvalid                                                                            (5072),
        SignatureImageExceedsSizeLimitation                                                             (5073),
        SignatureIsNotAllowedForThisMarketSegment                                                       (5074),
        TheMasterPassWalletIsUnavailable                                                                (5078),
        MasterPassIsNotSetupForThisTerminal                                                             (5079),
        ValuesForSsl_3dsecure_valueAndSsl_xidAreRequired                                                (5080),
        ValueForSsl_xidIsRequired                                                                       (5081),
        InvalidDBAName                                                                                  (5083),
        InvalidToken                                                                                    (5085),
        InvalidCardInformation                                                                          (5086),
        TransactionCurrencyIsNotAllowedForThisTerminal                                                  (5087),
        TransactionCurrencyIsNotAllowedForThisCardType                                                  (5088),
        InvalidTransactionCurrency                                                                      (5089),
        InvalidBINOverrideValue                                                                         (5090),
        InvalidAmount                                                                                   (5091),
        InvalidCountryCode                                                                              (5092),
        TransactionTimeExceeded                                                                         (5093),
        InvalidTravelInformation                                                                        (5094),
        InvalidSearchCriteria                                                                           (5095),
        TransactionCurrencyMismatch                                                                     (5096),
        MissingTravelInformation                                                                        (5097),
        UnsupportedTransactionCurrency                                                                  (5098),
        InvalidSearchDate                                                                               (5099),
        AccountClosed                                                                                   (5100),
        MICRImageDataIsNotAllowedForThisTerminal                                                        (5101),
        KeyedCheckIsNotAllowedForThisTerminal                                                           (5102),
        InvalidBankAccountTypeValue                                                                     (5103),
        InvalidAgreementIndicatorValue                                                                  (5104),
        InvalidBankAccountNumber                                                                        (5105),
        InvalidBankRoutingNumber                                                                        (5106),
        InvalidCheckNumber                                                                              (5107),
        MissingCheckHolderInformation                                                                   (5108),
        InvalidMobileIndicator                                                                          (5121),
        InvalidMerchantIPAddress                                                                        (5122),
        EmailIsNotSetupForThisTerminal                                                                  (5123),
        InvalidPOSEntryModeCardDataCombination                                                          (5125),
        EmvNotAllowedForThisCardType                                                                    (5130),
        SwipedWithoutFallback                                                                           (5131),
        SignatureNotAllowedForCard                                                                      (5132),
        InvalidCardType                                                                                 (5133),
        InvalidSearchTransaction                                                                        (5135),
        InvalidSearchAmount                                                                             (5136),
        InvalidSearchCardType                                                                           (5137),
        InvalidSearchCardBrand                                                                          (5138),


        /**
         * This group starts at 6001 with nothing at 6000, and it jumps from 6034 to 6038, leaving
         * the numbers in between unmatched by fromValue.
         */
        ManualTransactionDeclined                                                                       (6001),
        DeclinedInvalidCard                                                                             (6002),
        DeclinedPickUpCard                                                                              (6003),
        DeclinedAmountError                                                                             (6004),
        DeclinedApplTypeError                                                                           (6005),
        Declined                                                                                        (6006),
        DeclinedHelp                                                                                    (6007),
        DeclinedReqExceedsBal                                                                           (6008),
        DeclinedExpiredCard                                                                             (6009),
        DeclinedIncorrectPIN                                                                            (6010),
        DeclinedInvalidTermID                                                                           (6011),
        DeclinedInvalidTermID1                                                                          (6012),
        DeclinedInvalidTermID2                                                                          (6013),
        DeclinedInvalidVoidData                                                                         (6014),
        DeclinedMustSettleMMDD                                                                          (6015),
        DeclinedNotOnFile                                                                               (6016),
        DeclinedRecordNotFound                                                                          (6017),
        DeclinedServNotAllowed                                                                          (6018),
        DeclinedSeqErrPlsCall                                                                           (6019),
        DeclinedCallAuthCenter                                                                          (6020),
        DeclinedCallRef                                                                                 (6021),
        DeclinedCVV2                                                                                    (6022),
        DeclinedPleaseRetryXXXX                                                                         (6023),
        CardAlreadyActive                                                                               (6024),
        RequestExceedsBalance                                                                           (6025),
        CannotLoadTheAmountSpecified                                                                    (6026),
        CardNotActivated                                                                                (6027),
        CardCannotBeReloaded                                                                            (6028),
        DeclinedInvalidRegKey                                                                           (6029),
        DeclinedInvalidPacket                                                                           (6030),
        DeclinedInvalidLRC                                                                              (6031),
        DeclinedInvalidResponse                                                                         (6032),
        DeclinedInvalidLRCInResponse                                                                    (6033),
        DeclinedInvalidRecordNumberInResponse                                                           (6034),
        SystemIsTemporarilyUnavailable                                                                  (6038),
        InvalidRequest                                                                                  (6042),
        /**
         * The last constant ends with the semicolon that closes the constant list before the
         * enum's fields. A constant added after it must take over that semicolon, and reusing an
         * existing number would make fromValue return only the earlier-declared constant.
         */
        InvalidTokenRequest                                                                             (7005);

        /**
         * Each constant's numeric code, set once by the enum constructor from the number in
         * parentheses. It is read by getDisplayCode and fromValue.
         */
        private int value;

        /**
         * Enum constructors are implicitly private in Java; this one runs once for each constant
         * when the enum class is initialized.
         */
        Codes(int newValue)
        {
            value = newValue;
        }

        /**
         * Reverse lookup from a number to a constant, visible only within this package. It scans
         * every constant on each call, and values() returns a fresh array copy each time, so the
         * cost grows with the number of constants. Example: fromValue(5002) returns AmountInvalid,
         * while fromValue(-1) and fromValue(4004) both return Unknown.
         */
        static Codes fromValue(int value)
        {
            // The scan follows declaration order, so if two constants ever shared a number, the
            // one declared first would be returned.
            for (Codes code : Codes.values())
            {
                if (code.value == value)
                    return code;
            }
            // An unmatched number yields Unknown rather than null or an exception, so callers
            // always get a non-null constant they can pass to the constructors.
            return Codes.Unknown;
        }
    }
}
