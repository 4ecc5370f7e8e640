package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * Represents a commerce core error result
 */
public class ECLCommerceError extends ECCError
{
    /**
     * Null is not rejected here. getDebugDescription handles a null code, but getDisplayCode,
     * getDescription and contains would throw NullPointerException.
     */
    private Codes code;

    /**
     * Constructor
     * @param code the error code
     * @hide
     */
    public ECLCommerceError(Codes code)
    {
        this.code = code;
    }

    /**
     * Create a new error with nested errors (convenience method)
     *
     * @param error new error object
     * @param nestedErrors errors to be nested
     * @return error with nested error objects appended
     */
    static ECLCommerceError
    withNestedErrors(ECLCommerceError.Codes error, List<ECCError> nestedErrors)
    {
        // nestedErrors can be null
        final int                   errorCnt    = (nestedErrors != null) ? nestedErrors.size() : 0;
        // The result is built even when there are no nested errors, so callers always get a
        // non-null error carrying the given code.
        final ECLCommerceError      result      = new ECLCommerceError(error);

        // errorCnt is 0 for a null list, so this guard keeps the for-each from dereferencing null.
        // An empty list also skips the loop.
        if (errorCnt > 0) {
            for (final ECCError current : nestedErrors)
                result.addNestedError(current);
        }

        // Nested errors keep the order of the input list.
        return result;
    }

    /**
     * Get the type for error code returned from commerce core
     * @return the type for error code returned from commerce core
     */
    public ECLCommerceError.Codes getCode()
    {
        return code;
    }

    /**
     * Get the error code returned from commerce core, as a representative string
     * @return the error code returned from commerce core, as a representative string
     */
    @Override
    public String getDisplayCode()
    {
        // return the string representation of the ordinal value
        return String.valueOf(code.ordinal());
    }

    /**
     * Get a description of the error
     * @param indent indentation that has been applied to the error output for readability
     * @return a description of the error
     */
    @Override
    public String getDescription(String indent)
    {
        // The code's constant name is printed here, while getDisplayCode reports its ordinal. For
        // example, ECLTransactionDeclined prints its name but displays "1".
        return String.format("%s ECLCommerceError %s", indent,
                this.getCode().name());
    }

    /**
     * Have ECLCommerceError override Object.equals()
     * @param o object to compare with <code>this</code>
     * @return <code>true</code> if <code>o</code> has the same code as <code>this</code> and the base class considers them equal, otherwise <code>false</code>
     */
    @Override
    public boolean equals(Object o)
    {
        // The null check comes before the cast below, so a null argument returns false rather than
        // throwing.
        if (o == null)
            return false;

        if (o == this)
            return true;

        if (!(o instanceof ECLCommerceError))
            return false;

        // Enum constants are singletons, so identity comparison is enough. Two errors whose codes
        // are both null pass this check.
        if (((ECLCommerceError)o).code != this.code)
            return false;

        // Matching codes are not sufficient on their own; the base class must also consider the
        // two objects equal.
        return super.equals(o);
    }

    /**
     * Determine whether this is one of a set of error Codes
     * @param acceptable set of acceptable error Codes
     * @return true if this error is one of the Codes in the set
     */
    public boolean
    contains(Set<Codes> acceptable)
    {
        // The set is scanned one entry at a time. An empty set always gives false, and a null set
        // throws NullPointerException.
        for (final Codes current : acceptable) {
            // This compares by identity, which is sound for enum constants.
            if (this.getCode() == current)
                return true;
        }

        return false;
    }

