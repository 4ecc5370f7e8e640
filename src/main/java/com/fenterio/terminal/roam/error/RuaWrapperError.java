/*
 * Defines a closed set of error values for the reader wrapper. Each value is a static final
 * instance of a category subclass and wraps one Code constant, whose integer places it in a
 * numeric range by thousands. The category subclasses have private constructors, so their
 * instances are the constants declared here. Callers such as RuaErrorMapper hand these shared
 * instances around and read getCode(), then getCode().getCode() for the number.
 */
package com.fenterio.terminal.roam.error;

public abstract class RuaWrapperError {


    /**
     * Numbers are grouped by thousands: 1000s general, 2000s communication, 3000s device, 4000s
     * configuration, 5000s card read, 8000s amount entry, 9000s form and input, 11000s EMV, 12000s
     * cardholder verification, 13000s keys, 14000s configuration update and 15000s gratuity.
     */
    public enum Code {
        GeneralError(1000),
        InvalidOperationParameters(1001),
        Timeout(1002),

        DeviceNotConnected(2000),
        AlreadyConnected(2001),
        IoError(2002),
        DeviceNotPaired(2003),
        BluetoothNotSupported(2004),
        DeviceFailedToPair(2005),
        DevicePairingNotSupported(2006),
        PairingInProgress(2007),
        DeviceSearchInProgress(2008),
        DeviceAlreadyPaired(2009),

        TerminalLocked(3000),
        DeviceHardReset(3001),
        BatteryLow(3002),

        RuaNotInitialized(4000),
        CardEntryMethodNotSupported(4001),
        KeysInvalid(4002),

        BadRead(5000),
        CancelledCardReadOnDevice(5001),
        ButtonPressed(5002),
        InvalidCardReadPrompt(5003),
        EncryptionFailure(5004),
        CardDeclined(5005),
        MaxReadAttemptsExceeded(5006),
        CardMustBeRemoved(5007),
        NoAvailableModes(5008),
        /**
         * Card read codes continue sequentially from 5000; a new card read code would take the
         * next unused number in this range.
         */
        EncryptionFailureToRetrieveKsn(5009),        
        InvalidTrackData(5010),
        CardExpired(5011),
        CardNotYetValid(5012),
        
        CancelledAmountVerificationOnDevice(8000),
        AmountTooLarge(8001),
        AmountTooSmall(8002),

        InvalidForm(9000),
        InvalidPrompt(9001),
        Declined(9002),
        InvalidInputFormat(9003),
        ErrorReturningResponse(9004),
        CancelledNumericInputOnDevice(9005),

        Fail(11000),
        ResponseTimeout(11001),
        CardRemoved(11002),
        CardNotSupported(11003),
        CardApplicationBlocked(11004),
        CardDataInvalid(11005),
        CardDataInvalidNoFallback(11006),
        CardApplicationExpired(11007),
        CardDeclinedTransactionOffline(11008),
        CardApprovedTransactionOffline(11009),
        CardBlocked(11010),
        DuplicateAid(11011),
        ApplicationListEmpty(11012),

        CardholderVerificationFailed(12000),
        CardholderVerificationNotSpecified(12001),

        KeysNotProvided(13000),
        WriteKeysFileFailed(13001),

        ConfigurationUpdateFailed(14000),
        ModelNotSupported(14001),
        
        GratuityCancelledQuickValueSelectionOnDevice(15000),
        GratuityDeclinedGratuityOnDevice(15001);

        /**
         * Each constant's integer is fixed at declaration. For example, Code.CardBlocked.getCode()
         * returns 11010.
         */
        private int code;

        Code(int code) {
            this.code = code;
        }

        public int getCode() {
            return this.code;
        }
    }

    /**
     * Set once by the constructor; no setter exists, so an instance keeps its code for life.
     */
    private Code code;

    public Code getCode() {
        return code;
    }

    /**
     * Protected so that only subclasses can create instances, and each one passes the Code it
     * represents.
     */
    protected RuaWrapperError(Code code) {
        this.code = code;
    }

