/* Stand-in for the mobile card reader SDK (com.roam.roamreaderunifiedapi), which no registry serves: only the members the wrapper calls. */
package com.roam.roamreaderunifiedapi.constants;

public enum Command {
    RetrieveKSN, ResetDevice, ReadVersion, ReadCapabilities, WaitForMagneticCardSwipe, StopWaitingForMagneticCardSwipe, GenerateBeep, CancelWait, EncryptedDataStatus, SubmitAIDsList, SubmitContactlessAIDsList, ClearAIDsList, SubmitPublicKey, RevokePublicKey, ClearPublicKeys, ConfigureUserInterfaceOptions, ConfigureAmountDOLData, ConfigureOnlineDOLData, ConfigureResponseDOLData, EMVStartTransaction, EMVFinalApplicationSelection, EMVTransactionData, EMVCompleteTransaction, EMVTransactionStop, RawCommand, DisplayControl, DisplayText, KeyPadControl, ReadKeypad, LoadSessionKey, ConfigureContactlessOnlineDOLData, ConfigureContactlessResponseDOLData, UpdateFirmware, EnableFirmwareUpdateMode, ConfigureContactlessTransaction, BatteryInfo, DeviceStatistics, EnableContactless, DisableContactless, EnergySaverModeTime, ShutDownModeTime
}
