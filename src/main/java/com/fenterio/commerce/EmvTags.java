/*
 * Tag identifiers kept as string constants, plus the default list of tags. Most constants hold
 * hexadecimal-style values of two or four characters, while TAG_999 and TAG_888 are three-digit
 * strings. The class holds no other logic; code elsewhere refers to tags through these constants
 * instead of literals.
 */
package com.fenterio.commerce;

import java.util.Arrays;
import java.util.List;

class EmvTags {

    public static final String TAG_36                               = "36";
    public static final String TAG_37                               = "37";
    public static final String TAG_38                               = "38";
    public static final String TAG_C0                               = "C0";
    public static final String TAG_C2                               = "C2";
    public static final String TAG_91                               = "91";
    public static final String TAG_9F02                             = "9F02";
    public static final String TAG_9F03                             = "9F03";
    public static final String TAG_5F34                             = "5F34";
    public static final String TAG_5F57                             = "5F57";
    public static final String TAG_9F36                             = "9F36";
    public static final String TAG_57                               = "57";
    public static final String TAG_71                               = "71";
    public static final String TAG_72                               = "72";
    public static final String TAG_8A                               = "8A";
    public static final String TAG_9B                               = "9B";
    public static final String TAG_4F                               = "4F";
    public static final String TAG_99                               = "99";
    public static final String TAG_95                               = "95";
    public static final String TAG_D1                               = "D1";
    public static final String TAG_999                              = "999";
    public static final String TAG_888                              = "888";

    /**
     * Holds only TAG_999 and TAG_888. Arrays.asList gives a fixed-size list, so add or remove
     * throws UnsupportedOperationException, although set is allowed. Because the field is public
     * and not final, any code can replace the whole list.
     */
    public static List<String> DEFAULT_TAGS = Arrays.asList(
            TAG_999,
            TAG_888
    );
}
