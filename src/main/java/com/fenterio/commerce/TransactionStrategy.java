package com.fenterio.commerce;

interface TransactionStrategy {

    /**
     * Executes any processing for a transaction; either normal processing or
     * error processing depending upon this strategy's implementation.
     *
     * @param transaction The transaction to process.
     * @param tender The tender to process the transaction with.
     * @param listener A listener for any messages from processing.
     * @param processor The processor to use in processing.
     */
    void process(final AbstractTransaction transaction, final ECLTenderInterface tender,
                 final ECLTransactionProcessingListener listener, final BaseTransactionProcessor processor);

    /**
     * Get flag to determine if the processor is available for processing.
     *
     * @return True if the processor is available; False otherwise.
     */
    boolean isAvailable();

    /**
     * Fails a transaction due to unavailability.
     *
     * @param transaction The transaction to fail.
     * @param tender The tender to process the transaction with.
     * @param listener A listener for the failure.
     * @param processor The processor to use in processing the failure.
     */
    void failUnavailable(final AbstractTransaction transaction, final ECLTenderInterface tender,
                         final ECLTransactionProcessingListener listener, final BaseTransactionProcessor processor);

    /**
     * Fails a transaction due to being cancelled.
     *
     * @param transaction The transaction to fail.
     * @param tender The tender to process the transaction with.
     * @param listener A listener for the failure.
     * @param processor The processor to use in processing the failure.
     */
    void cancelUnavailable(final AbstractTransaction transaction, final ECLTenderInterface tender,
                           final ECLTransactionProcessingListener listener, final BaseTransactionProcessor processor);
}
