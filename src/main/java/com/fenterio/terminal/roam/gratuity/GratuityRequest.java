/*
 * Input to GratuityFlow.start: the base amount the tip is computed against, an optional list of
 * preset quick values, and a flag that becomes the quick-value state's enabled setting.
 */
package com.fenterio.terminal.roam.gratuity;

import com.fenterio.commerce.datatype.ECLMoney;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class GratuityRequest {

    private ECLMoney customAmount = null;

	List<GratuityQuickValue> quickValues = new ArrayList<GratuityQuickValue>();

	private boolean flagged = false;

	/**
	 * Constructs a new instance of this
	 */
    public GratuityRequest(ECLMoney amount) {
		this.customAmount = amount;
	}

	public ECLMoney getAmount() {
		return customAmount;
	}

    /**
     * Replaces the whole list; null leaves it empty, which makes GratuityFlow fall back to the
     * calculator defaults.
     */
    public void setQuickValues(List<GratuityQuickValue> values) {
        quickValues.clear();

        if (values != null) {
            quickValues.addAll(values);
        }
	}

	public List<GratuityQuickValue> getQuickValues() {
		return quickValues;
	}

	public boolean isFlagged() {
		return flagged;
	}

    public void setFlagged(boolean value) {
        this.flagged = value;
    }
}
