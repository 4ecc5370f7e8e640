/*
 * Screens and outcomes of the gratuity flow; advanceState switches on these values.
 */
package com.fenterio.terminal.ingenico.gratuity;

public enum GratuityFlowState {
    
    NOT_STARTED, 
    QUICK_VALUE_SELECTION,
    VERIFY_VALUE,
    CANCELLATION_CONFIRMATION,
    VALUE_CUSTOM_ENTRY,
    FINALIZED,
    CANCELLED
}
