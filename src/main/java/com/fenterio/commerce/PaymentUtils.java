package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLMoneyUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

class PaymentUtils {
   

    /**
     * Swaps the two-character halves of a four-character date string.
     *
     * @param yyyyMm four-character date
     * @return the halves swapped, or null if the input is null or not four characters long
     */
    public static String swapYearMonth(String yyyyMm) {

        // Any length other than four returns null rather than throwing; for example, "202703"
        // gives null.
        if (null == yyyyMm || 4 != yyyyMm.length()) {
            return null;
        }

       // Example: "2703" becomes "0327". The characters are not checked to be digits.
       return yyyyMm.substring(2,4) + yyyyMm.substring(0,2);
    }

    /**
     *  Expiry date formatted as mmyy.
     * @param expiry expiry date
     * @return  expiry date formatted as mmyy
     */
    public static String formatExpiryDate(Date expiry){
        if (expiry == null) {
            return null;
        }
        // A new formatter is created on each call because SimpleDateFormat is not thread-safe. It
        // uses the default locale and time zone, so a date in March 2027 gives "0327".
        SimpleDateFormat formatter = new SimpleDateFormat("MMyy");
        return formatter.format(expiry);
    }
    

    /**
     * Calculate net.
     *
     * @param type type
     * @param amount amount
     * @param discount discount
     * @param fee    fee
     * @param total  amount added for EMV sales
     * @param isFeeIncluded is fee included
     * @return amount - discount + (!isFeeIncluded? fee:0.0) + (type == SALE_EMVCARD or SALE_EMV_SWIPE? total:0.0)
     */
    public static ECLMoney calculateNetAmount(ConvergeTransactionType2 type,
    		ECLMoney amount, ECLMoney discount, ECLMoney fee, ECLMoney total, boolean isFeeIncluded) {

    	// Example: amount 10.00, discount 1.00, fee 0.50 not included and total 2.00 on
    	// SALE_EMVCARD give 11.50. On SALE_CREDITCARD the total is ignored, giving 9.50.
    	ECLMoney amountWithoutDiscount = ECLMoneyUtil.subtract(amount, discount);
    	ECLMoney amountWithFee = isFeeIncluded ? amountWithoutDiscount : ECLMoneyUtil.add(amountWithoutDiscount, fee);
    	ECLMoney amountWithTip = (type == ConvergeTransactionType2.SALE_EMVCARD || type == ConvergeTransactionType2.SALE_EMV_SWIPE) ?
    			ECLMoneyUtil.add(amountWithFee, total) : amountWithFee;

        return amountWithTip;
    }

    public static String getRoamFormatName(ECLTrackDataFormat format) {
        switch (format) {
            case ROAM_EMV:
                return "ROAM_GENERIC_TDES_EMV";
            case ROAM_MSD:
                return "ROAM_GENERIC_TDES_MSR";
            case ROAM_MSD_CONTACTLESS:
                return "ROAM_GENERIC_TDES_MSR_CONTACTLESS";
            default:
                // Any other format gives null, so callers must check the result before using it.
                return null;
        }
    }

}
