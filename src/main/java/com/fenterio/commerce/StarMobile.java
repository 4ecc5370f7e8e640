/*
 * Builds printer command byte arrays from static methods; only alignmentBytes produces a non-empty
 * sequence, and every other method returns a new empty array whatever its argument.
 */
package com.fenterio.commerce;

class StarMobile {
  public static byte[] emptyBytes() {
    return new byte[]{};
  }

  public static enum Alignment {
    Left,
    Center,
    Right;
  }

  public static byte[] alignmentBytes(Alignment alignment) {
    // Left, and any value without a case, keeps 0; Center gives 1 and Right gives 2.
    int value = 0;
    switch (alignment) {
      case Center:
        value = 1;
        break;
      case Right:
        value = 2;
        break;
    }
    return new byte[]{27, 97, (byte) value};  // 0x1b, 0x61, value
  }

  public static byte[] resetBytes() {
    return new byte[]{};
  }

  public static byte[] trailerBytes() {
    return new byte[]{};
  }

  public static byte[] initBytes() {
    return new byte[]{};
  }

  public static byte[] emphasisBytes(boolean emphasis) {
    return emphasis ? new byte[]{} : new byte[]{};
  }

  public static byte[] bigFontBytes(boolean bigFont) {
    return bigFont ? new byte[]{} : new byte[]{};
  }
}
