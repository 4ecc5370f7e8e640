/*
 * Bundles base amount, gratuity amount, gratuity percentage and final amount for a verification
 * step, all set once in the constructor.
 */
package com.fenterio.terminal.roam.dto;

import com.fenterio.commerce.datatype.ECLMoney;

import java.math.BigDecimal;

public class RuaGratuityValueVerificationRequest {
    private ECLMoney baseAmount = null;
    private ECLMoney gratuityAmount = null;
    private BigDecimal gratuityPercentage = null;
    private ECLMoney finalAmount = null;

    /**
     * Values are stored as given. The constructor does not check that base plus gratuity equals
     * the final amount, or that the percentage matches, so callers must compute them consistently.
     */
    public RuaGratuityValueVerificationRequest(ECLMoney baseAmount, ECLMoney gratuityAmount,BigDecimal gratuityPercentage, ECLMoney finalAmount) {
        this.baseAmount = baseAmount;
        this.gratuityAmount = gratuityAmount;
        this.gratuityPercentage = gratuityPercentage;
        this.finalAmount = finalAmount;
    }

    public ECLMoney getBaseAmount() {
        return this.baseAmount;
    }

    public ECLMoney getGratuityAmount() {
        return this.gratuityAmount;
    }

    public BigDecimal getGratuityPercentage() {
        return this.gratuityPercentage;
    }

    public ECLMoney getFinalAmount() {
        return this.finalAmount;
    }
}
