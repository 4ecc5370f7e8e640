/*
 * An exception that carries an ECLCommerceError.Codes value with its message; the code-only
 * constructor uses the fixed message "ECLCommerceException", and getCode returns the stored code
 * as given, null included.
 */
package com.fenterio.commerce;

public class ECLCommerceException extends CommerceException
{
    private ECLCommerceError.Codes code;

    /**
     * @hide
     */
    public ECLCommerceException(ECLCommerceError.Codes code, String msg)
    {
        super(msg);
        this.code = code;
    }

    /**
     * @hide
     */
    public ECLCommerceException(ECLCommerceError.Codes code)
    {
        this(code, "ECLCommerceException");
    }

    /**
     * @hide
     */
    public ECLCommerceError.Codes getCode()
    {
        return code;
    }
}
