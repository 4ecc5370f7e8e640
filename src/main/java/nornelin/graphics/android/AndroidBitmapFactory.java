/*
 * Builds library bitmaps in two ways: a provider-supplied Bitmap sized through initialize, or
 * encoded image bytes that Android decodes and that are then wrapped in an AndroidBitmap.
 */
package nornelin.graphics.android;

import nornelin.graphics.Bitmap;
import nornelin.graphics.BitmapFactory;

import javax.inject.Provider;

public class AndroidBitmapFactory implements BitmapFactory {

    private Provider<Bitmap> bitmapProvider;

    public AndroidBitmapFactory(Provider<Bitmap> provider){
        this.bitmapProvider = provider;
    }

    @Override
    public Bitmap createBitmap(int width, int height, Bitmap.Config config) {
        Bitmap bitmap = bitmapProvider.get();
        bitmap.initialize(width, height, config);
        return bitmap;
    }

    @Override
    public Bitmap createBitmap(byte[] bytes) {
        // decodeByteArray returns null for bytes it cannot decode, and the resulting wrapper then
        // reports a size of 0 by 0.
        android.graphics.Bitmap androidBitmap = android.graphics.BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        return new AndroidBitmap(androidBitmap);
    }
}
