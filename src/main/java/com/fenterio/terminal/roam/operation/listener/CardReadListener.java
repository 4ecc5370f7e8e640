package com.fenterio.terminal.roam.operation.listener;

/**
 * Held for card-read operations.
 */
public interface CardReadListener {
}
