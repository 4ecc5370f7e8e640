/*
 * Adds the amount the customer handed over to a cash tender.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLMoney;

public interface ECLCashTenderInterface extends ECLTenderInterface {
    ECLMoney getAmountTendered();

    void setAmountTendered(ECLMoney amountTendered);
}
