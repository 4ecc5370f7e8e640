/*
 * Holds a shared UTF-8 Charset and a blank test that treats null, empty and whitespace-only
 * strings alike.
 */
package com.fenterio.terminal.ingenico.util;

import java.nio.charset.Charset;

public class TextUtil
{
    public static final Charset UTF8 = Charset.forName("UTF-8");

    public static boolean isNotBlank(String text) {
        return text != null && !text.trim().isEmpty();
    }

}
