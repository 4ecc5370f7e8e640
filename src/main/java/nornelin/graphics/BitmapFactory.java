/*
 * Creates bitmaps either blank, from a size and colour mode, or from a byte array.
 */
package nornelin.graphics;

public interface BitmapFactory {
    public Bitmap createBitmap(int width, int height, Bitmap.Config config);

    public Bitmap createBitmap(byte[] data);
}
