package com.fenterio.commerce;

import nornelin.graphics.Bitmap;

import java.nio.charset.Charset;

/**
 * The control bytes, character set and width of an output that receipts are formatted for
 */
interface FormatProvider {
    enum Color {
        RED
    }

    byte[] getInitialFormattingBytes();

    byte[] getRightAlignmentBytes();

    byte[] getLeftAlignmentBytes();

    byte[] getCenterAlignmentBytes();

    byte[] getFeedBytes();

    byte[] getEmphasizedText(boolean enable);

    byte[] getBigFontBytes(boolean enable);

    byte[] getColorBytes(Color color);

    byte[] getPrintImageBytes(Bitmap image, boolean allowTransparency);

    Charset getCharset();

    Bitmap convertBase64ToBitmap(String base64);

    Bitmap convertSigBin2ToBitmap(String sigBin2);

    int getWidthInCharacters();
}
