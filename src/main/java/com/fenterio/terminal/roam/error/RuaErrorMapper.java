/*
 * Translates the reader library's ErrorCode values into the shared RuaWrapperError constants,
 * folding many device codes into fewer wrapper categories. The single static method keeps no state
 * and returns one of the singleton instances declared in RuaWrapperError.
 */
package com.fenterio.terminal.roam.error;

import com.fenterio.terminal.roam.error.RuaWrapperError.CardReadError;
import com.fenterio.terminal.roam.error.RuaWrapperError.CommunicationError;
import com.fenterio.terminal.roam.error.RuaWrapperError.ConfigurationError;
import com.fenterio.terminal.roam.error.RuaWrapperError.DeviceError;
import com.fenterio.terminal.roam.error.RuaWrapperError.EmvError;
import com.fenterio.terminal.roam.error.RuaWrapperError.GeneralError;
import com.roam.roamreaderunifiedapi.constants.ErrorCode;

/**
 * Helper class containing logic related to converting errors from ROAM to RuaWrapperError
 */
public class RuaErrorMapper {

     /**
     * Converts the ROAM ErrorCode to RuaWrapperError.
     * Unmapped or null codes yield GeneralError.
     */
    
	public static RuaWrapperError convertRuaErrorToWrapperError(ErrorCode errorCode){
    	RuaWrapperError wrapperError = GeneralError.GeneralError;

        // A switch on a null enum throws NullPointerException, so this check must come before the
        // switch.
        if (errorCode == null) {
            return wrapperError;
        }
        
        // Adjacent case labels fall through to one assignment. For example, FrameFormatError runs
        // into ByteFormatError's branch and yields CardReadError.BadRead.
        switch(errorCode){
        	case FrameFormatError:
        	case ByteFormatError:
        		wrapperError = CardReadError.BadRead;
        		break;
            // ReaderTimeout becomes GeneralError.TimeOut, while TimeoutExpired below becomes
            // EmvError.ResponseTimeout, so the two timeouts land in different wrapper categories.
            case ReaderTimeout:
            	wrapperError = GeneralError.TimeOut;
            	break;
        	case NonEMVCardOrCardError:
        		wrapperError = CardReadError.BadRead;
        		break;
        	case CardReaderNotConnected:
        		wrapperError = CommunicationError.DeviceNotConnected;
        		break;
        	case ReaderInterrupted:
        		wrapperError = CommunicationError.IoError;
        		break;
        	case ReaderNotInitialized:
        		wrapperError = ConfigurationError.RuaNotInitialized;
        		break;
        	// This gives the same result as the AID mismatch cases further down, so callers cannot
        	// tell them apart from the wrapper alone.
        	case CardInterfaceGeneralError:
        		wrapperError = EmvError.CardNotSupported;
        		break;
            case InvalidParameters:
            case MISSING_MANDATORY_PARAMETERS:
                wrapperError = GeneralError.InvalidOperationParameters;
                break;
            case TimeoutExpired:
            	wrapperError = EmvError.ResponseTimeout;
            	break;
            case CommandCancelledUponReceiptOfACancelWaitCommand:
            	wrapperError = CardReadError.CancelledOnDevice;
            	break;
            case MandatoryEMVTLVDataMissing:
            	wrapperError = EmvError.CardDataInvalid;
            	break;
            case NoMutuallySupportedAIDs:
            case AIDNotInListOfMutuallySupportedAIDs:
            	wrapperError = EmvError.CardNotSupported;
            	break;
            case DuplicateAID:
            	wrapperError = EmvError.DuplicateAid;
            	break;
            case ApplicationBlocked:
            	wrapperError = EmvError.CardApplicationBlocked;
            	break;
            case CardBlocked:
            	wrapperError = EmvError.CardBlocked;
            	break;
            case ExceededAllowedCardInsertions:
            	wrapperError = CardReadError.MaxReadAttemptsExceeded;
            	break;
            case ICCHasBeenInsertedButInsertionWasDisabled:
            	wrapperError = CardReadError.CardMustBeRemoved;
            	break;
			case CardExpired:
				wrapperError = CardReadError.CardExpired;
				break;
			case CardNotYetValid:
				wrapperError = CardReadError.CardNotYetValid;
				break;
            case InvalidTrackData:
            	wrapperError = CardReadError.InvalidTrackData;
            	break;
            // All eight key and secure-area failures collapse to ConfigurationError.KeysInvalid,
            // so the wrapper does not show which key operation failed.
            case TDESDUKPTKeyNotFound:
            case TDESDUKPTPINEncryptionORMACCalculationFailed:
            case TDESDUKPTKeyInjectionFailed:
            case TDESDUKPTPINChangeFailedToCompleteSuccessfully:
            case SecureAreaAlreadyExists:
            case MasterOrSessionKeyNotFound:
            case MasterOrSessionPINEncryptionFailed:
            case MasterOrSessionKCVDoesnotMatch:
            	wrapperError = ConfigurationError.KeysInvalid;
            	break;
            // Both this case and the checksum/decryption group give
            // CardReadError.EncryptionFailure; only KSN retrieval failures get their own value.
            case P2PEncryptionError:
                wrapperError = CardReadError.EncryptionFailure;
                break;
            case SHA1ChecksumDoesnotMatch:
            case SHA1CalculationFailed:
            case PANDecryptionFailed:
            	wrapperError = CardReadError.EncryptionFailure;
            	break;
            case ERROR_READING_KSN:
            case G4X_FAILED_TO_GET_KSN:
                wrapperError = CardReadError.EncryptionFailureToRetrieveKsn;
                break;
            case TRACK_READ_ERROR:
                wrapperError = CardReadError.BadRead;
                break;
            // Low-level audio errors are treated as communication errors
            case FailedToDecodeAudioWaveform:
            case AudioRecordReadDataError:
            case AudioTrackWriteDataError:
                wrapperError = CommunicationError.IoError;
                break;
            // These cases are mapped explicitly to the same value the preset already holds, so
            // they end up the same as unlisted codes.
            case CardReaderGeneralError:
            case ReaderGeneralError:
            case UnknownError:
                wrapperError = GeneralError.GeneralError;
                break;
            case BatteryTooLowError:
                wrapperError = DeviceError.BatteryLow;
                break;
            // Any code without a case keeps the preset GeneralError.
            default:
            	break;
        }
        
        // The result is always one of the static singletons, so callers can compare it with ==
        // against a constant such as EmvError.CardBlocked.
        return wrapperError;
    }
}
