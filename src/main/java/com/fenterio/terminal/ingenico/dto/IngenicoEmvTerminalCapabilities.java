/*
 * Describes a terminal's EMV capabilities for one AID as three TreeSets of capability types: card
 * input, CVM and security. Each set can be packed into a single byte by summing the bit values of
 * its members. The set methods merge into the existing sets instead of replacing them, so values
 * accumulate across calls.
 */
package com.fenterio.terminal.ingenico.dto;

import com.fenterio.terminal.ingenico.IngenicoEmvTerminalCardInputCapabilityType;
import com.fenterio.terminal.ingenico.IngenicoEmvTerminalCvmCapabilityType;
import com.fenterio.terminal.ingenico.IngenicoEmvTerminalSecurityCapabilityType;

import java.util.Set;
import java.util.TreeSet;

public class IngenicoEmvTerminalCapabilities
{
    private String aid = null;
    private Set<IngenicoEmvTerminalCardInputCapabilityType> cardInputCapabilities = new TreeSet<IngenicoEmvTerminalCardInputCapabilityType>();
    private Set<IngenicoEmvTerminalCvmCapabilityType> cvmCapabilities = new TreeSet<IngenicoEmvTerminalCvmCapabilityType>();
    private Set<IngenicoEmvTerminalSecurityCapabilityType> securityCapabilities = new TreeSet<IngenicoEmvTerminalSecurityCapabilityType>();
    
    public String getAid()
    {
        return aid;
    }

    public void setAid(String aid)
    {
        // Upper-cases the AID, so "a0000000031010" is stored as "A0000000031010". A null AID
        // throws NullPointerException.
        this.aid = aid.toUpperCase();
    }

    public Set<IngenicoEmvTerminalCardInputCapabilityType> getCardInputCapabilities()
    {
        // Returns the live set, so adding to it changes the byte the next packing call computes.
        return cardInputCapabilities;
    }

    public byte getCardInputCapabilitiesAsByte()
    {
        // Starts at 0, so an empty set packs to 0x00.
        Integer bitValue = 0x00;
        if (!this.cardInputCapabilities.isEmpty())
        {
            for (IngenicoEmvTerminalCardInputCapabilityType capabilityType : this.cardInputCapabilities)
            {
                // The TreeSet already dropped duplicates, so each member's value is added once.
                // For example, members worth 0x40 and 0x20 give 0x60. The sum equals a bitwise OR
                // only when the values use distinct bits.
                bitValue += capabilityType.getBitValue();
            }
        }
        // byteValue keeps the low 8 bits as a signed byte, so a total of 0x80 returns -128 and any
        // overflow past 0xFF is lost.
        return bitValue.byteValue();
    }
    
    public void setCardInputCapabilities(Set<IngenicoEmvTerminalCardInputCapabilityType> cardInputCapabilities)
    {
        // Adds to the current set, so capabilities from an earlier call stay; clear the set
        // returned by the getter to start over.
        this.cardInputCapabilities.addAll(cardInputCapabilities);
    }

    public Set<IngenicoEmvTerminalCvmCapabilityType> getCvmCapabilities()
    {
        return cvmCapabilities;
    }

    public byte getCvmCapabilitiesAsByte()
    {
        Integer bitValue = 0x00;
        if (!this.cvmCapabilities.isEmpty())
        {
            for (IngenicoEmvTerminalCvmCapabilityType capabilityType : this.cvmCapabilities)
            {
                // Packed the same way as the card input byte.
                bitValue += capabilityType.getBitValue();
            }
        }
        return bitValue.byteValue();
    }
    
    public void setCvmCapabilities(Set<IngenicoEmvTerminalCvmCapabilityType> cvmCapabilities)
    {
        this.cvmCapabilities.addAll(cvmCapabilities);
    }

    public Set<IngenicoEmvTerminalSecurityCapabilityType> getSecurityCapabilities()
    {
        return securityCapabilities;
    }
    
    public byte getSecurityCapabilitiesAsByte()
    {
        Integer bitValue = 0x00;
        if (!this.securityCapabilities.isEmpty())
        {
            for (IngenicoEmvTerminalSecurityCapabilityType capabilityType : this.securityCapabilities)
            {
                // Packed the same way; an empty set again gives 0x00.
                bitValue += capabilityType.getBitValue();
            }
        }
        return bitValue.byteValue();
    }
    
    public void setSecurityCapabilities(Set<IngenicoEmvTerminalSecurityCapabilityType> securityCapabilities)
    {
        // Merges the given set into the existing one, as the other set methods do.
        this.securityCapabilities.addAll(securityCapabilities);
    }
}
