/*
 * Translates RBA SDK result codes and the exit statuses of card read, form display, numeric input,
 * signature capture, PIN entry, EMV and MAC operations into wrapper error values. Each static
 * method is stateless and switches over one enum. They differ in how unmapped values are treated.
 * The RBA, card-read, signature, PIN and both MAC converters fall back to GeneralError, and EMV
 * falls back to EmvError.Fail. The show-form and numeric-input converters have no default and
 * return null, their "no error". Only the EMV converter checks for a null argument; in the others
 * a null input throws NullPointerException at the switch.
 */
package com.fenterio.terminal.ingenico.error;

import com.fenterio.terminal.ingenico.IngenicoCardReadExitStatus;
import com.fenterio.terminal.ingenico.IngenicoEmvErrorResponseCode;
import com.fenterio.terminal.ingenico.IngenicoMacValueCalculationResponseStatus;
import com.fenterio.terminal.ingenico.IngenicoMacValueVerificationResponseStatus;
import com.fenterio.terminal.ingenico.IngenicoNumericInputExitStatus;
import com.fenterio.terminal.ingenico.IngenicoPinEntryResponseStatus;
import com.fenterio.terminal.ingenico.IngenicoShowFormExitStatus;
import com.fenterio.terminal.ingenico.IngenicoSignatureCaptureResponseStatus;
import com.alnolix.rba_sdk.ERROR_ID;

public class IngenicoRbaErrorMapper {
	
	/**
	 * Converts Ingenico RBA SDK error code to Ingenico Wrapper error.
	 * Returns null on success; codes without a specific mapping become GeneralError.
	 */
	public static IngenicoRbaWrapperError convertRbaErrorToWrapperError(ERROR_ID errorID) {
		IngenicoRbaWrapperError wrapperError = IngenicoRbaWrapperError.GeneralError.GeneralError;
		
		// Switching on a null enum throws NullPointerException, so errorID must not be null.
		switch (errorID) {
			// RESULT_SUCCESS is the only code that produces null here; every other code yields an
			// error value.
			case RESULT_SUCCESS:
				wrapperError = null;
				break;
			case RESULT_ERROR_ALREADY_CONNECTED:
				wrapperError = IngenicoRbaWrapperError.CommunicationError.AlreadyConnected;
				break;
			case RESULT_ERROR_IO_COMMUNICATION:
				wrapperError = IngenicoRbaWrapperError.CommunicationError.IoError;
				break;
			case RESULT_ERROR_NOT_CONNECTED:
				wrapperError = IngenicoRbaWrapperError.CommunicationError.DeviceNotConnected;
				break;
			case RESULT_ERROR_NOT_INITIALIZED:
				wrapperError = IngenicoRbaWrapperError.ConfigurationError.RbaNotInitialized;
				break;
			case RESULT_ERROR_NOT_PAIRED:
				wrapperError = IngenicoRbaWrapperError.CommunicationError.DeviceNotPaired;
				break;
			case RESULT_ERROR_TERMINAL_LOCKED:
				wrapperError = IngenicoRbaWrapperError.DeviceError.TerminalLocked;
				break;
			
			// These codes are listed but give the same result as default. For example,
			// RESULT_ERROR_TIMEOUT yields GeneralError rather than a CommunicationError value.
			case RESULT_ERROR: //This value indicates that the API operation has failed.
			case RESULT_ERROR_BUFFER_SIZE: //Buffer size is incorrect.
			case RESULT_ERROR_FILE_OPERATION: //File operation failed.
			case RESULT_ERROR_INVALID_RESPONSE: //Protocol message contains invalid data.
			case RESULT_ERROR_JVM: //Internal JVM error
			case RESULT_ERROR_MEMORY: //Insufficient memory is available
			case RESULT_ERROR_NOT_AVAILABLE: //Requested info is not available within this context
			case RESULT_ERROR_PARAMETER: //Invalid parameter.
			case RESULT_ERROR_PARAMETER_LEN: //Parameter length is invalid.
			case RESULT_ERROR_TIMEOUT: //Timeout expired while sending or receiving data.
			case RESULT_ERROR_UNSUPPORTED: //Operation is not supported.
				wrapperError = IngenicoRbaWrapperError.GeneralError.GeneralError;
				break;	
			default:
				wrapperError = IngenicoRbaWrapperError.GeneralError.GeneralError;
				break;
		}
		
		return wrapperError;
	}
	
