/*
 * Converts a gratuity quick value into the other form, a money amount or a percentage, relative to
 * a transaction amount. Percentages are divided by 100 before multiplying. Money-to-percent ratios
 * are rounded half-up to one decimal place.
 */
package com.fenterio.terminal.ingenico.util;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLMoneyUtil;
import com.fenterio.terminal.ingenico.gratuity.GratuityQuickValue;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class GratuityCalculator {

    /**
     * Filled once at class load with 15, 18 and 20 percent. getQuickValues returns this same list
     * instance to every caller.
     */
    private static final List<GratuityQuickValue> QUICK_VALUES = new ArrayList<>();

    static {
        QUICK_VALUES.add(new GratuityQuickValue(new BigDecimal("15.00")));
        QUICK_VALUES.add(new GratuityQuickValue(new BigDecimal("18.00")));
        QUICK_VALUES.add(new GratuityQuickValue(new BigDecimal("20.00")));
    }

    public static List<GratuityQuickValue> getQuickValues() {
        return QUICK_VALUES;
    }

    public static ECLMoney calculateTipMoney(GratuityQuickValue quickValue, ECLMoney transactionAmount) {
        if (quickValue.getType() == GratuityQuickValue.GratuityQuickValueType.MONETARY_AMOUNT) {
            return (ECLMoney) quickValue.getValue();
        } else {
            BigDecimal percent = (BigDecimal) quickValue.getValue();
            // A percent of 15.00 becomes 0.1500 before the multiply. The product is then shifted
            // two more places left before being minted in the transaction's currency.
            BigDecimal tipValue = ECLMoneyUtil.multiplyAsBigDecimal(transactionAmount, percent.scaleByPowerOfTen(-2)).movePointLeft(2);
            return ECLMoneyUtil.mintMoneyFromBigDecimal(transactionAmount.getCurrencyCode(), tipValue);
        }
    }

    public static BigDecimal calculateTipPercentage(GratuityQuickValue quickValue, ECLMoney transactionAmount) {
        if (quickValue.getType() == GratuityQuickValue.GratuityQuickValueType.PERCENTAGE) {
            return (BigDecimal) quickValue.getValue();
        } else {
            ECLMoney eclMoney = (ECLMoney) quickValue.getValue();
            BigDecimal tipValue = new BigDecimal(eclMoney.getAmount()).scaleByPowerOfTen(2);
            // The tip times 100 is divided by the transaction amount, for example 300 * 100 / 2000
            // = 15.0. A zero transaction amount makes BigDecimal.divide throw ArithmeticException.
            return tipValue.divide(new BigDecimal(transactionAmount.getAmount()), 1, RoundingMode.HALF_UP);
        }
    }

    public static BigDecimal calculatePercentage(ECLMoney transactionAmount, ECLMoney gratuityAmount) {
        BigDecimal tipValue = new BigDecimal(gratuityAmount.getAmount()).scaleByPowerOfTen(2);
        return tipValue.divide(new BigDecimal(transactionAmount.getAmount()), 1, RoundingMode.HALF_UP);
    }

}
