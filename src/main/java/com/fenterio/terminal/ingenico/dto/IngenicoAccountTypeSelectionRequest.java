/*
 * Gathers the account types a selection step may offer, kept in a TreeSet so duplicates collapse
 * and iteration follows the type's natural ordering.
 */
package com.fenterio.terminal.ingenico.dto;

import com.fenterio.terminal.ingenico.IngenicoAccountType;

import java.util.Set;
import java.util.TreeSet;

public class IngenicoAccountTypeSelectionRequest
{
    private Set<IngenicoAccountType> allowedAccountTypes = new TreeSet<IngenicoAccountType>();

    /**
     * TreeSet with natural ordering rejects null, so adding null throws NullPointerException.
     */
    public void addAllowedAccountType(IngenicoAccountType allowedAccountType)
    {
        allowedAccountTypes.add(allowedAccountType);
    }
    
    public void addAllowedAccountType(Set<IngenicoAccountType> allowedAccountTypes)
    {
        this.allowedAccountTypes.addAll(allowedAccountTypes);
    }

    public Set<IngenicoAccountType> getAllowedAccountTypes()
    {
        // Returns the live set, not a copy, so caller changes alter this request.
        return allowedAccountTypes;
    }
}
