/*
 * Computes tip amounts and tip percentages from quick values that hold either a percentage or a
 * fixed monetary amount. The static list supplies three preset percentages.
 * calculateGratuityAmount turns a quick value into money against the purchase amount.
 * calculateGratuityPercentage and calculatePercentage express an amount as a percentage of the
 * purchase, rounded half up to one decimal place.
 */
package com.fenterio.terminal.roam.util;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLMoneyUtil;
import com.fenterio.terminal.roam.gratuity.GratuityQuickValue;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class GratuityCalculator {
    private static final List<GratuityQuickValue> QUICK_VALUES = new ArrayList<GratuityQuickValue>();

    static {
        QUICK_VALUES.add(new GratuityQuickValue(new BigDecimal("15.00")));
        QUICK_VALUES.add(new GratuityQuickValue(new BigDecimal("18.00")));
        QUICK_VALUES.add(new GratuityQuickValue(new BigDecimal("20.00")));
    }

    public static List<GratuityQuickValue> getQuickValues() {
        // Returns the shared static list itself, so a caller that changes it changes the presets
        // for every later caller.
        return QUICK_VALUES;
    }

    public static ECLMoney calculateGratuityAmount(GratuityQuickValue gratuityQuickValue, ECLMoney purchaseAmount) {
        ECLMoney result;
        if (gratuityQuickValue.getType() == GratuityQuickValue.GratuityQuickValueType.MONETARY_AMOUNT) {
            result = (ECLMoney) gratuityQuickValue.getValue();
        } else {
            // Any type other than MONETARY_AMOUNT is treated as a percentage whose value must be a
            // BigDecimal; scaling by ten to the minus two turns 18.00 into 0.1800 before the
            // multiplication.
            BigDecimal multiplikationDecimal = ECLMoneyUtil.multiplyAsBigDecimal(
                            purchaseAmount,
                            ((BigDecimal) gratuityQuickValue.getValue()).scaleByPowerOfTen(-2));

            result = ECLMoneyUtil.mintMoneyFromBigDecimal(purchaseAmount.getCurrencyCode(), multiplikationDecimal);
        }

        return result;
    }

    public static BigDecimal calculateGratuityPercentage(GratuityQuickValue gratuityQuickValue, ECLMoney purchaseAmount) {
        BigDecimal result;
        if (gratuityQuickValue.getType() == GratuityQuickValue.GratuityQuickValueType.PERCENTAGE) {
            result = (BigDecimal) gratuityQuickValue.getValue();
        } else {
            ECLMoney gratuityAmount = (ECLMoney) gratuityQuickValue.getValue();
            BigDecimal gratuityDecimal = new BigDecimal(gratuityAmount.getAmount()).scaleByPowerOfTen(2); // Times 100 to get a percentage
            // Both amounts come from getAmount in the same units, so the units cancel: 300 against
            // 2000 gives 30000 / 2000 = 15.0. A zero purchase amount makes divide throw
            // ArithmeticException.
            result = gratuityDecimal.divide(new BigDecimal(purchaseAmount.getAmount()), 1, RoundingMode.HALF_UP);
        }

        return result;
    }

    public static BigDecimal calculatePercentage(ECLMoney purchaseAmount, ECLMoney amount) {
        BigDecimal gratuityDecimal = new BigDecimal(amount.getAmount()).scaleByPowerOfTen(2); // Times 100 to get a percentage
        // With no quick value involved, 1 against 3 gives 100 / 3, which rounds half up to 33.3.
        BigDecimal result = gratuityDecimal.divide(new BigDecimal(purchaseAmount.getAmount()), 1, RoundingMode.HALF_UP);

        return result;
    }
}
