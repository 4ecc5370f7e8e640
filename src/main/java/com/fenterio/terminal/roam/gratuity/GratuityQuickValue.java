package com.fenterio.terminal.roam.gratuity;

import com.fenterio.commerce.datatype.ECLMoney;

import java.math.BigDecimal;

@SuppressWarnings("unused")
public class GratuityQuickValue {
	public enum GratuityQuickValueType {
		MONETARY_AMOUNT,
        PERCENTAGE
	}

	/**
	 * The type of object held by this quick value.
	 */
	private GratuityQuickValueType type = null;

	/**
	 * The actual value
	 */
	private Object value = null;

	/**
	 * Kept private so that every instance gets its type and value from one of the public
	 * constructors.
	 */
	@SuppressWarnings("unused")
	private GratuityQuickValue() {
	}

	/**
	 * Creates a QuickValue object for an amount expressed as a Money value.
	 *
	 * @param amount
	 *            The amount to be quick-selectable
	 */
    public GratuityQuickValue(ECLMoney amount) {
		// The type tag tells callers whether getValue holds an ECLMoney or a BigDecimal. Only the
		// constructors set it.
		this.type = GratuityQuickValueType.MONETARY_AMOUNT;
		this.value = amount;
	}

	/**
	 * Creates a QuickValue object for an amount expressed as a percentage.
	 *
	 * @param percentage
	 *            The amount/percentage to be quick-selectable
	 */
	public GratuityQuickValue(BigDecimal percentage) {
		this.type = GratuityQuickValueType.PERCENTAGE;
		this.value = percentage;
	}

	/**
	 * Gets the type of the contained value
	 *
	 * @return the type
	 */
	public GratuityQuickValueType getType() {
		return type;
	}

	/**
	 * Gets the value of this object.
	 *
	 * @return Instance of ECLMoney or BigDecimal containing the value of this
	 *         object.
	 */
	public Object getValue() {
		return value;
	}
}
