/*
 * Carries the single ECLEmvApplication passed to the constructor; there is no setter, so a null
 * passed in stays null.
 */
package com.fenterio.terminal.roam.dto;

import com.fenterio.commerce.datatype.ECLEmvApplication;

public class RuaEmvApplicationSelectionResponse {
    private ECLEmvApplication application = null;

    public RuaEmvApplicationSelectionResponse(ECLEmvApplication application) {
        this.application = application;
    }

    public ECLEmvApplication getApplication() {
        return application;
    }
}
