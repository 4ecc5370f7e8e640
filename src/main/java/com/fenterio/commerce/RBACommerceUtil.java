/*
 * Converts commerce gratuity quick values into RBA GratuityQuickValue objects, keeping their
 * order.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLMoney;
import com.fenterio.terminal.ingenico.gratuity.GratuityQuickValue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

class RBACommerceUtil {
	//Convert from ECL GratuityQuickValue class to RBA GratuityQuickValue
	public List<GratuityQuickValue> convertCommerceGratuityQuickValuesToRba(List<ECLGratuityQuickValue> commerceQuickValues) {
		List<GratuityQuickValue> returnlist = new ArrayList<GratuityQuickValue>();

		// A null list yields an empty one; percentage values are cast to BigDecimal, monetary ones
		// to ECLMoney, and any other type is dropped.
		if (commerceQuickValues != null) {
			for (ECLGratuityQuickValue eclQuickValue : commerceQuickValues) {
				if (eclQuickValue.getValueType() == ECLGratuityQuickValue.ECLGratuityQuickValueType.PERCENTAGE) {
					returnlist.add(new GratuityQuickValue((BigDecimal) eclQuickValue.getValue()));
				} else if (eclQuickValue.getValueType() == ECLGratuityQuickValue.ECLGratuityQuickValueType.MONETARY_AMOUNT) {
					returnlist.add(new GratuityQuickValue((ECLMoney) eclQuickValue.getValue()));
				}
			}
		}

		return returnlist;
	}
}
