/*
 * Describes a quick-pick gratuity prompt made of a base amount, an ordered list of offered quick
 * values and a flag saying whether custom entry is allowed.
 */
package com.fenterio.terminal.ingenico.dto;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.terminal.ingenico.gratuity.GratuityQuickValue;

import java.util.ArrayList;
import java.util.List;

public class IngenicoGratuityQuickValueSelectionRequest {

	/**
	 * Starts empty and keeps insertion order, accepting both duplicates and nulls.
	 */
	private List<GratuityQuickValue> quickValueSelections = new ArrayList<>();
	private ECLMoney baseAmount = null;
	private boolean customEntryAllowed = false;
	
	public IngenicoGratuityQuickValueSelectionRequest(ECLMoney baseAmount, boolean customEntryAllowed) {
		this.baseAmount = baseAmount;
		this.customEntryAllowed = customEntryAllowed;
	}
	
	public ECLMoney getBaseAmount() {
		return baseAmount;
	}
	
	public void addQuickValueSelection(GratuityQuickValue quickValue) {
		quickValueSelections.add(quickValue);
	}
	
	/**
	 * Appends the values in list order, and a null list makes addAll throw NullPointerException.
	 */
	public void addQuickValueSelections(List<GratuityQuickValue> quickValues) {
		quickValueSelections.addAll(quickValues);
	}
	
	/**
	 * Returns the internal list itself, so a caller that modifies it changes this request.
	 */
	public List<GratuityQuickValue> getQuickValueSelections() {
		return quickValueSelections;
	}
	
	public boolean isCustomEntryAllowed() {
		return customEntryAllowed;
	}

}
