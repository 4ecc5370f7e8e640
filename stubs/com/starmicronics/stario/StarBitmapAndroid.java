// Stand-in for the receipt-printer maker's kit (not served by any registry): turns a picture into
// the ESC/POS raster bit image command (GS v 0), one bit a pixel, dark pixels printed, scaled
// down to the printer's width in dots.
package com.starmicronics.stario;

import nornelin.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class StarBitmapAndroid {
    private final Bitmap bitmap;
    private final int maxWidth;

    public StarBitmapAndroid(Bitmap bitmap, boolean compressionEnable, int maxWidth) {
        this.bitmap = bitmap;
        this.maxWidth = maxWidth;
    }

    /**
     * compressionEnable and pageModeEnable change nothing here: the result is always uncompressed
     * GS v 0 raster data, whereas the real kit compresses the data when asked.
     */
    public byte[] getImageEscPosDataForPrinting(boolean compressionEnable, boolean pageModeEnable) throws StarIOPortException {
        if (bitmap == null)
            throw new StarIOPortException("no image");
        return raster();
    }

    public byte[] getImageRasterDataForPrinting_Standard(boolean compressionEnable) {
        return bitmap == null ? new byte[0] : raster();
    }

    private byte[] raster() {
        if (bitmap.getWidth() > maxWidth)
            bitmap.scaleImage(maxWidth, bitmap.getHeight() * maxWidth / bitmap.getWidth(), true);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int rowBytes = (width + 7) / 8;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{0x1D, 'v', '0', 0, (byte) rowBytes, (byte) (rowBytes >> 8), (byte) height, (byte) (height >> 8)}, 0, 8);
        for (int y = 0; y < height; y++) {
            for (int xb = 0; xb < rowBytes; xb++) {
                int bits = 0;
                for (int bit = 0; bit < 8; bit++) {
                    int x = xb * 8 + bit;
                    if (x < width && isDark(bitmap.getRGB(x, y)))
                        bits |= 0x80 >> bit;
                }
                out.write(bits);
            }
        }
        return out.toByteArray();
    }

    private static boolean isDark(int argb) {
        int alpha = (argb >>> 24) & 0xFF;
        int luminance = (((argb >> 16) & 0xFF) * 299 + ((argb >> 8) & 0xFF) * 587 + (argb & 0xFF) * 114) / 1000;
        return alpha > 127 && luminance < 128;
    }
}
