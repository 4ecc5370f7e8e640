/*
 * Renders stroke data as a black-on-white Android bitmap. Inherited BitmapUtil helpers turn the
 * bytes into point data and supply both the canvas size and the line segments, which are drawn one
 * at a time.
 */
package nornelin.graphics.android;

import android.graphics.Canvas;
import android.graphics.Paint;

import nornelin.graphics.Bitmap;
import nornelin.graphics.BitmapUtil;

import java.io.IOException;

public class AndroidBitmapUtil extends BitmapUtil{
    public static Bitmap convertToBitmap(byte[] strokeFile, int maxShortestSide) throws IOException {

        SigPtData sigPtData = convertToPointData(strokeFile, strokeFile.length, false);

        android.graphics.Bitmap cbmp = android.graphics.Bitmap.createBitmap(getSigPtDataWidth(sigPtData), getSigPtDataHeight(sigPtData), android.graphics.Bitmap.Config.ARGB_8888);
        // A new bitmap starts out transparent; filling it with opaque white makes the background
        // match what trimWhiteSpaceAroundEdges treats as blank.
        cbmp.eraseColor(0xFFFFFFFF);

        Canvas cv = new Canvas(cbmp);
        Paint p = new Paint();
        p.setColor(0xFF000000);
        // With the default stroke width of 0, each segment is drawn as a one-pixel hairline.
        p.setStyle(Paint.Style.STROKE);

        // each entry is a line segment: x1, y1, x2, y2
        for(int[] line : convertToImage(sigPtData)){
            cv.drawLine(line[0], line[1], line[2], line[3], p);
        }

        AndroidBitmap bmp = new AndroidBitmap(cbmp);

        return bmp;
    }
}
