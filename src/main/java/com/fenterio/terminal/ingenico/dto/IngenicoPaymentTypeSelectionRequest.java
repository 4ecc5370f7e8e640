/*
 * Collects the payment types that a selection prompt may offer, kept in a sorted set.
 */
package com.fenterio.terminal.ingenico.dto;

import com.fenterio.terminal.ingenico.IngenicoPaymentType;

import java.util.Set;
import java.util.TreeSet;

public class IngenicoPaymentTypeSelectionRequest {
	
	/**
	 * TreeSet drops duplicates and orders its entries by natural ordering, and adding null throws
	 * NullPointerException.
	 */
	private Set<IngenicoPaymentType> allowedPaymentTypes = new TreeSet<>();
	
	public void addAllowedPaymentType(IngenicoPaymentType allowedPaymentType) {
		this.allowedPaymentTypes.add(allowedPaymentType);
	}
	
	/**
	 * Adds every element of the given set, and a null set throws.
	 */
	public void addAllowedPaymentType(Set<IngenicoPaymentType> allowedPaymentTypes) {
		this.allowedPaymentTypes.addAll(allowedPaymentTypes);
	}
	
	public Set<IngenicoPaymentType> getAllowedPaymentTypes() {
		return allowedPaymentTypes;
	}

}
