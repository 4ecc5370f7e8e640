/*
 * Logs each transaction-processing callback on the calling thread, then posts a Runnable to the
 * ECLDispatcher that replays the same call on the wrapped listener, so the client code runs
 * wherever the dispatcher executes. Completion and failure also save four JSON blobs through
 * BlobSaver (transaction, tender, outcome, errors), with the text null in the slot that does not
 * apply. Before serialization, transactions and tenders are replaced by anonymous wrappers whose
 * getters delegate and whose setters do nothing. On failure, mapTokenErrors rewrites
 * invalid-card-number errors as invalid-token errors for tokenized cards, and that mapped list
 * feeds the blobs, the log and the listener.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;
import com.fenterio.commerce.datatype.ECLConnectionMethod;
import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLTriState;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>A wrapper for ECLTransactionProcessingListener which provides debugging and
 * marshalls execution through a provided ECLDispatcher.</p>
 */

class LoggingDispatchingListener extends ECLTransactionProcessingListener {
    
    /**
     * One logger shared by all instances and by the static writeJsonBlob helper.
     */
    protected static final Logger   logger = LoggerFactory.getLogger(LoggingDispatchingListener.class);

    /**
     * <p>The ECLTransactionProcessingListener that this class wraps.</p>
     */
    private ECLTransactionProcessingListener listener;
    /**
     * <p>The dispatcher utilized by this object.</p>
     */
    private ECLDispatcher dispatcher;
    
    // -------------------------------------------------------------------------
    //  CLASS INITIALIZATION
    // -------------------------------------------------------------------------
    
    /**
     * <p>LoggingDispatchingListener.</p>
     *
     * @param aListener a {@link com.fenterio.commerce.ECLTransactionProcessingListener} object.
     * @param aDispatcher a {@link com.fenterio.commerce.ECLDispatcher} object.
     */
    LoggingDispatchingListener(ECLTransactionProcessingListener  aListener,
					           ECLDispatcher                 aDispatcher) {
    
        // -- Invoke the super class initializer
        super();

        // -- Initialize all properties
        listener = aListener;
        // Both references are used inside every callback without null checks, so both must be
        // non-null before callbacks start.
        dispatcher = aDispatcher;
        
    }
    
    // -------------------------------------------------------------------------
    //  DELEGATE METHODS
    // -------------------------------------------------------------------------
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void uponSearchingDevice(final ECLConnectionMethod aMethod) {
         // -- Log Information
        logger.info("uponSearchingDevice: transaction method({}) ", aMethod);
	
	// -- Dispatch a Runnable to capture our conformant method calls
	    dispatcher.postRunnable(new Runnable() {
		    // Runs later, on whatever thread or loop the dispatcher uses; aMethod must be final so
		    // the anonymous Runnable can capture it.
		    public void run() {
			// -- Report Outcome
			listener.uponSearchingDevice(aMethod);		
		    }
		});
    }

    /**
     * <p>Marshall execution through the dispatcher and report the result to the 
     * provided listener.</p> {@inheritDoc}
     */
    @Override
    public void transactionDidComplete(final ECLTransactionInterface 	aTransaction,
		    			   final ECLTenderInterface		aTender,
		    			   final ECLTransactionOutcome		aOutcome) {
        
        // -- Log Results
        writeJsonBlob("Transaction%03d.txt", wrapTransaction(aTransaction));
        // The wrapped snapshots are serialized rather than the raw objects, so the JSON holds only
        // the getters of the interface that wrapTransaction or wrapTender matched.
        writeJsonBlob("Tender%03d.txt",      wrapTender(aTender));
        writeJsonBlob("Outcome%03d.txt",     aOutcome);
        // The error slot gets the text null here, just as the failure path writes null for the
        // outcome. Either way all four blobs are written for every completed or failed
        // transaction.
        writeJsonBlob("TransactionError%03d.txt", null);
        
        
        // A null argument is logged as the text null instead of being dereferenced; a null outcome
        // therefore never reaches getAuthorizationResult. Logging happens before dispatch, so log
        // order follows arrival, not the listener's later execution.
        logger.info("transactionDidComplete: transaction({}) tender({}) result({})", 
                (aTransaction == null ? "null" : aTransaction.getType().name()), 
                (aTender == null ? "null" : aTender.getType().name()), 
                (aOutcome == null ? "null" : aOutcome.getAuthorizationResult().name()));
	// -- Dispatch a Runnable to capture our conformant method calls
	    dispatcher.postRunnable(new Runnable() {
		    // The listener gets the original aTransaction and aTender, not the wrappers built for
		    // the blobs, so it can still call their setters.
		    public void run() {
			// -- Report Outcome
			listener.transactionDidComplete(aTransaction, aTender, aOutcome);		
		    }
		});
    }

