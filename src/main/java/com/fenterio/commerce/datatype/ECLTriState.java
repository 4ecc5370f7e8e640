/*
 * Three-valued answer; ECLPosEntryModeUtil uses it for card presence.
 */
package com.fenterio.commerce.datatype;

public enum ECLTriState {
    YES,
    NO,
    UNKNOWN,
    ;
}
