/*
 * Lists the outcome codes a check scan result can carry, from Success through device, image, MICR
 * and communication faults to the accept or reject reported when an operation completes.
 */
package com.fenterio.commerce.datatype.checkreader;

public enum ECLCheckScanResultCode {
    Success,
    OperationNotSupported,
    DuplexNotSupported,
    FrankingNotSupported,
    Timeout,
    DeviceFault,
    ImageFault,
    MicrFault,
    TrackFault,
    ScannerFault,
    GeneralInformation,
    GeneralError,
    Aborted,
    InUseByOtherUser,
    CommunicationError,
    MicrMissing,
    MicrRejects,
    CheckAcceptedOnCompleteOperation,
    CheckRejectedOnCompleteOperation
}