    /**
     * <p>Marshall execution through the dispatcher and report the result to the 
     * provided listener.</p> {@inheritDoc}
     */
    @Override
    public void transactionDidCancel(final ECLTransactionInterface 	aTransaction,
		    			     final ECLTenderInterface		aTender) {
        
        // -- Log Results
        logger.info("transactionDidCancel: transaction({}) tender({})", 
                (aTransaction == null ? "null" : aTransaction.getType().name()), 
                (aTender == null ? "null" : aTender.getType().name()));
        
	    // -- Dispatch a Runnable to capture our conformant method calls
	    dispatcher.postRunnable(new Runnable() {
		    // Cancellation writes no blobs; it only logs and forwards.
		    public void run() {
			// -- Report Outcome
			listener.transactionDidCancel(aTransaction, aTender);		
		    }
		});
    }

    /**
     * <p>Marshall execution through the dispatcher and report the result to the 
     * provided listener.</p> {@inheritDoc}
     */
    @Override
    public void transactionDidFail(final ECLTransactionInterface 	aTransaction,
		    			   final ECLTenderInterface		aTender,
		    			   final List<ECCError>			aErrors) {
            // translate our CardNumber to token error
        final List<ECCError> mappedErrors = mapTokenErrors(aTransaction, aTender, aErrors);

        // The same calls as in transactionDidComplete, with the slots swapped: Outcome gets null
        // and TransactionError gets the mapped list. A tokenized-card failure is therefore stored
        // as an invalid-token error.
        writeJsonBlob("Transaction%03d.txt", wrapTransaction(aTransaction));
        writeJsonBlob("Tender%03d.txt",      wrapTender(aTender));
        writeJsonBlob("Outcome%03d.txt",     null);
        writeJsonBlob("TransactionError%03d.txt", mappedErrors);
        
        
        // -- Log Results
        logger.info("transactionDidFail: transaction({}) tender({}) errors:",
                (aTransaction == null ? "null" : aTransaction.getType().name()), 
                (aTender == null ? "null" : aTender.getType().name()));
        // The loop iterates the mapped list, so the log shows the same errors the listener
        // receives, one line per error. With an empty list only the header line appears.
        for (ECCError err : mappedErrors)
            logger.info("{}", err.getDebugDescription());
        
        // -- Dispatch a Runnable to capture our conformant method calls
	    dispatcher.postRunnable(new Runnable() {
		    // The listener receives mappedErrors, not aErrors. When mapTokenErrors found nothing
		    // to change, this is the very list the caller passed in.
		    public void run() {
			// -- Report Outcome
			listener.transactionDidFail(aTransaction, aTender, mappedErrors);		
		    }
		});
    }

    /**
     * <p>Marshall execution through the dispatcher and report the result to the 
     * provided listener.</p> {@inheritDoc}
     */
    @Override
    public void shouldProvideInformation(final ECLTransactionInterface 		    aTransaction,
		    				 final ECLTenderInterface  		    aTender,
		    				 final ECLTransactionRequirementsInterface  aTransactionRequirements,
		    				 final ECLTenderRequirementsInterface	    aTenderRequirements) {
        
	    // -- Log Information
        logger.info("shouldProvideInformation: transaction({}) tender({}) requires:", 
                (aTransaction == null ? "null" : aTransaction.getType().name()), 
                (aTender == null ? "null" : aTender.getType().name()));

        // The tender flags are checked first and then the transaction flags, one log line for each
        // flag that is true. Both requirement objects are dereferenced directly, so they must be
        // non-null at this point.
        if (aTenderRequirements.isCardDataRequired())
            logger.info("tender requires card data");
        if (aTenderRequirements.isDigitalSignatureRequired())
            logger.info("tender requires signature");
        if (aTenderRequirements.isEmvApplicationSelectionRequired())
            logger.info("tender requires EMV application selection");
        if (aTenderRequirements.requiresCardReaderConfigurationSessionKeys()) 
            logger.info("tender requires Card Reader configuration of session keys");
            
        if (aTransactionRequirements.isTaxRequired())
            logger.info("transaction requires tax");
        if (aTransactionRequirements.isGratuityRequired())
            logger.info("transaction requires gratuity");
        if (aTransactionRequirements.isDiscountRequired())
            logger.info("transaction requires discount");
            
	    // -- Dispatch a Runnable to capture our conformant method calls
	    dispatcher.postRunnable(new Runnable() {
		    // The requirement objects are handed on unchanged, so whatever the listener fills in
		    // is written into the same instances the caller supplied.
		    public void run() {
			// -- Report Outcome
			listener.shouldProvideInformation(aTransaction, 
							  aTender,
							  aTransactionRequirements,
							  aTenderRequirements);
		    }
		});
    }

