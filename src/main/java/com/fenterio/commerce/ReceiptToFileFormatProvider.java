/*
 * Supplies a FormatProvider for plain-text receipt output: every formatting and image method
 * yields an empty byte array, so no device control codes reach the output, text is encoded as
 * UTF-8 and lines are laid out 50 characters wide. Image conversion is not supported and returns
 * null.
 */
package com.fenterio.commerce;

import nornelin.graphics.Bitmap;

import java.nio.charset.Charset;

public class ReceiptToFileFormatProvider implements FormatProvider {
    /**
     * Fixed line width in characters, reported by getWidthInCharacters.
     */
    private static final int widthInCharacters = 50;

    @Override
    public byte[] getInitialFormattingBytes() {
        // A zero-length array appends nothing, so output built from these bytes contains only the
        // text.
        return new byte[0];
    }

    @Override
    public byte[] getRightAlignmentBytes() {
        return new byte[0];
    }

    @Override
    public byte[] getLeftAlignmentBytes() {
        return new byte[0];
    }

    @Override
    public byte[] getCenterAlignmentBytes() {
        return new byte[0];
    }

    @Override
    public byte[] getFeedBytes() {
        return new byte[0];
    }

    @Override
    public byte[] getEmphasizedText(boolean enable) {
        return new byte[0];
    }

    @Override
    public byte[] getBigFontBytes(boolean enable) {
        return new byte[0];
    }

    @Override
    public byte[] getColorBytes(Color color) {
        return new byte[0];
    }

    @Override
    public byte[] getPrintImageBytes(Bitmap image, boolean scale) {
        return new byte[0];
    }

    @Override
    public Charset getCharset() {
        return Charset.forName("UTF-8");
    }

    @Override
    public Bitmap convertBase64ToBitmap(String imageBase64) {
        // Returns null for any input, so callers must handle a missing bitmap.
        return null;
    }

    @Override
    public Bitmap convertSigBin2ToBitmap(String sigBin2) {
        return null;
    }

    @Override
    public int getWidthInCharacters() {
        return widthInCharacters;
    }
}
