package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLMoney;

import java.math.BigDecimal;

/**
 * One gratuity choice a card reader offers the cardholder: a percentage of the amount, or a fixed
 * amount.
 */
public class ECLGratuityQuickValue {

    public enum ECLGratuityQuickValueType {
        PERCENTAGE,
        MONETARY_AMOUNT
    }

    private final ECLGratuityQuickValueType valueType;
    private final Object value;

    public ECLGratuityQuickValue(BigDecimal percentage) {
        this.valueType = ECLGratuityQuickValueType.PERCENTAGE;
        this.value = percentage;
    }

    public ECLGratuityQuickValue(ECLMoney amount) {
        this.valueType = ECLGratuityQuickValueType.MONETARY_AMOUNT;
        this.value = amount;
    }

    public ECLGratuityQuickValueType getValueType() {
        return valueType;
    }

    /**
     * A BigDecimal percentage for PERCENTAGE, an ECLMoney for MONETARY_AMOUNT.
     */
    public Object getValue() {
        return value;
    }
}