    /**
     * <p>Marshall execution through the dispatcher and report the result to the 
     * provided listener.</p> {@inheritDoc}
     */
    @Override
    public void shouldSetCardReaderToUse(final ECLTransactionInterface 	aTransaction,
		    				 final ECLTenderInterface		aTender,
		    				 final List<String>	    		    aCardReaders) {
        
	    // -- Log Information
        logger.info("shouldSetCardReaderToUse: transaction({}) tender({})", 
                (aTransaction == null ? "null" : aTransaction.getType().name()), 
                (aTender == null ? "null" : aTender.getType().name()));

	    // -- Dispatch a Runnable to capture our conformant method calls
	    dispatcher.postRunnable(new Runnable() {
		    // aCardReaders is forwarded as the same list reference and is never logged or copied
		    // here.
		    public void run() {
			// -- Report Outcome
			listener.shouldSetCardReaderToUse(aTransaction, aTender, aCardReaders);		
		    }
		});
    }

    /**
     * <p>transactionProgress is not logged. The provided method is dispatched 
     * through the dispatcher and forwarded to the provided listener.</p> {@inheritDoc}
     * 
     */
    @Override
    public void transactionProgress(final ECLTransactionProgress 	aProgress,
		                             final ECLTransactionInterface  aTransaction,
		                             final ECLTenderInterface		aTender ) {

	    // -- Dispatch a Runnable to capture our conformant method calls
	    dispatcher.postRunnable(new Runnable() {
		    // Progress callbacks skip logging, so frequent progress updates add no log lines; they
		    // are only dispatched.
		    public void run() {
			// -- Report Outcome
			listener.transactionProgress(aProgress, aTransaction, aTender);		
		    }
		});
    }
    
    // -------------------------------------------------------------------------
    //  BLOB WRITING HELPERS
    // -------------------------------------------------------------------------
    
    static void writeJsonBlob(String aFileFormat, Object aJsonObj) {
        // A null object short-circuits to the literal text null, so Jackson is never invoked and a
        // blob is still saved for the slot.
        if (aJsonObj == null) {
            BlobSaver.saveString(aFileFormat, "null");
            return;            
        }
        final String debugLabel = "Serialize " + aJsonObj.toString();
        try {
            // A fresh ObjectMapper is built on every call, so no mapper configuration is shared
            // between calls or threads.
            ObjectMapper mapper = new ObjectMapper();
            // With this feature off, an object that exposes no serializable properties is written
            // as an empty JSON object instead of raising an exception.
            mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
            // Pretty-printed output. Properties come from the wrapper's no-arg get/is methods,
            // which delegate to the real object. Methods that take parameters, such as hasAvsData
            // or validate(type), are not included.
            String json = mapper.writerWithDefaultPrettyPrinter().writeValueAsString(aJsonObj);
            if (json != null) {
                BlobSaver.saveString(aFileFormat, json);
            } else {
                // In this branch a placeholder text is saved under the same format, so the slot is
                // never left unwritten.
                BlobSaver.saveString(aFileFormat, "No JSON output generated");
                logger.error("saveBlob - no json " +aJsonObj.toString());
            }
        } catch (Exception exp) {
            // Any exception, including one thrown inside a delegated getter while Jackson walks
            // the object, is logged at info and at error with its stack trace. The exception's
            // text is then saved in place of the JSON, and the callback still goes on to dispatch.
            logger.info(String.format("logObject Except %s", exp.toString()));
            logger.error(exp.toString(), exp);
            BlobSaver.saveString(aFileFormat, exp.toString());
        }

    }

