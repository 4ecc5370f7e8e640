/*
 * Holds one line item of a currency transaction, a description, unit price and count with count
 * starting at 1, and defines equality and hashing over all three fields.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLMoney;

class CurrencyTransactionItem implements ECLCurrencyTransactionItemInterface {
    private String description;
    private ECLMoney pricePerItem;
    private int count;

    CurrencyTransactionItem(String description) {
        this.description = description;
        this.count = 1;
    }

    public String getDescription() {
        return description;
    }
    public void setDescription(String description) {
        // Null is rejected because equals and hashCode call methods on description without a null
        // check.
        if(description == null) throw new NullPointerException("CurrencyTransactionItem does not allow null description");
        this.description = description;
    }
    public ECLMoney getPricePerItem() {
        return pricePerItem;
    }
    public void setPricePerItem(ECLMoney pricePerItem) {
        this.pricePerItem = pricePerItem;
    }
    public int getCount() {
        return count;
    }
    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CurrencyTransactionItem that = (CurrencyTransactionItem) o;

        if (count != that.count) return false;
        if (!description.equals(that.description)) return false;
        // Prices compare with equals, and two null prices count as equal.
        if (pricePerItem != null ? !pricePerItem.equals(that.pricePerItem) : that.pricePerItem != null) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int result = description.hashCode();
        result = 31 * result + (pricePerItem != null ? pricePerItem.hashCode() : 0);
        // Example: with description hash h, price hash p and count c the result is 31*(31*h+p)+c,
        // where p is 0 when there is no price.
        result = 31 * result + count;
        return result;
    }
}
