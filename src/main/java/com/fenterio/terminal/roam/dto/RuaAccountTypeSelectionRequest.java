/*
 * Collects the account types allowed for selection in a TreeSet, giving natural-order iteration
 * and no duplicates. Both add methods write into the same set, and the getter returns that live
 * set.
 */
package com.fenterio.terminal.roam.dto;

import com.fenterio.terminal.roam.RuaAccountType;

import java.util.Set;
import java.util.TreeSet;

public class RuaAccountTypeSelectionRequest {

    private Set<RuaAccountType> allowedAccountTypes = new TreeSet<>();

    public void addAllowedAccountType(RuaAccountType accountType) {
        allowedAccountTypes.add(accountType);
    }

    public void addAllowedAccountType(Set<RuaAccountType> allowedAccountTypes) {
        this.allowedAccountTypes.addAll(allowedAccountTypes);
    }

    public Set<RuaAccountType> getAllowedAccountTypes() {
        return allowedAccountTypes;
    }


}
