/*
 * Mutable group, index and data triple, each kept as a string and null until set; nothing here
 * parses, pads or checks the values.
 */
package com.fenterio.terminal.ingenico.util;

public class IngenicoConfigurationParameter {

    private String group;

    private String index;

    private String data;

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
