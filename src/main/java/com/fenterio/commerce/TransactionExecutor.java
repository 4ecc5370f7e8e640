package com.fenterio.commerce;

/** Interface to the TransactionExecutor object which runs, fails or cancels a transaction
 *  with a processor.
 *
 */
interface TransactionExecutor {

    /**
     * Execute the transaction with the given processor.
     * @param processor {@link BaseTransactionProcessor}
     * @param abstractTransaction {@link com.fenterio.commerce.AbstractTransaction}
     * @param abstractTender {@link com.fenterio.commerce.AbstractTender}
     * @param processingListener {@link com.fenterio.commerce.ECLTransactionProcessingListener}
     */
    void execute(final BaseTransactionProcessor processor, final AbstractTransaction abstractTransaction,
                 final AbstractTender abstractTender, final ECLTransactionProcessingListener processingListener);

    /** Ends a transaction because of an error.
     * @param processor The processor to use.
     * @param abstractTransaction The transaction being processed.
     */
    void fail(final BaseTransactionProcessor processor, final AbstractTransaction abstractTransaction,
              final AbstractTender abstractTender, final ECLTransactionProcessingListener processingListener);

    /** Ends a transaction because of cancellation.
     * @param processor the processor to use.
     * @param abstractTransaction the transaction being processed.
     */
    void cancel(final BaseTransactionProcessor processor, final AbstractTransaction abstractTransaction,
               final AbstractTender abstractTender, final ECLTransactionProcessingListener processingListener);
}
