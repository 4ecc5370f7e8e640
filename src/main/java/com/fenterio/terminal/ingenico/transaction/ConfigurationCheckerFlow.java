/*
 * Runs the terminal configuration check as a small state machine driven through a
 * CommandDispatcher registered with the shared EventCallbackHandler2. start() replaces any earlier
 * dispatcher and queues a task that either begins the session-key check or, once the flow has left
 * NotStartedState, releases the dispatcher and reports onDone. The session-key step reports
 * through an adapter: required keys are forwarded, failure releases the dispatcher and reports the
 * error, and completion moves to FinalizedState2, releases the dispatcher and reports onReady. A
 * hard reset response seen by the dispatcher is reported as an error.
 */
package com.fenterio.terminal.ingenico.transaction;

import com.fenterio.commerce.datatype.ECLSessionKeyType;
import com.fenterio.terminal.ingenico.Action;
import com.fenterio.terminal.ingenico.CommandDispatcher;
import com.fenterio.terminal.ingenico.EventCallbackHandler2;
import com.fenterio.terminal.ingenico.HardResetResponse;
import com.fenterio.terminal.ingenico.IngenicoRbaWrapperStatus;
import com.fenterio.terminal.ingenico.ResponseVisitorAdapter;
import com.fenterio.terminal.ingenico.error.IngenicoRbaWrapperError;

import java.util.EnumSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigurationCheckerFlow {
    private static final Logger log = LoggerFactory.getLogger(ConfigurationCheckerFlow.class);

    /**
     * Null while no check is running; created in start() and dropped by releaseCommandProcessor or
     * finish.
     */
    private CommandDispatcher commandProcessor = null;
    private EventCallbackHandler2 processorRegistry = null;
    /**
     * Starts as NotStartedState and nothing here sets it back, so each flow instance runs the
     * session-key check at most once.
     */
    private ConfigurationCheckerState state = new NotStartedState();
    /**
     * onDone and onSessionKeys call it without a null check, so set it before start(); the notify
     * helpers skip a null listener.
     */
    private SessionKeyFlowListener listener = null;

    public ConfigurationCheckerFlow(EventCallbackHandler2 processorRegistry) {
        this.processorRegistry = processorRegistry;
    }

    public void start() {
        // Drops a dispatcher left by an earlier start so two are never registered at once.
        releaseCommandProcessor();
        commandProcessor = new CommandDispatcher(new DeviceResetHandler());
        processorRegistry.addProcessor(commandProcessor);
        dispatchCommand(new Action() {
            @Override
            public void execute() {
                // NotStartedState returns true, so the first start runs the check. After finish
                // the state is FinalizedState2, which returns false, so a second start only releases
                // the dispatcher and calls onDone.
                if (state.isTerminal()) {
                    notifyStatus(IngenicoRbaWrapperStatus.CONFIGURATION_CHECKER_STARTED);

                    runCheckForSessionKeys();
                } else {
                    releaseCommandProcessor();
                    listener.onDone();
                }
            }
        });
    }

    private void releaseCommandProcessor() {
        if (commandProcessor != null) {
            processorRegistry.removeProcessor(commandProcessor);
            commandProcessor.stop();
            commandProcessor = null;
        }
    }

    public void setListener(SessionKeyFlowListener listener) {
        this.listener = listener;
    }

    private void notifyStatus(IngenicoRbaWrapperStatus status) {
        if (listener != null) {
            listener.onStatusUpdate(status);
        }
    }

    private void notifyCompleted() {
        if (listener != null) {
            listener.onReady();
        }
    }

    private void notifyError(IngenicoRbaWrapperError error) {
        if (listener != null) {
            listener.onError(error);
        }
    }

    /**
     * Without a dispatcher the command is logged and dropped, not run inline.
     */
    private void dispatchCommand(Action command) {
        if (commandProcessor != null) {
            commandProcessor.addTask(command);
        } else {
            log.error("no processor for command");
        }
    }

    /**
     * Only CHECK_FOR_SESSION_KEYS leads to finish; once finish has set FinalizedState2, whose
     * state is FINALIZED, a repeated completion callback falls through the switch and does
     * nothing.
     */
    private void processState() {
        state.getState();

        switch (state.getState()) {
            case CHECK_FOR_SESSION_KEYS:
                finish();
                break;
        }
    }

    private void finish() {
        if (commandProcessor != null) {
            processorRegistry.removeProcessor(commandProcessor);
            commandProcessor.stop();
            commandProcessor = null;
        }

        // The state changes before onReady, so a start() made from inside onReady sees a
        // non-terminal state and takes the onDone path.
        setState(new FinalizedState2());

        notifyCompleted();
    }

    private void runCheckForSessionKeys() {
        SessionKeysFlowListener sessionKeysListener = new SessionKeysFlowListener() {
            @Override
            public void onStatusUpdate(IngenicoRbaWrapperStatus status) {
                notifyStatus(status);
            }

            @Override
            public void onSessionKeysRequired(EnumSet<ECLSessionKeyType> requiredKeys) {
                // The dispatcher stays registered and the state stays CHECK_FOR_SESSION_KEYS while
                // keys load; a load completion re-runs the check and comes back here or to
                // onCheckComplete.
                listener.onSessionKeys(requiredKeys);
            }

            @Override
            public void onCheckFailed(IngenicoRbaWrapperError error) {
                log.error("[INGENICO] - ConfigurationCheckerFlow :: onCheckForSessionKeysFailed -> " + error);

                // The state is left as CheckSessionKeysState, so a later start() on this flow goes
                // to onDone instead of re-checking.
                releaseCommandProcessor();
                notifyError(error);
            }

            @Override
            public void onReset() {
                processState();
            }

            @Override
            public void onCheckComplete() {
                onReset();
            }
        };

        CheckSessionKeysState checkSessionKeysState = new CheckSessionKeysState();
        // Set before enter() because enter may report completion synchronously, and processState
        // only finishes while the current state is CHECK_FOR_SESSION_KEYS.
        setState(checkSessionKeysState);

        checkSessionKeysState.setListener(sessionKeysListener);
        checkSessionKeysState.enter();
    }

    private void setState(ConfigurationCheckerState state) {
        if (this.state == null) {
            // Only logs; the assignment below still happens, even for null.
            log.error("unexpected null for currentConfigurationCheckerState");
        }
        if (state == null) {
            log.error("setting currentConfigurationCheckerState to null");
        }
        this.state = state;
    }

    private class DeviceResetHandler extends ResponseVisitorAdapter {

        @Override
        public void visit(HardResetResponse command) {
            // Reported without releasing the dispatcher or changing the state; other response
            // types are left to ResponseVisitorAdapter.
            notifyError(IngenicoRbaWrapperError.DeviceError.DeviceHardReset);
        }
    }
}
