package com.fenterio.terminal.roam.models;

/**
 * BOTH is its own value, so code that handles FIRMWARE or FENTERIO alone must handle BOTH as well.
 */
public enum UpdateType {
    FIRMWARE,
    FENTERIO,
    BOTH
}
