/*
 * A receipt is created either from the current transaction, its tender, outcome and merchant
 * information, or from a historical search result. It is then sent to a printer, email address,
 * phone number or file, and each send reports to an ECLReceiptProcessingListener. The two
 * supportedOutputs methods list the channels that apply to each kind of receipt.
 */
package com.fenterio.commerce;

import java.io.File;
import java.util.List;

/**
 * Makes receipts of transactions and sends them out
 */
public interface ECLReceiptProcessorInterface {
    ECLReceiptInterface createReceiptForCurrentTransaction(ECLTransactionInterface transaction, ECLTenderInterface tender,
                                                           ECLTransactionOutcome outcome,
                                                           ECLAccountInformation merchantInformation);

    /**
     * Same as the overload above, with an added requestor that says whether the receipt is made
     * for the customer or the merchant.
     */
    ECLReceiptInterface createReceiptForCurrentTransaction(ECLTransactionInterface transaction, ECLTenderInterface tender,
                                                           ECLTransactionOutcome outcome, ECLReceiptRequestor requestor,
                                                           ECLAccountInformation merchantInformation);

    ECLReceiptInterface createReceiptForHistoricalTransaction(ECLTransactionSearchResult searchResult);

    void printReceipt(ECLReceiptInterface receipt, ECLPrinterInterface printer, ECLReceiptProcessingListener listener);

    void emailReceipt(ECLReceiptInterface receipt, String emailAddress, ECLReceiptProcessingListener listener);

    /**
     * Adds a flag for also sending to the merchant; the shorter overload takes no such flag.
     */
    void emailReceipt(ECLReceiptInterface receipt, String emailAddress, boolean sendToMerchant,
                      ECLReceiptProcessingListener listener);

    void smsReceipt(ECLReceiptInterface receipt, String telephone, ECLReceiptProcessingListener listener);

    /**
     * Unlike the other send methods, this one takes the listener before the destination.
     */
    void saveReceiptToFile(ECLReceiptInterface receipt, ECLReceiptProcessingListener listener, File path);

    List<ECLReceiptOutputType> supportedOutputsForCurrentTransaction();

    List<ECLReceiptOutputType> supportedOutputsForHistoricalTransaction();
}
