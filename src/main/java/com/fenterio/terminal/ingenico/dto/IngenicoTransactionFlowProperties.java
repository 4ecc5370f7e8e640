/*
 * Holds the settings for one terminal transaction flow: transaction type, base amount, allowed
 * payment types, card reader modes, gratuity options, cashback, signature rules and card presence.
 * It is a mutable bean with no logic beyond field access. Its three collection fields are created
 * with the object and never reassigned. Their setters and adders therefore change contents in
 * place, and their getters return the live collections. Payment types are merged into a sorted
 * set, gratuity quick values are replaced wholesale, and signature rules are appended one at a
 * time.
 */
package com.fenterio.terminal.ingenico.dto;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLTriState;
import com.fenterio.terminal.ingenico.CardReaderModes;
import com.fenterio.terminal.ingenico.IngenicoPaymentType;
import com.fenterio.terminal.ingenico.IngenicoTransactionType;
import com.fenterio.terminal.ingenico.gratuity.GratuityQuickValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class IngenicoTransactionFlowProperties {
	private CardReaderModes supportedCardReaderModes;
	
	private String originalTransactionAid;
	
	/**
	 * Stays null until setTransactionType is called, so readers must handle an unset type.
	 */
	private IngenicoTransactionType transactionType = null;
	
	/**
	 * A TreeSet of enum values keeps them in declaration order and drops duplicates. It starts
	 * empty, not null.
	 */
	private Set<IngenicoPaymentType> allowedPaymentTypes = new TreeSet<IngenicoPaymentType>();
	
	private ECLMoney transactionBaseAmount = null;
	
	private boolean gratuityFlowEnabled = false;
	
	/**
	 * Keeps quick values in the order they were passed to setGratuityQuickValues.
	 */
	private List<GratuityQuickValue> gratuityQuickValues = new ArrayList<GratuityQuickValue>();
	
	public boolean isGratuityCustomEntryAllowed = false;
	
	//if cashback allowed and limit
	private boolean cashbackSupported = false;
	/**
	 * Null until set, and independent of cashbackSupported: nothing in this class ties the limit
	 * to the flag.
	 */
	private ECLMoney cashBackLimit = null;
	
	/**
	 * Rules keep insertion order, and each one may carry its own amount limit.
	 */
	private List<IngenicoTransactionFlowSignatureRule> transactionFlowSignatureRules = new ArrayList<IngenicoTransactionFlowSignatureRule>();
	
	private ECLTriState cardPresent;
	
	public IngenicoTransactionFlowProperties()
	{
	}
	
	public String getOriginalTransactionAid() {
		return originalTransactionAid;
	}

	public void setOriginalTransactionAid(String originalTransactionAid) {
		this.originalTransactionAid = originalTransactionAid;
	}

	public CardReaderModes getSupportedCardReaderModes() {
		return this.supportedCardReaderModes;
	}

	public void setSupportedCardReaderModes(CardReaderModes supportedCardReaderModes) {
		this.supportedCardReaderModes = supportedCardReaderModes;
	}

	public IngenicoTransactionType getTransactionType() {
		return this.transactionType;
	}

	public void setTransactionType(IngenicoTransactionType transactionType) {
		this.transactionType = transactionType;
	}

	/**
	 * Returns the live set, so adding to or clearing the result changes this object.
	 */
	public Set<IngenicoPaymentType> getAllowedPaymentTypes() {
		return this.allowedPaymentTypes;
	}

	/**
	 * Adds to the current set rather than replacing it: calling with {A} and then {B} leaves {A,
	 * B}. To drop entries, clear the set returned by getAllowedPaymentTypes. A null argument makes
	 * addAll throw NullPointerException.
	 */
	public void setAllowedPaymentTypes(Set<IngenicoPaymentType> allowedPaymentTypes) {
		this.allowedPaymentTypes.addAll(allowedPaymentTypes);
	}

	public ECLMoney getTransactionBaseAmount() {
		return this.transactionBaseAmount;
	}

	public void setTransactionBaseAmount(ECLMoney transactionBaseAmount) {
		this.transactionBaseAmount = transactionBaseAmount;
	}
	
	public boolean useGratuityFlow()
	{
		return this.gratuityFlowEnabled;
	}
	
	public void setUseGratuityFlow(boolean gratuityFlow)
	{
		this.gratuityFlowEnabled = gratuityFlow;
	}
	
	/**
	 * Clears and then copies, so a null or empty argument leaves no quick values. The internal
	 * list object is kept, so a list obtained earlier from the getter sees the new contents, while
	 * later changes to the caller's list do not show through.
	 */
	public void setGratuityQuickValues(List<GratuityQuickValue> quickValues)
	{
		this.gratuityQuickValues.clear();
		if (quickValues != null)
		{
			this.gratuityQuickValues.addAll(quickValues);
		}
	}
	
	public void setGratuityCustomEntryAllowed(boolean value)
	{
		this.isGratuityCustomEntryAllowed = value;
	}
	
	/**
	 * Returns the live list, not a copy.
	 */
	public List<GratuityQuickValue> getGratuityQuickValues()
	{
		return this.gratuityQuickValues;
	}
	
	public boolean isGratuityCustomEntryAllowed()
	{
		return this.isGratuityCustomEntryAllowed;
	}
	
	public boolean isCashbackSupported()
	{
		return this.cashbackSupported;
	}
	
	public void setCashbackSupported(boolean cashbackEnabled)
	{
		this.cashbackSupported = cashbackEnabled;
	}
	
	public ECLMoney getCashBackLimit()
	{
		return this.cashBackLimit;
	}
	
	public void setCashBackLimit(ECLMoney cashBackLimit)
	{
		this.cashBackLimit = cashBackLimit;
	}
	
	/**
	 * Returns the live list; rules added through it bypass addTransactionFlowSignatureRule.
	 */
	public List<IngenicoTransactionFlowSignatureRule> getTransactionFlowSignatureRules()
	{
		return this.transactionFlowSignatureRules;
	}
	
	/**
	 * Appends in call order. ArrayList accepts duplicates and null, so neither is rejected here.
	 * The null check passes for the list created with the object.
	 */
	public void addTransactionFlowSignatureRule(IngenicoTransactionFlowSignatureRule signatureRule)
	{
		if (this.transactionFlowSignatureRules != null)
		{
			this.transactionFlowSignatureRules.add(signatureRule);
		}
	}

	public ECLTriState getCardPresent() {
		return cardPresent;
	}

	public void setCardPresent(ECLTriState cardPresent) {
		this.cardPresent = cardPresent;
	}
}
