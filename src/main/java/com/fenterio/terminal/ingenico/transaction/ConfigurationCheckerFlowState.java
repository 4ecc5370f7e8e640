/*
 * Stages of a configuration check, from not started through waiting for session keys to finalized.
 */
package com.fenterio.terminal.ingenico.transaction;

public enum ConfigurationCheckerFlowState {
	NOT_STARTED, CHECK_FOR_SESSION_KEYS, WAIT_FOR_REQUESTED_SESSION_KEYS, FINALIZED
}
