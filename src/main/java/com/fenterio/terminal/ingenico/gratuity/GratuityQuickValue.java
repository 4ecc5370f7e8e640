package com.fenterio.terminal.ingenico.gratuity;

import com.fenterio.commerce.datatype.ECLMoney;

import java.math.BigDecimal;

/**
 * Represents a quick value or quick percentage for a gratuity value.
 *
 * This can be either a monetary amount (MONETARY_AMOUNT) or a
 * percentage-based value (PERCENTAGE).
 *
 */
public class GratuityQuickValue {

    /**
     * The constructor used fixes the type, and neither field changes afterwards.
     */
    private GratuityQuickValueType type = null;
    private Object value = null;

    private GratuityQuickValue() {

    }

    public GratuityQuickValue(ECLMoney value) {
        this.type = GratuityQuickValueType.MONETARY_AMOUNT;
        this.value = value;
    }

    public GratuityQuickValue(BigDecimal value) {
        this.type = GratuityQuickValueType.PERCENTAGE;
        this.value = value;
    }

    public GratuityQuickValueType getType() {
        return type;
    }

    /**
     * Cast according to getType(): an ECLMoney for MONETARY_AMOUNT, a BigDecimal for PERCENTAGE.
     */
    public Object getValue() {
        return value;
    }


    public enum GratuityQuickValueType {
        MONETARY_AMOUNT, PERCENTAGE
    }

}
