/*
 * Reports what a tender still needs before processing can go on: card data, a digital signature
 * and its minimum size, EMV application selection, a voice referral and its phone number, card
 * reader configuration session keys, AVS data and card presence. The last signature error and the
 * last voice referral error are exposed as ECCError values, and canCancelSignature tells whether
 * signing may be cancelled.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

/**
 * What a tender still needs before the transaction can go on
 */
public interface ECLTenderRequirementsInterface {
    boolean isCardDataRequired();

    boolean isDigitalSignatureRequired();

    boolean isEmvApplicationSelectionRequired();

    ECLEmvApplicationSelectionRequirement getEmvApplicationSelectionRequirement();

    ECLDimension getMinimumDigitalSignatureSize();

    ECCError getLastSignatureError();

    ECCError getLastVoiceReferralError();

    ECLSignatureVerificationRequirement getRequiresSignatureVerification();

    ECLVoiceReferralRequirement getRequiresVoiceReferral();

    String getVoiceReferralPhoneNumber();

    boolean requiresCardReaderConfigurationSessionKeys();

    ECLCardReaderConfigurationSessionKeysRequirement getCardReaderConfigurationSessionKeysRequirement();

    boolean requiresAvs();

    boolean canCancelSignature();

    boolean requiresSpecifyingCardPresence();
}
