/*
 * Holds the gratuity quick-value settings for one amount: the amount is fixed at construction,
 * while the list of quick values and a custom-entry flag (false by default) are set afterwards.
 */
package com.fenterio.terminal.ingenico.gratuity;

import com.fenterio.commerce.datatype.ECLMoney;

import java.util.ArrayList;
import java.util.List;

public class GratuityQuickValueConfig
{
	private ECLMoney amount = null;
	List<GratuityQuickValue> quickValues = new ArrayList<GratuityQuickValue>();
	private boolean customAllowed = false;

	public GratuityQuickValueConfig(ECLMoney amount)
	{
		super();
		this.amount = amount;
	}

	public ECLMoney getAmount()
	{
		return this.amount;
	}

	public void setQuickValues(List<GratuityQuickValue> list)
	{
		// The list is emptied and refilled in place rather than replaced, so a null argument
		// leaves the config with an empty list instead of a null one.
		this.quickValues.clear();
		if (null != list)
		{
			this.quickValues.addAll(list);
		}
	}

	public List<GratuityQuickValue> getQuickValues()
	{
		// This returns the internal list itself, so any change a caller makes to it changes this
		// config.
		return this.quickValues;
	}

	public void setCustomAllowed(boolean customAllowed)
	{
		this.customAllowed = customAllowed;
	}

	public boolean isCustomAllowed()
	{
		return this.customAllowed;
	}
}
