/*
 * Converts card types between the commerce and reader enums in both directions, passing only
 * CREDIT and DEBIT through.
 */
package com.fenterio.commerce;

import com.fenterio.terminal.roam.RuaPaymentType;

public class RuaWrapperPaymentTypeToTenderType {

    public static RuaPaymentType convert(ECLCardType cardType) {

        if (cardType == null) return null;

        switch (cardType) {
            case CREDIT:
                return RuaPaymentType.CREDIT;

            case DEBIT:
                return RuaPaymentType.DEBIT;

            // Any other card type has no reader equivalent and yields null, as does a null input.
            default:
                return null;
        }
    }

    public static ECLCardType convert(RuaPaymentType ruaPaymentType) {
        if (ruaPaymentType == null) return null;

        switch (ruaPaymentType) {
            case CREDIT:
                return ECLCardType.CREDIT;

            case DEBIT:
                return ECLCardType.DEBIT;

            // CREDIT and DEBIT survive a round trip through both methods, while unmapped values
            // come back as null.
            default:
                return null;
        }
    }
}
