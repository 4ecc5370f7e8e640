/*
 * Pairs the quick-selection choice with a gratuity amount, both fixed in the constructor. Neither
 * is checked, so either may be null, and nothing ensures that the amount matches the selection.
 */
package com.fenterio.terminal.roam.dto;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.terminal.roam.gratuity.RuaGratuityQuickValueSelection;

public class RuaGratuityEntryResponse {
    private RuaGratuityQuickValueSelection gratuityQuickSelection = null;
    private ECLMoney gratuityAmount = null;

    public RuaGratuityEntryResponse(RuaGratuityQuickValueSelection gratuityQuickSelection, ECLMoney gratuityAmount) {
        this.gratuityQuickSelection = gratuityQuickSelection;
        this.gratuityAmount = gratuityAmount;
    }

    public ECLMoney getGratuityAmount() {
        return this.gratuityAmount;
    }

    public RuaGratuityQuickValueSelection getGratuityQuickSelection() {
        return this.gratuityQuickSelection;
    }
}
