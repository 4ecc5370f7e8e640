/*
 * Declares a line item with an integer count, a description and a per-item ECLMoney price, each
 * with a getter and setter.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLMoney;

public interface ECLCurrencyTransactionItemInterface {
    void setCount(int count);
    int getCount();

    void setDescription(String description);
    String getDescription();

    void setPricePerItem(ECLMoney price);
    ECLMoney getPricePerItem();
}