    /**
     * Determine whether all of a list of errors are signature-related
     * @param errors list of errors
     * @return true if all are signature-related, false otherwise
     */
    static boolean
    allSignatureFailures(
        List<ECCError>              errors)
    {
        // errors can be null
        if (errors == null)
            return false;

        // A null list returns false, but an empty list falls through this loop and returns true.
        for (final ECCError current : errors) {
            // A single error of any other type makes the whole list fail, even if every other
            // entry is a signature failure.
            if (!(current instanceof ECLCommerceError))
                return false;

            final ECLCommerceError  currentFenterio = (ECLCommerceError)current;
            // These two codes count as signature failures directly, without looking at nested
            // errors.
            if ((currentFenterio.getCode() == Codes.ECLTransactionSignatureRejected)
                    || (currentFenterio.getCode() == Codes.ECLTransactionValidationSignatureSmall))
                continue;

            // ECLTransactionValidationFail is the only other code allowed, and only as a wrapper
            // whose contents are checked below.
            if (currentFenterio.getCode() != Codes.ECLTransactionValidationFail)
                return false;

            // The validation failure's own nested list is checked recursively, so wrappers may be
            // nested to any depth.
            final List<ECCError>    nestedErrors = current.getNestedErrors();
            // A validation failure with no nested errors is not a signature failure. Without the
            // size check, the recursive call on an empty list would return true.
            if ((nestedErrors.size() == 0) || !allSignatureFailures(nestedErrors))
                return false;
        }

        // This is reached only when every entry passed, or when the list was empty.
        return true;
    }

    /**
     * Find a voice referral error given a list of errors
     * @param errors list of errors
     * @return voice referral error or null
     */
    static ECCError
    findVoiceReferralError(
        List<ECCError>              errors)
    {
        // Unlike allSignatureFailures, this has no null check, so a null list throws
        // NullPointerException. The same applies to the nested lists passed in recursively.
        for (final ECCError current : errors) {
            // Errors of other types are skipped rather than ending the search.
            if (!(current instanceof ECLCommerceError))
                continue;

            final ECLCommerceError  currentFenterio = (ECLCommerceError)current;
            final Codes             errorCode     = currentFenterio.getCode();

            // The first match in list order wins. A direct match earlier in the list is returned
            // before anything nested in a later entry.
            if ((errorCode == Codes.ECLTransactionVoiceReferralRejected)
                    || (errorCode == Codes.ECLTransactionValidationVoiceReferralTooLong)
                    || (errorCode == Codes.ECLTransactionValidationVoiceReferralTooShort)
                    || (errorCode == Codes.ECLTransactionValidationVoiceReferralWrongCharacters))
                return current;

            // Only validation failures are searched for nested voice referral errors; the nested
            // errors of any other code are ignored.
            if (errorCode == Codes.ECLTransactionValidationFail) {
                // The search is depth-first. A match inside this wrapper is returned before later
                // siblings are examined.
                final ECCError nestedError = findVoiceReferralError(current.getNestedErrors());
                if (nestedError != null)
                    return nestedError;
            }
        }

        // Null means no voice referral error was found at any depth.
        return null;
    }

    /***
     * Central place to define what it means to be "disconnected".
     *
     * @return true if disconnected, otherwise false
     */
    protected boolean
    isCardReaderDisconnected()
    {
        // Check reader codes such as ECLCheckReaderDisconnected are not in this set, so they never
        // count as a card reader disconnect. ECLOnDemandDisconnect does count, even though the
        // disconnect was deliberate.
        return this.contains(EnumSet.of(
            ECLCommerceError.Codes.ECLCardReaderDisconnected,
            ECLCommerceError.Codes.ECLCardReaderNotConnected,
            ECLCommerceError.Codes.ECLCardReaderCannotConnect,
            ECLCommerceError.Codes.ECLCardReaderConnectTimeout,
            ECLCommerceError.Codes.ECLCardReaderDisconnecting,
            ECLCommerceError.Codes.ECLCardReaderCannotSelect,
            ECLCommerceError.Codes.ECLCardReaderCommunicationProblem,
            ECLCommerceError.Codes.ECLOnDemandDisconnect
        ));
    }

    /**
     * This is the only description method here that tolerates a null code.
     */
    @Override
    public String
    getDebugDescription()
    {
        if (this.code == null)
            return "commerce error: null";

        return this.code.name();
    }

    /**
     * Enumeration that maps commerce core error returns
     * @hide
     */
    public enum Codes
    {
        /**
         * getDisplayCode reports the ordinal, so position here is the visible code: ECLNone is "0"
         * and ECLTransactionDeclined is "1". Inserting, removing or reordering constants changes
         * the display code of every constant after that point.
         */
        ECLNone,
        ECLTransactionDeclined,
        ECLTransactionNotCommitted,
        ECLTransactionNotApproved,
        ECLTransactionVoid,
        ECLTransactionCanceled,
        ECLTransactionUnsupportedTender,
        ECLTransactionUnimplemented,
        ECLTransactionUnavailable,
        ECLTransactionPropertyFailure,
        ECLTransactionFailure,

