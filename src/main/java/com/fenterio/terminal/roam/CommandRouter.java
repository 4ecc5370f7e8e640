/*
 * Takes a reader command and a response handler and branches on the command inside the
 * constructor. Each listed case ends at once with break, and commands not listed match no case, so
 * building one has no effect beyond creating the object. Because the switch is over an enum, a
 * null command throws a NullPointerException before any case is reached.
 */
package com.fenterio.terminal.roam;

import com.roam.roamreaderunifiedapi.callback.DeviceResponseHandler;
import com.roam.roamreaderunifiedapi.constants.Command;

public class CommandRouter {

	public CommandRouter(Command command, DeviceResponseHandler responseHandler) {
		
		switch (command){
		case RetrieveKSN:
			break;
		case ResetDevice:
			break;
		case ReadVersion:
			break;
		case ReadCapabilities:
			break;
		case WaitForMagneticCardSwipe:
			break;
		case StopWaitingForMagneticCardSwipe:
			break;
		case GenerateBeep:
			break;
		case CancelWait:
			break;
		case EncryptedDataStatus:
			break;
		case SubmitAIDsList:
			break;
		case SubmitContactlessAIDsList:
			break;
		case ClearAIDsList:
			break;
		case SubmitPublicKey:
			break;
		case RevokePublicKey:
			break;
		case ClearPublicKeys:
			break;
		case ConfigureUserInterfaceOptions:
			break;
		case ConfigureAmountDOLData:
			break;
		case ConfigureOnlineDOLData:
			break;
		case ConfigureResponseDOLData:
			break;
		case EMVStartTransaction:
			break;
		case EMVFinalApplicationSelection:
			break;
		case EMVTransactionData:
			break;
		case EMVCompleteTransaction:
			break;
		case EMVTransactionStop:
			break;
		case RawCommand:
			break;
		case DisplayControl:
			break;
		case DisplayText:
			break;
		case KeyPadControl:
			break;
		case ReadKeypad:
			break;
		case LoadSessionKey:
			break;
		case ConfigureContactlessOnlineDOLData:
			break;
		case ConfigureContactlessResponseDOLData:
			break;
		case UpdateFirmware:
			break;
		case EnableFirmwareUpdateMode:
			break;
		case ConfigureContactlessTransaction:
			break;
		case BatteryInfo:
			break;
		case DeviceStatistics:
			break;
		case EnableContactless:
			break;
		case DisableContactless:
			break;
		case EnergySaverModeTime:
			break;
		case ShutDownModeTime:
			break;
		}
		
	}
}