    /**
     * Tests the sub-interfaces in a fixed order and wraps with the first match. A transaction that
     * implemented both the currency and pre-auth interfaces would become a currency wrapper, and
     * its JSON would lack getTransactionIdentifier. A transaction matching none of them gets the
     * four-method base wrapper below.
     */
    private ECLTransactionInterface wrapTransaction(final ECLTransactionInterface transaction) {
        if (transaction == null)
            return null;
        logger.info("makeTran for " + transaction.toString());
        // The cast is safe after the instanceof check; each wrap method takes the narrower type so
        // its anonymous class can delegate the extra getters.
        if (transaction instanceof ECLCurrencyTransactionInterface) {
            return wrapCurrencyTransaction((ECLCurrencyTransactionInterface)transaction);
        }
        if (transaction instanceof ECLLinkedRefundTransactionInterface) {
            return wrapLinkedRefundTransaction((ECLLinkedRefundTransactionInterface)transaction);
        }
        if (transaction instanceof ECLPreAuthTransactionInterface) {
            return wrapPreAuthTransaction((ECLPreAuthTransactionInterface)transaction);
        }
        if (transaction instanceof ECLStandaloneRefundTransactionInterface) {
            return wrapStandaloneRefundTransaction((ECLStandaloneRefundTransactionInterface)transaction);
        }
        if (transaction instanceof ECLVoidTransactionInterface) {
            return wrapVoidTransaction((ECLVoidTransactionInterface)transaction);
        }
        
        // Fallback for unrecognised transaction types. It exposes only getType and
        // getLanguageInformation as JSON properties, because canCancel and validate do not follow
        // the get/is naming.
        return new ECLTransactionInterface() {
            @Override public boolean canCancel() { return transaction.canCancel(); }
            @Override public ECLValidationErrors validate() { return transaction.validate(); }
            @Override public ECLTransactionType getType() { return transaction.getType(); }
            @Override public ECLLanguageInformation getLanguageInformation() { return transaction.getLanguageInformation(); }
        };
    }

    /**
     * Every getter delegates live to the original, so the blob shows the values at the moment
     * writeJsonBlob runs, not when the wrapper was built.
     */
    private ECLTransactionInterface wrapCurrencyTransaction(final ECLCurrencyTransactionInterface transaction) { 
        return new ECLCurrencyTransactionInterface() {
            @Override public boolean canCancel() { return transaction.canCancel(); }
            @Override public ECLValidationErrors validate() { return transaction.validate(); }
            @Override public ECLTransactionType getType() { return transaction.getType(); }
            @Override public ECLLanguageInformation getLanguageInformation() { return transaction.getLanguageInformation(); }
            @Override public ECLMoney getTotal() { return transaction.getTotal(); }
            @Override public ECLMoney getTotalWithoutGratuity() { return transaction.getTotalWithoutGratuity(); }
            @Override public ECLMoney getTax() { return transaction.getTax(); }
            @Override public ECLMoney getSubtotal() { return transaction.getSubtotal(); }
            @Override public ECLMoney getDiscount() { return transaction.getDiscount(); }
            @Override public String getNote() { return transaction.getNote(); }
            @Override public boolean getIsTaxInclusive() { return transaction.getIsTaxInclusive(); }
            @Override public ECLMoney getGratuity() { return transaction.getGratuity(); }
            @Override public boolean isGratuityRequested() { return transaction.isGratuityRequested(); }
            @Override public boolean isGratuityAmountSpecified() { return transaction.isGratuityAmountSpecified(); }
            @Override public boolean isGratuityCustomAmountEntryAllowed() { return transaction.isGratuityCustomAmountEntryAllowed(); }
            @Override public List<ECLGratuityQuickValue> getGratuityQuickValues() { return transaction.getGratuityQuickValues(); }
            @Override public String getMerchantTransactionReference() { return transaction.getMerchantTransactionReference(); }

            // The setters are empty only to satisfy the interface. Nothing done through the
            // snapshot can change the real transaction.
            @Override public void setDiscount(ECLMoney aDiscount) { }
            @Override public void setGratuity(ECLMoney aGratuity) { }
            @Override public void setGratuityCustomAmountEntryAllowed(boolean aIsGratuityCustomAmountEntryAllowed) { }
            @Override public void setGratuityQuickValues(List<ECLGratuityQuickValue> aGratuityQuickValues) { }
            @Override public void setGratuityRequested(boolean aIsGratuityRequested) { }
            @Override public void setIsTaxInclusive(boolean aIsTaxInclusive) { }
            @Override public void setMerchantTransactionReference(String aReference) { }
            @Override public void setNote(String aNote) { }
            @Override public void setTax(ECLMoney aTax) { }
        };

    }

