/*
 * A boolean value with a third constant, UNKNOWN, beside TRUE and FALSE.
 */
package com.fenterio.terminal.roam.models;

public enum TriStateBoolean {
    TRUE,
    FALSE,
    UNKNOWN
}
