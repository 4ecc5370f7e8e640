package com.fenterio.commerce;

import java.util.List;

/**
 * A transaction that holds line items
 */
public interface ECLItemizableInterface {
    List<ECLCurrencyTransactionItemInterface> getCopyOfItems();
}
