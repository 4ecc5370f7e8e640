/*
 * Provides receipt fields worked out from a transaction, its tender and its outcome, picking each
 * value by checking the runtime type of the object that holds it. Card fields need a card outcome
 * and the ICC application details need an EMV outcome; money amounts need particular transaction
 * types. Fields that do not apply come back as null, as UNKNOWN, or as a shared zero amount,
 * depending on the getter.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLCurrencyCode;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLMoneyUtil;
import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;

import java.util.Date;

class ReceiptInfo extends ReceiptBase implements ReceiptInfoProvider {
    /**
     * Zero with unknown currency, shared by all instances and returned by getSubtotal, getTotal,
     * getDiscount and getTax when the transaction type has no such amount.
     */
    private static ECLMoney zeroMoney = new ECLMoney(ECLCurrencyCode.UNKNOWN, 0L);

    private ECLTransactionInterface transaction;
    private ECLTransactionOutcome outcome;
    private ECLTenderInterface tender;

    ReceiptInfo(ECLTransactionInterface transaction, ECLTenderInterface tender, ECLTransactionOutcome outcome) {
        this.tender = tender;
        this.transaction = transaction;
        this.outcome = outcome;
    }

    public ECLReceiptType getType() {
        return ECLReceiptType.TRANSACTION;
    }

    public ECLTransactionInterface getTransaction() {
        return this.transaction;
    }

    /**
     * Card-only values return null when the outcome is not a card outcome.
     */
    public ECLMoney getAmountAuthorized() {
        if (!(this.outcome instanceof ECLCardTransactionOutcome))
            return null;
        return ((ECLCardTransactionOutcome) this.outcome).getAmountAuthorized();
    }

    /**
     * Only cash tenders carry a tendered amount; any other tender reports the transaction total
     * instead.
     */
    public ECLMoney getAmountTendered() {
        if (!(this.tender instanceof ECLCashTenderInterface)) {
            return getTotal();
        }
        return ((ECLCashTenderInterface) this.tender).getAmountTendered();
    }

    /**
     * Set only for linked refunds; every other transaction gives null.
     */
    public String getRefundTransactionIdentifier() {
        if ((this.transaction instanceof LinkedRefundTransaction))
            return ((LinkedRefundTransaction) this.transaction).getOriginalTransactionIdentifier();
        return null;
    }

    public String getTransactionIdentifier() {
        return this.outcome.getIdentifier();
    }

    public ECLItemizableInterface getItemizedList() {
        if (!(this.transaction instanceof ECLItemizableInterface)) {
            return null;
        }
        return (ECLItemizableInterface) this.transaction;
    }

    public Date getTransactionDate() {
        return this.outcome.getDateTime();
    }

    public ECLTransactionAuthorizationResult getTransactionAuthorizationResult() {
        return this.outcome.getAuthorizationResult();
    }

    public ECLTransactionType getTransactionType() {
        return this.transaction.getType();
    }

    public String getMaskedPAN() {
        if (!(this.outcome instanceof ECLCardTransactionOutcome))
            return null;
        return ((ECLCardTransactionOutcome) this.outcome).getMaskPan();
    }

    public ECLCardTenderScheme getCardScheme() {
        if (!(this.outcome instanceof ECLCardTransactionOutcome))
            return null;
        return ((ECLCardTransactionOutcome) this.outcome).getCardScheme();
    }

    public String getAuthCode() {
        if (!(this.outcome instanceof ECLCardTransactionOutcome))
            return null;
        return ((ECLCardTransactionOutcome) this.outcome).getAuthCode();
    }

    /**
     * For a tax-inclusive currency transaction the tax is taken out: a subtotal of 1000 with 100
     * tax included gives 900. A pre-auth uses its amount, and anything else gives the shared zero.
     */
    public ECLMoney getSubtotal() {
        if ((this.transaction instanceof CurrencyTransaction)) {
            CurrencyTransaction ct = (CurrencyTransaction) this.transaction;
            if (ct.getIsTaxInclusive()) {
                return ECLMoneyUtil.subtract(ct.getSubtotal(), ct.getTax());
            }
            return ((CurrencyTransaction) this.transaction).getSubtotal();
        }
        if ((this.transaction instanceof PreAuthTransaction)) {
            return ((PreAuthTransaction) this.transaction).getAmount();
        }

        return zeroMoney;
    }

    /**
     * The checks run in order and the first match wins, so a transaction matching more than one of
     * these types takes its amount from the earliest check.
     */
    public ECLMoney getTotal() {
        ECLMoney total;
        if ((this.transaction instanceof CurrencyTransaction)) {
            total = ((CurrencyTransaction) this.transaction).getTotal();
            return total;
        }

        if ((this.transaction instanceof MonetaryTransaction)) {
            total = ((MonetaryTransaction) this.transaction).getAmount();
            return total;
        }

        if ((this.transaction instanceof VoidTransaction)) {
            total = ((VoidTransaction) this.transaction).getAmount();
            return total;
        }

        if ((this.transaction instanceof PreAuthTransaction)) {
            total = ((PreAuthTransaction) this.transaction).getAmount();
            return total;
        }

        return zeroMoney;
    }

    public ECLMoney getDiscount() {
        if (!(this.transaction instanceof CurrencyTransaction))
            return zeroMoney;
        return ((CurrencyTransaction) this.transaction).getDiscount();
    }

    /**
     * Unlike discount and tax, gratuity is null rather than zero when it does not apply or was
     * never specified.
     */
    public ECLMoney getGratuity() {
        if (!(this.transaction instanceof CurrencyTransaction))
            return null;
        if (((CurrencyTransaction) this.transaction).isGratuityAmountSpecified())
            return ((CurrencyTransaction) this.transaction).getGratuity();
        return null;
    }

    public ECLMoney getTax() {
        if (!(this.transaction instanceof CurrencyTransaction))
            return zeroMoney;
        return ((CurrencyTransaction) this.transaction).getTax();
    }

    public ECLMoney getBalanceDue() {
        if (!(this.outcome instanceof ECLCardTransactionOutcome))
            return null;
        return ((ECLCardTransactionOutcome) this.outcome).getBalanceDue();
    }

    /**
     * True only for a CardTender2 whose voice referral was both handled and approved; the check
     * stops at the first test that fails.
     */
    public boolean isForced() {
        return ((this.tender instanceof CardTender2)) && (((CardTender2) this.tender).isVoiceReferralHandled()) && (((CardTender2) this.tender).isVoiceReferralApproved());
    }

    public boolean isTaxInclusive() {
        if ((this.transaction instanceof CurrencyTransaction)) {
            return ((CurrencyTransaction) this.transaction).getIsTaxInclusive();
        }
        return false;
    }

    /**
     * The cast is safe because isTaxInclusive is true only for a CurrencyTransaction. For example,
     * 1100 without gratuity, including 100 tax, gives a net of 1000; otherwise the net is the same
     * as getTotal.
     */
    public ECLMoney getNet() {
        if (isTaxInclusive()) {
            return ECLMoneyUtil.subtract(((CurrencyTransaction) this.transaction).getTotalWithoutGratuity(), ((CurrencyTransaction) this.transaction).getTax());
        }
        return getTotal();
    }

    public boolean isCardTransaction() {
        return this.outcome instanceof ECLCardTransactionOutcome;
    }

    public ECLTenderType getTenderType() {
        return this.tender.getType();
    }

    /**
     * Gives UNKNOWN rather than null for a non-card outcome, and getCardEntryType below does the
     * same.
     */
    public ECLCardType getCardType() {
        if ((this.outcome instanceof ECLCardTransactionOutcome)) {
            return ((ECLCardTransactionOutcome) this.outcome).getCardType();
        }
        return ECLCardType.UNKNOWN;
    }

    public ECLCardEntryType getCardEntryType() {
        if ((this.outcome instanceof ECLCardTransactionOutcome)) {
            return ((ECLCardTransactionOutcome) this.outcome).getCardEntryType();
        }
        return ECLCardEntryType.UNKNOWN;
    }

    /**
     * The ICC string getters need an EMV outcome, whereas getIccMode below only needs a card
     * outcome.
     */
    public String getIccCardType() {
        if ((this.outcome instanceof ECLEmvCardTransactionOutcome)) {
            return ((ECLEmvCardTransactionOutcome) this.outcome).getIccCardType();
        }
        return null;
    }

    public String getIccAppName() {
        if ((this.outcome instanceof ECLEmvCardTransactionOutcome)) {
            return ((ECLEmvCardTransactionOutcome) this.outcome).getIccAppName();
        }
        return null;
    }

    public ECLTransactionMode getIccMode() {
        if ((this.outcome instanceof ECLCardTransactionOutcome)) {
            return ((ECLCardTransactionOutcome) this.outcome).getIccMode();
        }
        return null;
    }

    public String getIccApplicationId() {
        if ((this.outcome instanceof ECLEmvCardTransactionOutcome)) {
            return ((ECLEmvCardTransactionOutcome) this.outcome).getIccAid();
        }
        return null;
    }

    public String getIccTerminalVerificationResult() {
        if ((this.outcome instanceof ECLEmvCardTransactionOutcome)) {
            return ((ECLEmvCardTransactionOutcome) this.outcome).getIccTvr();
        }
        return null;
    }

    public String getIccTransactionStatusInfo() {
        if ((this.outcome instanceof ECLEmvCardTransactionOutcome)) {
            return ((ECLEmvCardTransactionOutcome) this.outcome).getIccTsi();
        }
        return null;
    }

    public ECLCardholderVerificationMethod getIccCardholderVerificationMethodResult() {
        if ((this.outcome instanceof ECLEmvCardTransactionOutcome)) {
            return ((ECLEmvCardTransactionOutcome) this.outcome).getIccCvmr();
        }
        return null;
    }

    /**
     * The signature is read from the tender, not the outcome, so it is present for any card tender
     * whatever the outcome type.
     */
    public ECLSignatureData getDigitalSignature() {
        if ((this.tender instanceof ECLCardTenderInterface)) {
            return ((ECLCardTenderInterface) this.tender).getDigitalSignature();
        }

        return null;
    }

    public ECLAccountInformation getAccountInformation() {
        // The field is not declared in this class, so it comes from ReceiptBase.
        return accountInformation;
    }

    /**
     * Returns null in every case, so this receipt never reports a validation error.
     */
    public ECLCommerceError validate() {
        return null;
    }


}
