/*
 * Holds a connection method, an inet address and the enabled provider types, with one shared
 * instance plus detached copies of it. The method starts UNSET; setMethod refuses null, UNSET and
 * UNKNOWN, so resetMethod is the only way back to UNSET. isSameConfiguration compares by method
 * and, for INET, by address.
 */
package com.fenterio.commerce.datatype;

import java.util.EnumSet;

public class ECLConnectionConfiguration
{
	private ECLConnectionMethod method;
	private ECLInetAddress inetAddress;
	private EnumSet<ECLDeviceProviderType> enabledProviderTypes;

	/**
	 * Created eagerly at class load; every getInstance caller works on this one object.
	 */
	private static ECLConnectionConfiguration instance = new ECLConnectionConfiguration();

	protected ECLConnectionConfiguration()
	{
		method = ECLConnectionMethod.UNSET;
	}

	public static ECLConnectionConfiguration getInstance()
	{
		return instance;
	}

	public static ECLConnectionConfiguration getCopyOfTheInstance()
	{
		ECLConnectionConfiguration copy = new ECLConnectionConfiguration();
		// Method and address are carried over only when the method is a real choice; otherwise the
		// copy stays UNSET with no address. Provider types are not copied.
		if (instance.method != ECLConnectionMethod.UNSET && instance.method != ECLConnectionMethod.UNKNOWN)
		{
			copy.setMethod(instance.method);

			ECLInetAddress instanceInetAddress = instance.getInetAddress();
			if (instanceInetAddress != null)
			{
				// A new address object is built from the instance's fields, so the copy holds its
				// own address.
				copy.setInetAddress(new ECLInetAddress(instanceInetAddress.host, instanceInetAddress.port,
					instanceInetAddress.encryptionScheme));
			}
		}

		return copy;
	}

	public boolean isSameConfiguration(ECLConnectionConfiguration other)
	{
		boolean isSameChoice = false;

		if (other != null)
		{
			ECLConnectionMethod otherMethod = other.getMethod();

			// Matching non-INET methods count as the same, including both UNSET. For INET both
			// addresses must be non-null and equal (host ignoring case, port, scheme), so two null
			// addresses give false.
			if (otherMethod == this.method)
			{
				if (this.method == ECLConnectionMethod.INET)
				{
					ECLInetAddress otherInetAddress = other.getInetAddress();
					if (this.inetAddress != null && otherInetAddress != null)
					{
						isSameChoice = this.inetAddress.equals(otherInetAddress);
					}
				}
				else
				{
					isSameChoice = true;
				}
			}
		}
		return isSameChoice;
	}

	public void setMethod(ECLConnectionMethod method)
	{
		if (method == null)
		{
			throw new NullPointerException("ECLConnectionMethod method cannot be null");
		}

		// A stored method is therefore always an actual choice.
		if (method == ECLConnectionMethod.UNSET || method == ECLConnectionMethod.UNKNOWN)
		{
			throw new IllegalArgumentException("ECLConnectionMethod method cannot be " + method);
		}

		this.method = method;
	}

	public void resetMethod()
	{
		this.method = ECLConnectionMethod.UNSET;
	}

	public ECLConnectionMethod getMethod()
	{
		return method;
	}

	public ECLInetAddress getInetAddress()
	{
		return inetAddress;
	}

	public void setInetAddress(ECLInetAddress inetAddress)
	{
		this.inetAddress = inetAddress;
	}

	public EnumSet<ECLDeviceProviderType> getEnabledProviderTypes()
	{
		return enabledProviderTypes;
	}

	public void setEnabledProviderTypes(EnumSet<ECLDeviceProviderType> enabledProviderTypes)
	{
		this.enabledProviderTypes = enabledProviderTypes;
	}

	@Override
	public String toString()
	{
		StringBuilder connectionDetailsText = new StringBuilder();

		// The class does not override hashCode, so this is the identity hash and tells instances
		// apart in logs.
		connectionDetailsText.append("Connection type[@" + this.hashCode() + "]: method(");
		connectionDetailsText.append(this.method);
		connectionDetailsText.append(")");

		// The address is printed only for INET, the one method that uses it.
		if (this.method == ECLConnectionMethod.INET)
		{
			connectionDetailsText.append(", ");
			connectionDetailsText.append(this.inetAddress);
		}

		return connectionDetailsText.toString();
	}


}