        ECLTransactionUnsupportedTransactionType,
        ECLTransactionTokenGenerationFailure,
        ECLTransactionStoreTokenFailure,
        ECLTransactionInvalidToken,

        ECLTransactionSignatureRejected,
        ECLTransactionVoiceReferralRejected,

        ECLTransactionReceiptFailure,
        ECLTransactionReceiptNotSent,

        ECLTransactionResponseWrongRecipient,
        ECLTransactionRequestBad,

        ECLTransactionInsufficientCash,
        ECLTransactionUnsupportedCash,

        ECLTransactionSearchCanceled,
        ECLTransactionSearchResponseBad,
        ECLTransactionSearchResponseWrongRecipient,
        ECLTransactionSearchRequestBad,
        ECLTransactionSearchFailure,

        ECLTransactionAlreadyCompleted,
        ECLTransactionAlreadyStarted,
        ECLTransactionOtherTransactionBeingProcessed,
        ECLTransactionNoneInProgress,

        ECLTransactionBluetoothOff,

        ECLTransactionValidationFail,
        ECLTransactionValidationCardNumberTooLong,
        ECLTransactionValidationSecurityCodeTooLong,
        ECLTransactionValidationSignatureSmall,
        ECLTransactionValidationUnsupportedTransaction,
        ECLTransactionValidationWrongCurrency,
        ECLTransactionValidationStartDateAfterEnd,
        ECLTransactionValidationDateRangeTooWide,
        ECLTransactionValidationLastFourWrongLength,
        ECLTransactionValidationFirstSixWrongLength,
        ECLTransactionValidationHasTransactionId,
        ECLTransactionValidationRequiresTransactionDate,
        ECLTransactionValidationHasCardNumber,
        ECLTransactionValidationMissingAmount,

        ECLTransactionSignatureMissing,
        ECLTransactionSignatureNotVerified,

        ECLTransactionValidationVoiceReferralTooLong, // must be > max length
        ECLTransactionValidationVoiceReferralTooShort, // must be > 0
        ECLTransactionValidationVoiceReferralWrongCharacters, // must be alpha-numeric

        ECLTransactionValidationRequired,
        ECLTransactionValidationNotAvailable,

        ECLTransactionReceiptValidationNoPhoneNumber,
        ECLTransactionReceiptValidationNoEmailAddress,
        ECLTransactionReceiptValidationNoPrinterName,
        ECLTransactionReceiptValidationUnsupportedOutputType,

        ECLTransactionUnsupportedCurrency,
        ECLTransactionUninitializedDefaultCurrencyCode,

        ECLTransactionAmountInvalid, //  < 0
        ECLTransactionAmountDoesNotApply, // > 0 for void
        ECLTransactionAmountNotConfirmed, // receipt confirms <> requested
        
        ECLTransactionTaxAmountExceedsBaseAmount, // tax > amount

        ECLTransactionEmvApplicationBlocked,
        ECLTransactionEmvApplicationFailed,

        ECLTransactionClientNeedsUpdate,
        ECLTransactionInProgress,
        ECLTransactionIncorrectContinuation,
        ECLTransactionFormTypeNotSupported,
        ECLTransactionLoginBusy,
        ECLTransactionReversalFailed,
        ECLTransactionOfflineNotSupported,
        
        ECLTransactionCardRemoved,
        ECLTransactionCardNeedsRemoval,
        ECLTransactionCardNotSupported,
        ECLTransactionCardApplicationBlocked,
        ECLTransactionCardApplicationExpired,
        ECLTransactionCardholderVerificationFailed,
        ECLTransactionCardholderVerificationNotSpecified,
        
        ECLTransactionInvalidCredentials,
        ECLTransactionInvalidTerminalConfiguration,
        
        ECLTransactionWrongRecipient,
        ECLTransactionResponseBad,
        ECLTransactionInvalidTransactionRequest,
        ECLTransactionInvalidTransactionForAccount,
        ECLTransactionSignatureServerRejected,

        ECLTransactionCardReaderNoneAvailable,
        ECLTransactionCardReaderMultipleAvailable,