	public static IngenicoRbaWrapperError convertCardReadErrorToWrapperError(IngenicoCardReadExitStatus cardReadExitStatus) {
		IngenicoRbaWrapperError wrapperError = IngenicoRbaWrapperError.GeneralError.GeneralError;
		
		// No branch assigns null, so every exit status, listed or not, yields an error value.
		// UNKNOWN and unlisted statuses both become GeneralError.
		switch (cardReadExitStatus) {
			case UNKNOWN:
				wrapperError = IngenicoRbaWrapperError.GeneralError.GeneralError;
				break;
			case BAD_READ:
				wrapperError = IngenicoRbaWrapperError.CardReadError.BadRead;
				break;
			case BUTTON_PRESSED:
				wrapperError = IngenicoRbaWrapperError.CardReadError.ButtonPressed;
				break;
			case CANCELLED_ON_DEVICE:
				wrapperError = IngenicoRbaWrapperError.CardReadError.CancelledOnDevice;
				break;
			case CARD_DECLINED:
				wrapperError = IngenicoRbaWrapperError.CardReadError.CardDeclined;
				break;				
			case ENCRYPTION_FAILED:
				wrapperError = IngenicoRbaWrapperError.CardReadError.EncryptionFailure;
				break;
			case INVALID_PROMPT:
				wrapperError = IngenicoRbaWrapperError.CardReadError.InvalidPrompt;
				break;
			default:
				wrapperError = IngenicoRbaWrapperError.GeneralError.GeneralError;
				break;
		}
		
		return wrapperError;
	}
	
	public static IngenicoRbaWrapperError convertShowFormErrorToWrapperError(IngenicoShowFormExitStatus showFormExitStatus) {
		IngenicoRbaWrapperError wrapperError = null; //statuses without a mapping mean "no error"
		
		// With no default, any status outside the four listed keeps the null above. UNKNOWN is the
		// exception that maps to GeneralError instead of null.
		switch (showFormExitStatus) {
			case FORM_DECLINED:
				wrapperError = IngenicoRbaWrapperError.ShowFormError.Declined;
				break;
			case INVALID_FORM:
				wrapperError = IngenicoRbaWrapperError.ShowFormError.InvalidForm;
				break;
			case INVALID_PROMPT:
				wrapperError = IngenicoRbaWrapperError.ShowFormError.InvalidPrompt;
				break;
			case UNKNOWN:
				wrapperError = IngenicoRbaWrapperError.GeneralError.GeneralError;
				break;
		}
		
		return wrapperError;
	}
	
	public static IngenicoRbaWrapperError convertNumericInputErrorToWrapperError(IngenicoNumericInputExitStatus numInputExitStatus) {
		IngenicoRbaWrapperError wrapperError = null; //statuses without a mapping mean "no error"
		
		// Statuses outside the seven listed return null. CANCELLED_ON_DEVICE maps to the
		// numeric-input cancel value, not the card-read one.
		switch (numInputExitStatus) {
			case INVALID_FORM:
				wrapperError = IngenicoRbaWrapperError.NumericInputError.InvalidForm;
				break;
			case INVALID_INPUT_FORMAT:
				wrapperError = IngenicoRbaWrapperError.NumericInputError.InvalidInputFormat;
				break;
			case INVALID_PROMPT:
				wrapperError = IngenicoRbaWrapperError.NumericInputError.InvalidPrompt;
				break;
			case INPUT_DECLINED:
				wrapperError = IngenicoRbaWrapperError.NumericInputError.InputDeclined;
				break;	
			case ERROR_RETURNING_RESPONSE:
				wrapperError = IngenicoRbaWrapperError.NumericInputError.ErrorReturningResponse;
				break;
			case CANCELLED_ON_DEVICE:
				wrapperError = IngenicoRbaWrapperError.NumericInputError.CancelledNumericInputOnDevice;
				break;
			case UNKNOWN:
				wrapperError = IngenicoRbaWrapperError.GeneralError.GeneralError;
				break;
		}
		
		return wrapperError;
	}
	
