/*
 * A device that prints formatted text or a bitmap, with a listener passed to each print call. It
 * also reports its name, paper size and online state, and can be validated.
 */
package com.fenterio.commerce;

import nornelin.graphics.Bitmap;

public interface ECLPrinterInterface extends ECLDeviceInterface {
    void printFormattedText(String text, ECLPrinterListener listener);

    void printImage(Bitmap image, ECLPrinterListener listener);

    ECLCommerceError validate();

    String getPrinterName();

    int getPaperSize();

    boolean isPrinterOnline();
}
