/*
 * Adds an amount and an editable note to the transaction contract, for refunds the processor
 * creates from a total alone.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLMoney;

public interface ECLStandaloneRefundTransactionInterface extends ECLTransactionInterface {
    ECLMoney getAmount();

    String getNote();

    void setNote(String note);
}