        ECLTransactionFailedDueToRule,
        ECLTransactionEmailInvalid,
        ECLTransactionEmailNotConfigured,
        ECLTransactionTipNotAllowedForAccount,
        ECLTransactionInvalidCardNumber,
        ECLTransactionInvalidExpiry,
        ECLTransactionMissingCvv2,
        ECLTransactionInvalidCvv2,
        ECLTransactionInvalidCardPresentIndicator,
        ECLTransactionDescriptionLimitExceeded,
        ECLTransactionSignatureCancelled,
        ECLTransactionRequiresPin,
        ECLTransactionAvsZipCharLimitExceeded,
        ECLTransactionAvsAddressCharLimitExceeded,
        ECLTransactionMerchantReferenceIdCharLimitExceeded,

        ECLTransactionFieldTooLong,
        ECLTransactionSessionKeyRetrievalFailed,
        ECLTransactionPartiallyApprovedNotSupportedForEmvProximity,
        
        ECLPrinterOffline,
        ECLPrinterCoverOpen,
        ECLPrinterPaperEmpty,
        ECLPrinterUnableToOpenPort,
        ECLPrinterPortTimeOut,
        ECLPrinterCommunicationFailure,
        ECLPrinterBadFormatting,
        
        ECLCardReaderNotConnected,
        ECLCardReaderMustFind,
        ECLCardReaderCannotConfigure,
        ECLCardReaderCannotConnect,
        ECLCardReaderConnectTimeout, // Tried to connect to all possible devices, no available ones found
        ECLCardReaderCannotSelect,
        ECLCardReaderCommunicationProblem,
        ECLCardReaderNoneSelected,

        ECLCardReaderRebootRequired,
        ECLCardReaderRebootAutomatic,
        ECLCardReaderUnavailable,

        ECLCardReaderFailedToReadCard,
        ECLCardReaderAudioVolumeTooLow,
        ECLCardReaderError,
        ECLCardReaderNotInitialized,
        ECLCardReaderCannotInitialize,
        ECLCardReaderDisconnecting,   // The current connection is in the process of being disconnected
        ECLCardReaderDisconnected,    // The current connection is closed, the user must restart connection process
        ECLCardReaderUpdating,
        ECLCardReaderUpdatingKeys,
        ECLCardReaderNoCard,
        ECLCardReaderTerminated,
        ECLCardReaderNeedsUpdate,
        ECLCardReaderEncryptionFailure,
        ECLCardReaderCanceled,
        ECLCardReaderInvalidPrompt,
        ECLCardReaderNoSignatureData,
        ECLCardReaderSignatureError,
        ECLCardReaderNotPaired,
        ECLCardReaderPinAccountMismatch,
        ECLCardReaderPinNoAccount,
        ECLCardReaderPinInvalidKeyIndex,
        ECLCardReaderPinTooShort,
        ECLCardReaderPinRequestDeclined,
        ECLCardReaderIsResetting,
        ECLCardReaderInvalidMessage,
        ECLCardReaderFormTypeNotSupported,
        ECLCardReaderFormDeclined,
        ECLCardReaderFormError,
        ECLCardReaderAmountVerificationError,
        ECLCardReaderAmountTooLarge,
        ECLCardReaderAmountTooSmall,
        ECLCardReaderKeysUpdateNotProvided,
        ECLCardReaderWriteKeysFileFailed,
        ECLCardReaderTimeOut,
        ECLCardReaderCannotAcceptCards,
        ECLCardReaderCardDataInvalid,
        ECLCardReaderUnsupportedFeature,
        ECLCardReaderSearchInProgress,
        ECLCardReaderEmvTlvTranslationFailure,
        ECLCardReaderConfigurationUpdateFailed,
        ECLCardReaderMaxCardReadsExceeded,
        ECLCardReaderModelNotSupported,
        ECLCardReaderInvalidConfigurationForUpdatingKeys,
        ECLCardReaderBatteryLow,
        ECLCardReaderUnsupportedCardEntryType,
        ECLCardReaderMacValueCalculationFailure,
        ECLCardReaderMacValueCalculationSecurityAppError,
        ECLCardReaderMacValueCalculationSessionKeyNotLoaded,
        ECLCardReaderMacValueCalculationSessionKeyLengthInvalid,
        ECLCardReaderMacValueVerificationFailure,
        ECLCardReaderMacValueVerificationSecurityAppError,
        ECLCardReaderMacValueVerificationSessionKeyNotLoaded,
        ECLCardReaderMacValueVerificationSessionKeyLengthInvalid,
        ECLCardReaderPinSessionKeyLoadFailure,
        ECLCardReaderMacSessionKeyLoadFailure,
        ECLCardReaderOperationInProgress,

