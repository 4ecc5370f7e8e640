/*
 * Holds the settings for one card reader transaction flow: transaction type, allowed payment
 * types, base amount, gratuity and cashback options, signature rules and supported reader modes.
 * Callers fill it through setters and read it back through getters. The payment type set and the
 * signature rule list are handed out as the live collections, so changes made through a getter
 * alter this object.
 */
package com.fenterio.terminal.roam.dto;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.terminal.roam.CardReaderModes;
import com.fenterio.terminal.roam.RuaPaymentType;
import com.fenterio.terminal.roam.RuaTransactionType;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class RuaTransactionFlowProperties {
	private RuaTransactionType transactionType = null;
	/**
	 * A TreeSet keeps the payment types in natural order, so each element must be comparable, and
	 * adding a null element throws.
	 */
	private Set<RuaPaymentType> allowedPaymentTypes = new TreeSet<>();
	private ECLMoney transactionBaseAmount = null;
	private boolean useGratuityFlow = false;
	/**
	 * This field is public, so callers can change it directly as well as through the setter; both
	 * paths write the same value.
	 */
	public boolean isGratuityCustomEntryAllowed = false;
	private boolean cashbackSupported = false;
	private ECLMoney cashBackLimit = null;
	private List<RuaTransactionFlowSignatureRule> transactionFlowSignatureRules = new ArrayList<>();
	private CardReaderModes supportedCardReaderModes;
	
	
	public CardReaderModes getSupportedCardReaderModes() {
		return supportedCardReaderModes;
	}

	public void setSupportedCardReaderModes(CardReaderModes modes) {
		supportedCardReaderModes=modes;
	}

	public RuaTransactionType getTransactionType() {
		return transactionType;
	}

	public void setTransactionType(RuaTransactionType transactionType) {
		this.transactionType = transactionType;
	}

	/**
	 * Returns the set itself rather than a copy, so a caller's add or remove changes this object's
	 * allowed types.
	 */
	public Set<RuaPaymentType> getAllowedPaymentTypes() {
		return allowedPaymentTypes;
	}
	
	/**
	 * This merges into the existing set instead of replacing it: starting from {A}, passing {B}
	 * leaves {A, B}. Duplicates are absorbed by the set, and a null argument throws from addAll.
	 */
	public void setAllowedPaymentTypes(Set<RuaPaymentType> set){
		allowedPaymentTypes.addAll(set);
	}
	
	public ECLMoney getTransactionBaseAmount() {
		return transactionBaseAmount;
	}

	public void setTransactionBaseAmount(ECLMoney transactionBaseAmount) {
		this.transactionBaseAmount = transactionBaseAmount;
	}

	public boolean useGratuityFlow() {
		return useGratuityFlow;
	}

	public void setUseGratuityFlow(boolean useGratuityFlow) {
		this.useGratuityFlow = useGratuityFlow;
	}
	
	public void setGratuityCustomEntryAllowed(boolean isGratuityCustomEntryAllowed) {
		this.isGratuityCustomEntryAllowed = isGratuityCustomEntryAllowed;
	}
	
	public boolean isGratuityCustomEntryAllowed() {
		return isGratuityCustomEntryAllowed;
	}

	public boolean isCashbackSupported() {
		return cashbackSupported;
	}

	public void setCashbackSupported(boolean cashbackSupported) {
		this.cashbackSupported = cashbackSupported;
	}
	
	public ECLMoney getCashBackLimit() {
		return cashBackLimit;
	}

	public void setCashBackLimit(ECLMoney cashBackLimit) {
		this.cashBackLimit = cashBackLimit;
	}

	/**
	 * Returns the live list, in the order the rules were added.
	 */
	public List<RuaTransactionFlowSignatureRule> getTransactionFlowSignatureRules() {
		return transactionFlowSignatureRules;
	}

	public void addTransactionFlowSignatureRule(RuaTransactionFlowSignatureRule rule) {
		// The list is created at construction and never reassigned here, so this check always
		// passes and each rule is appended; null and duplicate rules are accepted.
		if (this.transactionFlowSignatureRules != null)
			this.transactionFlowSignatureRules.add(rule);
	}
	
}
