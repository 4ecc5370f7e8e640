/*
 * Wraps an Android bitmap behind the graphics library's Bitmap type. It holds one ARGB_8888
 * android.graphics.Bitmap, which is either passed in or allocated by initialize. Grayscale
 * conversion, whitespace trimming and scaling each replace the wrapped bitmap with a new one,
 * while fillWithColor draws into the current one through a Canvas. Most methods treat a missing
 * bitmap as empty and return 0 or do nothing.
 */
package nornelin.graphics.android;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import nornelin.graphics.Bitmap;
import nornelin.graphics.Color;

import java.io.OutputStream;

public class AndroidBitmap extends Bitmap {
    /**
     * Null until the bitmap constructor or initialize supplies one.
     */
    private android.graphics.Bitmap androidBitmap;

    /**
     * Set only by convertToBlackAndWhite, which checks it so that repeat calls return early.
     */
    private Config mode;

    /**
     * Leaves the wrapped bitmap null, so the size and pixel queries return 0 until initialize
     * runs.
     */
    public AndroidBitmap(){

    }

    public AndroidBitmap(android.graphics.Bitmap bitmap){
        this.androidBitmap = bitmap;
    }

    /**
     * Always allocates ARGB_8888 whatever config is passed, and replaces any earlier bitmap.
     */
    @Override
    public void initialize(int width, int height, Config config){
        this.androidBitmap = android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888);
    }

    @Override
    public int getWidth() {
        if(androidBitmap == null){
            return 0;
        }
        return this.androidBitmap.getWidth();
    }

    @Override
    public int getHeight() {
        if(androidBitmap == null){
            return 0;
        }
        return this.androidBitmap.getHeight();
    }

    @Override
    public void convertToBlackAndWhite() {
        if(androidBitmap == null){
            return;
        }
        if(mode == Config.BLACK_AND_WHITE){
            return;
        }
        // Drawing into a fresh bitmap through a colour matrix with saturation zero gives a
        // grayscale copy; the source bitmap is left as it was and then dropped.
        android.graphics.Bitmap b2 = android.graphics.Bitmap.createBitmap(androidBitmap.getWidth(), androidBitmap.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(b2);
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        cv.drawBitmap(androidBitmap, 0, 0, paint);

        androidBitmap = b2;
        mode = Config.BLACK_AND_WHITE;
    }

    @Override
    public void trimWhiteSpaceAroundEdges() {
        if(androidBitmap == null){
            return;
        }

        int width = androidBitmap.getWidth();
        int height = androidBitmap.getHeight();

        // Starting the bounds at the extremes lets the first non-white pixel set all four; right
        // stays -1 only when no such pixel exists.
        int left = Integer.MAX_VALUE;
        int top = Integer.MAX_VALUE;
        int right = -1;
        int bottom = -1;

        for(int y = 0; y < height; y++){
            for(int x = 0; x < width; x++){
                // -1 is the ARGB int 0xFFFFFFFF, opaque white, so any other value counts as
                // content, including transparent or partly transparent white.
                if(androidBitmap.getPixel(x,y) != -1){
                    if(x < left){
                        left = x;
                    }
                    if(y < top){
                        top = y;
                    }
                    if(x > right){
                        right = x;
                    }
                    if(y > bottom){
                        bottom = y;
                    }
                }
            }
        }

        // An all-white bitmap has no content box, so it is kept unchanged.
        if(right < 0){
            return;
        }

        // The bounds are inclusive, hence the +1: content from x=3 to x=7 gives a width of 5.
        androidBitmap = android.graphics.Bitmap.createBitmap(androidBitmap, left, top, (right - left) + 1, (bottom - top) + 1);
    }

    public android.graphics.Bitmap getAndroidBitmap(){
        return androidBitmap;
    }

    @Override
    public boolean compress(CompressFormat type, int quality, OutputStream stream) {
        return androidBitmap.compress(convertCompressFormat(type), quality, stream);
    }

    @SuppressLint("NewApi")
    private android.graphics.Bitmap.CompressFormat convertCompressFormat(CompressFormat type) {
        switch (type){
            case PNG:
                return android.graphics.Bitmap.CompressFormat.PNG;
            case JPEG:
                return android.graphics.Bitmap.CompressFormat.JPEG;
            default:
                return android.graphics.Bitmap.CompressFormat.JPEG;
        }
    }

    @Override
    public void fillWithColor(int left, int top, int width, int height, Color color) {
        if(androidBitmap == null){
            return;
        }
        Canvas tempCanvas = new Canvas(androidBitmap);
        Paint tempPaint = new Paint();
        tempPaint.setColor(convertColor(color));
        tempPaint.setStyle(Paint.Style.FILL);
        // The right and bottom edges of drawRect are exclusive, so left=10 and width=5 fill
        // columns 10 to 14.
        tempCanvas.drawRect(left, top, left + width, top+ height, tempPaint);
    }

    private int convertColor(Color color) {
        switch (color) {
            case BLACK:
                return 0xFF000000;
            default:
                return 0xFFFFFFFF;
        }
    }

    @Override
    public void overlayWithText(String text, Color color) {
        // Do nothing for Android bitmap
    }

    @Override
    public int getRGB(int x, int y) {
        if(androidBitmap == null){
            return 0;
        }
        // Returns the packed ARGB int from getPixel, alpha included.
        return androidBitmap.getPixel(x, y);
    }

    @Override
    public void scaleImage(int targetWidth, int targetHeight, boolean padWithWhite) {
        // The result is stretched to exactly targetWidth by targetHeight, and the aspect ratio is
        // not kept.
        androidBitmap = android.graphics.Bitmap.createScaledBitmap(androidBitmap, targetWidth, targetHeight, padWithWhite);
    }
}
