/*
 * Holds a mutable integer width and height with value equality: two instances are equal exactly
 * when both sizes match, and equals(int, int) compares against raw sizes without building an
 * object. The default constructor leaves both at zero. The copy constructor and set(ECLDimension)
 * read the other object's fields, so a null argument throws NullPointerException.
 */
package com.fenterio.commerce;

public class ECLDimension {
    private int width;
    private int height;
    public ECLDimension() { }

    public ECLDimension(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public ECLDimension(ECLDimension dimension) {
        width = dimension.width;
        height = dimension.height;
    }

    public final void set(int x, int y) {
        width = x;
        height = y;
    }

    public final void set(ECLDimension dimension) {
        width = dimension.width;
        height = dimension.height;
    }

    public final boolean equals(int x, int y) {
        return width == x && height == y;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof ECLDimension) {
            if (obj == this) {
                return true;
            }

            ECLDimension that = (ECLDimension) obj;
            return equals(that.width, that.height);
        }
        return false;
    }

    /**
     * Combines both sizes so that equal dimensions hash alike; for width 2 and height 3 the result
     * is 31 * 2 + 3 = 65.
     */
    @Override
    public int hashCode() {
        return 31 * width + height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
