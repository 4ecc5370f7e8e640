/*
 * Maps EMV payment schemes to RID strings and back. A static map keyed by RID serves exact
 * lookups; AID lookups search the AID for a contained RID; the TLV lookup tries tags 4F, 84 and
 * 9F06 in that order.
 */
package com.fenterio.commerce.datatype;

import java.io.Serializable;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public enum ECLEmvApplicationProviderRid implements Serializable
{
	UNSET(null),
	UNKNOWN(""),
	VISA("A000000003"),
	MASTERCARD("A000000004"),
	MASTERCARD_MAESTRO("A000000005"),
	AMEX("A000000025"),
	JCB("A000000065"),
	DISCOVER("A000000324"),
	DINERS_DISCOVER("A000000152"),
	INTERAC("A000000277"),
	UNIONPAY("A000000333");


	private String rid = null;

	/**
	 * HashMap allows a null key, so UNSET is stored under null and UNKNOWN under the empty string.
	 */
	private static final Map<String, ECLEmvApplicationProviderRid> byRid = new HashMap<>();
	static
	{
		for (ECLEmvApplicationProviderRid e : EnumSet.allOf(ECLEmvApplicationProviderRid.class))
		{
			byRid.put(e.getRid(), e);
		}
	}

	private ECLEmvApplicationProviderRid(String rid)
	{
		this.rid = rid;
	}



	public String getRid()
	{
		return this.rid;
	}

	public static ECLEmvApplicationProviderRid getApplicationProviderByRid(String rid)
	{
		ECLEmvApplicationProviderRid rtn = UNKNOWN;

		// Input is uppercased, so "a000000003" gives VISA; null gives UNKNOWN, not UNSET.
		if (rid != null && byRid.containsKey(rid.toUpperCase()))
		{
			rtn = byRid.get(rid.toUpperCase());
		}

		return rtn;
	}

	private static final String[] aidTlvTags = {"4F", "84", "9F06"};

	public static ECLEmvApplicationProviderRid determineApplicationProviderByAid(String aid)
	{
		ECLEmvApplicationProviderRid rtn = UNKNOWN;
		if (aid != null && !aid.trim().isEmpty())
		{
			// Null and empty keys are skipped, since an empty RID would be contained in every AID.
			// HashMap key order is unspecified, and the first contained RID wins; "A0000000031010"
			// contains "A000000003" and gives VISA.
			Set<String> rids = byRid.keySet();
			for (String rid : rids)
			{
				if (rid != null
						&& !"".equalsIgnoreCase(rid)
						&& aid.toUpperCase().contains(rid))
				{
					rtn = getApplicationProviderByRid(rid);
					break;
				}
			}
		}
		return rtn;
	}

	public static ECLEmvApplicationProviderRid determineApplicationProviderFromTlvDataMap(Map<String, String> tlvDataMap)
	{
		// Stays UNSET when no tag is present and becomes UNKNOWN when a present tag is
		// unrecognised; a later tag can still replace UNKNOWN. The map must be non-null.
		ECLEmvApplicationProviderRid rtn = UNSET;

		for (String tlvTag : aidTlvTags)
		{
			if (tlvDataMap.containsKey(tlvTag))
			{
				String aid = tlvDataMap.get(tlvTag);
				rtn = determineApplicationProviderByAid(aid);
			}
			if (rtn != null && rtn != UNKNOWN && rtn != UNSET)
			{
				break;
			}
		}
		return rtn;
	}
}
