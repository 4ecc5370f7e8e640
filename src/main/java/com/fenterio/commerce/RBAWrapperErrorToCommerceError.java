/*
 * Translates an IngenicoRbaWrapperError into the ECLCommerceError reported by the commerce layer.
 * The specific wrapper code is tried first. A code with no case falls back to a code chosen from
 * the error's subclass, and anything still unmatched becomes ECLCardReaderError, so the method
 * always returns a new error with a non-null code. Many wrapper codes collapse into one commerce
 * code, so the original detail cannot be recovered from the result.
 */
package com.fenterio.commerce;

import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

class RBAWrapperErrorToCommerceError {
	public static ECLCommerceError convert(final IngenicoRbaWrapperError from) {
		// A null input produces the generic card reader error instead of an exception.
		if (from == null) {
			return new ECLCommerceError (ECLCommerceError.Codes.ECLCardReaderError);
		}

		// Stays null when the switch has no case for the code, which sends control to the subclass
		// fallback below.
		ECLCommerceError.Codes to = null;

		switch (from.getCode()) {
			// All device cancellations map to ECLCardReaderCanceled: signature, card read, PIN
			// entry, amount verification and button presses. Callers therefore cannot tell from
			// the code which step was cancelled.
			case CancelledSignatureOnDevice:
				to = ECLCommerceError.Codes.ECLCardReaderCanceled;
				break;
			case ButtonPressedSignature:
				to = ECLCommerceError.Codes.ECLCardReaderCanceled;
				break;
			// Invalid prompts for signature, card read, PIN entry and general prompts all map to
			// ECLCardReaderInvalidPrompt.
			case InvalidSignaturePrompt:
				to = ECLCommerceError.Codes.ECLCardReaderInvalidPrompt;
				break;
			case NoSignatureDataAvailable:
				to = ECLCommerceError.Codes.ECLCardReaderNoSignatureData;
				break;
			case UnableToSaveState:
				to = ECLCommerceError.Codes.ECLCardReaderSignatureError;
				break;
			case BadRead:
				to = ECLCommerceError.Codes.ECLCardReaderFailedToReadCard;
				break;
			case CancelledCardReadOnDevice:
				to = ECLCommerceError.Codes.ECLCardReaderCanceled;
				break;
			case ButtonPressed:
				to = ECLCommerceError.Codes.ECLCardReaderCanceled;
				break;
			case InvalidCardReadPrompt:
				to = ECLCommerceError.Codes.ECLCardReaderInvalidPrompt;
				break;
			case EncryptionFailure:
				to = ECLCommerceError.Codes.ECLCardReaderEncryptionFailure;
				break;
			// CardDeclined shares ECLTransactionDeclined with PinKeyPressed below.
			case CardDeclined:
				to = ECLCommerceError.Codes.ECLTransactionDeclined;
				break;
			case CardMustBeRemoved:
				to = ECLCommerceError.Codes.ECLTransactionCardNeedsRemoval;
				break;
			case NoAvailableModes:
				to = ECLCommerceError.Codes.ECLCardReaderCannotAcceptCards;
				break;
			case IoError:
				to = ECLCommerceError.Codes.ECLCardReaderCommunicationProblem;
				break;
			case AlreadyConnected:
				to = ECLCommerceError.Codes.ECLCardReaderCannotConnect;
				break;
			case DeviceNotConnected:
				to = ECLCommerceError.Codes.ECLCardReaderNotConnected;
				break;
			case DeviceNotPaired:
				to = ECLCommerceError.Codes.ECLCardReaderNotPaired;
				break;
			case RbaNotInitialized:
				to = ECLCommerceError.Codes.ECLCardReaderNotInitialized;
				break;
			case TerminalLocked:
				to = ECLCommerceError.Codes.ECLCardReaderUnavailable;
				break;
			case GeneralError:
				to = ECLCommerceError.Codes.ECLCardReaderError;
				break;
			case AccountNumberMismatch:
				to = ECLCommerceError.Codes.ECLCardReaderPinAccountMismatch;
				break;
			case AccountNumberNotProvided:
				to = ECLCommerceError.Codes.ECLCardReaderPinNoAccount;
				break;
			case CancelledPinEntryOnDevice:
				to = ECLCommerceError.Codes.ECLCardReaderCanceled;
				break;
			case InvalidKeyIndex:
				to = ECLCommerceError.Codes.ECLCardReaderPinInvalidKeyIndex;
				break;
			case InvalidPinEntryPrompt:
				to = ECLCommerceError.Codes.ECLCardReaderInvalidPrompt;
				break;
			case PinKeyPressed:
				to = ECLCommerceError.Codes.ECLTransactionDeclined;
				break;
			case PinLengthTooShort:
				to = ECLCommerceError.Codes.ECLCardReaderPinTooShort;
				break;
			case RequestDeclined:
				to = ECLCommerceError.Codes.ECLCardReaderPinRequestDeclined;
				break;
			case MessageTypeNotProvided:
				to = ECLCommerceError.Codes.ECLCardReaderInvalidMessage;
				break;
			case InvalidForm:
				to = ECLCommerceError.Codes.ECLCardReaderFormTypeNotSupported;
				break;
			case InvalidPrompt:
				to = ECLCommerceError.Codes.ECLCardReaderInvalidPrompt;
				break;
			case Declined:
				to = ECLCommerceError.Codes.ECLCardReaderFormDeclined;
				break;
			case CancelledAmountVerificationOnDevice:
				to = ECLCommerceError.Codes.ECLCardReaderCanceled;
				break;
			case AmountTooLarge:
				to = ECLCommerceError.Codes.ECLCardReaderAmountTooLarge;
				break;
			case AmountTooSmall:
				to = ECLCommerceError.Codes.ECLCardReaderAmountTooSmall;
				break;
			case ResponseTimeout:
				to = ECLCommerceError.Codes.ECLCardReaderTimeOut;
				break;
			case CardRemoved:
				to = ECLCommerceError.Codes.ECLTransactionCardRemoved;
				break;
			case CardNotSupported:
				to = ECLCommerceError.Codes.ECLTransactionCardNotSupported;
				break;
			case ApplicationBlocked:
				to = ECLCommerceError.Codes.ECLTransactionEmvApplicationBlocked;
				break;
			case CardApplicationBlocked:
				to = ECLCommerceError.Codes.ECLTransactionCardApplicationBlocked;
				break;
			// Both invalid-card-data variants share one code, so the no-fallback distinction is
			// lost in the commerce error.
			case CardDataInvalid:
			case CardDataInvalidNoFallback:
				to = ECLCommerceError.Codes.ECLCardReaderCardDataInvalid;
				break;
			case CardApplicationExpired:
				to = ECLCommerceError.Codes.ECLTransactionCardApplicationExpired;
				break;
			case CardholderVerificationFailed:
				to = ECLCommerceError.Codes.ECLTransactionCardholderVerificationFailed;
				break;
			case CardholderVerificationNotSpecified:
				to = ECLCommerceError.Codes.ECLTransactionCardholderVerificationNotSpecified;
				break;
			case KeysNotProvided:
				to = ECLCommerceError.Codes.ECLCardReaderKeysUpdateNotProvided;
				break;
			case WriteKeysFileFailed:
				to = ECLCommerceError.Codes.ECLCardReaderWriteKeysFileFailed;
				break;
			case ConfigurationUpdateFailed:
				to = ECLCommerceError.Codes.ECLCardReaderConfigurationUpdateFailed;
				break;
			case MaxReadAttemptsExceeded:
				to = ECLCommerceError.Codes.ECLCardReaderMaxCardReadsExceeded;
				break;
			case ModelNotSupported:
				to = ECLCommerceError.Codes.ECLCardReaderModelNotSupported;
				break;
			case MacValueCalculationFailure:
				to = ECLCommerceError.Codes.ECLCardReaderMacValueCalculationFailure;
				break;
			case MacValueSecurityAppError:
				to = ECLCommerceError.Codes.ECLCardReaderMacValueCalculationSecurityAppError;
				break;
			case MacValueVerificationFailure:
				to = ECLCommerceError.Codes.ECLCardReaderMacValueVerificationFailure;
				break;
			case MacSessionKeyNotLoaded:
				to = ECLCommerceError.Codes.ECLCardReaderMacValueCalculationSessionKeyNotLoaded;
				break;
			case MacSessionKeyLengthInvalid:
				to = ECLCommerceError.Codes.ECLCardReaderMacValueCalculationSessionKeyLengthInvalid;
				break;
			// A PIN session key that failed to load and one that was never loaded both map to the
			// same load-failure code.
			case PinSessionKeyLoadFailure:
				to = ECLCommerceError.Codes.ECLCardReaderPinSessionKeyLoadFailure;
				break;
			case PinSessionKeyNotLoaded:
				to = ECLCommerceError.Codes.ECLCardReaderPinSessionKeyLoadFailure;
				break;
		// Any code without a case leaves the result null and is resolved by the error's subclass
		// below.
		default:
			break;
		}

		if (to == null) {
			// The checks run in order and the first match wins, so if one listed subclass extends
			// another, the earlier check decides. For example, an unlisted code on a CardReadError
			// becomes ECLCardReaderFailedToReadCard.
			if (from instanceof IngenicoRbaWrapperError.SignatureCaptureError) {
				to = ECLCommerceError.Codes.ECLCardReaderSignatureError;
			}
			else if (from instanceof IngenicoRbaWrapperError.CardReadError) {
				to = ECLCommerceError.Codes.ECLCardReaderFailedToReadCard;
			}
			else if (from instanceof IngenicoRbaWrapperError.CommunicationError) {
				to = ECLCommerceError.Codes.ECLCardReaderCommunicationProblem;
			}
			else if (from instanceof IngenicoRbaWrapperError.ConfigurationError) {
				// Configuration errors are reported as the reader not being initialized.
				to = ECLCommerceError.Codes.ECLCardReaderNotInitialized;
			}
			else if (from instanceof IngenicoRbaWrapperError.DeviceError) {
				to = ECLCommerceError.Codes.ECLCardReaderUnavailable;
			} else if (from instanceof IngenicoRbaWrapperError.ShowFormError) {
				to = ECLCommerceError.Codes.ECLCardReaderFormError;
			} else if (from instanceof IngenicoRbaWrapperError.AmountVerificationError) {
				to = ECLCommerceError.Codes.ECLCardReaderAmountVerificationError;
			} else {
				// Reached for a subclass not listed above, or for the base type itself.
				to = ECLCommerceError.Codes.ECLCardReaderError;
			}
		}

		ECLCommerceError ret = new ECLCommerceError(to);
		return ret;
	}
}
