/*
 * Describes a refund tied to an earlier transaction, named by its identifier and masked PAN. Both
 * can be read and set, while the amount can only be read.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLMoney;

public interface ECLLinkedRefundTransactionInterface extends ECLTransactionInterface {
    ECLMoney getAmount();

    String getOriginalTransactionIdentifier();

    void setOriginalTransactionIdentifier(String originalTransactionIdentifier);

    String getOriginalTransactionMaskPan();

    void setOriginalTransactionMaskPan(String originalTransactionMaskPan);
}
