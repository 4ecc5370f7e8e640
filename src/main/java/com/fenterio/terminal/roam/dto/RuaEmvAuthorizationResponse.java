/*
 * Records whether an EMV authorization was approved, plus a map from tag names to values whose
 * keys are upper-cased on every write and lookup, so "9f26" and "9F26" reach the same entry.
 */
package com.fenterio.terminal.roam.dto;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class RuaEmvAuthorizationResponse {
    private Map<String, String> emvTagValues = null;
    private boolean authorized = false;

    public RuaEmvAuthorizationResponse(boolean isAuthorized) {
        this.emvTagValues = new HashMap();
        this.authorized = isAuthorized;
    }

    public boolean isAuthorized() {
        return this.authorized;
    }

    public void putEmvTagValue(String tagName, String tagValue) {
        // A null or empty value removes the tag instead of storing it, so no tag is ever kept with
        // an empty value; a null tagName throws NullPointerException from toUpperCase.
        if (tagValue == null || tagValue.isEmpty() == true) {
            this.emvTagValues.remove(tagName.toUpperCase());
        }
        else {
            this.emvTagValues.put(tagName.toUpperCase(), tagValue);
        }
    }

    public Set<String> getEmvTags() {
        // Returns the live key set view, so removing from it also removes tags from this response.
        return this.emvTagValues.keySet();
    }

    public String getEmvTagValue(String tagName) {
        return this.emvTagValues.get(tagName.toUpperCase());
    }

    public boolean hasEmvTag(String tagName) {
        return this.emvTagValues.containsKey(tagName.toUpperCase());
    }
}
