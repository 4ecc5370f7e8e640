/*
 * Cash payment tender that records the amount handed over. Every card-related query returns a
 * fixed answer meaning nothing is needed (false, null, NOT_REQUIRED or a zero size), so a flow
 * that asks each tender the same questions never waits on card steps for cash.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;
import com.fenterio.commerce.datatype.ECLMoney;

class CashTender extends BaseTender implements ECLCashTenderInterface {

    private ECLMoney amountTendered;
    /**
     * Set by setAmountTendered even when the value passed is null, so it records that the setter
     * was called rather than that an amount exists.
     */
    private boolean amountTenderedSet = false;

    @Override
    public ECLTenderType getType() {
        return ECLTenderType.CASH;
    }

    @Override
    public ECLValidationErrors validate(ECLTransactionType transactionType) {
        // Adds no checks beyond the base validation.
        ECLValidationErrors errors = super.validate(transactionType);

        return errors;
    }

    @Override
    public boolean isCardDataRequired() {
        return false;
    }

    @Override
    public ECLMoney getAmountTendered() {
        return amountTendered;
    }

    @Override
    public void setAmountTendered(ECLMoney value) {
        amountTenderedSet = true;
        amountTendered = value;
    }

    @Override
    public boolean requiresCardReaderConfigurationSessionKeys() {
        return false;
    }

    @Override
    public ECLEmvApplicationSelectionRequirement getEmvApplicationSelectionRequirement() {
        // Null here goes together with isEmvApplicationSelectionRequired reporting false.
        return null;
    }

    @Override
    public boolean isEmvApplicationSelectionRequired()
    {
        return false;
    }

    @Override
    public boolean isDigitalSignatureRequired() {
        return false;
    }

    @Override
    public ECLDimension getMinimumDigitalSignatureSize() {
        // A zero minimum size, since cash never collects a signature.
        return new ECLDimension(0, 0);
    }

    @Override
    public ECCError getLastSignatureError() {
        return null;
    }

    @Override
    public ECLSignatureVerificationRequirement getRequiresSignatureVerification() {
        return ECLSignatureVerificationRequirement.NOT_REQUIRED;
    }

    @Override
    public ECLVoiceReferralRequirement getRequiresVoiceReferral() {
        return ECLVoiceReferralRequirement.NOT_REQUIRED;
    }

    @Override
    public String getVoiceReferralPhoneNumber() {
        return null;
    }

    @Override
    public ECCError getLastVoiceReferralError() {
        return null;
    }

    @Override
    public ECLCardReaderConfigurationSessionKeysRequirement getCardReaderConfigurationSessionKeysRequirement() {
        return null;
    }

    @Override
    public boolean requiresAvs() {
        return false;
    }

    @Override
    public boolean canCancelSignature() {
        return false;
    }
}