    /**
     * Exposes the masked PAN, original identifier and amount; the setters for the two identifiers
     * discard their arguments.
     */
    private ECLTransactionInterface wrapLinkedRefundTransaction(final ECLLinkedRefundTransactionInterface transaction) { 
        return new ECLLinkedRefundTransactionInterface() {
            @Override public boolean canCancel() { return transaction.canCancel(); }
            @Override public ECLValidationErrors validate() { return transaction.validate(); }
            @Override public ECLTransactionType getType() { return transaction.getType(); }
            @Override public ECLLanguageInformation getLanguageInformation() { return transaction.getLanguageInformation(); }
            @Override public String getOriginalTransactionMaskPan() { return transaction.getOriginalTransactionMaskPan(); }
            @Override public String getOriginalTransactionIdentifier() { return transaction.getOriginalTransactionIdentifier(); }
            @Override public ECLMoney getAmount() { return transaction.getAmount(); }
           
            @Override public void setOriginalTransactionIdentifier(String aOriginalTransactionIdentifier) { }
            @Override public void setOriginalTransactionMaskPan(String aOriginalTransactionMaskPan) { }
        };

    }

    /**
     * This log line marks that the pre-auth branch was taken, which none of the other wrap methods
     * log.
     */
    private ECLTransactionInterface wrapPreAuthTransaction(final ECLPreAuthTransactionInterface transaction) {
        logger.info("makePreAuth");
        return new ECLPreAuthTransactionInterface() {
            @Override public boolean canCancel() { return transaction.canCancel(); }
            @Override public ECLValidationErrors validate() { return transaction.validate(); }
            @Override public ECLTransactionType getType() { return transaction.getType(); }
            @Override public ECLLanguageInformation getLanguageInformation() { return transaction.getLanguageInformation(); }
            @Override public ECLMoney getAmount() { return transaction.getAmount(); }
            @Override public String getTransactionIdentifier() { return transaction.getTransactionIdentifier(); }
           
            // The amount and identifier setters are empty, so the snapshot is effectively
            // read-only.
            @Override public void setAmount(ECLMoney aAmount) { }
            @Override public void setTransactionIdentifier(String aTransactionIdentifier) { }
        };

    }

    /**
     * Only the amount and note are added over the base getters; setNote does nothing.
     */
    private ECLTransactionInterface wrapStandaloneRefundTransaction(final ECLStandaloneRefundTransactionInterface transaction) { 
        return new ECLStandaloneRefundTransactionInterface() {
            @Override public boolean canCancel() { return transaction.canCancel(); }
            @Override public ECLValidationErrors validate() { return transaction.validate(); }
            @Override public ECLTransactionType getType() { return transaction.getType(); }
            @Override public ECLLanguageInformation getLanguageInformation() { return transaction.getLanguageInformation(); }
            @Override public ECLMoney getAmount() { return transaction.getAmount(); }
            @Override public String getNote() { return transaction.getNote(); }
           
            @Override public void setNote(String aNote) { }
        };

    }

    /**
     * Adds only the transaction identifier to the base getters.
     */
    private ECLTransactionInterface wrapVoidTransaction(final ECLVoidTransactionInterface transaction) { 
        return new ECLVoidTransactionInterface() {
            @Override public boolean canCancel() { return transaction.canCancel(); }
            @Override public ECLValidationErrors validate() { return transaction.validate(); }
            @Override public ECLTransactionType getType() { return transaction.getType(); }
            @Override public ECLLanguageInformation getLanguageInformation() { return transaction.getLanguageInformation(); }
            @Override public String getTransactionIdentifier(){ return transaction.getTransactionIdentifier(); }
           
            @Override public void setTransactionIdentifier(String aTransactionIdentifier) { }
        };

    }

