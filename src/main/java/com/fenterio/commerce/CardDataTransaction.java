/*
 * Builds a card payment request from the EMV data that a card tender carries. The superclass
 * constructor sets the common amounts and configuration. This constructor then copies the TLV
 * data, track format name, MAC value, PIN block, account type, entry mode and POS capability into
 * ssl_ fields. It finishes by setting the two token flags from the tender. Replies to this request
 * are parsed into a CardTransactionResponse.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLLanguageInformation;
import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.commerce.datatype.ECLPosEntryModeE4;
import com.fenterio.commerce.datatype.ECLPosEntryModeUtil;
import com.fenterio.commerce.datatype.ECLTriState;

class CardDataTransaction extends TransactionRequest2{

	/*
	 * this is for tokenization. If add_token = "Y" ,then add new token 
	 */
	protected String ssl_add_token;

    /**
     * Set to "Y" or "N" in setTokenFlags from the tender's isGenerateToken().
     */
    protected String ssl_get_token;
    
	/* 
	 * use to indicate the POS's processing code
	 */
	protected String ssl_processing_code;
	
	protected String ssl_sys_trace_audit_no;
    
    protected String ssl_tlv_enc;
    
    protected String ssl_enc_track_data_format;
    
    protected String ssl_mac_value;
    
    protected String ssl_pin_block;
    
    protected String ssl_account_type;
    
    protected CardDataTransaction(ECLTerminalConfiguration cfg, ClientCredentials credentials,
			ConvergeTransactionType2 type, ECLMoney amount, ECLMoney tip,
			ECLMoney tax, ECLMoney shipping, boolean isDigitalReceiptEnabled, CardTender2 cardTender, ECLLanguageInformation ll) {

        super(cfg, credentials, type, amount, tip, tax, shipping, isDigitalReceiptEnabled, cardTender, ll);
        ECLEmvCardData emvData = cardTender.getEmvCardData();
        ssl_tlv_enc = emvData.getTlvDataAsString();
        ssl_enc_track_data_format = PaymentUtils.getRoamFormatName(emvData.getTrackDataFormat());
        ssl_mac_value = emvData.getMacValue();
        ssl_pin_block = emvData.getPinBlock();
        ECLAccountType accountType = emvData.getAccountType();
        // Only CHECKING gives "0" and SAVINGS gives "1"; a null, UNSET or UNKNOWN type, or any
        // other type, leaves ssl_account_type null.
        if(accountType != null && accountType != ECLAccountType.UNSET && accountType != ECLAccountType.UNKNOWN){
	        switch (accountType) {                          
	        case CHECKING:
	        	ssl_account_type = "0";
	            break;
	        case SAVINGS:
	        	ssl_account_type = "1";
	            break;
	        default:
	            break;
	        }
        }
        setCardEntryType(emvData.getSource());
        
        /* convert the card's POS entry mode to the E4 entry mode; unknown values are left unset */
        ECLPosEntryModeE4 posEntryMode =
              ECLPosEntryModeUtil.convertCardPosEntryModeToE4(emvData.getPosEntryMode(), ECLTriState.YES);
        
        this.ssl_entry_mode = ECLPosEntryModeE4.isKnownValue(posEntryMode) ? posEntryMode.getCode() : null;
        // The capability code is read directly with no known-value check, so
        // getPosEntryCapability() must return a non-null value here.
        this.ssl_pos_mode =emvData.getPosEntryCapability().getCode();
        setTokenFlags(cardTender);
	}

	 @Override
	 protected TransactionResponse createResponse()   {
		 return new CardTransactionResponse();
	 }
	
	/**
	 * Maps the tender's two booleans to "Y"/"N". For example, isGenerateToken() true and
	 * isAddToken() false give ssl_get_token "Y" and ssl_add_token "N". A null tender leaves both
	 * fields as they were.
	 */
	private void setTokenFlags(CardTender2 cardTender) {
		if (cardTender != null) {
            if (cardTender.isGenerateToken()) {
                ssl_get_token = "Y";
            } else {
                ssl_get_token = "N";
            }
            if (cardTender.isAddToken()) {
            	ssl_add_token  ="Y";
            } else {
            	ssl_add_token  ="N";
            }
        }
        
    }
}
