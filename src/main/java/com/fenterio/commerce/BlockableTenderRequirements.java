/*
 * Passes every requirement query through to the wrapped requirements, except that card data and
 * digital signature can each be held back by a flag. While a flag is set, the matching query
 * answers false whatever the delegate says. Both flags start false, so a new wrapper answers
 * exactly as its delegate. Nothing is copied or cached, so clearing a flag restores the delegate's
 * current answer.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

/**
 * A tender's requirements as shown to the listener, with card data and signature able to be held back
 */
class BlockableTenderRequirements implements ECLTenderRequirementsInterface {
	/**
	 * Not null-checked, so a null delegate makes every pass-through query throw
	 * NullPointerException.
	 */
	private ECLTenderRequirementsInterface delegate;
	private boolean cardDataBlocked;
	private boolean digitalSignatureBlocked;

	BlockableTenderRequirements(ECLTenderRequirementsInterface delegate) {
		this.delegate = delegate;
	}

	public void setCardDataBlocked(boolean blocked) {
		this.cardDataBlocked = blocked;
	}

	public void setDigitalSignatureBlocked(boolean blocked) {
		this.digitalSignatureBlocked = blocked;
	}

	@Override
	public boolean isCardDataRequired() {
		// The flag is tested first, so a blocked query never reaches the delegate. Example: the
		// delegate requires card data and the flag is true, so the result is false.
		return !cardDataBlocked && delegate.isCardDataRequired();
	}

	@Override
	public boolean isDigitalSignatureRequired() {
		return !digitalSignatureBlocked && delegate.isDigitalSignatureRequired();
	}

	@Override
	public boolean isEmvApplicationSelectionRequired() {
		return delegate.isEmvApplicationSelectionRequired();
	}

	@Override
	public ECLEmvApplicationSelectionRequirement getEmvApplicationSelectionRequirement() {
		return delegate.getEmvApplicationSelectionRequirement();
	}

	@Override
	public ECLDimension getMinimumDigitalSignatureSize() {
		return delegate.getMinimumDigitalSignatureSize();
	}

	@Override
	public ECCError getLastSignatureError() {
		return delegate.getLastSignatureError();
	}

	@Override
	public ECCError getLastVoiceReferralError() {
		return delegate.getLastVoiceReferralError();
	}

	@Override
	public ECLSignatureVerificationRequirement getRequiresSignatureVerification() {
		return delegate.getRequiresSignatureVerification();
	}

	@Override
	public ECLVoiceReferralRequirement getRequiresVoiceReferral() {
		return delegate.getRequiresVoiceReferral();
	}

	@Override
	public String getVoiceReferralPhoneNumber() {
		return delegate.getVoiceReferralPhoneNumber();
	}

	@Override
	public boolean requiresCardReaderConfigurationSessionKeys() {
		return delegate.requiresCardReaderConfigurationSessionKeys();
	}

	@Override
	public ECLCardReaderConfigurationSessionKeysRequirement getCardReaderConfigurationSessionKeysRequirement() {
		return delegate.getCardReaderConfigurationSessionKeysRequirement();
	}

	@Override
	public boolean requiresAvs() {
		return delegate.requiresAvs();
	}

	@Override
	public boolean canCancelSignature() {
		return delegate.canCancelSignature();
	}

	@Override
	public boolean requiresSpecifyingCardPresence() {
		return delegate.requiresSpecifyingCardPresence();
	}
}
