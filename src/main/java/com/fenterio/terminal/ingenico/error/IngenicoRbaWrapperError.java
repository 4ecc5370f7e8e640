/*
 * Typed, fixed error values, each tying a category class to one numeric code. The abstract base
 * stores a Code and prints it. Each nested subclass has a private constructor and a few public
 * static final instances, so callers pass around and compare these shared objects instead of
 * building new ones. The Code enum holds the numbers, mostly grouped into blocks of thousands by
 * category. Nothing in the file changes a stored code after construction.
 */
package com.fenterio.terminal.ingenico.error;

/**
 * The base class is abstract and its constructor is protected, so every value is an instance of
 * some subclass. The category is therefore the runtime class, and the detail is the Code.
 */
public abstract class IngenicoRbaWrapperError {
    /**
     * This field is assigned only in the constructor and has no setter, so each instance keeps the
     * code it was built with for its whole life.
     */
    private Code code;

    /**
     * This getter returns the enum constant, not the number. Call getCode() on the result to get
     * the int, for example 7002 for PinEntryError.CancelledOnDevice.
     */
    public Code getCode() {
        return code;
    }

    /**
     * The code is stored without a null check. If a subclass passed null, getCode() would return
     * null and toString() would throw NullPointerException. Every instance in this file passes a
     * non-null constant.
     */
    protected IngenicoRbaWrapperError(Code code) {
        this.code = code;
    }

    @Override
    public String toString() {
        // This prints the enum constant's name, not the field name or the number.
        // PinSecurityError.LoadFailure prints "PinSessionKeyLoadFailure", and
        // CardReadError.CancelledOnDevice prints "CancelledCardReadOnDevice".
        return code.toString();
    }

    /**
     * All error classes here follow the same pattern: a private constructor plus static instances.
     * Code outside IngenicoRbaWrapperError cannot create more instances, so reference comparison
     * against these fields is reliable.
     */
    public static class PinSecurityError extends IngenicoRbaWrapperError {
        /**
         * The field name is shorter than its code name. Logs built from toString() will show
         * "PinSessionKeyLoadFailure", not "LoadFailure".
         */
        public static final PinSecurityError LoadFailure = new PinSecurityError(Code.PinSessionKeyLoadFailure);
        public static final PinSecurityError PinSessionKeyNotLoaded = new PinSecurityError(Code.PinSessionKeyNotLoaded);

        private PinSecurityError(Code code) {
            super(code);
        }
    }

    /**
     * These six constants all map to codes 16000 to 16005, in the same order as they are declared
     * here.
     */
    public static class MacSecurityError extends IngenicoRbaWrapperError {
        public static final MacSecurityError CalculationFailure = new MacSecurityError(Code.MacValueCalculationFailure);
        public static final MacSecurityError SecurityAppError = new MacSecurityError(Code.MacValueSecurityAppError);
        public static final MacSecurityError VerificationFailure = new MacSecurityError(Code.MacValueVerificationFailure);
        public static final MacSecurityError MacSessionKeyNotLoaded = new MacSecurityError(Code.MacSessionKeyNotLoaded);
        public static final MacSecurityError MacSessionKeyLengthInvalid = new MacSecurityError(Code.MacSessionKeyLengthInvalid);
        public static final MacSecurityError OriginalMacValueNotInvalid = new MacSecurityError(Code.OriginalMacValueNotInvalid);

        private MacSecurityError(Code code) {
            super(code);
        }
    }

    /**
     * The field order here differs from the numeric order. DeclinedGratuityOnDevice is 15001,
     * while the two language-related cancellations are 15002 and 15003.
     */
    public static class GratuityFlowError extends IngenicoRbaWrapperError {
        public static final GratuityFlowError CancelledQuickValueSelectionOnDevice = new GratuityFlowError(Code.GratuityCancelledQuickValueSelectionOnDevice);
        public static final GratuityFlowError CancelledLanguageSelectionOnDevice = new GratuityFlowError(Code.GratuityCancelledLanguageSelectionOnDevice);
        public static final GratuityFlowError ChangeLanguageRequestedOnDevice = new GratuityFlowError(Code.GratuityCancelledBecauseChangeLanguageRequestedOnDevice);
        public static final GratuityFlowError DeclinedGratuityOnDevice = new GratuityFlowError(Code.GratuityDeclinedGratuityOnDevice);

        private GratuityFlowError(Code code) {
            super(code);
        }
    }

    /**
     * Codes 14000 and 14001 belong to this category.
     */
    public static class ConfigurationUpdateError extends IngenicoRbaWrapperError {
        public static final ConfigurationUpdateError ConfigurationUpdateFailed = new ConfigurationUpdateError(Code.ConfigurationUpdateFailed);
        public static final ConfigurationUpdateError ModelNotSupported = new ConfigurationUpdateError(Code.ModelNotSupported);

