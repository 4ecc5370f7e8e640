package com.fenterio.terminal.roam.transaction.listener;

import com.fenterio.terminal.roam.RuaWrapperStatus;

/**
 * Status of the gratuity input step.
 */
public interface GratuityInputListener {
    void onStatusChanged(RuaWrapperStatus status);
}
