/*
 * Holds the custom gratuity amount given at construction; there is no setter, and a null passed in
 * is returned unchanged by the getter.
 */
package com.fenterio.terminal.roam.dto;

import com.fenterio.commerce.datatype.ECLMoney;

public class RuaGratuityCustomValueEntryResponse {
    private ECLMoney customGratuityValue = null;

    public RuaGratuityCustomValueEntryResponse(ECLMoney customGratuityValue) {
        this.customGratuityValue = customGratuityValue;
    }

    public ECLMoney getCustomGratuityValue() {
        return this.customGratuityValue;
    }
}
