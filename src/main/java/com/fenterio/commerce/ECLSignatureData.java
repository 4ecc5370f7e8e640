package com.fenterio.commerce;

import java.io.ByteArrayOutputStream;
import java.util.Base64;

import nornelin.graphics.Bitmap;

/**
 * A cardholder signature: either an image, or the signature data a card reader captured in one of
 * the reader formats. A signature with neither stands for a cancelled signature.
 */
public class ECLSignatureData {

    public enum Format {
        JPG,
        SIG_BIN_2,
        RBA_LEGACY_BASE64
    }

    private final Format format;
    private final String data;
    private final Bitmap bitmap;

    public ECLSignatureData(Bitmap bitmap) {
        this(Format.JPG, null, bitmap);
    }

    public ECLSignatureData(Format format, String data) {
        this(format, data, null);
    }

    private ECLSignatureData(Format format, String data, Bitmap bitmap) {
        this.format = format;
        this.data = data;
        this.bitmap = bitmap;
    }

    /**
     * The signature a reader reports when the cardholder cancelled signing.
     */
    public static ECLSignatureData createCanceled() {
        return empty();
    }

    /**
     * A signature without data, set when signing is cancelled.
     */
    public static ECLSignatureData empty() {
        return new ECLSignatureData(null, null, null);
    }

    public boolean isCancelled() {
        return data == null && bitmap == null;
    }

    public Format getFormat() {
        return format;
    }

    /**
     * The image, for a signature made from one; reader signature data gives null.
     */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * The signature as sent to the gateway: reader data as captured, an image as base64 JPEG
     * compressed at the given quality (0 to 100).
     */
    public String getCompressedSignatureData(int quality) {
        if (bitmap == null) {
            return data;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
            return null;
        }
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }
}
