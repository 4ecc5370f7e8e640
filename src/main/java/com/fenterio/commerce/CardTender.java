/*
 * Card tender that reports itself as CARD and hands validation unchanged to CardTender2. It treats
 * all card data as optional. The card-present, token-expiration and clearState calls do nothing,
 * the token list and EMV application are always null, and it is never online-only.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLEmvApplication;
import com.fenterio.commerce.datatype.ECLTriState;

import java.util.List;

class CardTender extends CardTender2 implements ECLCardTenderInterface {

	CardTender(ECLDimension dim) {
		super(dim);
	}

	@Override
	public ECLTenderType getType() {
		return ECLTenderType.CARD;
	}


	@Override
	public ECLValidationErrors validate(ECLTransactionType tranType) {
		return super.validate(tranType);
	}

	@Override
	public boolean isCardDataRequired() {
		// All card data is optional
		return false;
	}
	
	@Override
	public void setCardPresent(ECLTriState cardPresent) {
	  
	}

	@Override
	public void setTokenExpirationDate(String tokenExpirationDate)
			throws ECLCommerceException {
		
	}

	/**
	 * Returns null rather than an empty list, so callers must check for null.
	 */
	public List<String> getTokenList() {
		return null;
	}

	public ECLEmvApplication getEmvApplication() {
		return null;
	}

	public boolean isOnlineOnly() {
		return false;
	}
	
	public void clearState() {
	  
	}
}
