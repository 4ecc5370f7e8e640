/*
 * Holds an EMV authorization outcome: the authorization result fixed at construction, a set of EMV
 * tag values, and a set of processing response flags. Tags are matched without regard to case
 * because every key is upper-cased when it is stored and when it is looked up. The flags are
 * accumulated with the add methods and handed out only as a copy.
 */
package com.fenterio.terminal.ingenico.dto;

import com.fenterio.commerce.datatype.ECLTransactionAuthorizationResult;
import com.fenterio.commerce.datatype.ECLTransactionProcessingResponseFlag;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class IngenicoEmvAuthorizationResponse
{
    /**
     * Keys are always upper-case. putEmvTagValue never stores an empty or null value, because such
     * values remove the entry.
     */
    private Map<String, String> emvTagValues = new HashMap<String, String>();
    private ECLTransactionAuthorizationResult transactionAuthorizationResult = ECLTransactionAuthorizationResult.UNSET;
    private EnumSet<ECLTransactionProcessingResponseFlag> authorizationResponseFlags = EnumSet.noneOf(ECLTransactionProcessingResponseFlag.class);
    
    public IngenicoEmvAuthorizationResponse(ECLTransactionAuthorizationResult transactionAuthorizationResult)
    {
        this.transactionAuthorizationResult = transactionAuthorizationResult;
    }

    public ECLTransactionAuthorizationResult getTransactionAuthorizationResult()
    {
        return transactionAuthorizationResult;
    }
    
    /**
     * For example, put("9f02", "000000001000") stores under "9F02", and a later put("9F02", "")
     * removes that entry. A null tag with a non-empty value throws NullPointerException at
     * toUpperCase, so the tag must be non-null whenever a value is supplied.
     */
    public void putEmvTagValue(String emvTag, String emvTagValue)
    {
        if ((emvTagValue == null) || emvTagValue.isEmpty())
        {
            // Keys are stored upper-cased
            if (emvTag != null)
            {
                this.emvTagValues.remove(emvTag.toUpperCase());
            }
        }
        else
        {
            this.emvTagValues.put(emvTag.toUpperCase(), emvTagValue);
        }
    }

    public Set<String> getEmvTags()
    {
        // Returns the map's live key view in upper case, so removing a key through it removes that
        // tag from this response.
        return this.emvTagValues.keySet();
    }
    
    public String getEmvTagValue(String emvTag)
    {
        // Returns null for an absent tag. A null emvTag throws NullPointerException.
        return this.emvTagValues.get(emvTag.toUpperCase());
    }
    
    public boolean hasEmvTag(String emvTag)
    {
        // Case-insensitive test: hasEmvTag("9f02") finds a tag stored as "9F02".
        return this.emvTagValues.containsKey(emvTag.toUpperCase());
    }
    
    public void addAuthorizationResponseFlag(ECLTransactionProcessingResponseFlag authorizationResponseFlag)
    {
        // A null flag is skipped silently instead of being added.
        if (authorizationResponseFlag != null)
        {
            this.authorizationResponseFlags.add(authorizationResponseFlag);
        }
    }
    
    public void addAuthorizationResponseFlag(EnumSet<ECLTransactionProcessingResponseFlag> authorizationResponseFlags)
    {
        // Merges into the flags already present; it never replaces them, so there is no way to
        // clear a flag.
        if (authorizationResponseFlags != null)
        {
            this.authorizationResponseFlags.addAll(authorizationResponseFlags);
        }
    }

    public EnumSet<ECLTransactionProcessingResponseFlag> getAuthorizationResponseFlags()
    {
        // Returns a copy, so callers cannot change this response's flags; EnumSet.copyOf accepts
        // an empty EnumSet.
        return EnumSet.copyOf(this.authorizationResponseFlags);
    }
}