    /**
     * The same first-match dispatch as wrapTransaction: card is tested before cash, and any other
     * tender gets the base wrapper. A null tender yields null, which writeJsonBlob records as the
     * text null.
     */
    private ECLTenderInterface wrapTender(final ECLTenderInterface tender) {
        if (tender == null)
            return null;
        if (tender instanceof ECLCardTenderInterface) 
            return wrapCardTender((ECLCardTenderInterface)tender);
        if (tender instanceof ECLCashTenderInterface) 
            return wrapCashTender((ECLCashTenderInterface)tender);

        // The base tender wrapper serializes the is/has flags and getType; hasAvsData takes a
        // field argument, so it is not a JSON property.
        return new ECLTenderInterface() {
            @Override public boolean isCard() { return tender.isCard(); }
            @Override public boolean isCreditCard() { return tender.isCreditCard(); }
            @Override public boolean isTokenizedCard() { return tender.isTokenizedCard(); }
            @Override public boolean isDebitCard() { return tender.isDebitCard(); }
            @Override public boolean isManualCardEntry() { return tender.isManualCardEntry();}
            @Override public boolean hasMagStripeData() { return tender.hasMagStripeData();}
            @Override public boolean hasEmvData() { return tender.hasEmvData();}
            @Override public boolean hasAvsData(ECLAVSField aField) { return tender.hasAvsData(aField);}
            @Override public ECLTenderType getType() { return tender.getType(); }

            @Override public void setAVSField(ECLAVSField aField, String aValue) { }
            // validate returns null instead of delegating. The serializer never calls it, since it
            // takes a parameter.
            @Override public ECLValidationErrors validate(ECLTransactionType aTransactionType) { return null; }
            
         };
    }

    private ECLTenderInterface wrapCardTender(final ECLCardTenderInterface tender) {
        return new ECLCardTenderInterface() {
            // The JSON gets the signature, the token flags, the EMV application list and
            // selection, and partial-approval, on top of the base tender flags. No card-number
            // getter exists in this wrapper, so none appears in the blob.
            @Override public ECLSignatureData getDigitalSignature() { return tender.getDigitalSignature(); }
            @Override public boolean isGenerateToken() { return tender.isGenerateToken(); }
            @Override public boolean isAddToken() { return tender.isAddToken(); }
            @Override public List<ECLEmvApplication> getEmvApplications() { return tender.getEmvApplications(); }
            @Override public ECLEmvApplication getSelectedEmvApplication() { return tender.getSelectedEmvApplication(); }
            @Override public boolean isPartialApprovalAllowed() { return tender.isPartialApprovalAllowed(); }

            @Override public boolean isCard() { return tender.isCard(); }
            @Override public boolean isCreditCard() { return tender.isCreditCard(); }
            @Override public boolean isTokenizedCard() { return tender.isTokenizedCard(); }
            @Override public boolean isDebitCard() { return tender.isDebitCard(); }
            @Override public boolean isManualCardEntry() { return tender.isManualCardEntry();}
            @Override public boolean hasMagStripeData() { return tender.hasMagStripeData();}
            @Override public boolean hasEmvData() { return tender.hasEmvData();}
            @Override public boolean hasAvsData(ECLAVSField aField) { return tender.hasAvsData(aField);}
            @Override public ECLTenderType getType() { return tender.getType(); }

            // The card-flow actions (EMV selection cancel, signature and voice-referral handling)
            // are empty too, so using the snapshot cannot advance or alter the real card
            // interaction.
            @Override public void cancelEmvApplicationSelection() { }
            @Override public void cancelSignature() { }
            @Override public void requiresVoiceReferral() { }
            @Override public void setAVSField(ECLAVSField aField, String aValue) { }
            @Override public void setAddToken(boolean aAddToken) { }
            @Override public void setAllowedCardEntryTypes(EnumSet<ECLCardEntryType> aAllowedCardEntryTypes) { }
            @Override public void setAllowedCardTypes(EnumSet<ECLCardType> aAllowedCardTypes) { }
            @Override public void setCardPresent(ECLTriState aCardPresent) { }
            @Override public void setDigitalSignature(ECLSignatureData aDigitalSignature) { }
            @Override public void setGenerateToken(boolean aGenerateToken) { }
            @Override public void setPartialApprovalAllowed(boolean aPartialApprovalAllowed) { }
            @Override public void setRequiredAvsFields(EnumSet<ECLAVSField> aRequiredAvsFields) { }
            @Override public void setSelectedEmvApplication(ECLEmvApplication aSelectedEmvApplication) { }
            @Override public void setSignatureVerificationHandledAndUnverified() { }
            @Override public void setSignatureVerificationHandledAndVerified() { }
            // The empty body still declares ECLCommerceException to match the interface signature,
            // although nothing here throws it.
            @Override public void setTokenExpirationDate(String aExpDate) throws ECLCommerceException { }
            @Override public void setTokenizedCardNumber(String aCardNumber) { }
            @Override public void setVoiceReferralHandledAndApproved(String aApprovalText) { }
            @Override public void setVoiceReferralHandledAndDenied() { }
            @Override public ECLValidationErrors validate(ECLTransactionType aTransactionType) { return null; }
            
        };
    }