        WebMisError_Failed,
        WebMisError_Busy,
        WebMisError_CouldNotCommunicate,
        WebMisError_SSLHandshakeFailure,
        WebMisError_ServerFailure,
        WebMisError_NoResponseData,
        WebMisError_UnknownResponse,

        WebMisError_LogOnRequired,
        WebMisError_LogOnFailed,
        WebMisError_LogOnDisabled,
        WebMisError_LogOnLockedOut,

        WebMisError_CommunicationTimeout,

        WebMisError_BadRequest,
        WebMisError_InvalidLocale,
        WebMisError_Cancelled,
        WebMisError_ForgotPasswordUnknownError,
        WebMisError_InvalidEmailAddress,
        WebMisError_InvalidPassword,
        WebMisError_InvalidCurrentPassword,
        WebMisError_InvalidNewPasswordsDoNotMatch,
        WebMisError_InvalidNewPasswordNotComplex,
        WebMisError_InvalidNewPasswordPreviouslyUsed,

        // primary client codes
        ECLAccountValidationCanceled,                 //context reported when account cancels or ignores the callback
        ECLDeviceRooted,                              // attempt to run on a rooted device
        ECLMerchantRetrievalNotSent,                  //account lookup was not possible
        ECLIllegalArgument,                           // an argument was absent
        ECLUnableToInitialize,                        // unable to initialize client
        ECLTransportCommunicationFailure,             //network failure
        ECLSignatureTransactionFailed,                // proper hasSignature answer was absent
        ECLUnsupportedSignatureFormat,                // signature was not a jpeg file
        ECLSecurityLibraryNotFound,                   // missing security library dependency
        ECLTlvLibraryNotFound,                        // missing tlv processor library depedency
        ECLStringTablesNotFound,                      // missing tlv key/name table
        ECLNoAccount,                                 // prerequisite account was absent
        ECLAccountInvalidCredentials,                 // guid/apiKey/token/pin failed
        ECLAccountInvalidVendorInfo,                  // userId/vendorId/app name/app version retrieval failed
        ECLRequestCanceled,                           // request object was cancelled, or, responseHandler returned null
        ECLCannotVerifyPasswordExpiration,            // password expiration could not be reported
        ECLCardPresenceNotSpecified,                  // indeterminate card presence state during refundWithManualCard
        ECLInvalidAccountListener ,                   // invalid getAccountListener
        ECLDeviceFailedToPair,
        ECLDevicePairingNotSupported,                 // device pairing is not supported
        ECLDeviceAlreadyPaired,                       // the card reader is already paired and must be unpaired first
        ECLOnDemandDisconnect,                        // the device has been disconnected on purpose
        ECLInvalidProxyServerInfo,                    // something in the proxy server info is invalid
        ECLInvalidProxyCredentials,                   // the proxy credentials are invalid; possibly wrong username / password
        ECLAccountRetrievalInProgress,                // an account retrieval is already in progress; you can't start another one


        /* Codes related to the check reader */
        ECLCheckReaderFailure,                        // check reader failed
        ECLCheckReaderOperationNotSupported,          // check reader doesn't support operation
        ECLCheckReaderDuplexScanNotSupported,         // check reader doesn't support duplex scanning
        ECLCheckReaderFrankingNotSupported,           // check reader doesn't support franking
        ECLCheckReaderInUseByOtherUser,               // check reader in use by other user
        ECLCheckReaderCommunicationError,             // check reader communication error
        ECLCheckReaderCommandAborted,                 // check reader command aborted
        ECLCheckReaderNotConnected,                   // check reader has not been connected to client.
        ECLCheckReaderDisconnected,                   // check reader disconnected

        /* Codes related to partially approved transaction validations */
        ECLTransactionNotRefundable,                  // transaction or its items are not refundable
        /**
         * Adding new constants after this one keeps every existing ordinal, and so every existing
         * display code, unchanged.
         */
        ECLTransactionRefundExceedsAmountAllowed      // refund amount exceeds amount allowed based on refundable items
    }
}
