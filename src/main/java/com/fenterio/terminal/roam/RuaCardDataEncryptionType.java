/*
 * Names the card data encryption scheme; generic TDES DUKPT is the only one.
 */
package com.fenterio.terminal.roam;

public enum RuaCardDataEncryptionType {
    GENERIC_TDES_DUKPT
}