	public static IngenicoRbaWrapperError convertSignatureCaptureErrorToWrapperError(IngenicoSignatureCaptureResponseStatus signatureCaptureResponseStatus) {
		IngenicoRbaWrapperError wrapperError = IngenicoRbaWrapperError.GeneralError.GeneralError;
		
		// Button and cancel key presses map to separate values. Every other status, including
		// UNKNOWN, becomes GeneralError, so a non-null result is always returned.
		switch (signatureCaptureResponseStatus) {
			case ERROR_STATE_SAVE:
				wrapperError = IngenicoRbaWrapperError.SignatureCaptureError.UnableToSaveState;
				break;
			case INVALID_PROMPT:
				wrapperError = IngenicoRbaWrapperError.SignatureCaptureError.InvalidPrompt;
				break;
			case KEY_PRESSED_BUTTON:
				wrapperError = IngenicoRbaWrapperError.SignatureCaptureError.ButtonPressed;
				break;
			case KEY_PRESSED_CANCEL:
				wrapperError = IngenicoRbaWrapperError.SignatureCaptureError.CancelledOnDevice;
				break;
			case UNKNOWN:
				wrapperError = IngenicoRbaWrapperError.GeneralError.GeneralError;
				break;
			default:
				wrapperError = IngenicoRbaWrapperError.GeneralError.GeneralError;
				break;
		}
		
		return wrapperError;
	}
	
	public static IngenicoRbaWrapperError convertPinEntryErrorToWrapperError(IngenicoPinEntryResponseStatus pinEntryResponse) {
		IngenicoRbaWrapperError wrapperError = IngenicoRbaWrapperError.GeneralError.GeneralError;
		
		// Each listed status has its own PinEntryError value. UNKNOWN and anything unlisted become
		// GeneralError, so this never yields null.
		switch (pinEntryResponse) {
			case ACCOUNT_NUMBER_MISMATCH:
				wrapperError = IngenicoRbaWrapperError.PinEntryError.AccountNumberMismatch;
				break;
			case CANCELLED_ON_DEVICE:
				wrapperError = IngenicoRbaWrapperError.PinEntryError.CancelledOnDevice;
				break;
			case INVALID_KEY_INDEX:
				wrapperError = IngenicoRbaWrapperError.PinEntryError.InvalidKeyIndex;
				break;
			case INVALID_PROMPT:
				wrapperError = IngenicoRbaWrapperError.PinEntryError.InvalidPrompt;
				break;
			case PIN_KEY_PRESSED:
				wrapperError = IngenicoRbaWrapperError.PinEntryError.PinKeyPressed;
				break;
			case PIN_TOO_SHORT:
				wrapperError = IngenicoRbaWrapperError.PinEntryError.PinLengthTooShort;
				break;
			case REQUEST_DECLINED:
				wrapperError = IngenicoRbaWrapperError.PinEntryError.RequestDeclined;
				break;
			case UNKNOWN:
				wrapperError = IngenicoRbaWrapperError.GeneralError.GeneralError;
				break;
			default:
				wrapperError = IngenicoRbaWrapperError.GeneralError.GeneralError;
				break;
		}
		
		return wrapperError;
	}
	
