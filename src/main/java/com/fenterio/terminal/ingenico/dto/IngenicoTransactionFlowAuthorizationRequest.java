/*
 * A mutable request that gathers what a transaction flow needs for authorization: the transaction,
 * payment and account types, three separate amounts, card and PIN data, the transaction language
 * and the POS entry mode. Every field starts null and each setter stores its argument without any
 * check, so a field that is never set reads back as null. The class performs no validation and
 * keeps no relation between its fields.
 */
package com.fenterio.terminal.ingenico.dto;

import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLPosEntryMode;
import com.fenterio.terminal.ingenico.IngenicoAccountType;
import com.fenterio.terminal.ingenico.IngenicoCardData;
import com.fenterio.terminal.ingenico.IngenicoPaymentType;
import com.fenterio.terminal.ingenico.IngenicoPinData;
import com.fenterio.terminal.ingenico.IngenicoTransactionType;

public class IngenicoTransactionFlowAuthorizationRequest {
	
	private IngenicoTransactionType transactionType = null;
	private IngenicoPaymentType paymentType = null;
	private IngenicoAccountType accountType = null;
	/**
	 * The base, gratuity and authorization amounts are held separately, and this class neither
	 * computes one from the others nor checks that they agree.
	 */
	private ECLMoney transactionBaseAmount = null;
	private ECLMoney transactionGratuityAmount = null;
	private ECLMoney transactionAuthAmount = null;
	/**
	 * Card and PIN data are stored by reference rather than copied, so later changes to those
	 * objects show through this request.
	 */
	private IngenicoCardData cardData = null;
	private IngenicoPinData pinData = null;
	private ECLLanguageInformation transactionLanguage = null;
	private ECLPosEntryMode posEntryMode = null;

	public IngenicoTransactionType getTransactionType() {
		return transactionType;
	}

	public void setTransactionType(IngenicoTransactionType transactionType) {
		this.transactionType = transactionType;
	}

	public IngenicoPaymentType getPaymentType() {
		return paymentType;
	}

	public void setPaymentType(IngenicoPaymentType paymentType) {
		this.paymentType = paymentType;
	}

	public IngenicoAccountType getAccountType() {
		return accountType;
	}

	public void setAccountType(IngenicoAccountType accountType) {
		this.accountType = accountType;
	}

	public ECLMoney getTransactionBaseAmount() {
		return transactionBaseAmount;
	}

	public void setTransactionBaseAmount(ECLMoney transactionBaseAmount) {
		this.transactionBaseAmount = transactionBaseAmount;
	}

	public ECLMoney getTransactionGratuityAmount() {
		return transactionGratuityAmount;
	}

	public void setTransactionGratuityAmount(ECLMoney transactionGratuityAmount) {
		this.transactionGratuityAmount = transactionGratuityAmount;
	}

	public ECLMoney getTransactionAuthAmount() {
		return transactionAuthAmount;
	}

	public void setTransactionAuthAmount(ECLMoney transactionAuthAmount) {
		this.transactionAuthAmount = transactionAuthAmount;
	}

	public IngenicoCardData getCardData() {
		return cardData;
	}

	public void setCardData(IngenicoCardData cardData) {
		this.cardData = cardData;
	}

	public IngenicoPinData getPinData() {
		return pinData;
	}

	public void setPinData(IngenicoPinData pinData) {
		this.pinData = pinData;
	}

	public ECLLanguageInformation getTransactionLanguage() {
		return transactionLanguage;
	}

	public void setTransactionLanguage(ECLLanguageInformation transactionLanguage) {
		this.transactionLanguage = transactionLanguage;
	}

	public ECLPosEntryMode getPosEntryMode() {
		return posEntryMode;
	}

	/**
	 * The entry mode is stored as given, and nothing here checks it against the card data or the
	 * payment type.
	 */
	public void setPosEntryMode(ECLPosEntryMode posEntryMode) {
		this.posEntryMode = posEntryMode;
	}
}
