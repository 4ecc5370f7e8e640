/*
 * Decides whether the terminal still needs session keys and reports the outcome to a
 * SessionKeysFlowListener when the state is entered. Only terminals whose configured country is CA
 * are checked, and any other country completes at once. When a key is missing, a load listener is
 * registered with the configuration helper and the flow listener is told which keys to load. A
 * later load completion re-runs the same check, while a load error detaches the listener and
 * reports failure. Terminal messages are only logged as unhandled.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.commerce.datatype.ECLCountryCode;
import com.fenterio.commerce.datatype.ECLSessionKeyType;
import com.fenterio.terminal.ingenico.IngenicoConfigurationHelper;
import com.fenterio.terminal.ingenico.IngenicoConfigurationHelperProvider;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;
import com.fenterio.terminal.ingenico.operation.callback.SessionKeysLoadListener;
import com.alnolix.rba_sdk.MESSAGE_ID;

import java.util.EnumSet;

public class CheckSessionKeysState extends ConfigurationCheckerState {
    /**
     * Must be set before enter(), since every outcome is reported through it without a null check.
     */
    private SessionKeysFlowListener listener = null;
    private IngenicoConfigurationHelper configurationHelper = IngenicoConfigurationHelperProvider.getConfigurationHelper();
    /**
     * Created on the first registration and kept afterwards; removal from the helper leaves the
     * field set, so later registrations reuse the same instance.
     */
    private SessionKeysLoadListener sessionKeysListener = null;

    public CheckSessionKeysState() {

    }

    public void setListener(SessionKeysFlowListener listener) {
        this.listener = listener;
    }

    @Override
    public ConfigurationCheckerFlowState getState() {
        return ConfigurationCheckerFlowState.CHECK_FOR_SESSION_KEYS;
    }

    @Override
    public void enter() {
        checkSessionKeys();
    }

    @Override
    public void handleMessage(MESSAGE_ID messageId) {
        unhandledMessage(messageId);
    }

    private void checkSessionKeys() {
        boolean keysRequired = false;
        EnumSet<ECLSessionKeyType> keysNeeded = null;

        // Canadian terminals need both the MAC and the PIN session key
        if (configurationHelper.getTerminalCountryCode() == ECLCountryCode.CA) {
            boolean areKeysLoaded = configurationHelper.isMacSessionKeyLoaded()
                    && configurationHelper.isPinSessionKeyLoaded();
            if (!areKeysLoaded) {
                keysRequired = true;
                keysNeeded = EnumSet.of(ECLSessionKeyType.CANADA_MAC, ECLSessionKeyType.CANADA_PIN);
            }
        }

        if (keysRequired) {
            // Registering before notifying lets a load that finishes in response to
            // onSessionKeysRequired reach this state and re-run the check.
            addSessionKeysListener();
            listener.onSessionKeysRequired(keysNeeded);
        } else {
            // Does nothing when no load listener was ever created; after a successful re-run it
            // detaches the load listener so later loads no longer re-run the check.
            removeSessionKeysListener();
            listener.onCheckComplete();
        }
    }

    private void addSessionKeysListener() {
        if (sessionKeysListener == null) {
            sessionKeysListener = new SessionKeysLoadListener() {
                @Override
                public void onSessionKeysLoaded() {
                    // Re-checks from scratch: if both keys are now loaded this ends in
                    // onCheckComplete, otherwise the keys are requested again.
                    checkSessionKeys();
                }

                @Override
                public void onLoadStarted() {

                }

                @Override
                public void onLoadProgress() {

                }

                @Override
                public void onLoadCancelled() {

                }

                @Override
                public void onLoadTimedOut() {

                }

                @Override
                public void onError(IngenicoRbaWrapperError error) {
                    // Detaching before reporting keeps a later load event from re-running a check
                    // that has already failed.
                    removeSessionKeysListener();
                    listener.onCheckFailed(error);
                }

                @Override
                public void onSuccess() {

                }

            };
        }

        IngenicoConfigurationHelperProvider
                .getConfigurationHelper()
                .addInternalSessionKeysLoadOperationListener(sessionKeysListener);
    }

    private void removeSessionKeysListener() {
        if (sessionKeysListener != null) {
            IngenicoConfigurationHelperProvider
                    .getConfigurationHelper()
                    .removeInternalSessionKeysLoadOperationListener(sessionKeysListener);
        }
    }

}
