/*
 * Entry point for running payments. Factory methods build cash and card tenders and build sale,
 * refund, void and pre-authorization transactions from an ECLMoney amount. processTransaction then
 * runs a transaction with a tender and reports through the listener. The same transaction, tender
 * and listener are passed again to continueProcessingTransaction and cancelTransaction, so the
 * caller has to keep all three for the whole run. The getSupported methods report the accepted
 * tenders, transaction types, card types and card entry types, and some of them are narrowed to
 * one transaction type.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLMoney;

import java.util.EnumSet;

/**
 * Creates transactions and tenders, and processes them
 */
public interface ECLTransactionProcessorInterface {
    void processTransaction(ECLTransactionInterface transaction, ECLTenderInterface tender,
                            ECLTransactionProcessingListener listener);

    void continueProcessingTransaction(ECLTransactionInterface transaction, ECLTenderInterface tender,
                                       ECLTransactionProcessingListener listener);

    void cancelTransaction(ECLTransactionInterface transaction, ECLTenderInterface tender,
                           ECLTransactionProcessingListener listener);

    /**
     * Validates the transaction and the tender together as one pair, rather than each on its own.
     */
    ECLValidationErrors validateTransaction(ECLTransactionInterface transaction, ECLTenderInterface tender);

    EnumSet<ECLTenderType> getSupportedTenders();

    EnumSet<ECLTenderType> getSupportedTendersForTransaction(ECLTransactionType transaction);

    EnumSet<ECLTransactionType> getSupportedTransactions();

    EnumSet<ECLCardType> getSupportedCardTypesForCardTransaction(ECLTransactionType transaction);

    EnumSet<ECLCardEntryType> getSupportedCardEntryTypesForCardTransaction(ECLTransactionType transaction);

    ECLCashTenderInterface createCashTender();

    ECLCardTenderInterface createCardTender();

    /**
     * Sale and pre-authorization are built from a subtotal and return the currency transaction
     * interface, while every other factory here takes a total.
     */
    ECLCurrencyTransactionInterface createSaleTransactionWithSubtotal(ECLMoney amount);

    /**
     * Linked refund, pre-auth complete and pre-auth delete refer back to an earlier transaction by
     * its identifier, void takes the identifier of its target, and a standalone refund needs only
     * a total.
     */
    ECLLinkedRefundTransactionInterface createLinkedRefundTransactionWithTotal(ECLMoney amount,
                                                                               String originalTransactionIdentifier);

    ECLStandaloneRefundTransactionInterface createStandaloneRefundTransactionWithTotal(ECLMoney amount);

    ECLVoidTransactionInterface createVoidTransactionWithTotal(ECLMoney amount, String transactionIdentifier);

    ECLCurrencyTransactionInterface createPreAuthTransactionWithSubtotal(ECLMoney subtotal);

    ECLPreAuthTransactionInterface createPreAuthCompleteTransactionWithTotal(ECLMoney amount,
                                                                             String originalTransactionIdentifier);

    ECLPreAuthTransactionInterface createPreAuthDeleteTransactionWithTotal(ECLMoney amount,
                                                                           String originalTransactionIdentifier);
}
