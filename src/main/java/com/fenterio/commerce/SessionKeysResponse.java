/*
 * Holds the session keys from a retrieval reply, indexed by key type so that each type keeps at
 * most one key.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLSessionKeyType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class SessionKeysResponse extends TransactionResponse {

	private Map<ECLSessionKeyType, ECLSessionKey> sessionKeysByType = new HashMap<ECLSessionKeyType, ECLSessionKey>();
	
	public SessionKeysResponse() {
		super();
	}
    
	/**
	 * Returns a new list on each call, in HashMap order, so changing it does not touch the map.
	 */
	public List<ECLSessionKey> getSessionKeys(){
		return new ArrayList<ECLSessionKey>(sessionKeysByType.values());
	}
	
	public ECLSessionKey getSessionKeyByType(ECLSessionKeyType sessionKeyType){
		return sessionKeysByType.get(sessionKeyType);
	}
	
	/**
	 * A null list changes nothing. When two keys share a type, the later one replaces the earlier;
	 * keys already stored stay unless a key of the same type overwrites them.
	 */
	protected void setSessionKeys(List<ECLSessionKey> sessionKeys){
		if(sessionKeys != null){
			for(ECLSessionKey sessionKey : sessionKeys){
				this.sessionKeysByType.put(sessionKey.getSessionKeyType(), sessionKey);
			}					
		}
	}
}
