/*
 * Collects an AID and three sets of capability types, and turns each set into one byte by summing
 * the bit values of its members. Callers add capabilities through the setters, which merge into
 * sets created in the constructor, then read either the sets themselves or their byte forms.
 */
package com.fenterio.terminal.roam.dto;

import com.fenterio.terminal.roam.RuaEmvTerminalCardInputCapabilityType;
import com.fenterio.terminal.roam.RuaEmvTerminalCvmCapabilityType;
import com.fenterio.terminal.roam.RuaEmvTerminalSecurityCapabilityType;

import java.util.Set;
import java.util.TreeSet;

public class RuaEmvTerminalCapabilities {
    private String aid = null;
    private Set<RuaEmvTerminalCardInputCapabilityType> cardInputCapabilities = null;
    private Set<RuaEmvTerminalCvmCapabilityType> cvmCapabilities = null;
    private Set<RuaEmvTerminalSecurityCapabilityType> securityCapabilities = null;

    public RuaEmvTerminalCapabilities() {
        // A TreeSet without a comparator needs Comparable elements and keeps them in their natural
        // order.
        this.cardInputCapabilities = new TreeSet();
        this.cvmCapabilities = new TreeSet();
        this.securityCapabilities = new TreeSet();
    }

    public String getAid() {
        return this.aid;
    }
    public void setAid(String value) {
        // Stored upper-cased; a null AID throws NullPointerException here.
        this.aid = value.toUpperCase();
    }

    public Set<RuaEmvTerminalCardInputCapabilityType> getCardInputCapabilities() {
        return this.cardInputCapabilities;
    }
    public byte getCardInputCapabilitiesAsByte() {
        // Each member's bit value is added to the total, and a set holds no duplicates, so each
        // value counts once. byteValue keeps only the low 8 bits: bit values 0x80 and 0x40 sum to
        // 0xC0, returned as the byte -64. An empty set yields 0.
        Integer value = 0;

        if (!this.cardInputCapabilities.isEmpty()) {
            for (RuaEmvTerminalCardInputCapabilityType capability : this.cardInputCapabilities) {
                Integer bitValue = capability.getBitValue();
                value += bitValue;
            }
        }

        return value.byteValue();
    }
    public void setCardInputCapabilities(Set<RuaEmvTerminalCardInputCapabilityType> value) {
        // Adds to the existing set rather than replacing it, so two calls merge both inputs; a
        // null argument throws NullPointerException.
        this.cardInputCapabilities.addAll(value);
    }

    public Set<RuaEmvTerminalCvmCapabilityType> getCvmCapabilities() {
        return this.cvmCapabilities;
    }
    public byte getCvmCapabilitiesAsByte() {
        // Same summing and low 8-bit truncation as the card input byte.
        Integer value = 0;

        if (!this.cvmCapabilities.isEmpty()) {
            for (RuaEmvTerminalCvmCapabilityType capability : this.cvmCapabilities) {
                Integer bitValue = capability.getBitValue();
                value += bitValue;
            }
        }

        return value.byteValue();
    }
    public void setCvmCapabilities(Set<RuaEmvTerminalCvmCapabilityType> value) {
        this.cvmCapabilities.addAll(value);
    }

    public Set<RuaEmvTerminalSecurityCapabilityType> getSecurityCapabilities() {
        return this.securityCapabilities;
    }
    public byte getSecurityCapabilitiesAsByte() {
        Integer value = 0;

        if (!this.securityCapabilities.isEmpty()) {
            for (RuaEmvTerminalSecurityCapabilityType capability : this.securityCapabilities) {
                Integer bitValue = capability.getBitValue();
                value += bitValue;
            }
        }

        return value.byteValue();
    }
    public void setSecurityCapabilities(Set<RuaEmvTerminalSecurityCapabilityType> value) {
        this.securityCapabilities.addAll(value);
    }
}
