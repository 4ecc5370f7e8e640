package com.fenterio.terminal.roam.operation.listener;

/**
 * Held for contactless operations.
 */
public interface ContactlessListener {
}
