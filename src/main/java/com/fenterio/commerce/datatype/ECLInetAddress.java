package com.fenterio.commerce.datatype;

/**
 * Address for a connection.
 * @see ECLConnectionMethod
 */
public class ECLInetAddress
{
	public final String host;
	public final int port;
	public final ECLEncryptionScheme encryptionScheme;


	public ECLInetAddress(String host, int port, ECLEncryptionScheme encryptionScheme)
	{
		this.host = host;
		this.port = port;
		this.encryptionScheme = encryptionScheme;
	}


	@Override
	public boolean equals(Object other)
	{
		boolean result = false;
		if (other instanceof ECLInetAddress)
		{
			ECLInetAddress rhs = (ECLInetAddress)other;
			// Hosts compare ignoring case. A null host or scheme makes an address unequal even to
			// itself.
			result = rhs.port == this.port
					&& this.host != null && rhs.host != null && this.host.equalsIgnoreCase(rhs.host)
					&& this.encryptionScheme != null && rhs.encryptionScheme != null
					&& this.encryptionScheme == rhs.encryptionScheme;
		}

		return result;
	}

	@Override
	public String toString()
	{
		// The hash code tells instances apart in log output.
		return "ECLInetAddress[@" + this.hashCode() + "]: host(" + host
				+ "), port(" + port
				+ "), encryption scheme(" + encryptionScheme + ")";
	}
}
