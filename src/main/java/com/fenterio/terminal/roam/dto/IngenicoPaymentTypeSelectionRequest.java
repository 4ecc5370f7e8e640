/*
 * Collects the payment types allowed for a selection prompt in a TreeSet, so iteration follows the
 * types' natural ordering and adding a type twice keeps one copy.
 */
package com.fenterio.terminal.roam.dto;

import com.fenterio.terminal.roam.RuaPaymentType;

import java.util.Set;
import java.util.TreeSet;

/**
 * Ingenico implementation of payment request.
 */
public class IngenicoPaymentTypeSelectionRequest {

	private Set<RuaPaymentType> allowedPaymentTypes = new TreeSet<RuaPaymentType>();
	
	public void addAllowedPaymentType(RuaPaymentType paymentType) {
		this.allowedPaymentTypes.add(paymentType);
	}
	
	public void addAllowedPaymentType(Set<RuaPaymentType> allowedPaymentTypes) {
		this.allowedPaymentTypes.addAll(allowedPaymentTypes);
	}
	
	/**
	 * Returns the live set, not a copy, so changes made by the caller show up in this request.
	 */
	public Set<RuaPaymentType> getAllowedPaymentTypes() {
		return this.allowedPaymentTypes;
	}
	
	
}
