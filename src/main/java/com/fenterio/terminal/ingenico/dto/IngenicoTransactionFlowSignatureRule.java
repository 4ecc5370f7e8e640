/*
 * Describes one signature rule for a transaction flow. It pairs a rule type, fixed at construction
 * with no setter, with an optional amount limit. That limit stays null until
 * setTransactionAmountLimit is called.
 */
package com.fenterio.terminal.ingenico.dto;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.terminal.ingenico.IngenicoTransactionFlowSignatureRuleType;

public class IngenicoTransactionFlowSignatureRule {
	private IngenicoTransactionFlowSignatureRuleType ruleType = null;
	
	private ECLMoney transactionAmountLimit = null;
	
	public IngenicoTransactionFlowSignatureRule(IngenicoTransactionFlowSignatureRuleType ruleType)
	{
		this.ruleType = ruleType;
	}
	
	public IngenicoTransactionFlowSignatureRuleType getRuleType()
	{
		return this.ruleType;
	}
	
	public ECLMoney getTransactionAmountLimit()
	{
		return this.transactionAmountLimit;
	}
	
	public void setTransactionAmountLimit(ECLMoney amount)
	{
		this.transactionAmountLimit = amount;
	}
}
