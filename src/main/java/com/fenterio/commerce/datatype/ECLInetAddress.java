package com.fenterio.commerce.datatype;

import java.util.Locale;
import java.util.Objects;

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
	public int hashCode()
	{
		// Built from what equals compares, with the host in one case.
		return Objects.hash(host == null ? null : host.toLowerCase(Locale.ROOT), port, encryptionScheme);
	}

	@Override
	public String toString()
	{
		// The identity hash code tells instances apart in log output.
		return "ECLInetAddress[@" + System.identityHashCode(this) + "]: host(" + host
				+ "), port(" + port
				+ "), encryption scheme(" + encryptionScheme + ")";
	}
}