    /**
     * The cash wrapper adds only the amount tendered to the base tender getters.
     */
    private ECLTenderInterface wrapCashTender(final ECLCashTenderInterface tender) {
        return new ECLCashTenderInterface() {
            @Override public ECLMoney getAmountTendered() { return tender.getAmountTendered(); }

            @Override public boolean isCard() { return tender.isCard(); }
            @Override public boolean isCreditCard() { return tender.isCreditCard(); }
            @Override public boolean isTokenizedCard() { return tender.isTokenizedCard(); }
            @Override public boolean isDebitCard() { return tender.isDebitCard(); }
            @Override public boolean isManualCardEntry() { return tender.isManualCardEntry();}
            @Override public boolean hasMagStripeData() { return tender.hasMagStripeData();}
            @Override public boolean hasEmvData() { return tender.hasEmvData();}
            @Override public boolean hasAvsData(ECLAVSField aField) { return tender.hasAvsData(aField);}
            @Override public ECLTenderType getType() { return tender.getType(); }

            @Override public void setAVSField(ECLAVSField aField, String aValue) { }
            @Override public void setAmountTendered(ECLMoney aAmountTendered) { }
            @Override public ECLValidationErrors validate(ECLTransactionType aTransactionType) { return null; }
            
        };
    }

    /**
     * Returns the input list unchanged when it is empty, when the tender is not a CardTender2, or
     * when its tokenized card number is null or empty. Otherwise it builds a new list. Example:
     * errors [InvalidCardNumber, E] with a CardTender2 holding a non-empty token give [a new
     * InvalidToken error, E].
     */
    private static List<ECCError> mapTokenErrors(final ECLTransactionInterface transaction, 
        final ECLTenderInterface aTender, 
        final List<ECCError> aErrors)
    {

        // try to map the errors to some token specific errors
        if (aErrors.isEmpty())
            return aErrors;
        // aTender is the raw tender from the callback, not a wrapper, because none of the wrappers
        // could pass this CardTender2 check. Card tenders of any other class fall through
        // unchanged.
        if (!(aTender instanceof CardTender2))
            return aErrors;
        final CardTender2 cardTender = (CardTender2)aTender;
        // Only a non-empty tokenized number turns the rewrite on; a card paid by number alone
        // keeps its invalid-card-number errors.
        String tokenizedCardNumber = cardTender.getTokenizedCardNumber();
        if (tokenizedCardNumber == null || tokenizedCardNumber.isEmpty())
            return aErrors;
        // The output has one entry per input error, in the same order; only matching codes are
        // replaced.
        List<ECCError> results = new ArrayList<> ();
        for (ECCError error : aErrors)
        {
            // Errors that are not ECLCommerceError cannot carry the code checked below, so they
            // are copied as they are.
            if (error instanceof ECLCommerceError)
            {
                // The code is compared by reference with ==, which matches the enum-style constant
                // on Codes.
                if (((ECLCommerceError)error).getCode() == ECLCommerceError.Codes.ECLTransactionInvalidCardNumber)
                {
                    // The replacement is built from the token code alone; nothing else from the
                    // original error is carried into it.
                    results.add(new ECLCommerceError(ECLCommerceError.Codes.ECLTransactionInvalidToken));
                }
                else
                {
                    results.add(error);
                }
            }
            else
            {
                results.add(error);
            }
        }

        // Callers must use this return value: the input list is never modified, so aErrors still
        // holds the unmapped errors.
        return results;
    }

}
