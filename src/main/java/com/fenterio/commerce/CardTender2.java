/*
 * Holds the state of one card payment as it moves through a transaction: the card types and entry
 * methods allowed, the card data read (mag stripe or EMV), the EMV application choice, signature
 * capture and verification, voice referral, token settings, AVS fields and requested reader
 * session keys. The query methods (isCardDataRequired, isDigitalSignatureRequired,
 * getRequiresSignatureVerification, getRequiresVoiceReferral, isEmvApplicationSelectionRequired,
 * requiresAvs) work out from these fields whether a step is still pending, and the matching
 * setters record results that close it. setLastSignatureError and setLastVoiceReferralError reopen
 * their steps. Whether the card counts as tokenized depends only on TOKEN being among the allowed
 * entry types, and that one fact changes the answers of several queries.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;
import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.commerce.datatype.ECLSessionKeyType;
import com.fenterio.commerce.datatype.ECLTriState;

import nornelin.graphics.Bitmap;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

class CardTender2 extends BaseTender implements ECLCardTenderInterface {

    /**
     * Length of a token expiration in MMYY form, as the error message below states.
     */
    private static final int EXPIRATION_LENGTH = 4;
    private static final String INVALID_EXPIRATION_MESSAGE = "Invalid token expiration date, should be in format of MMYY.\n" +
            "\tThe contents must be 4-digit long string.\n" +
            "\tMM must be between 1 and 12 inclusive.\n";

    /**
     * Outcome of signature verification; NotPerformed means the step is still open, and
     * getRequiresSignatureVerification reports the configured requirement only in that state.
     */
    enum SignatureStatus {
        NotPerformed,
        Verified,
        NotVerified
    }

    /**
     * Null or UNKNOWN counts as not yet specified; it is only consulted when the entry is manual.
     */
    private ECLTriState cardPresent;

    /**
     * Gates cancelSignature; when false, cancelling does nothing.
     */
    private boolean signatureCancellable;
    /**
     * Set to true only by a successful cancelSignature and never reset in this class.
     */
    private boolean signatureCancelled;
    /**
     * Null or empty means no AVS data is asked for.
     */
    private EnumSet<ECLAVSField> requiredAvsFields;

    private boolean digitalSignatureRequested;
    private String voiceReferralApprovalText;
    private String voiceReferralPhoneNumber;

    /**
     * Masks the voice referral requirement once set; only set when a referral was actually
     * required, and cleared again by setLastVoiceReferralError.
     */
    private boolean voiceReferralHandled;
    private boolean voiceReferralApproved;
    private boolean partialApprovalAllowed;
    private ECLSignatureData digitalSignature;
    private ECCError lastSignatureError;
    private ECCError lastVoiceReferralError;
    /**
     * Both token flags are stored as given but reported as false while the card is tokenized.
     */
    private boolean generateToken;
    private boolean addToken;
    private ECLMagStripeCardData magStripeCardData;
    private ECLEmvCardData emvCardData;
    private ECLEmvApplication selectedEmvApplication;
    /**
     * Lets a cancelled application choice end the selection step without an application being
     * chosen.
     */
    private boolean emvApplicationSelectionCancelled;
    private ECLCardReaderTransactionInterface cardReaderTransaction;
    private String tokenizedCardNumber;
    private String tokenExpirationDate;

    private ECLDimension minimumDigitalSignatureSize;
    private ECLVoiceReferralRequirement voiceReferralRequirement;
    private ECLSignatureVerificationRequirement signatureVerificationRequirement;
    private SignatureStatus signatureVerificationStatus;
    private List<ECLEmvApplication> emvApplications;
    /**
     * Null until setCardReaderSessionKeys is called; null and empty both mean no keys are needed.
     */
    private EnumSet<ECLSessionKeyType> cardReaderSessionKeys;

    /**
     * Replaced wholesale by setAllowedCardTypes and setAllowedCardEntryTypes, which store the
     * caller's set itself rather than a copy.
     */
    private EnumSet<ECLCardType> allowedCardTypes;
    private EnumSet<ECLCardEntryType> allowedCardEntryTypes;

    /**
     * Starts with no referral or verification requirement, an empty application list, credit and
     * debit cards, and every reader entry method except manual and token.
     */
    CardTender2(ECLDimension minimumDigitalSignatureSize) {
        this.minimumDigitalSignatureSize = minimumDigitalSignatureSize;
        this.voiceReferralRequirement = ECLVoiceReferralRequirement.NOT_REQUIRED;
        this.signatureVerificationRequirement = ECLSignatureVerificationRequirement.NOT_REQUIRED;
        this.signatureVerificationStatus = SignatureStatus.NotPerformed;
        this.emvApplications = new ArrayList<ECLEmvApplication>();

        this.cardReaderSessionKeys = null;

        // Default card types and card entry types
        allowedCardTypes = EnumSet.of(ECLCardType.CREDIT, ECLCardType.DEBIT);
        // MANUALLY_ENTERED and TOKEN are left out, so a fresh tender is neither manual nor
        // tokenized until the allowed entry types are changed.
        allowedCardEntryTypes = EnumSet.of(ECLCardEntryType.SWIPE, ECLCardEntryType.MSD_PROXIMITY, ECLCardEntryType.EMV_CONTACT,
                ECLCardEntryType.EMV_PROXIMITY, ECLCardEntryType.MOBILE);
    }

    @Override
    public void requiresVoiceReferral() {
        setVoiceReferralRequirement(ECLVoiceReferralRequirement.REQUIRED);
    }

    @Override
    public boolean isDigitalSignatureRequired() {
        // A signature stays required only while one was requested and none is stored;
        // cancelSignature stores empty data, which also ends the requirement.
        return digitalSignatureRequested && digitalSignature == null;
    }

    @Override
    public ECLSignatureVerificationRequirement getRequiresSignatureVerification() {
        // Once verification has been recorded either way the step reports NOT_REQUIRED, until
        // setLastSignatureError resets the status to NotPerformed.
        if (signatureVerificationStatus != SignatureStatus.NotPerformed) {
            return ECLSignatureVerificationRequirement.NOT_REQUIRED;
        }

        return signatureVerificationRequirement;
    }

    @Override
    public ECLVoiceReferralRequirement getRequiresVoiceReferral() {
        // The handled flag hides the requirement; setLastVoiceReferralError clears it so the
        // referral is asked for again.
        if (voiceReferralHandled) {
            return ECLVoiceReferralRequirement.NOT_REQUIRED;
        }
        return this.voiceReferralRequirement;
    }

    @Override
    public boolean isPartialApprovalAllowed() {
        return partialApprovalAllowed;
    }

    @Override
    public void setPartialApprovalAllowed(boolean value) {
        partialApprovalAllowed = value;
    }

    @Override
    public ECLSignatureData getDigitalSignature() {
        return digitalSignature;
    }

    @Override
    public void setDigitalSignature(ECLSignatureData digitalSignatureData) {
        digitalSignature = digitalSignatureData;
        lastSignatureError = null;
    }

    @Override
    public void setSignatureVerificationHandledAndVerified() {
        signatureVerificationStatus = SignatureStatus.Verified;
    }

    @Override
    public void setSignatureVerificationHandledAndUnverified() {
        signatureVerificationStatus = SignatureStatus.NotVerified;
    }

    @Override
    public void setVoiceReferralHandledAndApproved(String approvalText) {
        // The referral is only marked handled when one was required, but the approval flag, text
        // and error are updated in every case.
        if (voiceReferralRequirement != ECLVoiceReferralRequirement.NOT_REQUIRED) {
            voiceReferralHandled = true;
        }
        voiceReferralApproved = true;
        lastVoiceReferralError = null;
        this.voiceReferralApprovalText = approvalText;
    }

    @Override
    public void setVoiceReferralHandledAndDenied() {
        // Denial follows the same rule as approval and also drops any earlier approval text.
        if (voiceReferralRequirement != ECLVoiceReferralRequirement.NOT_REQUIRED) {
            voiceReferralHandled = true;
        }
        lastVoiceReferralError = null;
        voiceReferralApproved = false;
        voiceReferralApprovalText = null;
    }

    @Override
    public ECLValidationErrors validate(ECLTransactionType transactionType) {
        // Adds a size check to the base validation: a stored signature bitmap smaller than the
        // minimum in either dimension fails, e.g. a minimum of 300x100 rejects a 400x80 bitmap on
        // height alone; a missing bitmap is not checked.
        ECLValidationErrors errors = super.validate(transactionType);

        ECLSignatureData data = digitalSignature;
        if (data != null) {
            Bitmap bitmap = data.getBitmap();
            if (bitmap != null &&
                    (bitmap.getWidth() < minimumDigitalSignatureSize.getWidth() ||
                            bitmap.getHeight() < minimumDigitalSignatureSize.getHeight()))
            {
                errors.addError(ECLCommerceError.Codes.ECLTransactionValidationSignatureSmall);
            }
        }

        return errors;
    }

    /**
     * Whether a signature was asked for; isDigitalSignatureRequired combines this with whether one
     * is already stored.
     */
    public boolean getDigitalSignatureRequested() {
        return this.digitalSignatureRequested;
    }

    public void setDigitalSignatureRequested(boolean digitalSignatureRequested) {
        this.digitalSignatureRequested = digitalSignatureRequested;
    }
    public ECLSignatureVerificationRequirement getSignatureVerificationRequirement() {
        return this.signatureVerificationRequirement;
    }

    public void setSignatureVerificationRequirement(ECLSignatureVerificationRequirement signatureVerificationRequirement) {
        this.signatureVerificationRequirement = signatureVerificationRequirement;
    }

    public String getVoiceReferralApprovalText() {
        return this.voiceReferralApprovalText;
    }

    @Override
    public String getVoiceReferralPhoneNumber() {
        return this.voiceReferralPhoneNumber;
    }

    public void setVoiceReferralPhoneNumber(String voiceReferralPhoneNumber) {
        this.voiceReferralPhoneNumber = voiceReferralPhoneNumber;
    }
    public ECLVoiceReferralRequirement getVoiceReferralRequirement() {
        return this.voiceReferralRequirement;
    }

    public void setVoiceReferralRequirement(ECLVoiceReferralRequirement voiceReferralRequirement) {
        this.voiceReferralRequirement = voiceReferralRequirement;
    }

    public boolean isVoiceReferralApproved() {
        return this.voiceReferralApproved;
    }

    public boolean isSignatureVerified() { return signatureVerificationStatus == SignatureStatus.Verified; }

    @Override
    public ECLDimension getMinimumDigitalSignatureSize() {
        return this.minimumDigitalSignatureSize;
    }

    @Override
    public ECCError getLastSignatureError() {
        return this.lastSignatureError;
    }

    /**
     * Discards the stored signature and resets verification, so a requested signature is reported
     * as required again and the verification requirement reappears.
     */
    void setLastSignatureError(ECCError error) {
        lastSignatureError = error;
        digitalSignature   = null;
        signatureVerificationStatus = SignatureStatus.NotPerformed;
    }

    boolean isSignatureVerificationHandled() {
        return signatureVerificationStatus != SignatureStatus.NotPerformed;
    }

    boolean isVoiceReferralHandled() {
        return voiceReferralHandled;
    }

    @Override
    public ECCError getLastVoiceReferralError() {
        return this.lastVoiceReferralError;
    }

    /**
     * Clearing the handled flag makes getRequiresVoiceReferral report the configured requirement
     * again.
     */
    void setLastVoiceReferralError(ECCError error) {
        lastVoiceReferralError = error;
        voiceReferralHandled = false;
    }

    @Override
    public boolean isGenerateToken() {
        // A tokenized card never asks for a new token, whatever the flag holds.
        if (isTokenizedCard())
            return false;

        return generateToken;
    }

    @Override
    public void setGenerateToken(boolean value) {
        generateToken = value;
    }

    @Override
    public boolean isAddToken() {
        // Same rule as isGenerateToken: tokenized cards never add a token.
        if (isTokenizedCard())
            return false;

        return addToken;
    }

    @Override
    public void setAddToken(boolean value) {
        addToken = value;
    }

    @Override
    public boolean isTokenizedCard() {
        // Tokenization is decided by the allowed entry types alone, not by whether a token number
        // has been set.
        return allowedCardEntryTypes.contains(ECLCardEntryType.TOKEN);
    }

    @Override
    public ECLTenderType getType() {
        return ECLTenderType.CARD;
    }

    @Override
    public boolean isCardDataRequired() {
        // A tokenized card needs only a non-empty token number; any other card is satisfied by
        // either mag stripe or EMV data.
        if (isTokenizedCard()) {
            // A tokenized card only needs its token number
            return tokenizedCardNumber == null || tokenizedCardNumber.length() == 0;
        }
        else {
            if (magStripeCardData != null)   { return false; }
            if (emvCardData != null)         { return false; }

            return true;
        }
    }

    public ECLMagStripeCardData getMagStripeCardData() {
        return magStripeCardData;
    }

    public void setMagStripeCardData(ECLMagStripeCardData magStripeCardData)
    {
        this.magStripeCardData = magStripeCardData;
    }

    public ECLEmvCardData getEmvCardData() {
        return emvCardData;
    }

    public void setEmvCardData(ECLEmvCardData emvCardData) {
        this.emvCardData = emvCardData;
    }

    @Override
    public List<ECLEmvApplication> getEmvApplications() {
        return this.emvApplications;
    }

    /**
     * A new application list starts a fresh selection: any earlier choice or cancellation is
     * dropped.
     */
    public void setEmvApplications(List<ECLEmvApplication> applications) {
        this.emvApplications = applications;
        selectedEmvApplication = null;
        emvApplicationSelectionCancelled = false;
    }

    @Override
    public ECLEmvApplication getSelectedEmvApplication() {
        return selectedEmvApplication;
    }

    @Override
    public void setSelectedEmvApplication(ECLEmvApplication application) {
        this.selectedEmvApplication = application;
    }

    @Override
    public boolean isEmvApplicationSelectionRequired() {
        if (isTokenizedCard())
            return false;

        // Selection is pending only when applications were offered, none is chosen and the choice
        // was not cancelled; an empty list never requires selection.
        return emvApplications.size() > 0 && selectedEmvApplication == null && !emvApplicationSelectionCancelled;
    }

    @Override
    public ECLEmvApplicationSelectionRequirement getEmvApplicationSelectionRequirement() {
        // Wraps the current application list each time it is called.
        return new ECLEmvApplicationSelectionRequirement(emvApplications);
    }

    public boolean isEmvApplicationSelectionMade() {
        // Made means applications were offered and then one was chosen or the choice cancelled;
        // with an empty list this is false, as is isEmvApplicationSelectionRequired.
        return emvApplications.size() > 0 && (selectedEmvApplication != null || emvApplicationSelectionCancelled);
    }

    @Override
    public void cancelEmvApplicationSelection() {
        // Cancelling also drops any earlier choice, so the selected application reads as null
        // afterwards.
        emvApplicationSelectionCancelled = true;
        selectedEmvApplication = null;
    }

    public void resetEmvApplications() {
        // Empties the stored list object in place, so a list handed to setEmvApplications or
        // returned by getEmvApplications is emptied as well.
        emvApplications.clear();
        emvApplicationSelectionCancelled = false;
        selectedEmvApplication = null;
    }

    public ECLCardReaderTransactionInterface getCardReaderTransaction() {
        return cardReaderTransaction;
    }

    public void setCardReaderTransaction(ECLCardReaderTransactionInterface cardReaderTransaction) {
        this.cardReaderTransaction = cardReaderTransaction;
    }

    @Override
    public boolean hasMagStripeData() {
        return magStripeCardData != null;
    }

    @Override
    public boolean hasEmvData() {
        return emvCardData != null;
    }

    /**
     * In manual entry only credit is offered; otherwise the result is the allowed types that are
     * also supported, e.g. allowed {CREDIT, DEBIT} with supported {CREDIT} gives {CREDIT}.
     */
    EnumSet<ECLCardType> filterCardTypes(EnumSet<ECLCardType> supportedCardTypes) {
        if (isManualCardEntry())
            return EnumSet.of(ECLCardType.CREDIT);

        // Works on a clone, iterating the original, so the allowed set is left unchanged and is
        // not modified while being iterated.
        EnumSet<ECLCardType> filteredCardTypes = allowedCardTypes.clone();
        for (ECLCardType cardType : allowedCardTypes) {
            if (!supportedCardTypes.contains(cardType)) {
                filteredCardTypes.remove(cardType);
            }
        }
        return filteredCardTypes;
    }

    /**
     * Keeps the allowed entry types that are also supported, then narrows the result to a single
     * type when manual entry or token entry survives.
     */
    EnumSet<ECLCardEntryType> filterCardEntryTypes(EnumSet<ECLCardEntryType> supportedCardEntryTypes) {
        EnumSet<ECLCardEntryType> filteredCardEntryTypes = allowedCardEntryTypes.clone();
        for (ECLCardEntryType cardEntryType : allowedCardEntryTypes) {
            if (!supportedCardEntryTypes.contains(cardEntryType)) {
                filteredCardEntryTypes.remove(cardEntryType);
            }
        }

        // Manual card entry has precedence so test is first
        if (filteredCardEntryTypes.contains(ECLCardEntryType.MANUALLY_ENTERED)) {
            // E.g. allowed {SWIPE, MANUALLY_ENTERED} with both supported gives just
            // {MANUALLY_ENTERED}; manual entry wins even over TOKEN.
            return EnumSet.of(ECLCardEntryType.MANUALLY_ENTERED);
        }

        if (filteredCardEntryTypes.contains(ECLCardEntryType.TOKEN)) {
            return EnumSet.of(ECLCardEntryType.TOKEN);
        }
        return filteredCardEntryTypes;
    }

    @Override
    public boolean isManualCardEntry() {
        // Before any card data arrives the allowed entry types decide; once mag stripe data exists
        // its recorded source decides.
        if (magStripeCardData == null) {
            return allowedCardEntryTypes.contains(ECLCardEntryType.MANUALLY_ENTERED);
        } else {
            return magStripeCardData.getSource() == ECLCardEntryType.MANUALLY_ENTERED;
        }
    }

    @Override
    public boolean isCreditCard() {
        // Tokenized cards count as credit; without card data a card is credit only when CREDIT is
        // the sole allowed type, so the default {CREDIT, DEBIT} is neither credit nor debit.
        if (isTokenizedCard())
            return true;

        if (magStripeCardData == null) {
            return allowedCardTypes.equals(EnumSet.of(ECLCardType.CREDIT));
        } else {
            return magStripeCardData.getCardType() == ECLCardType.CREDIT;
        }
    }

    @Override
    public boolean isDebitCard() {
        // Mirrors isCreditCard: tokenized cards are never debit, and without data DEBIT must be
        // the only allowed type.
        if (isTokenizedCard())
            return false;

        if (magStripeCardData == null) {
            return allowedCardTypes.equals(EnumSet.of(ECLCardType.DEBIT));
        } else {
            return magStripeCardData.getCardType() == ECLCardType.DEBIT;
        }
    }

    @Override
    public void setAllowedCardEntryTypes(EnumSet<ECLCardEntryType> cardEntryTypes) {
        allowedCardEntryTypes = cardEntryTypes;
    }

    @Override
    public void setAllowedCardTypes(EnumSet<ECLCardType> cardTypes) {
        allowedCardTypes = cardTypes;
    }

    public String getTokenizedCardNumber() {
        return tokenizedCardNumber;
    }

    @Override
    public void setTokenizedCardNumber(String tokenizedCardNumber) {
        this.tokenizedCardNumber = tokenizedCardNumber;
    }

    String getTokenExpirationDate() {
        return tokenExpirationDate;
    }

    @Override
    public void setTokenExpirationDate(String expirationDate) throws ECLCommerceException {

        // Accepts only a 4-digit numeric MMYY string whose month part is 1 to 12, e.g. "0526"
        // gives 526 / 100 = 5 and is kept, while "1325" gives 13 and is rejected; the year part is
        // not range-checked.
        if (expirationDate == null || expirationDate.trim().isEmpty()) {
            throw new ECLCommerceException(ECLCommerceError.Codes.ECLTransactionInvalidExpiry, INVALID_EXPIRATION_MESSAGE);
        }
        if (expirationDate.length() != EXPIRATION_LENGTH) {
            throw new ECLCommerceException(ECLCommerceError.Codes.ECLTransactionInvalidExpiry, INVALID_EXPIRATION_MESSAGE);
        }

        int date = 0;
        try {
            date = Integer.parseInt(expirationDate);
        } catch (Exception e) {
            throw new ECLCommerceException(ECLCommerceError.Codes.ECLTransactionInvalidExpiry, INVALID_EXPIRATION_MESSAGE);
        }
        if (date / 100 < 1 || date / 100 > 12) {
            throw new ECLCommerceException(ECLCommerceError.Codes.ECLTransactionInvalidExpiry, INVALID_EXPIRATION_MESSAGE);
        }

        // The stored value is only replaced after every check passes, so a rejected date leaves
        // the earlier one in place.
        this.tokenExpirationDate = expirationDate;
    }

    public ECLTriState getCardPresent() {
        return cardPresent;
    }

    @Override
    public void setCardPresent(ECLTriState value) {
        cardPresent = value;
    }

    @Override
    public boolean requiresSpecifyingCardPresence() {
        // Card presence must be stated only for manual entry, and only while it is still null or
        // UNKNOWN.
        if (isManualCardEntry()) {
            return cardPresent == null || cardPresent == ECLTriState.UNKNOWN;
        }

        return false;
    }

    @Override
    public boolean requiresCardReaderConfigurationSessionKeys() {
        // Null and empty both mean no session keys are needed.
        return cardReaderSessionKeys != null && !cardReaderSessionKeys.isEmpty();
    }

    @Override
    public ECLCardReaderConfigurationSessionKeysRequirement getCardReaderConfigurationSessionKeysRequirement() {
        return new ECLCardReaderConfigurationSessionKeysRequirement(cardReaderSessionKeys);
    }

    /**
     * Null or an empty set switches off the session key requirement.
     */
    protected void setCardReaderSessionKeys(EnumSet<ECLSessionKeyType> cardReaderSessionKeys) {
        this.cardReaderSessionKeys = cardReaderSessionKeys;
    }

    public EnumSet<ECLSessionKeyType> getCardReaderSessionKeys() {
        return cardReaderSessionKeys;
    }

    public boolean isSignatureCancelled() {
        return signatureCancelled;
    }

    void setSignatureCancellable(boolean cancellable) {
        signatureCancellable = cancellable;
    }

    @Override
    public boolean canCancelSignature() {
        return signatureCancellable;
    }

    @Override
    public void cancelSignature() {
        // Only when cancelling is allowed: stores empty signature data so
        // isDigitalSignatureRequired turns false, and marks the signature cancelled; otherwise
        // nothing changes.
        if (signatureCancellable) {
            // Assign empty signature data
            digitalSignature = ECLSignatureData.empty();
            signatureCancelled = true;
        }
    }

    boolean isMsdProximityRead() {
        // True only for mag stripe data whose source is an MSD proximity read; EMV data alone
        // never counts.
        return hasMagStripeData() && magStripeCardData.getSource() == ECLCardEntryType.MSD_PROXIMITY;
    }

    boolean hasCardData() {
        return hasMagStripeData() || hasEmvData();
    }

    @Override
    public boolean requiresAvs() {
        // AVS is only asked for once card data exists and fields are configured, and it is
        // requested as soon as any configured field lacks data according to hasAvsData.
        if (!hasCardData())
            return false;

        if (requiredAvsFields == null || requiredAvsFields.isEmpty())
            return false;

        for (ECLAVSField field : requiredAvsFields) {
            if (!hasAvsData(field)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void setRequiredAvsFields(EnumSet<ECLAVSField> avsFields) {
        requiredAvsFields = avsFields;
    }

    boolean isAvsExempt() {
        return false;
    }
}
