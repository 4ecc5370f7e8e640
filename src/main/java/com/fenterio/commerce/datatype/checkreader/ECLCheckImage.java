/*
 * Holds one check image as char data with encoding and type labels, plus size, width and height
 * that start at zero bytes or pixels.
 */
package com.fenterio.commerce.datatype.checkreader;

public class ECLCheckImage {
    public Dimension size = new Dimension(0, "bytes");
    public Dimension width = new Dimension(0, "px");
    public Dimension height = new Dimension(0, "px");
    public String dataEncoding;
    public char[] data;
    public String imageType;

    /**
     * Inner, not static: creating one needs an ECLCheckImage instance.
     */
    public class Dimension {
        public int value;
        public String unit;

        public Dimension(int value, String unit) {
            this.value = value;
            this.unit = unit;
        }
    }
}