    /**
     * There is no equals override, so equality is identity; because each constant is a single
     * shared instance, == and equals agree.
     */
    @Override
    public String toString() {
        // Prints the enum constant's name, not its number, followed by Object's
        // class-name-and-hash text. For example, GeneralError.TimeOut prints code(Timeout)
        // followed by the GeneralError class name and a hash.
        return "RuaWrapperError: code(" + getCode().toString() + ") instance(" + super.toString() + ")";
    }

    public static class GeneralError extends RuaWrapperError {
        /**
         * The field shares its class's name, so outside code reaches it as
         * GeneralError.GeneralError, as the mapper's preset does.
         */
        public static final GeneralError GeneralError = new GeneralError(Code.GeneralError);
        public static final GeneralError InvalidOperationParameters = new GeneralError(Code.InvalidOperationParameters);
        /**
         * The field is spelled TimeOut but wraps Code.Timeout, so toString shows "Timeout".
         */
        public static final GeneralError TimeOut =  new GeneralError(Code.Timeout);
        private GeneralError(Code code) {
            super(code);
        }
    }

    public static class CommunicationError extends RuaWrapperError {
        /**
         * These communication errors cover connection, I/O and Bluetooth pairing states, all in
         * the 2000 range.
         */
        public static final CommunicationError DeviceNotConnected = new CommunicationError(Code.DeviceNotConnected);
        public static final CommunicationError AlreadyConnected = new CommunicationError(Code.AlreadyConnected);
        public static final CommunicationError IoError = new CommunicationError(Code.IoError);
        public static final CommunicationError DeviceNotPaired = new CommunicationError(Code.DeviceNotPaired);
        public static final CommunicationError BluetoothNotSupported = new CommunicationError(Code.BluetoothNotSupported);
        public static final CommunicationError DeviceFailedToPair = new CommunicationError(Code.DeviceFailedToPair);
        public static final CommunicationError DevicePairingNotSupported = new CommunicationError(Code.DevicePairingNotSupported);
        public static final CommunicationError PairingInProgress = new CommunicationError(Code.PairingInProgress);
        public static final CommunicationError DeviceSearchInProgress = new CommunicationError(Code.DeviceSearchInProgress);
        public static final CommunicationError DeviceAlreadyPaired = new CommunicationError(Code.DeviceAlreadyPaired);

        private CommunicationError(Code code) {
            super(code);
        }
    }

    public static class DeviceError extends RuaWrapperError {
        /**
         * Device state errors in the 3000 range; BatteryLow is the one produced by the mapper's
         * battery case.
         */
        public static final DeviceError TerminalLocked = new DeviceError(Code.TerminalLocked);
        public static final DeviceError DeviceHardReset = new DeviceError(Code.DeviceHardReset);
        public static final DeviceError BatteryLow = new DeviceError(Code.BatteryLow);

        private DeviceError(Code code) {
            super(code);
        }
    }

    public static class ConfigurationError extends RuaWrapperError {
        /**
         * Setup errors in the 4000 range; KeysInvalid is where the mapper sends every key and
         * secure-area failure.
         */
        public static final ConfigurationError RuaNotInitialized = new ConfigurationError(Code.RuaNotInitialized);
        public static final ConfigurationError CardEntryMethodNotSupported = new ConfigurationError(Code.CardEntryMethodNotSupported);
        public static final ConfigurationError KeysInvalid = new ConfigurationError(Code.KeysInvalid);

        private ConfigurationError(Code code) {
            super(code);
        }
    }

    public static class CardReadError extends RuaWrapperError {
        public static final CardReadError BadRead = new CardReadError(Code.BadRead);
        /**
         * Some field names differ from the codes they wrap: CancelledOnDevice holds
         * CancelledCardReadOnDevice and InvalidPrompt holds InvalidCardReadPrompt, so toString
         * shows the Code name.
         */
        public static final CardReadError CancelledOnDevice = new CardReadError(Code.CancelledCardReadOnDevice);
        public static final CardReadError ButtonPressed = new CardReadError(Code.ButtonPressed);
        public static final CardReadError InvalidPrompt = new CardReadError(Code.InvalidCardReadPrompt);
        public static final CardReadError EncryptionFailure = new CardReadError(Code.EncryptionFailure);
        public static final CardReadError CardDeclined = new CardReadError(Code.CardDeclined);
        public static final CardReadError MaxReadAttemptsExceeded = new CardReadError(Code.MaxReadAttemptsExceeded);
        public static final CardReadError CardMustBeRemoved = new CardReadError(Code.CardMustBeRemoved);
        public static final CardReadError NoAvailableModes = new CardReadError(Code.NoAvailableModes);
        public static final CardReadError EncryptionFailureToRetrieveKsn = new CardReadError(Code.EncryptionFailureToRetrieveKsn);
        public static final CardReadError InvalidTrackData = new CardReadError(Code.InvalidTrackData);
        public static final CardReadError CardExpired = new CardReadError(Code.CardExpired);
        public static final CardReadError CardNotYetValid = new CardReadError(Code.CardNotYetValid);

