/*
 * Base for transactions that carry an amount, set once at construction together with the type.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLMoney;

abstract class MonetaryTransaction extends AbstractTransaction {
	private ECLMoney amount;

	MonetaryTransaction(ECLTransactionType aType, ECLMoney anAmount) {
		super(aType);
		amount = anAmount;
	}
	
	public ECLMoney getAmount() {
		return amount;
	}
}
