/*
 * Adds the card-specific settings of a tender on top of ECLTenderInterface: token handling,
 * digital signature, EMV application choice, partial approval, allowed entry and card types, AVS
 * fields and card presence. It also declares paired calls that report how the application handled
 * signature verification and voice referral.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.commerce.datatype.ECLTriState;

import java.util.EnumSet;
import java.util.List;

public interface ECLCardTenderInterface extends ECLTenderInterface {
    ECLSignatureData getDigitalSignature();

    void setDigitalSignature(ECLSignatureData digitalSignature);

    boolean isGenerateToken();

    void setGenerateToken(boolean generateToken);

    boolean isAddToken();

    void setAddToken(boolean addToken);

    List<ECLEmvApplication> getEmvApplications();

    ECLEmvApplication getSelectedEmvApplication();

    void setSelectedEmvApplication(ECLEmvApplication application);

    boolean isPartialApprovalAllowed();

    void setPartialApprovalAllowed(boolean partialApprovalAllowed);

    void cancelEmvApplicationSelection();

    void cancelSignature();

    void requiresVoiceReferral();

    void setAllowedCardEntryTypes(EnumSet<ECLCardEntryType> cardEntryTypes);

    void setAllowedCardTypes(EnumSet<ECLCardType> cardTypes);

    void setCardPresent(ECLTriState cardPresent);

    void setRequiredAvsFields(EnumSet<ECLAVSField> avsFields);

    void setSignatureVerificationHandledAndVerified();

    void setSignatureVerificationHandledAndUnverified();

    /**
     * The only setter in this interface that declares ECLCommerceException.
     */
    void setTokenExpirationDate(String expirationDate) throws ECLCommerceException;

    void setTokenizedCardNumber(String cardNumber);

    /**
     * Of the two voice-referral results, only approval carries text.
     */
    void setVoiceReferralHandledAndApproved(String approvalText);

    void setVoiceReferralHandledAndDenied();
}
