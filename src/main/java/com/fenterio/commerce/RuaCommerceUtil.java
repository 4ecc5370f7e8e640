/*
 * Converts commerce gratuity quick values into RUA ones: percentage entries carry a BigDecimal and
 * monetary entries carry an ECLMoney, entries of any other type are dropped, and a null list gives
 * an empty list.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.terminal.roam.gratuity.GratuityQuickValue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

class RuaCommerceUtil {

	public List<GratuityQuickValue> convertCommerceGratuityQuickValuesToRua(final List<ECLGratuityQuickValue> entries) {
		List<GratuityQuickValue> result = new ArrayList<GratuityQuickValue>();
		if (entries != null) {
			for (ECLGratuityQuickValue entry : entries) {
				if (entry.getValueType() == ECLGratuityQuickValue.ECLGratuityQuickValueType.PERCENTAGE) {
					// The casts rely on the value matching its declared type; a mismatch throws
					// ClassCastException.
					result.add(new GratuityQuickValue((BigDecimal)entry.getValue()));
				} else if (entry.getValueType() == ECLGratuityQuickValue.ECLGratuityQuickValueType.MONETARY_AMOUNT) {
					result.add(new GratuityQuickValue((ECLMoney)entry.getValue()));
				}
			}
		}
		return result;
	}

}