        private CardReadError(Code code) {
            super(code);
        }
    }

    public static class EmvError extends RuaWrapperError {
        /**
         * EMV kernel outcomes in the 11000 range, covering both failures and offline approve or
         * decline results.
         */
        public static final EmvError Fail = new EmvError(Code.Fail);
        public static final EmvError ResponseTimeout = new EmvError(Code.ResponseTimeout);
        public static final EmvError CardRemoved = new EmvError(Code.CardRemoved);
        public static final EmvError CardNotSupported = new EmvError(Code.CardNotSupported);
        public static final EmvError CardApplicationBlocked = new EmvError(Code.CardApplicationBlocked);
        public static final EmvError CardDataInvalid = new EmvError(Code.CardDataInvalid);
        public static final EmvError CardDataInvalidNoFallback = new EmvError(Code.CardDataInvalidNoFallback);
        public static final EmvError CardApplicationExpired = new EmvError(Code.CardApplicationExpired);
        public static final EmvError CardDeclinedTransactionOffline = new EmvError(Code.CardDeclinedTransactionOffline);
        public static final EmvError CardApprovedTransactionOffline = new EmvError(Code.CardApprovedTransactionOffline);
        public static final EmvError CardBlocked = new EmvError(Code.CardBlocked);
        public static final EmvError DuplicateAid = new EmvError(Code.DuplicateAid);
        public static final EmvError ApplicationListEmpty = new EmvError(Code.ApplicationListEmpty);

        private EmvError(Code code) {
            super(code);
        }
    }

    public static class ConfigurationUpdateError extends RuaWrapperError {
        /**
         * Results of a configuration update, in the 14000 range.
         */
        public static final ConfigurationUpdateError ConfigurationUpdateFailed = new ConfigurationUpdateError(Code.ConfigurationUpdateFailed);
        public static final ConfigurationUpdateError ModelNotSupported = new ConfigurationUpdateError(Code.ModelNotSupported);

        private ConfigurationUpdateError(Code code) {
            super(code);
        }
    }

    public static class TransactionError extends RuaWrapperError {
        /**
         * Cardholder verification outcomes in the 12000 range.
         */
        public static final TransactionError CardholderVerificationFailed = new TransactionError(Code.CardholderVerificationFailed);
        public static final TransactionError CardholderVerificationNotSpecified = new TransactionError(Code.CardholderVerificationNotSpecified);

        private TransactionError(Code code) {
            super(code);
        }
    }

    public static class KeysUpdateError extends RuaWrapperError {
        /**
         * Key file provisioning errors in the 13000 range; they are separate from
         * ConfigurationError.KeysInvalid, which reports keys the reader rejected.
         */
        public static final KeysUpdateError KeysNotProvided = new KeysUpdateError(Code.KeysNotProvided);
        public static final KeysUpdateError WriteKeysFileFailed = new KeysUpdateError(Code.WriteKeysFileFailed);

        private KeysUpdateError(Code code) {
            super(code);
        }
    }
    
    public static class GratuityFlowError extends RuaWrapperError {
    	/**
    	 * Field names drop the Gratuity prefix that their Code constants carry, so toString shows
    	 * the longer Code name.
    	 */
    	public static final GratuityFlowError CancelledQuickValueSelectionOnDevice = new GratuityFlowError(Code.GratuityCancelledQuickValueSelectionOnDevice);
    	public static final GratuityFlowError DeclinedGratuityOnDevice = new GratuityFlowError(Code.GratuityDeclinedGratuityOnDevice);
    	
    	private GratuityFlowError(Code code) {
            super(code);
        }
    }
}
