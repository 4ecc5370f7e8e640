/*
 * Pairs a RuaTlvData block with a cryptogram information data string, both null until set, using
 * plain setters and getters with no checks.
 */
package com.fenterio.terminal.roam.dto;

import com.fenterio.terminal.roam.util.RuaTlvData;

public class RuaEmvAuthorizationConfirmation {
    private RuaTlvData tlvData = null;
    String cryptogramInformationData = null;

    public void setTlvData(RuaTlvData value) {
        this.tlvData = value;
    }
    public RuaTlvData getTlvData() {
        return this.tlvData;
    }

    public void setCryptogramInformationData(String value) {
        this.cryptogramInformationData = value;
    }
    public String getCryptogramInformationData() {
        return this.cryptogramInformationData;
    }
}
