/*
 * Holds one updated date string, null until setUpdatedDate is called.
 */
package com.fenterio.terminal.roam.dto;

public class RuaEmvCapkUpdateResponse {
    private String updatedDate;

    public String getUpdatedDate() {
        return updatedDate;
    }

    public void setUpdatedDate(String updatedDate) {
        this.updatedDate = updatedDate;
    }
}
