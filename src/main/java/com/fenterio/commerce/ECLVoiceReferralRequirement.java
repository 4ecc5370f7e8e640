package com.fenterio.commerce;

/**
 * Whether a transaction needs a voice referral.
 */
public enum ECLVoiceReferralRequirement {
    REQUIRED,
    NOT_REQUIRED
}
