package com.fenterio.terminal.roam;

/**
 * Tells whether a chip card sits in the reader.
 */
public interface CardStatusProvider {
    IngenicoEmvCardInsertedStatus getCardInsertedStatus();
}
