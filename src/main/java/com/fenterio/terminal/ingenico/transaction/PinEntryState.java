/*
 * Runs PIN entry on the device for a given account number and reports the result. start wires the
 * listener and an IngenicoOperation that calls back here, and setAccountNumber supplies the
 * account before onEnter sends the PIN entry request. When the device answers with an M31 PIN
 * entry message, the status is fetched through the same operation. An entered PIN is read back
 * from the wrapper and passed to the listener, and each failure status is mapped to its own PIN
 * entry error.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.terminal.ingenico.IngenicoPinData;
import com.fenterio.terminal.ingenico.IngenicoPinDataReader;
import com.fenterio.terminal.ingenico.IngenicoPinEntryResponseStatus;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;
import com.fenterio.terminal.ingenico.dto.IngenicoPinEntryRequest;
import com.fenterio.terminal.ingenico.error.IngenicoRbaErrorMapper;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.keys.IngenicoOperation;
import com.fenterio.terminal.ingenico.operation.callback.PinEntryCallback;
import com.fenterio.terminal.ingenico.transaction.listener.PinListener;
import com.alnolix.rba_sdk.MESSAGE_ID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PinEntryState extends TransactionState implements PinEntryCallback {
    private static final Logger logger = LoggerFactory.getLogger(PinEntryState.class);

    private IngenicoRbaWrapper rbaWrapper;
    /**
     * Reads the entered PIN data from the wrapper once the device reports PIN_ENTERED.
     */
    IngenicoPinDataReader pinEntryHelper = new IngenicoPinDataReader();
    private PinListener listener = null;
    private IngenicoRbaErrorMapper errorMapper = new IngenicoRbaErrorMapper();

    private IngenicoOperation rbaApi = null;
    private String accountNumber = null;

    public void start(IngenicoRbaWrapper rbaWrapper, PinListener listener) {
        this.listener = listener;
        this.rbaWrapper = rbaWrapper;
        this.rbaApi = new IngenicoOperation(rbaWrapper);
        this.rbaApi.setPinEntryListener(this);
    }

    @Override
    public TransactionFlowState getFlowState() {
        return TransactionFlowState.PIN_ENTRY;
    }

    @Override
    public void onEnter() {
        sendPinEntryRequest();
    }

    @Override
    public void handleMessage(MESSAGE_ID id) {
        if (id == MESSAGE_ID.M31_PIN_ENTRY) {

            // The status comes from the operation created in start, so start must run before this
            // message arrives.
            IngenicoPinEntryResponseStatus responseStatus = rbaApi.getPinEntryStatus();

            switch (responseStatus) {
                // UNKNOWN is reported as a general error, while the remaining failure statuses
                // each map to the matching PIN entry error. Statuses not listed fall to the
                // default and produce no callback.
                case UNKNOWN:
                    onError(IngenicoRbaWrapperError.GeneralError.GeneralError);
                    break;
                case PIN_ENTERED:
                    notifyPinEntered();
                    break;
                case CANCELLED_ON_DEVICE:
                    onError(IngenicoRbaWrapperError.PinEntryError.CancelledOnDevice);
                    break;
                case PIN_TOO_SHORT:
                    onError(IngenicoRbaWrapperError.PinEntryError.PinLengthTooShort);
                    break;
                case INVALID_KEY_INDEX:
                    onError(IngenicoRbaWrapperError.PinEntryError.InvalidKeyIndex);
                    break;
                case PIN_KEY_PRESSED:
                    onError(IngenicoRbaWrapperError.PinEntryError.PinKeyPressed);
                    break;
                case INVALID_PROMPT:
                    onError(IngenicoRbaWrapperError.PinEntryError.InvalidPrompt);
                    break;
                case ACCOUNT_NUMBER_MISMATCH:
                    onError(IngenicoRbaWrapperError.PinEntryError.AccountNumberMismatch);
                    break;
                case REQUEST_DECLINED:
                    onError(IngenicoRbaWrapperError.PinEntryError.RequestDeclined);
                    break;
                default:
                    break;
            }
        } else {
            logUnhandledMessage(id);
        }
    }

    /**
     * Must be set before onEnter; the value is put into the request only when the state is
     * entered.
     */
    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    private void sendPinEntryRequest() {
        IngenicoPinEntryRequest request = new IngenicoPinEntryRequest();
        request.setAccountNumber(accountNumber);

        rbaApi.startPinEntry(request);
    }

    private void notifyPinEntered() {
        IngenicoPinData pinData = pinEntryHelper.readPinData(rbaWrapper);

        // Only this path checks the listener for null; the error and status paths call it
        // directly.
        if (listener != null) {
            listener.onPinEntered(pinData);
        }
    }

    @Override
    public void onError(IngenicoRbaWrapperError error) {
        // Failure statuses from handleMessage are routed through here, as well as errors raised by
        // the operation.
        this.listener.onError(error);
    }

    @Override
    public void onPinEntryStarted() {
        this.listener.onStatusUpdate(IngenicoRbaWrapperStatus.PIN_ENTRY_STARTED);
    }
}
