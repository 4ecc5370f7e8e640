/*
 * Callback base class that the processor reports to while it runs a transaction. It covers the
 * device search, progress, requests for more information or for a card reader choice, and the end
 * of the run: completion with an outcome, cancellation, or failure with a list of errors. Each
 * callback gets the transaction and tender being processed, so one listener can tell several runs
 * apart.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;
import com.fenterio.commerce.datatype.ECLConnectionMethod;

import java.util.List;

/**
 * Receives the progress and the end of a transaction being processed
 */
public abstract class ECLTransactionProcessingListener {
    public abstract void uponSearchingDevice(ECLConnectionMethod connectionMethod);

    public abstract void transactionDidComplete(ECLTransactionInterface transaction, ECLTenderInterface tender,
                                                ECLTransactionOutcome outcome);

    public abstract void transactionDidCancel(ECLTransactionInterface transaction, ECLTenderInterface tender);

    public abstract void transactionDidFail(ECLTransactionInterface transaction, ECLTenderInterface tender,
                                            List<ECCError> errors);

    /**
     * Passes the transaction and tender requirements together. The processor's
     * continueProcessingTransaction takes the same transaction, tender and listener.
     */
    public abstract void shouldProvideInformation(ECLTransactionInterface transaction, ECLTenderInterface tender,
                                                  ECLTransactionRequirementsInterface transactionRequirements,
                                                  ECLTenderRequirementsInterface tenderRequirements);

    /**
     * cardReaders holds the names of the readers to choose among, as plain strings.
     */
    public abstract void shouldSetCardReaderToUse(ECLTransactionInterface transaction, ECLTenderInterface tender,
                                                  List<String> cardReaders);

    public abstract void transactionProgress(ECLTransactionProgress progress, ECLTransactionInterface transaction,
                                             ECLTenderInterface tender);
}
