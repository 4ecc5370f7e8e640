/*
 * Reader configuration states, from UNKNOWN and OUT_OF_DATE through UP_TO_DATE and three UPDATE
 * kinds.
 */
package com.fenterio.terminal.roam.models;

public enum ConfigurationState {
    UNKNOWN,
    OUT_OF_DATE,
    UP_TO_DATE,
    UPDATE_SHORT,
    UPDATE_LONG,
    UPDATE_KEY,
}
