/*
 * Translates a card-reader wrapper error into a commerce error code in two stages. First, a switch
 * on the error's code picks a specific commerce code where one is listed. If the switch leaves no
 * code, the error's runtime subclass picks a broader one. Several reader codes collapse onto the
 * same commerce code, so the mapping cannot be reversed. A null error and any error matched by
 * neither stage both end up as the generic card-reader error, and a new ECLCommerceError is built
 * on every call.
 */
package com.fenterio.commerce;

import com.fenterio.terminal.roam.error.RuaWrapperError;

/**
 * Package-private, so only code in this package can call the conversion.
 */
class RuaWrapperErrorToCommerceError {

    /**
     * Static and without fields, so the result depends only on the error's code and its runtime
     * class.
     */
    public static ECLCommerceError convert(RuaWrapperError error) {

        // Null here means no mapping has been found yet, and the fallback block after the switch
        // relies on that.
        ECLCommerceError.Codes errorCode = null;

        // Checked before getCode() is called, so a missing error is reported as the generic reader
        // error instead of throwing.
        if (error == null) {
            errorCode = ECLCommerceError.Codes.ECLCardReaderError;

            return new ECLCommerceError(errorCode);
        }

        // getCode() must not return null, since a switch on a null enum throws
        // NullPointerException before any case is tried.
        switch (error.getCode()) {
            case BadRead:
                errorCode = ECLCommerceError.Codes.ECLCardReaderFailedToReadCard;
                break;

            // Cancellation on the device and a button press both count as a cancel, and
            // CancelledAmountVerificationOnDevice further down maps to the same code.
            case CancelledCardReadOnDevice:
            case ButtonPressed:
                errorCode = ECLCommerceError.Codes.ECLCardReaderCanceled;
                break;

            case InvalidCardReadPrompt:
                errorCode = ECLCommerceError.Codes.ECLCardReaderInvalidPrompt;
                break;

            case EncryptionFailure:
                errorCode = ECLCommerceError.Codes.ECLCardReaderEncryptionFailure;
                break;

            // CardDeclinedTransactionOffline further down also yields ECLTransactionDeclined, so
            // callers cannot tell an offline decline from this one.
            case CardDeclined:
                errorCode = ECLCommerceError.Codes.ECLTransactionDeclined;
                break;

            case CardMustBeRemoved:
                errorCode = ECLCommerceError.Codes.ECLTransactionCardNeedsRemoval;
                break;

            case NoAvailableModes:
                errorCode = ECLCommerceError.Codes.ECLCardReaderCannotAcceptCards;
                break;

            case IoError:
                errorCode = ECLCommerceError.Codes.ECLCardReaderCommunicationProblem;
                break;

            case AlreadyConnected:
                errorCode = ECLCommerceError.Codes.ECLCardReaderCannotConnect;
                break;

            case DeviceNotConnected:
                errorCode = ECLCommerceError.Codes.ECLCardReaderNotConnected;
                break;

            case DeviceNotPaired:
                errorCode = ECLCommerceError.Codes.ECLCardReaderNotPaired;
                break;

            case RuaNotInitialized:
                errorCode = ECLCommerceError.Codes.ECLCardReaderNotInitialized;
                break;

            case TerminalLocked:
                errorCode = ECLCommerceError.Codes.ECLCardReaderUnavailable;
                break;

            case GeneralError:
                errorCode = ECLCommerceError.Codes.ECLCardReaderError;
                break;

            case InvalidForm:
                errorCode = ECLCommerceError.Codes.ECLCardReaderFormTypeNotSupported;
                break;

            case InvalidPrompt:
                errorCode = ECLCommerceError.Codes.ECLCardReaderInvalidPrompt;
                break;

            case Declined:
                errorCode = ECLCommerceError.Codes.ECLCardReaderFormDeclined;
                break;

            case CancelledAmountVerificationOnDevice:
                errorCode = ECLCommerceError.Codes.ECLCardReaderCanceled;
                break;

            case AmountTooLarge:
                errorCode = ECLCommerceError.Codes.ECLCardReaderAmountTooLarge;
                break;

            case AmountTooSmall:
                errorCode = ECLCommerceError.Codes.ECLCardReaderAmountTooSmall;
                break;

            case ResponseTimeout:
                errorCode = ECLCommerceError.Codes.ECLCardReaderTimeOut;
                break;

            case CardRemoved:
                errorCode = ECLCommerceError.Codes.ECLTransactionCardRemoved;
                break;

            case CardNotSupported:
                errorCode = ECLCommerceError.Codes.ECLTransactionCardNotSupported;
                break;

            case CardApplicationBlocked:
                errorCode = ECLCommerceError.Codes.ECLTransactionCardApplicationBlocked;
                break;

            // The no-fallback variant maps to the same code, so the difference between the two is
            // dropped here.
            case CardDataInvalid:
            case CardDataInvalidNoFallback:
                errorCode = ECLCommerceError.Codes.ECLCardReaderCardDataInvalid;
                break;

            case CardApplicationExpired:
                errorCode = ECLCommerceError.Codes.ECLTransactionCardApplicationExpired;
                break;

            case CardholderVerificationFailed:
                errorCode = ECLCommerceError.Codes.ECLTransactionCardholderVerificationFailed;
                break;

            case CardholderVerificationNotSpecified:
                errorCode = ECLCommerceError.Codes.ECLTransactionCardholderVerificationNotSpecified;
                break;

            case KeysNotProvided:
                errorCode = ECLCommerceError.Codes.ECLCardReaderKeysUpdateNotProvided;
                break;

            case WriteKeysFileFailed:
                errorCode = ECLCommerceError.Codes.ECLCardReaderWriteKeysFileFailed;
                break;

            case ConfigurationUpdateFailed:
                errorCode = ECLCommerceError.Codes.ECLCardReaderConfigurationUpdateFailed;
                break;

            case MaxReadAttemptsExceeded:
                errorCode = ECLCommerceError.Codes.ECLCardReaderMaxCardReadsExceeded;
                break;

            case ModelNotSupported:
                errorCode = ECLCommerceError.Codes.ECLCardReaderModelNotSupported;
                break;

            case DevicePairingNotSupported:
                errorCode = ECLCommerceError.Codes.ECLDevicePairingNotSupported;
                break;

            case DeviceFailedToPair:
                errorCode = ECLCommerceError.Codes.ECLDeviceFailedToPair;
                break;

            case DeviceAlreadyPaired:
                errorCode = ECLCommerceError.Codes.ECLDeviceAlreadyPaired;
                break;

            case CardDeclinedTransactionOffline:
                errorCode = ECLCommerceError.Codes.ECLTransactionDeclined;
                break;

            // Card-level blocked and expired reuse the application-level codes chosen for
            // CardApplicationBlocked and CardApplicationExpired above.
            case CardBlocked:
                errorCode = ECLCommerceError.Codes.ECLTransactionCardApplicationBlocked;
                break;

            case CardExpired:
                errorCode = ECLCommerceError.Codes.ECLTransactionCardApplicationExpired;
                break;

            // Not-yet-valid cards, DuplicateAid and bad track data are all reported as invalid
            // card data, the same code as CardDataInvalid.
            case CardNotYetValid:
            case DuplicateAid:
            case InvalidTrackData:
                errorCode = ECLCommerceError.Codes.ECLCardReaderCardDataInvalid;
                break;

            case ApplicationListEmpty:
                errorCode = ECLCommerceError.Codes.ECLTransactionEmvApplicationFailed;
                break;

            case EncryptionFailureToRetrieveKsn:
                errorCode = ECLCommerceError.Codes.ECLCardReaderEncryptionFailure;
                break;

            // Shares the code chosen for NoAvailableModes, so both reasons look the same to
            // callers.
            case CardEntryMethodNotSupported:
                errorCode = ECLCommerceError.Codes.ECLCardReaderCannotAcceptCards;
                break;

            // Same code as ResponseTimeout.
            case Timeout:
                errorCode = ECLCommerceError.Codes.ECLCardReaderTimeOut;
                break;

            case KeysInvalid:
                errorCode = ECLCommerceError.Codes.ECLCardReaderInvalidConfigurationForUpdatingKeys;
                break;

            case BatteryLow:
                errorCode = ECLCommerceError.Codes.ECLCardReaderBatteryLow;
                break;

            // Codes with no case fall through to the category check below instead of failing.
            default:
                errorCode = null;
                break;
        }

        // fall back to the error's category when the code has no direct mapping
        if (errorCode == null) {
            // The checks run in this order and the first matching type wins. For example, a
            // CommunicationError whose code has no case above becomes
            // ECLCardReaderCommunicationProblem.
            if (error instanceof RuaWrapperError.CardReadError) {
                errorCode = ECLCommerceError.Codes.ECLCardReaderFailedToReadCard;
            }
            else if (error instanceof RuaWrapperError.CommunicationError) {
                errorCode = ECLCommerceError.Codes.ECLCardReaderCommunicationProblem;
            }
            else if (error instanceof RuaWrapperError.ConfigurationError) {
                errorCode = ECLCommerceError.Codes.ECLCardReaderNotInitialized;
            }
            else if (error instanceof RuaWrapperError.DeviceError) {
                errorCode = ECLCommerceError.Codes.ECLCardReaderUnavailable;
            }
            else {
                // Errors outside the four categories get the same generic code as a null error.
                errorCode = ECLCommerceError.Codes.ECLCardReaderError;
            }
        }

        // errorCode is non-null at this point, because every path above assigns an enum constant.
        return new ECLCommerceError(errorCode);
    }
}
