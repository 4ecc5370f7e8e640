/*
 * Language setting whose defaults are a count of "1" and English's code value as data; the setters
 * overwrite either string without checking that the count matches the data.
 */
package com.fenterio.terminal.ingenico.util;

import com.fenterio.commerce.datatype.ECLLanguageCode;

public class IngenicoSupportedLanguages {
    private String count = "1";

    private String data = ECLLanguageCode.ENGLISH.getValue();

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
