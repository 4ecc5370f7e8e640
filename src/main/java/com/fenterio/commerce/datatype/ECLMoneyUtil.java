/*
 * Static helpers for arithmetic and formatting on ECLMoney values. Each value holds a long amount
 * in minor units plus a currency code whose fraction digits say how many of those units make one
 * major unit. Add and subtract work directly on the longs. Multiply and divide go through
 * BigDecimal and return an unrounded decimal. mintMoneyFromBigDecimal rounds a decimal in major
 * units back into a long. Formatting scales minor units down by ten to the power of the fraction
 * digits, then hands the result to a locale currency NumberFormat.
 */
package com.fenterio.commerce.datatype;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

public class ECLMoneyUtil {
    /**
     * Shared by multiply and divide; 50 significant digits is far beyond what a long amount needs,
     * so rounding happens only on non-terminating quotients.
     */
    private static MathContext mathContext = new MathContext(50, RoundingMode.HALF_UP);

    /**
     * A null operand counts as zero. The currency comes from first, or from second when first is
     * null or UNKNOWN. Codes are not compared, so the amounts are summed regardless. Java picks
     * this overload over the varargs one for two arguments.
     */
    public static ECLMoney add(ECLMoney first, ECLMoney second) {
        long resultAmount = 0;
        ECLCurrencyCode resultCurrencyCode = ECLCurrencyCode.UNKNOWN;

        if(first != null) {
            resultAmount += first.getAmount();
            resultCurrencyCode = first.getCurrencyCode();
        }
        if(second != null) {
            resultAmount += second.getAmount();
            if(resultCurrencyCode == ECLCurrencyCode.UNKNOWN) {
                resultCurrencyCode = second.getCurrencyCode();
            }
        }
        return new ECLMoney(resultCurrencyCode, resultAmount);
    }

    /**
     * A null money yields just the amount, tagged UNKNOWN.
     */
    public static ECLMoney add(ECLMoney money, long amount) {
        long theAmount = amount;
        ECLCurrencyCode resultCurrencyCode = ECLCurrencyCode.UNKNOWN;

        if(money != null) {
            theAmount += money.getAmount();
            resultCurrencyCode = money.getCurrencyCode();
        }
        return new ECLMoney(resultCurrencyCode, theAmount);
    }

    /**
     * Requires at least one element, all non-null; the result takes the first element's currency
     * without comparing the others.
     */
    public static ECLMoney add(ECLMoney... amounts) {
        long resultAmount = 0;

        for(ECLMoney amount: amounts) {
            resultAmount += amount.getAmount();
        }
        return new ECLMoney(amounts[0].getCurrencyCode(), resultAmount);
    }

    /**
     * A null moneyLeft counts as zero with UNKNOWN currency, so subtracting 300 gives -300.
     */
    public static ECLMoney subtract(ECLMoney moneyLeft, long moneySub) {
        long resultAmount = 0;
        ECLCurrencyCode resultCurrencyCode = ECLCurrencyCode.UNKNOWN;
        if(moneyLeft != null) {
            resultAmount = moneyLeft.getAmount();
            resultCurrencyCode = moneyLeft.getCurrencyCode();
        }
        resultAmount = resultAmount - moneySub;
        return new ECLMoney(resultCurrencyCode, resultAmount);
    }

    /**
     * Returns the same first instance when second is null. Returns null on a null first, on
     * mismatched codes, or on UNKNOWN/UNSET. The code check runs after the equality check, so
     * testing only first covers both.
     */
    public static ECLMoney subtract(ECLMoney first, ECLMoney second) {
        if(first == null) {
            return null;
        }
        if(second == null) {
            return first;
        }
        if(first.getCurrencyCode() != second.getCurrencyCode()) {
            return null;
        }
        if(first.getCurrencyCode() == ECLCurrencyCode.UNKNOWN || first.getCurrencyCode() == ECLCurrencyCode.UNSET) {
            return null;
        }
        long resultAmount = first.getAmount() - second.getAmount();
        return new ECLMoney(first.getCurrencyCode(), resultAmount);
    }

