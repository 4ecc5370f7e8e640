/*
 * Builds a card-present request by copying magnetic-stripe card data from the tender into ssl_*
 * fields: encrypted tracks, KSN, expiry, cardholder names, entry and capability modes, and, for
 * debit cards, the PIN block and account type. The tender-based constructor runs applyCardData
 * after the parent is set up. The amount-only constructor leaves every card field declared here
 * unset. Token flags are added only for credit-card or EMV-swipe sales and pre-authorisations.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLPosEntryModeE4;
import com.fenterio.commerce.datatype.ECLPosEntryModeUtil;
import com.fenterio.commerce.datatype.ECLTriState;

class CardPresentTransaction extends TransactionRequest2 {
    /**
     * Account type codes sent for debit cards: savings maps to "1", and every other or missing
     * account type maps to "0".
     */
    private static final String DEFAULT_ACCOUNT_CODE = "0";
    private static final String SAVINGS_ACCOUNT_CODE = "1";
    public String ssl_encrypted_track1_data;
    public String ssl_encrypted_track2_data;
    public String ssl_pin_block;
    public String ssl_ksn;
    public String ssl_dukpt;
    public String ssl_key_pointer;
    public String ssl_account_type;
    public String ssl_enc_track_data;
    public String ssl_enc_track_data_format;
    public String ssl_card_present;
    public String ssl_get_token;
    public String ssl_add_token;
    public String ssl_exp_date;





    /**
     * Passes no tip, tax, cashback or tender and applies no card data, so every field declared in
     * this class stays null.
     */
    protected CardPresentTransaction(ECLTerminalConfiguration config, ClientCredentials credentials, ConvergeTransactionType2 type, ECLMoney amount, ECLLanguageInformation languageInfo) {
        super(config, credentials, type, amount, null, null, null, false, languageInfo);
    }

    protected CardPresentTransaction(ECLTerminalConfiguration config, ClientCredentials credentials, ConvergeTransactionType2 type, ECLMoney amount,
                                     ECLMoney tipAmount, ECLMoney taxAmount, ECLMoney cashbackAmount, boolean partialApprovalIndicator, CardTender2 tender, ECLLanguageInformation languageInfo) {
        super(config, credentials, type, amount, tipAmount, taxAmount, cashbackAmount, partialApprovalIndicator, tender, languageInfo);
        // The tender and its mag-stripe data must be non-null here, as applyCardData reads from
        // both without checks.
        applyCardData(type, tender.getMagStripeCardData(),tender);
    }

    private void applyCardData(ConvergeTransactionType2 type, ECLMagStripeCardData cardData, CardTender2 cardTender) {

    	// Token flags are written only for these four sale and pre-auth types. For any other type,
    	// ssl_get_token and ssl_add_token stay null.
    	if(type!=null && (type==ConvergeTransactionType2.SALE_CREDITCARD || 
    			type==ConvergeTransactionType2.SALE_EMV_SWIPE || 
    			type==ConvergeTransactionType2.PREAUTH_CREDITCARD || 
    			type==ConvergeTransactionType2.PREAUTH_EMV_SWIPE)){    		
    		setTokenFlags(cardTender);
    	}
        if (cardData.getExpirationDate() != null) {
            this.ssl_exp_date = PaymentUtils.formatExpiryDate(cardData.getExpirationDate());
        }
        this.ssl_encrypted_track1_data = cardData.getEncryptedTrack1Data();
        this.ssl_encrypted_track2_data = cardData.getEncryptedTrack2Data();
        this.ssl_ksn = cardData.getKsn();

        // Names are set only when non-empty, so null or blank card names never reach the setters.
        String firstname = cardData.getFirstName();
        if (firstname != null && !firstname.isEmpty()) {
            setFirstName(firstname);
        }
        String lastname = cardData.getLastName();
        if (lastname != null && !lastname.isEmpty()) {
            setLastName(lastname);
        }
        this.ssl_enc_track_data = cardData.getEncryptedCombineTrack1Data();
        this.ssl_enc_track_data_format = PaymentUtils.getRoamFormatName(cardData.getTrackDataFormat());
        setCardEntryType(cardData.getSource());
        
        // Stays UNKNOWN unless the card was keyed in manually. The same value feeds both
        // ssl_card_present and the entry-mode conversion below.
        ECLTriState cardPresentSetting = ECLTriState.UNKNOWN;
        if (cardTender.isManualCardEntry()) {
        	cardPresentSetting = determineCardEntryState(cardTender);
        	setCardPresent(cardPresentSetting);
        }
        
        this.ssl_pos_mode = cardData.getPosEntryCapability().getCode();
        ECLPosEntryModeE4 convertedEntryMode = ECLPosEntryModeUtil.convertCardPosEntryModeToE4(cardData.getPosEntryMode(), cardPresentSetting);
        // Converted entry modes that the E4 enum does not recognise are sent as null rather than
        // as a code.
        this.ssl_entry_mode = ECLPosEntryModeE4.isKnownValue(convertedEntryMode)?convertedEntryMode.getCode():null;

        if (cardData.getCardType() == ECLCardType.DEBIT) {
            ECLCardReaderPin cardReaderPin = cardData.getCardReaderPin();
            // The PIN block and its KSN are copied only when the reader captured a PIN. Key
            // pointer "T" is set together with them.
            if (cardReaderPin != null && cardReaderPin.getPin() != null) {
                this.ssl_dukpt = cardReaderPin.getKsn();
                this.ssl_pin_block = cardReaderPin.getPin();
                this.ssl_key_pointer = "T";
            }
            if (cardData.getAccountType() != null) {
                switch (cardData.getAccountType()) {
                    case SAVINGS:
                        ssl_account_type = SAVINGS_ACCOUNT_CODE;
                        break;
                    default:
                        ssl_account_type = DEFAULT_ACCOUNT_CODE;
                        break;
                }
            } else {
                ssl_account_type = DEFAULT_ACCOUNT_CODE;
            }
        }

    }

	/**
	 * Returns the tender's card-present value for manual entry, and UNKNOWN for a null tender or a
	 * card that was not keyed in.
	 */
	private ECLTriState determineCardEntryState(CardTender2 cardTender) {
		ECLTriState cardPresentValue = ECLTriState.UNKNOWN;
		boolean manualCardEntry = cardTender != null && cardTender.isManualCardEntry();
		if (manualCardEntry) {
			cardPresentValue = cardTender.getCardPresent();
		}
		return cardPresentValue;
	}


	/**
	 * YES becomes "Y" and NO becomes "N"; UNKNOWN clears the field to null.
	 */
	private void setCardPresent(ECLTriState cardPresentSetting) {
		switch(cardPresentSetting) {
			case YES: 	
				ssl_card_present="Y";
				break;
			case NO:
				ssl_card_present="N";
				break;
			default:
				ssl_card_present=null;

		}
	}

	/**
	 * Each flag is always written explicitly as "Y" or "N", from the tender's generate-token and
	 * add-token settings.
	 */
	private void setTokenFlags(CardTender2 cardTender) {
		
		if(cardTender.isGenerateToken()) {
			ssl_get_token = "Y";
		}else{
			ssl_get_token = "N";
		}
		
		if(cardTender.isAddToken()) {
			ssl_add_token = "Y";
		}else{
			ssl_add_token = "N";
		}
		
		
	}

}
