/*
 * Receives the result of each receipt output, tagged with the channel that was used. It is also
 * asked for localized strings: a text chosen by identifier, a money amount, and a percentage given
 * as a BigDecimal.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;
import com.fenterio.commerce.datatype.ECLMoney;

import java.math.BigDecimal;

public interface ECLReceiptProcessingListener {
    void receiptDidSucceed(ECLReceiptInterface receipt, ECLReceiptOutputType outputType);

    void receiptDidFail(ECLReceiptInterface receipt, ECLReceiptOutputType outputType, ECCError error);

    String receiptShouldProvideLocalizedText(ECLReceiptInterface receipt, ECLReceiptTextIdentifier identifier);

    String receiptShouldProvideLocalizedMoneyText(ECLReceiptInterface receipt, ECLMoney money);

    String receiptShouldProvideLocalizedPercentageText(ECLReceiptInterface receipt, BigDecimal percentage);
}