        private ConfigurationUpdateError(Code code) {
            super(code);
        }
    }

    /**
     * Codes 13000 and 13001 belong to this category.
     */
    public static class KeysUpdateError extends IngenicoRbaWrapperError {
        public static final KeysUpdateError KeysNotProvided = new KeysUpdateError(Code.KeysNotProvided);
        public static final KeysUpdateError WriteKeysFileFailed = new KeysUpdateError(Code.WriteKeysFileFailed);

        private KeysUpdateError(Code code) {
            super(code);
        }
    }

    /**
     * Codes 12000 to 12002 belong to this category, in declaration order.
     */
    public static class TransactionError extends IngenicoRbaWrapperError {
        public static final TransactionError CardholderVerificationFailed = new TransactionError(Code.CardholderVerificationFailed);
        public static final TransactionError CardholderVerificationNotSpecified = new TransactionError(Code.CardholderVerificationNotSpecified);
        public static final TransactionError TransactionTypeInvalidOrNotSpecified = new TransactionError(Code.TransactionTypeInvalidOrNotSpecified);

        private TransactionError(Code code) {
            super(code);
        }
    }

    /**
     * The nine constants run from 11000 to 11008 in declaration order. Fail uses the bare code
     * name Fail, so toString() prints just "Fail".
     */
    public static class EmvError extends IngenicoRbaWrapperError {
        public static final EmvError Fail = new EmvError(Code.Fail);
        public static final EmvError ResponseTimeout = new EmvError(Code.ResponseTimeout);
        public static final EmvError CardRemoved = new EmvError(Code.CardRemoved);
        public static final EmvError CardNotSupported = new EmvError(Code.CardNotSupported);
        public static final EmvError CardApplicationBlocked = new EmvError(Code.CardApplicationBlocked);
        public static final EmvError CardDataInvalid = new EmvError(Code.CardDataInvalid);
        public static final EmvError CardDataInvalidNoFallback = new EmvError(Code.CardDataInvalidNoFallback);
        public static final EmvError CardApplicationExpired = new EmvError(Code.CardApplicationExpired);
        public static final EmvError ApplicationBlocked = new EmvError(Code.ApplicationBlocked);

        private EmvError(Code code) {
            super(code);
        }
    }

    /**
     * This category has a single value, code 10000. It is the only block at ten thousand.
     */
    public static class PredefinedMessageError extends IngenicoRbaWrapperError {
        public static final PredefinedMessageError MessageTypeNotProvided = new PredefinedMessageError(Code.MessageTypeNotProvided);

        private PredefinedMessageError(Code code) {
            super(code);
        }
    }

    /**
     * This class shares the 9000 block with ShowFormError. Its InvalidForm, InvalidPrompt and
     * InputDeclined use the same Code constants as ShowFormError's InvalidForm, InvalidPrompt and
     * Declined.
     */
    public static class NumericInputError extends IngenicoRbaWrapperError {
        public static final NumericInputError InvalidForm = new NumericInputError(Code.InvalidForm);
        public static final NumericInputError InvalidPrompt = new NumericInputError(Code.InvalidPrompt);
        public static final NumericInputError InvalidInputFormat = new NumericInputError(Code.InvalidInputFormat);
        /**
         * The field name differs from the code. This constant returns Code.Declined (9002) and
         * prints "Declined".
         */
        public static final NumericInputError InputDeclined = new NumericInputError(Code.Declined);
        public static final NumericInputError ErrorReturningResponse = new NumericInputError(Code.ErrorReturningResponse);
        public static final NumericInputError CancelledNumericInputOnDevice = new NumericInputError(Code.CancelledNumericInputOnDevice);

        private NumericInputError(Code code) {
            super(code);
        }
    }

    /**
     * These three instances are distinct objects from the NumericInputError ones with the same
     * codes. Checking getCode() alone cannot tell, for example, ShowFormError.InvalidForm from
     * NumericInputError.InvalidForm. Use the instance itself or instanceof to tell them apart.
     */
    public static class ShowFormError extends IngenicoRbaWrapperError {
        public static final ShowFormError InvalidForm = new ShowFormError(Code.InvalidForm);
        public static final ShowFormError InvalidPrompt = new ShowFormError(Code.InvalidPrompt);
        public static final ShowFormError Declined = new ShowFormError(Code.Declined);

        private ShowFormError(Code code) {
            super(code);
        }
    }

