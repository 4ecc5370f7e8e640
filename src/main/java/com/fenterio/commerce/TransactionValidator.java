package com.fenterio.commerce;

/**
 * Interface to the transaction validator object that validates the current state of a transaction being processed.
 * 
 */
interface TransactionValidator {

	/**
	 * The passed transaction is validated based on whether or not it can continue processing at its current state of
	 * processing.
	 * 
	 * @param abstractTransaction {@link AbstractTransaction}
	 * @param abstractTender {@link com.fenterio.commerce.ECLTenderInterface}
	 * @return {@link ECLValidationErrors} Returns the errors encountered during validation.
	 */
	ECLValidationErrors validate(ECLTransactionInterface abstractTransaction, final ECLTenderInterface abstractTender);
}
