/* Stand-in for the mobile card reader SDK (com.roam.roamreaderunifiedapi), which no registry serves: only the members the wrapper calls. */
package com.roam.roamreaderunifiedapi.constants;

/** Keys of command and response maps; the EMV data names below also name DOL entries in RoamConfig.json. */
public enum Parameter {
    Command, ResponseCode, ResponseType, ErrorCode, CardType, P2Field, ExtraProgressMessageFlag,
    Track1Data, Track2Data, EncryptedTrack, KSN, PAN, CardExpDate, CardHolderName, POSEntryMode,
    ApplicationIdentifier, ListOfApplicationIdentifiers, EMVTLVData, CryptogramInformationData,
    CardholderVerificationMethodResult, InterfaceDeviceSerialNumber, ReaderVersionInfo, BatteryLevel,
    SystemCountPowerON, SystemCountTotalSwipes, SystemCountBadSwipes, SystemCountFallbackSwipes, SystemCountChipInsertions,
    AmountAuthorizedBinary, AmountAuthorizedNumeric, AmountOtherBinary, AmountOtherNumeric,
    AuthorizationCode, AuthorizationResponseCode, AuthorizationResponseCodeList, ResultofOnlineProcess,
    IssuerAuthenticationData, IssuerScript1, IssuerScript2, DefaultValueForDDOL, OverallContactlessTransactionLimit,
    TerminalActionCodeDefault, TerminalActionCodeDenial, TerminalActionCodeOnline, TerminalApplicationVersionNumber,
    TerminalCapabilities, AdditionalTerminalCapabilities, TerminalCountryCode, TerminalFloorLimit, TerminalIdentification,
    TerminalType, ThresholdValue, TargetPercentage, Maximumtargetpercentage,
    TransactionCurrencyCode, TransactionCurrencyExponent, TransactionDate, TransactionSequenceCounter, TransactionTime,
    TransactionType, ApplicationCryptogram, ApplicationInterchangeProfile, ApplicationTransactionCounter,
    ApplicationPANSequenceNumber, IssuerApplicationData, TerminalVerificationResults, UnpredictableNumber,
    TransactionStatusInformation, DedicatedFileName, CardholderVerificationMethodList
}
