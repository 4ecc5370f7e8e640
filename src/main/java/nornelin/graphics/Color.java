/*
 * Lists the two colours that the bitmap contract accepts for text and fills.
 */
package nornelin.graphics;

public enum Color {
    BLACK,
    WHITE
}