    /**
     * Codes 8000 to 8002 belong to this category. CancelledOnDevice maps to
     * CancelledAmountVerificationOnDevice, so its printed name is longer than the field name.
     */
    public static class AmountVerificationError extends IngenicoRbaWrapperError {
        public static final AmountVerificationError CancelledOnDevice = new AmountVerificationError(Code.CancelledAmountVerificationOnDevice);
        public static final AmountVerificationError AmountTooLarge = new AmountVerificationError(Code.AmountTooLarge);
        public static final AmountVerificationError AmountTooSmall = new AmountVerificationError(Code.AmountTooSmall);

        private AmountVerificationError(Code code) {
            super(code);
        }
    }

    /**
     * The eight constants cover codes 7000 to 7007. Several field names are shorter than their
     * codes. InvalidPrompt, for instance, is InvalidPinEntryPrompt (7004), which keeps it distinct
     * from the form prompt code 9001.
     */
    public static class PinEntryError extends IngenicoRbaWrapperError {
        public static final PinEntryError AccountNumberNotProvided = new PinEntryError(Code.AccountNumberNotProvided);
        public static final PinEntryError AccountNumberMismatch = new PinEntryError(Code.AccountNumberMismatch);
        public static final PinEntryError CancelledOnDevice = new PinEntryError(Code.CancelledPinEntryOnDevice);
        public static final PinEntryError InvalidKeyIndex = new PinEntryError(Code.InvalidKeyIndex);
        public static final PinEntryError InvalidPrompt = new PinEntryError(Code.InvalidPinEntryPrompt);
        public static final PinEntryError PinKeyPressed = new PinEntryError(Code.PinKeyPressed);
        public static final PinEntryError PinLengthTooShort = new PinEntryError(Code.PinLengthTooShort);
        public static final PinEntryError RequestDeclined = new PinEntryError(Code.RequestDeclined);

        private PinEntryError(Code code) {
            super(code);
        }
    }

    /**
     * Codes 6000 to 6004 belong to this category. ButtonPressed maps to ButtonPressedSignature
     * (6002), not to the card-read code ButtonPressed (5002), even though the field names match.
     */
    public static class SignatureCaptureError extends IngenicoRbaWrapperError {
        public static final SignatureCaptureError NoSignatureDataAvailable = new SignatureCaptureError(Code.NoSignatureDataAvailable);
        public static final SignatureCaptureError CancelledOnDevice = new SignatureCaptureError(Code.CancelledSignatureOnDevice);
        public static final SignatureCaptureError ButtonPressed = new SignatureCaptureError(Code.ButtonPressedSignature);
        public static final SignatureCaptureError InvalidPrompt = new SignatureCaptureError(Code.InvalidSignaturePrompt);
        public static final SignatureCaptureError UnableToSaveState = new SignatureCaptureError(Code.UnableToSaveState);

        private SignatureCaptureError(Code code) {
            super(code);
        }
    }

    /**
     * The nine constants cover codes 5000 to 5008. Several share field names with other classes,
     * such as CancelledOnDevice, ButtonPressed and InvalidPrompt, but they use card-read-specific
     * codes.
     */
    public static class CardReadError extends IngenicoRbaWrapperError {
        public static final CardReadError BadRead = new CardReadError(Code.BadRead);
        public static final CardReadError CancelledOnDevice = new CardReadError(Code.CancelledCardReadOnDevice);
        public static final CardReadError ButtonPressed = new CardReadError(Code.ButtonPressed);
        public static final CardReadError InvalidPrompt = new CardReadError(Code.InvalidCardReadPrompt);
        public static final CardReadError EncryptionFailure = new CardReadError(Code.EncryptionFailure);
        public static final CardReadError CardDeclined = new CardReadError(Code.CardDeclined);
        public static final CardReadError MaxReadAttemptsExceeded = new CardReadError(Code.MaxReadAttemptsExceeded);
        public static final CardReadError CardMustBeRemoved = new CardReadError(Code.CardMustBeRemoved);
        public static final CardReadError NoAvailableModes = new CardReadError(Code.NoAvailableModes);

        private CardReadError(Code code) {
            super(code);
        }
    }

    /**
     * Code 4000 is the only value in this category.
     */
    public static class ConfigurationError extends IngenicoRbaWrapperError {
        public static final ConfigurationError RbaNotInitialized = new ConfigurationError(Code.RbaNotInitialized);

        private ConfigurationError(Code code) {
            super(code);
        }
    }

    /**
     * Codes 3000 and 3001 belong to this category.
     */
    public static class DeviceError extends IngenicoRbaWrapperError {
        public static final DeviceError TerminalLocked = new DeviceError(Code.TerminalLocked);
        public static final DeviceError DeviceHardReset = new DeviceError(Code.DeviceHardReset);

        private DeviceError(Code code) {
            super(code);
        }
    }

