/*
 * Pairs a signature rule type, fixed at construction, with an optional amount limit that stays
 * null until the setter is called.
 */
package com.fenterio.terminal.roam.dto;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.terminal.roam.RuaTransactionFlowSignatureRuleType;

public class RuaTransactionFlowSignatureRule {
	private RuaTransactionFlowSignatureRuleType ruleType = null;
	/**
	 * Null means no limit has been set, because the constructor takes only the rule type.
	 */
	private ECLMoney transactionAmountLimit = null;
	
	
	public RuaTransactionFlowSignatureRuleType getRuleType() {
		return ruleType;
	}

	public RuaTransactionFlowSignatureRule(RuaTransactionFlowSignatureRuleType ruleType) {
		this.ruleType = ruleType;
	}

	public ECLMoney getTransactionAmountLimit() {
		return transactionAmountLimit;
	}

	public void setTransactionAmountLimit(ECLMoney transactionAmountLimit) {
		this.transactionAmountLimit = transactionAmountLimit;
	}
	
}
