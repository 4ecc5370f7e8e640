/*
 * Holds an itemized currency transaction: a subtotal, line items, optional discount, tax and
 * gratuity, and gratuity prompt settings. getTotalWithoutGratuity and getTotal recompute the
 * amount due from these on each call, and the is...Required methods report which adjustments are
 * still unset. Pre-auth transactions refuse discount and gratuity.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLMoneyUtil;

import java.util.ArrayList;
import java.util.List;

class CurrencyTransaction extends AbstractTransaction implements ECLCurrencyTransactionInterface, ECLItemizableInterface
{
    private String merchantTransactionReference;

    private ECLMoney subtotal;
    private List<ECLCurrencyTransactionItemInterface> items;
    private ECLMoney discount;
    private ECLMoney tax;
    private ECLMoney gratuity;
    private boolean taxInclusive;
    private String note;

    /**
     * Track whether an adjustment was supplied, separately from its value; a set flag with a null
     * value counts as set but adds nothing to the total.
     */
    private boolean gratuitySet;
    private boolean discountSet;
    private boolean taxSet;

    private boolean gratuityRequested = false;
    private boolean customAmountEntryAllowed = false;
    private List<ECLGratuityQuickValue> gratuityQuickValues = new ArrayList<ECLGratuityQuickValue>();

    CurrencyTransaction(ECLMoney subtotal, ECLTransactionType type) {
        super(type);

        this.subtotal = subtotal;
        items = new ArrayList<ECLCurrencyTransactionItemInterface>();
        // Tax and discount start out set, so isTaxRequired and isDiscountRequired always return
        // false; gratuity is the only adjustment that starts unset.
        taxSet = true;
        discountSet = true;
    }

    public ECLMoney getSubtotal() {
        return subtotal;
    }

    public ECLMoney getDiscount()
    {
        return discount;
    }
    public void setDiscount(ECLMoney d)
    {
        // pre-auth transactions do not allow discount to be set
        if(getType() != ECLTransactionType.PRE_AUTH) {
            discountSet = true;
            discount = d;
        }
    }
    public ECLMoney getTax()
    {
        return tax;
    }
    public void setTax(ECLMoney t)
    {
        taxSet = true;
        tax = t;
    }

    public ECLMoney getTotal() {
        if(isGratuityAmountSpecified()) {
            // Example: subtotal 10.00, discount 1.00, tax 0.90 not inclusive and gratuity 2.00
            // give 9.90 before gratuity and 11.90 here.
            return ECLMoneyUtil.add(getTotalWithoutGratuity(), gratuity.getAmount());
        }
        else {
            return getTotalWithoutGratuity();
        }
    }

    public ECLMoney getTotalWithoutGratuity() {
        ECLMoney result = new ECLMoney(getSubtotal().getCurrencyCode(), getSubtotal().getAmount());
        if(discountSet && discount != null)
            result = ECLMoneyUtil.subtract(result, getDiscount());
        // When taxInclusive is true the tax is not added, so the example above would give 9.00
        // before gratuity.
        if(taxSet && !taxInclusive && tax != null)
            result = ECLMoneyUtil.add(result, tax);
        return result;
    }

    public boolean isTaxRequired() {
        return !taxSet;
    }
    /**
     * Otherwise required until setGratuity has been called, even with null.
     */
    public boolean isGratuityRequired() {
        return getType() != ECLTransactionType.PRE_AUTH && !gratuitySet;
    }
    public boolean isDiscountRequired() {
        return getType() != ECLTransactionType.PRE_AUTH && !discountSet;
    }

    public String getNote()
    {
        return note;
    }
    public void setNote(String note)
    {
        this.note = note;
    }
    public boolean getIsTaxInclusive() {
        return taxInclusive;
    }
    public void setIsTaxInclusive(boolean taxInclusive) {
        this.taxInclusive = taxInclusive;
    }

    public ECLCurrencyTransactionItemInterface createAndAddItem(String name, ECLMoney price, int count)
    {
        CurrencyTransactionItem item = new CurrencyTransactionItem(name);
        item.setCount(count);
        item.setPricePerItem(price);
        items.add(item);
        return item;
    }

    public ECLCurrencyTransactionItemInterface createItem(String name)
    {
        return new CurrencyTransactionItem(name);
    }
    public void addItem(ECLCurrencyTransactionItemInterface item)
    {
        items.add(item);
    }
    public void removeItem(ECLCurrencyTransactionItemInterface item)
    {
        // For CurrencyTransactionItem entries removal matches by equals, so it removes the first
        // item with the same description, price and count, not necessarily this instance.
        items.remove(item);
    }
    public void clearItems()
    {
        items.clear();
    }
    public List<ECLCurrencyTransactionItemInterface> getCopyOfItems()
    {
        // Returns a new list, so adding to or removing from it leaves the transaction unchanged,
        // though the item objects are shared.
        return new ArrayList<ECLCurrencyTransactionItemInterface>(items);
    }

    public ECLMoney getGratuity() {
        return gratuity;
    }
    public void setGratuity(ECLMoney gratuityAmount) {
        // pre-auth transactions do not allow gratuity to be set
        if(getType() != ECLTransactionType.PRE_AUTH) {
            gratuitySet = true;
            gratuity = gratuityAmount;
        }
    }

    public boolean isGratuityRequested() {
        return gratuityRequested;
    }
    public void setGratuityRequested(boolean gratuityRequested) {
        this.gratuityRequested = gratuityRequested;
    }
    /**
     * Checks only the value, so a gratuity set to null reads as unspecified even though
     * isGratuityRequired is then false.
     */
    public boolean isGratuityAmountSpecified() {
        return gratuity != null;
    }
    public void setGratuityCustomAmountEntryAllowed(boolean allowed) {
        customAmountEntryAllowed = allowed;
    }
    public boolean isGratuityCustomAmountEntryAllowed() {
        return customAmountEntryAllowed;
    }
    public void setGratuityQuickValues(List<ECLGratuityQuickValue> values) {
        // Clears first, so the call replaces rather than appends; a null list throws from addAll
        // after the old values are already gone.
        gratuityQuickValues.clear();
        gratuityQuickValues.addAll(values);
    }
    public List<ECLGratuityQuickValue> getGratuityQuickValues() {
        // Returns the internal list itself, so a caller's changes alter the transaction's quick
        // values.
        return gratuityQuickValues;
    }
    public String getMerchantTransactionReference() {
        return merchantTransactionReference;
    }
    public void setMerchantTransactionReference(String ref) {
        this.merchantTransactionReference = ref;
    }
}
