/*
 * Maps hexadecimal tag ids to enum constants. A map keyed by each constant's tag id is built at
 * class load. The lookup upper-cases its input before searching that map. Both known-tag checks go
 * through the lookup, so a tag counts as known only when its id resolves to a constant other than
 * UNKNOWN.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoNonEmvTag {
	UNKNOWN("-1"),
	ENCRYPTED_PAN("FF1D"),
	ENCRYPTED_TRACK_1_DATA("FF1E"),
	ENCRYPTED_TRACK_2_DATA("FF1F"),
	ENCRYPTED_ETB("FF20"),
	ENCRYPTED_TRACK_3_DATA("FF21"),
	ACCOUNT_TYPE_INTERAC("1000"),
	PIN_ENTRY_REQUIRED_FLAG("1001"),
	SIGNATURE_REQUIRED_FLAG("1002"),
	CONFIRMATION_RESPONSE_CODE("1003"),
	ECR_RESPONSE_AVAILABLE("1004"),
	TRANSACTION_TYPE_NON_EMV("1005"),
	AUTHORIZATION_REQUEST_MAC_VALUE("1006"),
	AUTHORIZATION_RESPONSE_MAC_VALUE("1007"),
	AUTHORIZATION_RESPONSE_TERMINAL_SERIAL_NUMBER("1008"),
	AUTHORIZATION_RESPONSE_BASE24_RESPONSE_CODE("1009"),
	AUTHORIZATION_RESPONSE_APPROVAL_CODE("100A"),
	AUTHORIZATION_RESPONSE_RETRIEVAL_REFERENCE_NUMBER("100B"),
	AUTHORIZATION_RESPONSE_MAC_SESSION_KEY("100C"),
	AUTHORIZATION_RESPONSE_PIN_SESSION_KEY("100D"),
	USER_LANGUAGE("100E"),
	PIN_ENTRY_SUCCESS_FLAG("100F"),
	ERROR_RESPONSE_CODE("1010"),
	AUTHORIZATION_SPECIAL_CASE("1011"),
	TRANSACTION_CONTACTLESS_OUTCOME("1012"),
	TRANSACTION_CONTACTLESS_PROFILE_UTILIZED("1013"),
	CARD_PAYMENT_TYPE("1014"),
	SUNCOR("1015"),
	US_COMMON_DEBIT_RELATION_FLAG("1016"),
	FALLBACK_MSR_TRACK_1("1017"),
	FALLBACK_MSR_TRACK_2("1018"),
	FALLBACK_MSR_TRACK_3("1019"),
	FALLBACK_MSR_STATUS("101A"),
	CONTACTLESS_ONLINE_PIN_CVM_FLAG("101B"),
	CONTACTLESS_NOCVM_FLAG("101C"),
	CONTACTLESS_MOBILE_CVM_FLAG("101D"),
	CONTACTLESS_MOBILE_CVM_RESULT("101E"),
	MOBILE_COUPON_DATA("1020"),
	CARD_PAYMENT_TYPE2("9000"),
	CARD_ENTRY_MODE("9001");
	
	/* Map matching tag ids to NON EMV tags */
	private static final Map<String, IngenicoNonEmvTag> tagsById = 
			new HashMap<String, IngenicoNonEmvTag>();
	
	static {
		for (IngenicoNonEmvTag fc : EnumSet.allOf(IngenicoNonEmvTag.class)) {
			tagsById.put(fc.tagId, fc);
		}
	}
	
	/**
	 * Package-private, so the static block reads it directly; the non-UNKNOWN ids are stored in
	 * upper case, which the upper-casing lookup relies on to match.
	 */
	String tagId = null;
	
	private IngenicoNonEmvTag(String tagId) {
		this.tagId = tagId;
	}
	
	/**
	 * A null id returns UNKNOWN without touching the map; otherwise case is ignored, so "ff1d"
	 * becomes "FF1D" and returns ENCRYPTED_PAN, and an id that is not listed, such as "101F",
	 * returns UNKNOWN.
	 */
	public static IngenicoNonEmvTag getTagById(String tagId) {
		IngenicoNonEmvTag tag = UNKNOWN;
		
		if (tagId != null) {
			if (tagsById.containsKey(tagId.toUpperCase())) {
				tag = tagsById.get(tagId.toUpperCase());
			}
		}
		
		return tag;
	}
	
	public String getTagId() {
		return tagId;
	}
	
	/**
	 * Returns false only for UNKNOWN, since its id "-1" resolves back to UNKNOWN; every other
	 * constant resolves to itself.
	 */
	public boolean isKnownTag() {
		return IngenicoNonEmvTag.isKnownTag(this);
	}
	
	/**
	 * A null tag throws NullPointerException when getTagId is called.
	 */
	public static boolean isKnownTag(IngenicoNonEmvTag tag) {
		return getTagById(tag.getTagId()) != UNKNOWN;
	}
	
	/**
	 * Accepts ids in any letter case and returns false for null.
	 */
	public static boolean isKnownTagId(String tagId) {
		return getTagById(tagId) != UNKNOWN;
	}
}
