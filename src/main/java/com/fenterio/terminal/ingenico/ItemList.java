/*
 * Holds a list of cardholder validation records in a package-visible field.
 */
package com.fenterio.terminal.ingenico;

import java.util.List;

public class ItemList {

	List<CardholderValidationRecord> items;
	
	public ItemList(List<CardholderValidationRecord> items) {
		this.items = items;
	}
}
