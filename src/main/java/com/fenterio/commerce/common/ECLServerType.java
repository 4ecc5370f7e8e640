/*
 * Lists the server environment types and builds two views of them once, at class load: an EnumSet
 * of every constant and a list of their names in declaration order. Both getters return these same
 * stored objects, not copies.
 */
package com.fenterio.commerce.common;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public enum ECLServerType
{
	PROD,
	DEMO,
	ALPHA,
	QA,
	TEST,
	DEV
	;


	private static final EnumSet<ECLServerType> ALL_SERVER_TYPES = EnumSet.allOf(ECLServerType.class);
	private static final List<String> SERVER_TYPE_NAMES;

	private static List<String> createServerTypeNames()
	{
		List<String> typeNames = new ArrayList<>();
		for (ECLServerType type : EnumSet.allOf(ECLServerType.class))
		{
			typeNames.add(type.name());
		}
		return typeNames;
	}


	/**
	 * Runs after the constants and ALL_SERVER_TYPES exist, so the list reads "PROD", "DEMO",
	 * "ALPHA", "QA", "TEST", "DEV".
	 */
	static
	{
		SERVER_TYPE_NAMES = createServerTypeNames();
	}

	public static List<String> getServerTypes()
	{
		return SERVER_TYPE_NAMES;
	}


	public static EnumSet<ECLServerType> getEnumSet()
	{
		return ALL_SERVER_TYPES;
	}
}