	public static IngenicoRbaWrapperError convertEmvErrorCode(IngenicoEmvErrorResponseCode emvErrorResponse) {
		// Checked before the switch because switching on null would throw. A null code yields
		// null, the same result the other mappers use for no error.
		if (emvErrorResponse == null)
		{
			return null;
		}
		
		IngenicoRbaWrapperError wrapperError = null;
		
		switch (emvErrorResponse) {
			
			case APPLICATION_BLOCKED:
				wrapperError = IngenicoRbaWrapperError.EmvError.ApplicationBlocked;
				break;
			// Both authorization failures collapse into ResponseTimeout, so a caller cannot tell a
			// failed send from a timed-out response.
			case AUTH_REQUEST_SENT_FAILED:
			case AUTH_RESPONSE_TIMEOUT:
				wrapperError = IngenicoRbaWrapperError.EmvError.ResponseTimeout;
				break;
			case CARD_APPLICATION_BLOCKED:
				wrapperError = IngenicoRbaWrapperError.EmvError.CardApplicationBlocked;
				break;
			case CARD_APPLICATION_EXPIRED:
				wrapperError = IngenicoRbaWrapperError.EmvError.CardApplicationExpired;
				break;
			case CARD_DATA_INVALID:
				wrapperError = IngenicoRbaWrapperError.EmvError.CardDataInvalid;
				break;
			case CARD_DATA_INVALID_NO_FALLBACK:
				wrapperError = IngenicoRbaWrapperError.EmvError.CardDataInvalidNoFallback;
				break;
			case CARD_NOT_SUPPORTED:
				wrapperError = IngenicoRbaWrapperError.EmvError.CardNotSupported;
				break;
			case CARD_REMOVED_PREMATURELY:
				wrapperError = IngenicoRbaWrapperError.EmvError.CardRemoved;
				break;
			// These two EMV codes map into the card-read category and give the same value as a
			// card read cancelled on the device.
			case CONFIRMATION_RESPONSE_FAILED:
			case TRANSACTION_CANCELLED:
				wrapperError = IngenicoRbaWrapperError.CardReadError.CancelledOnDevice;
				break;
			// Every unlisted EMV code becomes EmvError.Fail, so a non-null input never produces
			// null.
			default:
				wrapperError = IngenicoRbaWrapperError.EmvError.Fail;
				break;
		}
		
		return wrapperError;
	}
	
	public static IngenicoRbaWrapperError convertMacValueCalculationErrorToWrapperError(IngenicoMacValueCalculationResponseStatus macValResponseErrorCode) {
		IngenicoRbaWrapperError wrapperError = IngenicoRbaWrapperError.GeneralError.GeneralError;
		
		switch (macValResponseErrorCode) {
			// FAILURE yields CalculationFailure here, while the verification mapper yields
			// VerificationFailure. SECURITY_APPLICATION_ERROR maps to the same SecurityAppError in
			// both.
			case FAILURE:
				wrapperError = IngenicoRbaWrapperError.MacSecurityError.CalculationFailure;
				break;
			case SECURITY_APPLICATION_ERROR:
				wrapperError = IngenicoRbaWrapperError.MacSecurityError.SecurityAppError;
				break;
			case UNKNOWN:
				wrapperError = IngenicoRbaWrapperError.GeneralError.GeneralError;
				break;
			default:
				wrapperError = IngenicoRbaWrapperError.GeneralError.GeneralError;
				break;
		}
		return wrapperError;
	}

	public static IngenicoRbaWrapperError convertMacValueVerificationErrorToWrapperError(IngenicoMacValueVerificationResponseStatus macValResponseErrorCode) {
		IngenicoRbaWrapperError wrapperError = IngenicoRbaWrapperError.GeneralError.GeneralError;
		
		switch (macValResponseErrorCode) {
			// Mirrors the calculation mapper except for FAILURE; UNKNOWN and unlisted statuses
			// fall back to GeneralError.
			case FAILURE:
				wrapperError = IngenicoRbaWrapperError.MacSecurityError.VerificationFailure;
				break;
			case SECURITY_APPLICATION_ERROR:
				wrapperError = IngenicoRbaWrapperError.MacSecurityError.SecurityAppError;
				break;
			case UNKNOWN:
				wrapperError = IngenicoRbaWrapperError.GeneralError.GeneralError;
				break;
			default:
				wrapperError = IngenicoRbaWrapperError.GeneralError.GeneralError;
				break;
		}
		return wrapperError;
	}

}