    /**
     * Codes 2000 to 2003 belong to this category, in declaration order.
     */
    public static class CommunicationError extends IngenicoRbaWrapperError {
        public static final CommunicationError DeviceNotConnected = new CommunicationError(Code.DeviceNotConnected);
        public static final CommunicationError AlreadyConnected = new CommunicationError(Code.AlreadyConnected);
        public static final CommunicationError IoError = new CommunicationError(Code.IoError);
        public static final CommunicationError DeviceNotPaired = new CommunicationError(Code.DeviceNotPaired);

        private CommunicationError(Code code) {
            super(code);
        }
    }

    /**
     * Codes 1000 and 1001 belong to this category.
     */
    public static class GeneralError extends IngenicoRbaWrapperError {
        /**
         * The field has the same name as its class. From outside, GeneralError.GeneralError is the
         * instance, and its getCode() returns Code.GeneralError (1000).
         */
        public static final GeneralError GeneralError = new GeneralError(Code.GeneralError);
        public static final GeneralError InvalidOperationParameters = new GeneralError(Code.InvalidOperationParameters);

        private GeneralError(Code code) {
            super(code);
        }
    }

    /**
     * The numbers are set explicitly rather than taken from ordinal(). Reordering constants
     * therefore changes ordinal() and values() order but not getCode(). All 69 numbers are
     * distinct, so a number maps back to at most one constant.
     */
    public enum Code {
        /**
         * Blocks go up by thousands per area: 1000 general, 2000 communication, 3000 device, 4000
         * configuration, and so on up to 17000 PIN session keys. The 9000 block is shared between
         * numeric input and form display.
         */
        GeneralError(1000),
        InvalidOperationParameters(1001),
        DeviceNotConnected(2000),
        AlreadyConnected(2001),
        IoError(2002),
        DeviceNotPaired(2003),
        TerminalLocked(3000),
        DeviceHardReset(3001),
        RbaNotInitialized(4000),
        BadRead(5000),
        CancelledCardReadOnDevice(5001),
        ButtonPressed(5002),
        InvalidCardReadPrompt(5003),
        EncryptionFailure(5004),
        CardDeclined(5005),
        MaxReadAttemptsExceeded(5006),
        CardMustBeRemoved(5007),
        NoAvailableModes(5008),
        NoSignatureDataAvailable(6000),
        CancelledSignatureOnDevice(6001),
        ButtonPressedSignature(6002),
        InvalidSignaturePrompt(6003),
        UnableToSaveState(6004),
        AccountNumberNotProvided(7000),
        AccountNumberMismatch(7001),
        CancelledPinEntryOnDevice(7002),
        InvalidKeyIndex(7003),
        InvalidPinEntryPrompt(7004),
        PinKeyPressed(7005),
        PinLengthTooShort(7006),
        RequestDeclined(7007),
        CancelledAmountVerificationOnDevice(8000),
        AmountTooLarge(8001),
        AmountTooSmall(8002),
        InvalidForm(9000),
        InvalidPrompt(9001),
        Declined(9002),
        InvalidInputFormat(9003),
        ErrorReturningResponse(9004),
        CancelledNumericInputOnDevice(9005),
        MessageTypeNotProvided(10000),
        Fail(11000),
        ResponseTimeout(11001),
        CardRemoved(11002),
        CardNotSupported(11003),
        CardApplicationBlocked(11004),
        CardDataInvalid(11005),
        CardDataInvalidNoFallback(11006),
        CardApplicationExpired(11007),
        ApplicationBlocked(11008),
        CardholderVerificationFailed(12000),
        CardholderVerificationNotSpecified(12001),
        TransactionTypeInvalidOrNotSpecified(12002),
        KeysNotProvided(13000),
        WriteKeysFileFailed(13001),
        ConfigurationUpdateFailed(14000),
        ModelNotSupported(14001),
        GratuityCancelledQuickValueSelectionOnDevice(15000),
        GratuityDeclinedGratuityOnDevice(15001),
        GratuityCancelledLanguageSelectionOnDevice(15002),
        GratuityCancelledBecauseChangeLanguageRequestedOnDevice(15003),
        MacValueCalculationFailure(16000),
        MacValueSecurityAppError(16001),
        MacValueVerificationFailure(16002),
        MacSessionKeyNotLoaded(16003),
        MacSessionKeyLengthInvalid(16004),
        OriginalMacValueNotInvalid(16005),
        PinSessionKeyLoadFailure(17000),
        PinSessionKeyNotLoaded(17001);

        /**
         * This int is assigned once per constant, in the enum constructor, and has no setter.
         */
        private int code;

        Code(int code) {
            this.code = code;
        }

        /**
         * This returns the explicit number given to the constant, for example 16003 for
         * MacSessionKeyNotLoaded, regardless of where that constant sits in the declaration list.
         */
        public int getCode() {
            return code;
        }
    }
}
