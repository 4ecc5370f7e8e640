/*
 * Declares the read-only data a receipt needs from a transaction: money amounts, the itemized
 * list, transaction and refund identifiers, card and chip details, authorization result, signature
 * and a custom message. The interface keeps no state and declares no null or range rules, so each
 * implementation decides what its getters return when a value is absent.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;

import java.util.Date;
import java.util.Locale;

public interface ReceiptInfoProvider {
    ECLMoney getSubtotal();
    ECLMoney getTax();
    ECLMoney getTotal();
    ECLMoney getNet();
    ECLMoney getGratuity();
    ECLMoney getBalanceDue();
    ECLMoney getDiscount();

    ECLItemizableInterface getItemizedList();

    String getRefundTransactionIdentifier();
    String getAuthCode();
    String getTransactionIdentifier();

    boolean isForced();

    boolean isCardTransaction();

    /**
     * Uses java.util.Date, a mutable instant with no time zone of its own; the Locale from
     * getLocale is supplied separately.
     */
    Date getTransactionDate();

    Locale getLocale();

    boolean isTaxInclusive();

    ECLMoney getAmountAuthorized();

    ECLMoney getAmountTendered();

    ECLCardType getCardType();

    ECLCardEntryType getCardEntryType();

    String getMaskedPAN();

    ECLCardTenderScheme getCardScheme();

    ECLTransactionMode getIccMode();

    String getIccApplicationId();

    String getIccCardType();

    String getIccAppName();

    ECLCardholderVerificationMethod getIccCardholderVerificationMethodResult();

    String getIccTerminalVerificationResult();

    String getIccTransactionStatusInfo();

    ECLAccountInformation getAccountInformation();

    ECLTransactionAuthorizationResult getTransactionAuthorizationResult();

    ECLTransactionType getTransactionType();

    ECLSignatureData getDigitalSignature();

    String getCustomMessage();

    ECLTenderType getTenderType();
}
