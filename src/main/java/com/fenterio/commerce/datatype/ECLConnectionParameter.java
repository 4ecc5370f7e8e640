package com.fenterio.commerce.datatype;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Each constant fixes the Java type its value must have and may add checks in validate.
 */
public enum ECLConnectionParameter
{
	INET_HOST(String.class)
	{
		/**
		 * Check to verify that provided string is a valid hostname or IP address.
		 * <br>
		 * This only guarantees that {@link java.net.URI} is able to parse this string.
		 * @param value Host to connect to
		 */
		@Override
		void validate(Object value)
		{
			// cast relies on checkValue having checked the type first.
			String hostCheck = cast(value);
			if (hostCheck.isEmpty())
			{
				// reject throws, so an empty host never reaches the URI check.
				reject(this, "cannot be empty");
			}
			try
			{
				// The host must come back unchanged from URI parsing. For example, "host:80"
				// parses to host "host", which differs, so it is rejected.
				if (!hostCheck.equals(new URI("scheme://" + hostCheck).getHost()))
				{
					reject(this, "was not a proper IP address or hostname");
				}
			}
			catch (URISyntaxException ignored)
			{
				reject(this, "was not a proper IP address or hostname");
			}
		}
	},

	INET_PORT(Integer.class)
	{
		/**
		 * Check validity of given port.
		 * @param value Port to connect to on the server
		 */
		@Override
		void validate(Object value)
		{
			Integer portCheck = cast(value);
			// Ports below 1024 are rejected. For example, 80 fails and 8080 passes.
			if (portCheck < INET_PORT_MIN || portCheck > INET_PORT_MAX)
			{
				reject(this, "must be in the range [%1$d, %2$d]", INET_PORT_MIN, INET_PORT_MAX);
			}
		}
	};

	public static final int INET_PORT_MIN = 1024;
	public static final int INET_PORT_MAX = 65_535;

	public final Class<?> type;


	private static void reject(ECLConnectionParameter parameter, String format, Object... args)
			throws IllegalArgumentException
	{
		// Without arguments the text is used as is, so a literal % is not interpreted.
		String msg = args.length == 0 ? format : String.format(format, args);
		// For example: "Value for INET_PORT must be in the range [1024, 65535]".
		throw new IllegalArgumentException(String.format("Value for %1$s %2$s", parameter, msg));
	}


	ECLConnectionParameter(Class<?> type)
	{
		this.type = type;
	}


	void checkValue(Object value)
	{
		// isInstance is false for null, so a null value is rejected here.
		if (!type.isInstance(value))
		{
			throw new IllegalArgumentException(String.format(
					"For ECLConnectionParameter.%s, the value must be an instance of %s",
					name(),
					type));
		}

		// validate runs only after the type check has passed.
		validate(value);
	}

	/**
	 * Hidden method to expose unchecked casting. Calling this before {@link #checkValue(Object)} is undefined.
	 * @param value Raw object data
	 * @param <T> Expected type of data
	 * @return Value cast to the specified type
	 */
	@SuppressWarnings("unchecked")
	<T> T cast(Object value)
	{
		return (T)type.cast(value);
	}

	/**
	 * Validate the specified value based on requirements specific to this parameter.
	 * Implementations call {@link #reject(ECLConnectionParameter, String, Object[])} if
	 * validation requirements are not met.
	 * @param value Value to validate
	 */
	void validate(Object value)
	{
		// No additional validation by default
	}
}