    /**
     * first must be non-null; no currency check is made. A call with exactly two ECLMoney
     * arguments resolves to the stricter overload above.
     */
    public static ECLMoney subtract(ECLMoney first, ECLMoney... amounts) {
        long resultAmount = first.getAmount();
        for(ECLMoney last: amounts) {
            resultAmount -= last.getAmount();
        }
        return new ECLMoney(first.getCurrencyCode(), resultAmount);
    }

    /**
     * The result stays in minor units and is not rounded, e.g. 1999 × 0.5 gives 999.5.
     */
    public static BigDecimal multiplyAsBigDecimal(ECLMoney money, BigDecimal multiplier) {
        return normalizeDecimal(multiplier.multiply(BigDecimal.valueOf(money.getAmount()), mathContext));
    }
    public static BigDecimal divideAsBigDecimal(ECLMoney money, BigDecimal divisor) {
        // A zero divisor throws ArithmeticException; a non-terminating quotient is rounded to 50
        // digits.
        return normalizeDecimal(BigDecimal.valueOf(money.getAmount()).divide(divisor, mathContext));
    }
    /**
     * The decimal is read as major units: 12.345 with 2 fraction digits rounds HALF_UP to 12.35,
     * then shifts to 1235.
     */
    public static ECLMoney mintMoneyFromBigDecimal(ECLCurrencyCode currencyCode, BigDecimal bigDecimal) {
        int requiredScale = currencyCode.getFractionDigits();
        long theAmount = bigDecimal.setScale(requiredScale, RoundingMode.HALF_UP).movePointRight(requiredScale).longValue();
        return new ECLMoney(currencyCode, theAmount);
    }

    public static boolean isNonZero(ECLMoney money) {
        // null counts as zero.
        return !(money == null || money.getAmount() == 0L);
    }

    public static String formatECLMoneyAsStringCurrency(ECLMoney money, Locale locale) {
        return formatECLMoneyAsStringCurrency(money, locale, false);
    }

    /**
     * Formats an ECLMoney amount to a localized Currency String.
     * @param money the money amount
     * @param locale the locale for localization (see {@link Locale})
     * @param allowNoFraction if true, the minimum number of fraction digits is zero
     * @return formatted string (ex: "$2.01"); negative amounts are wrapped in parentheses
     */
    public static String formatECLMoneyAsStringCurrency(ECLMoney money, Locale locale, boolean allowNoFraction) {
        NumberFormat formatter = NumberFormat.getCurrencyInstance(locale);
        // Currency.getInstance throws IllegalArgumentException when the code's string is not an
        // ISO 4217 code.
        Currency usd = Currency.getInstance(money.getCurrencyCode().toString());
        formatter.setCurrency(usd);
        if(allowNoFraction) {
            formatter.setMinimumFractionDigits(0);
        } else {
            formatter.setMinimumFractionDigits(money.getCurrencyCode().getFractionDigits());
        }
        // Caps output at the currency's digits; with allowNoFraction, 200 minor units prints
        // without decimals.
        formatter.setMaximumFractionDigits(money.getCurrencyCode().getFractionDigits());

        if(money.getAmount() >= 0) {
            return formatter.format(toBigDecimal(money));
        } else {
            // Formats the magnitude and wraps it in parentheses instead of using the locale's
            // minus sign.
            ECLMoney posAmount = new ECLMoney(money.getCurrencyCode(), money.getAmount() * -1);
            return "(" + formatter.format(toBigDecimal(posAmount)) + ")";
        }

    }

    private static BigDecimal toBigDecimal(ECLMoney money) {
        // Dividing by a power of ten always terminates, so no MathContext is needed: 201 with 2
        // digits gives 2.01.
        return BigDecimal.valueOf(money.getAmount()).divide(new BigDecimal(Math.pow(10, money.getCurrencyCode().getFractionDigits())));
    }

    private static BigDecimal normalizeDecimal(BigDecimal input) {
        final BigDecimal zeroBigDecimal = new BigDecimal("0");
        // compareTo treats 0.000 and 0 as equal, so any zero comes back with scale 0.
        if(input.compareTo(zeroBigDecimal) == 0) {
            return zeroBigDecimal;
        }
        return input.stripTrailingZeros();
    }

}
