package com.fenterio.commerce.datatype;

import java.io.Serializable;

/**
 * A Money Instance consisting of an amount and a currency code.
 */
public class ECLMoney implements Serializable
{
	/**
	 * The currency code for Money.
	 */
	private ECLCurrencyCode currencyCode;
	/**
	 * The amount in the smallest unit for the currency.
	 */
	private long amount;

	/**
	 * Base Constructor for Money. Private to force the correct constructor be used.
	 */
	private ECLMoney() { }

	/**
	 * Constructor for the Money message.
	 * @param currencyCode the currency code
	 * @param amount the value in the smallest unit for the currency.
	 */
	public ECLMoney(ECLCurrencyCode currencyCode, long amount)
	{
		// Neither value is checked. The amount is in minor units, so USD with 1050 means 10.50,
		// since USD has 2 fraction digits.
		this.currencyCode = currencyCode;
		this.amount = amount;
	}

	/**
	 * Gets the amount in a long.
	 * @return long value of the amount.
	 */
	public long getAmount() { return this.amount; }
	/**
	 * Gets the Currency Code.
	 * @return the Currency Code.
	 */
	public ECLCurrencyCode getCurrencyCode() { return this.currencyCode; }

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}
		// Classes are compared exactly, so a subclass instance never equals an ECLMoney.
		if (o == null || getClass() != o.getClass())
		{
			return false;
		}

		ECLMoney eclMoney = (ECLMoney)o;

		if (getAmount() != eclMoney.getAmount())
		{
			return false;
		}
		// Currencies are enums, so identity comparison is enough.
		if (getCurrencyCode() != eclMoney.getCurrencyCode())
		{
			return false;
		}

		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode()
	{
		// Uses the same fields as equals. A null currency adds 0.
		int result = Long.valueOf(getAmount()).hashCode();
		result = 31 * result + (getCurrencyCode() != null ? getCurrencyCode().hashCode() : 0);
		return result;
	}
}
