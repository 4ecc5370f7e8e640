/*
 * Decodes a PIN encryption method code into an enum constant, using a map filled from every
 * constant's id when the class loads.
 */
package com.fenterio.terminal.ingenico;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum IngenicoPinEntryEncryptionMethod {
	UNKNOWN("-1"),
	MASTER_SESSION("0"),
	DUKPT("1");
	
	/* Map matching short codes to enum types */
	private static final Map<String, IngenicoPinEntryEncryptionMethod> methodsById = 
			new HashMap<String, IngenicoPinEntryEncryptionMethod>();
	
	static {
		for (IngenicoPinEntryEncryptionMethod m : EnumSet.allOf(IngenicoPinEntryEncryptionMethod.class)) {
			methodsById.put(m.getId(), m);
		}
	}
	
	private String id = null;
	
	
	private IngenicoPinEntryEncryptionMethod(String id) {
		this.id = id;
	}
	
	public String getId() {
		return id;
	}
	
	/**
	 * Only "0" and "1" resolve to a method; anything else, including null, returns UNKNOWN, never
	 * null.
	 */
	public static IngenicoPinEntryEncryptionMethod getMethodById(String id) {
		IngenicoPinEntryEncryptionMethod method = UNKNOWN;
		
		if (methodsById.containsKey(id)) {
			method = methodsById.get(id);
		}
		
		return method;
	}
}
