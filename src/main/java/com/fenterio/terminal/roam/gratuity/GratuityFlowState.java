/*
 * Phases a gratuity flow can be in, as each state reports through getState.
 */
package com.fenterio.terminal.roam.gratuity;

public enum GratuityFlowState {
    NOT_STARTED,
    QUICK_VALUE_SELECTION,
    VERIFY_VALUE,
    CANCELLATION_CONFIRMATION,
    VALUE_CUSTOM_ENTRY,
    FINALIZED,
    CANCELLED
}
