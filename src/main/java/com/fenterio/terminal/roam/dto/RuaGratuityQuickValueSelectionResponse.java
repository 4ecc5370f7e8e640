/*
 * Carries a single RuaGratuityQuickValueSelection set at construction and exposed through one
 * getter; with no setter, the choice stays fixed for the life of the object.
 */
package com.fenterio.terminal.roam.dto;

import com.fenterio.terminal.roam.gratuity.RuaGratuityQuickValueSelection;

public class RuaGratuityQuickValueSelectionResponse {
    private RuaGratuityQuickValueSelection gratuityQuickValueSelection = null;

    public RuaGratuityQuickValueSelectionResponse(RuaGratuityQuickValueSelection gratuityQuickValueSelection) {
        this.gratuityQuickValueSelection = gratuityQuickValueSelection;
    }

    public RuaGratuityQuickValueSelection getGratuityQuickValueSelection() {
        return this.gratuityQuickValueSelection;
    }
}
