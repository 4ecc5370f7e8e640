/*
 * Shows a language choice form on the device and applies the answer: start stores the listener,
 * wrapper and offered languages, onEnter sends the form through an IngenicoOperation, and
 * handleMessage reads the form result. Key 1, 2 or 3 sets English, Spanish or French on the device
 * and reports it to the LanguageChangeListener; any other key is reported as a cancelled language
 * selection, and failed form exits are mapped to wrapper errors. The flow state and data given to
 * the constructor are only stored and handed back by their getters.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.commerce.datatype.ECLLanguageCode;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapper;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;
import com.fenterio.terminal.ingenico.IngenicoShowFormExitStatus;
import com.fenterio.terminal.ingenico.IngenicoVariableCommands;
import com.fenterio.terminal.ingenico.keys.IngenicoOperation;
import com.fenterio.terminal.ingenico.dto.IngenicoChangeLanguageRequest;
import com.fenterio.terminal.ingenico.dto.IngenicoChangeLanguageResponse;
import com.fenterio.terminal.ingenico.error.IngenicoRbaErrorMapper;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.operation.callback.ChangeLanguageCallback;
import com.fenterio.terminal.ingenico.transaction.listener.LanguageChangeListener;
import com.alnolix.rba_sdk.MESSAGE_ID;
import com.alnolix.rba_sdk.PARAMETER_ID;
import com.alnolix.rba_sdk.RBA_API;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * TransactionState for when the language of any textual aspect
 * of the reader/terminal is being changed.
 */
public class ChangeLanguageState extends TransactionState implements ChangeLanguageCallback {

    private static final Logger LOGGER = LoggerFactory.getLogger(ChangeLanguageState.class);



    private LanguageChangeListener listener = null;
    private IngenicoOperation formRequester = null;
    private IngenicoRbaErrorMapper errorMapper = new IngenicoRbaErrorMapper();

    private List<ECLLanguageCode> languageCodes;

    private IngenicoRbaWrapper wrapper;
    private final TransactionFlowState transactionFlowState;
    private final Map<String, Object> stateData;

    /**
     * Keeps the flow state and state data passed in; within this class they are only read back
     * through the getters.
     */
    public ChangeLanguageState(final TransactionFlowState transactionFlowState,
                               final Map<String, Object> stateData) {
        this.transactionFlowState = transactionFlowState;
        this.stateData = stateData;
    }

    public void start(IngenicoRbaWrapper wrapper, LanguageChangeListener listener, List<ECLLanguageCode> languageCodes) {

        this.listener = listener;
        this.languageCodes = languageCodes;

        formRequester = new IngenicoOperation(wrapper);
        formRequester.setLanguageListener(this);

        this.wrapper = wrapper;
    }

    @Override
    public TransactionFlowState getFlowState() {
        return TransactionFlowState.CHANGE_LANGUAGE;
    }

    @Override
    public void onEnter() {
        sendLanguageRequest();
    }

    private void sendLanguageRequest() {
        formRequester.changeLanguage(new IngenicoChangeLanguageRequest(languageCodes));
    }

    @Override
    public void handleMessage(MESSAGE_ID messageId) {

        if (messageId == MESSAGE_ID.M24_FORM_ENTRY) {

            // The raw exit type is kept because the timeout branch below compares the string
            // itself.
            String type = RBA_API.GetParam(PARAMETER_ID.P24_RES_EXIT_TYPE);
            IngenicoShowFormExitStatus status = IngenicoShowFormExitStatus.getExitStatusById(type);

            if (status == IngenicoShowFormExitStatus.SUCCESS) {

                String keyId = RBA_API.GetParam(PARAMETER_ID.P24_RES_KEYID);
                // Key IDs 1 to 3 are fixed to English, Spanish and French, and the device language
                // is set before the listener is told.
                switch (keyId) {

                    case "1":
                        IngenicoVariableCommands.setLanguage(wrapper, ECLLanguageCode.ENGLISH);
                        listener.onLanguageChanged(new IngenicoChangeLanguageResponse(ECLLanguageCode.ENGLISH));
                        break;

                    case "2":
                        IngenicoVariableCommands.setLanguage(wrapper, ECLLanguageCode.SPANISH);
                        listener.onLanguageChanged(new IngenicoChangeLanguageResponse(ECLLanguageCode.SPANISH));
                        break;

                    case "3":
                        IngenicoVariableCommands.setLanguage(wrapper, ECLLanguageCode.FRENCH);
                        listener.onLanguageChanged(new IngenicoChangeLanguageResponse(ECLLanguageCode.FRENCH));
                        break;

                    default:
                        // Any other key ID is reported as CancelledLanguageSelectionOnDevice.
                        listener.onError(IngenicoRbaWrapperError.GratuityFlowError.CancelledLanguageSelectionOnDevice);
                        break;
                }
            }
            else if ("8".equals(type)) {
                // Exit type "8" is only logged; the listener gets neither a result nor an error.
                LOGGER.warn("ChangeLanguageTransactionState: This is a TIMEOUT on the form; though, we should not encounter that here");
            }
            else {

                IngenicoRbaWrapperError error = IngenicoRbaErrorMapper.convertShowFormErrorToWrapperError(status);
                listener.onError(error);
            }
        }
        else {

            logUnhandledMessage(messageId);
        }
    }

    @Override
    public void onError(IngenicoRbaWrapperError error) {
        // Errors from the form request go straight to the listener.
        listener.onError(error);
    }

    @Override
    public void onChangeLanguageStarted() {
        listener.onStatusUpdate(IngenicoRbaWrapperStatus.CHANGE_LANGUAGE_STARTED);
    }

    public TransactionFlowState getTransactionFlowState() {
        return transactionFlowState;
    }

    public Map<String, Object> getStateData() {
        return stateData;
    }
}
