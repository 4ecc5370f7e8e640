package com.fenterio.terminal.roam.gratuity;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Quick-value choices, each keyed by a short string id.
 */
public enum RuaGratuityQuickValueSelection {
    UNKNOWN("-1"),

    OPTION_1("1"),

    OPTION_2("2"),

    OPTION_3("3"),

    CUSTOM("C");

	/**
	 * Mapping of ids to
	 * RuaGratuityQuickValueSelection enumerator values.
	 */
    private static final Map<String, RuaGratuityQuickValueSelection> selectionsById = new HashMap<String, RuaGratuityQuickValueSelection>();

	/*
	 * Static initializer
	 */
	static {
        // Runs once at class load. Ids must stay unique, or a later constant would replace an
        // earlier one in the map.
        for (RuaGratuityQuickValueSelection selection : EnumSet.allOf(RuaGratuityQuickValueSelection.class)) {
			selectionsById.put(selection.getId(), selection);
		}
	}

	/**
	 * Holds the mapped id value.
	 */
	private String id = null;

	/**
	 * Constructor
	 */
    RuaGratuityQuickValueSelection(String id) {
		this.id = id;
	}

	/**
	 * Gets the id value for this enumeration.
	 *
	 * @return The value
	 */
	public String getId() {
		return this.id;
	}

	/**
	 * Maps the given id to a RuaGratuityQuickValueSelection
	 * enumerator value.
	 *
	 * @param id
	 *            The id to map.
	 * @return The RuaGratuityQuickValueSelection enumerator that corresponds to
	 *         the given id or UNKNOWN if no mapping is established.
	 */
    public static RuaGratuityQuickValueSelection getQuickSelectionById(String id) {
		// A null or unknown id yields UNKNOWN rather than null, so switches over the result never
		// get a null.
		if (selectionsById.containsKey(id)) {
			return selectionsById.get(id);
		}

		return UNKNOWN;
	}
}
