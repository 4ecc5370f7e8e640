/*
 * Abstract image contract that platform implementations provide. It covers sizing through
 * initialize, pixel reads, scaling, trimming, black-and-white conversion, painting rectangles and
 * text, and writing the image to a stream as JPEG or PNG through compress.
 */
package nornelin.graphics;

import java.io.OutputStream;

public abstract class Bitmap {

    public enum Config {
        COLOR,
        BLACK_AND_WHITE
    }

    public enum CompressFormat {
        JPEG,
        PNG
    }

    public abstract void initialize(int width, int height, Config config);

    public abstract boolean compress(CompressFormat format, int quality, OutputStream stream);

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract int getRGB(int x, int y);

    public abstract void convertToBlackAndWhite();

    public abstract void scaleImage(int width, int height, boolean filter);

    public abstract void trimWhiteSpaceAroundEdges();

    public abstract void overlayWithText(String overlayText, Color textColor);

    public abstract void fillWithColor(int x, int y, int width, int height, Color color);
}
