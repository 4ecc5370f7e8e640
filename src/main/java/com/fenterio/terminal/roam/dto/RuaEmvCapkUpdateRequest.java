/*
 * Carries a date string and a list of RuaCapkData keys; the list reference is stored and returned
 * as given, so later changes to that list show through.
 */
package com.fenterio.terminal.roam.dto;

import com.fenterio.terminal.roam.RuaCapkData;

import java.util.List;

public class RuaEmvCapkUpdateRequest {
    private String emvCapkDate;
    private List<RuaCapkData> keys;

    public String getEmvCapkDate() {
        return emvCapkDate;
    }

    public void setEmvCapkDate(String emvCapkDate) {
        this.emvCapkDate = emvCapkDate;
    }

    public List<RuaCapkData> getKeys() {
        return keys;
    }

    public void setKeys(List<RuaCapkData> keys) {
        this.keys = keys;
    }
}
