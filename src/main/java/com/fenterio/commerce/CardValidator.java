package com.fenterio.commerce;

/**
 * Validates the information that the merchant would type in to the terminal. This includes Card Number Length and Luhn Check
 * of the Card Number, as well as Card Security Code (CVV) Length
 */
public class CardValidator
{
    /**
     * Card numbers are valid only from 13 to 19 digits, inclusive.
     */
    private static final int MAX_CARD_NUMBER_LENGTH = 19;
    private static final int MIN_CARD_NUMBER_LENGTH = 13;
    /**
     * Security codes are valid only at 3 or 4 digits, inclusive.
     */
    private static final int MAX_SECURITY_CODE_LENGTH = 4;
    private static final int MIN_SECURITY_CODE_LENGTH = 3;

    /**
     * Validates the card number passed in. This does length check and Luhn Check
     *
     * @param cardNumber ECCSensitiveData
     * @return boolean
     */
    public static boolean validCardNumber(ECCSensitiveData cardNumber)
    {
        if (cardNumber.getLength() < MIN_CARD_NUMBER_LENGTH || cardNumber.getLength() > MAX_CARD_NUMBER_LENGTH)
        {
            return false;
        }

        // Valid when the Luhn sum is a multiple of 10. For example "59": 9 counts as 9, 5 doubles
        // to 10, which becomes 1, so the sum is 10 and the number passes.
        return luhnChecksum(cardNumber) % 10 == 0;
    }

    /**
     * Validates the security code passed in. This only checks length.
     *
     * @param securityCode ECCSensitiveData
     * @return boolean
     */
    public static boolean validSecurityCode(ECCSensitiveData securityCode)
    {
        return securityCode.getLength() >= MIN_SECURITY_CODE_LENGTH && securityCode.getLength() <= MAX_SECURITY_CODE_LENGTH;
    }

	/**
	 * Compute the Luhn checksum for the passed in card number.
	 *
	 * @param cardNumber ECCSensitiveData
	 * @return int Luhn checksum for the card number
	 */
	private static int luhnChecksum(ECCSensitiveData cardNumber)
	{
		ECCSensitiveData.Reader reader = cardNumber.getReader();
		int low = 1; // Start at the rightmost element...
		int high = reader.getLength(); // and end at the leftmost element
		int sum = 0; // the sum of the digits
		for (int i = high; i > 0; i--)
		{
			// Assumes every character is a digit. Any other character gives a value outside 0 to
			// 9.
			int digit = reader.characterAt(i - 1) - '0';
			if ((low % 2) == 0)
			{
				digit = digit * 2;
				if (digit >= 10)
				{
					// A doubled digit of 10 to 18 is reduced to the sum of its two digits. For
					// example, 7 doubles to 14, and 14 minus 9 is 5.
					digit -= 9;
					sum += digit;
				}
				else
					sum += digit;
			}
			else
				sum += digit;
			low++; // Position from the right; every second digit is doubled
		}
		return sum;
	}

    /**
     * Check if the card number exceeds the maximum card number length.
     *
     * @param rawNumberLength The number of digits the number has
     * @return Whether the card number is completely invalid.
     */
    public static boolean exceededMaximumLengthForCardNumber(int rawNumberLength)
    {
        // Only the upper bound is checked, so a short number still returns false. This allows
        // checking a number while it is being typed.
        return rawNumberLength > MAX_CARD_NUMBER_LENGTH;
    }

    /**
     * Check if the card security code exceeds the maximum card security code length.
     *
     * @param rawNumberLength The number of digits the card security code has
     * @return Whether the card security code is completely invalid.
     */
    public static boolean exceededMaximumLengthForSecurityCode(int rawNumberLength)
    {
        return rawNumberLength > MAX_SECURITY_CODE_LENGTH;
    }
}
