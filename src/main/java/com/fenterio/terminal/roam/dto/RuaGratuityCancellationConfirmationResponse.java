/*
 * Reports through didCancelGratuity whether the gratuity was cancelled; the flag is fixed at
 * construction and cannot change afterwards.
 */
package com.fenterio.terminal.roam.dto;

public class RuaGratuityCancellationConfirmationResponse {
    private boolean cancelledGratuity = false;

    public RuaGratuityCancellationConfirmationResponse(boolean cancelledGratuity) {
        this.cancelledGratuity = cancelledGratuity;
    }

    public boolean didCancelGratuity() {
        return this.cancelledGratuity;
    }
}
