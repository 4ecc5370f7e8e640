/*
 * Language codes keyed by short value strings. A value-to-constant map built at class load serves
 * lookups that uppercase the input and return UNKNOWN for null or unmatched strings; the list
 * method splits a delimited string and looks up each part.
 */
package com.fenterio.commerce.datatype;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The display language code.
 */
public enum ECLLanguageCode implements Serializable
{
    UNSET("UNSET")
    ,UNKNOWN("UNKNOWN")
    ,ENGLISH ("EN")
    ,FRENCH("FR")
    ,SPANISH("ES")
	;

	private String value = null;

	private static final Map<String, ECLLanguageCode> byValue = new HashMap<String, ECLLanguageCode>();

	/**
	 * The UNSET and UNKNOWN values are mapped too, so the string "unset" returns UNSET.
	 */
	static
	{
		for (ECLLanguageCode e : EnumSet.allOf(ECLLanguageCode.class))
		{
			byValue.put(e.getValue(), e);
		}
	}


	private ECLLanguageCode(String value)
	{
		this.value = value;
	}


	public String getValue()
	{
		return this.value;
	}

	public static ECLLanguageCode getLanguageCodeFromString(String lang)
    {
		ECLLanguageCode rtn;
		if (lang != null)
		{
			// "en" gives ENGLISH; "de" is absent from the map and gives UNKNOWN.
			rtn = byValue.get(lang.toUpperCase());
			if (rtn == null)
			{
				rtn = UNKNOWN;
			}
		}
		else
		{
			rtn = UNKNOWN;
		}
		return rtn;
    }

	public static List<ECLLanguageCode> getLanguageCodesFromString(String languageCodeCollection, String delimiter)
	{
		List<ECLLanguageCode> rtn;
		if (languageCodeCollection != null && delimiter != null)
		{
			String collection = languageCodeCollection;
			// Spaces are removed unless the delimiter contains one, so "EN, FR" with "," becomes
			// "EN,FR" and gives [ENGLISH, FRENCH]. The delimiter is a regular expression to split,
			// and an empty input string yields a single UNKNOWN.
			if (!delimiter.contains(" "))
			{
				collection = languageCodeCollection.replace(" ", "");
			}
			rtn = new ArrayList<ECLLanguageCode>();
			String[] parts = collection.split(delimiter);
			for (String part : parts)
			{
				ECLLanguageCode code = getLanguageCodeFromString(part);
				rtn.add(code);
			}
		}
		else
		{
			// Null input or delimiter yields an immutable empty list; the other path returns a
			// modifiable ArrayList.
			rtn = Collections.emptyList();
		}

		return rtn;
	}
}
