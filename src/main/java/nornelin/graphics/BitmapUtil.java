/*
 * Turns compressed signature bytes into point lists and then into line segments for drawing.
 * convertToPointData walks the bytes, decoding absolute four-byte positions, relative three-byte
 * offsets and pen-up markers while tracking the coordinate extremes. It then copies the points
 * into a SigPtData with y mirrored and, if asked, shifts them toward the origin. convertToImage
 * joins consecutive points of each stroke into segments. The width and height helpers round the
 * bounds up to multiples of the render step.
 */
package nornelin.graphics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/*
* Decodes compressed signature point data. Points marked -1,-1 are pen-up
* markers. The y axis is flipped between the minimum and maximum y values.
*/
public abstract class BitmapUtil {
    public static final int RECEIPT_WIDTH = 340;
    public static final int SIGNATURE_IMAGE_WIDTH = 480;
    public static final int SIGNATURE_IMAGE_HEIGHT = 104;
    public static final double SIGNATURE_PERCENTAGE = 0.8;
    /**
     * The step that getSigPtDataWidth and getSigPtDataHeight round dimensions up to.
     */
    private static final int RENDER_LOOP = 16;

    /**
     * Mutable coordinate pair that the decoder writes directly; the no-argument form starts at the
     * origin.
     */
    private static class Point {
        private int x;
        private int y;

        public Point() {
            this.x = 0;
            this.y = 0;
        }

        public Point(int x, int y) {
            this.x = x;
            this.y = y;
        }
    }

    /**
     * Bounding box whose width and height are absolute differences, so they do not depend on which
     * edge holds the larger value.
     */
    private static class Rect {
        private int left;
        private int top;
        private int right;
        private int bottom;

        public final int getLeft() {
            return this.left;
        }

        public final void setLeft(int left) {
            this.left = left;
        }

        public final int getTop() {
            return this.top;
        }

        public final void setTop(int top) {
            this.top = top;
        }

        public final int getRight() {
            return this.right;
        }

        public final void setRight(int right) {
            this.right = right;
        }

        public final int getBottom() {
            return this.bottom;
        }

        public final void setBottom(int bottom) {
            this.bottom = bottom;
        }

        public final int getWidth() {
            return Math.abs(this.getLeft() - this.getRight());
        }

        public final int getHeight() {
            return Math.abs(this.getTop() - this.getBottom());
        }
    }

    /**
     * Decoded signature: its point array, how many entries are in use, and their bounds.
     */
    public static class SigPtData {
        private Rect bounds;
        private int numPoints;
        private Point[] points;
        /**
         * @return Returns the numPoints.
         */
        public final int getNumPoints() {
            return this.numPoints;
        }

        /**
         * @param numPoints The numPoints to set.
         */
        public final void setNumPoints(int numPoints) {
            this.numPoints = numPoints;
        }

        /**
         * @return Returns the points.
         */
        public final Point[] getpoints() {
            return this.points;
        }

        /**
         * @param points The points to set.
         */
        public final void setpoints(Point[] points) {
            this.points = points;

            // Every slot of the given array is replaced with a fresh origin point, so any Points
            // already in it are discarded and callers fill in coordinates afterwards.
            for(int i = 0; i < points.length; i++) {
                this.points[i] = new Point();
            }
        }

        /**
         * @return Returns the bounds.
         */
        public final Rect getBounds() {
            return this.bounds;
        }

        /**
         * @param bounds The bounds to set.
         */
        public final void setBounds(final Rect bounds) {
            this.bounds = bounds;
        }
    }

    // Fills in the point data from the compressed signature bytes
    protected static SigPtData convertToPointData(final byte[] bytes, final int size, boolean crop) {
        SigPtData sigpt = new SigPtData();

        // Only the first size bytes are read, clamped to the array length, so a negative size
        // reads nothing. An empty input returns just the leading pen-up marker.
        final int length = Math.max(0, Math.min(size, bytes.length));
        // Each point consumes at least one byte, so length slots plus the initial pen-up marker at
        // index 0 can never overflow.
        Point[] points = new Point[length + 1];
        for(int i=0; i<points.length; i++)
            points[i] = new Point();
        points[0].x = -1;
        points[0].y = -1;

        int next = 0;
        int last_x = 0;
        int last_y = 0;
        // Extremes start at the opposite integer limits so that the first decoded point sets both
        // minimum and maximum.
        int max_x = Integer.MIN_VALUE;
        int max_y = Integer.MIN_VALUE;
        int min_x = Integer.MAX_VALUE;
        int min_y = Integer.MAX_VALUE;

        for (int i=0; i<length; i++)
        {
            // A 0x70 byte ends a stroke: it records a pen-up marker and resets the running
            // position to zero.
            if (bytes[i] == (byte)0x70)
            {
                next++;
                points[next].x = -1;
                points[next].y = -1;
                last_x = 0;
                last_y = 0;
                continue;
            }

            if ((bytes[i] >= 96) && (bytes[i] <= 111))
            {
                // An absolute group cut off at the end of the data stops decoding, and the partial
                // point is dropped.
                if (i + 3 >= length)
                    break;

                // Four bytes holding an absolute position
                last_x = (((bytes[i]-96) & 12) << 7) | ((bytes[i+1]-32) << 3) | (((bytes[i+3]-32) & 56) >>> 3);
                // Each axis gets 11 bits: two from the lead byte, six from its own byte and three
                // from the last byte. For example, bytes 97, 33, 34, 43 give x 9 (8 from 33, 1
                // from 43) and y 531 (512 from the lead byte, 16 from 34, 3 from 43).
                last_y = (((bytes[i]-96) & 3) << 9) | ((bytes[i+2]-32) << 3) | ((bytes[i+3]-32) & 7);

                // Skips the three extra bytes just consumed; the loop increment then moves past
                // the lead byte.
                i += 3;
                next++;
                points[next].x = last_x;
                points[next].y = last_y;

                // The extremes track only decoded positions, never pen-up markers.
                if (last_x < min_x)
                    min_x = last_x;
                if (last_x > max_x)
                    max_x = last_x;
                if (last_y < min_y)
                    min_y = last_y;
                if (last_y > max_y)
                    max_y = last_y;
            }
            else
            {
                // Any other byte starts a three-byte relative move; as with absolute points, a
                // group cut off at the end stops decoding.
                if (i + 2 >= length)
                    break;

                // Three bytes holding a signed 9-bit offset per axis
                short x1 = (short)(((bytes[i]-32) << 3) | (((bytes[i+2]-32) & 56) >>> 3));
                // Shifting the 9-bit value to the top of a short and back sign-extends it, so
                // offsets range from -256 to 255. For example, bytes 95, 32, 56 give a raw x of
                // 507, which becomes -5, and a y of 0.
                x1 = (short)((short)(x1 << 7) >>> 7);

                short y1 = (short)(((bytes[i+1]-32) << 3) | ((bytes[i+2]-32) & 7));
                y1 = (short)((short)(y1 << 7) >>> 7);
                // Offsets accumulate on the previous position, which a pen-up resets to zero, so a
                // relative move right after a marker is measured from the origin.
                last_x += x1;
                last_y += y1;

                i += 2;
                next++;
                points[next].x = last_x;
                points[next].y = last_y;

                if (last_x < min_x)
                    min_x = last_x;
                if (last_x > max_x)
                    max_x = last_x;
                if (last_y < min_y)
                    min_y = last_y;
                if (last_y > max_y)
                    max_y = last_y;
            }


        }

        // Only slots 0 to next were written, so the result holds exactly that many entries.
        sigpt.setpoints(new Point[next + 1]);

        int i;
        for (i=0; i<=next; i++)
        {
            sigpt.getpoints()[i].x = points[i].x;

            // Pen-up markers keep y as -1. Real points are mirrored between the extremes: with min
            // 10 and max 50, a y of 12 becomes 48, and the range itself stays the same.
            if (points[i].y == -1)
                sigpt.getpoints()[i].y = points[i].y;
            else
                sigpt.getpoints()[i].y = max_y - points[i].y + min_y;
        }

        sigpt.setBounds(new Rect());

        sigpt.setNumPoints(next+1);
        sigpt.getBounds().setLeft(min_x);
        sigpt.getBounds().setTop(min_y);
        sigpt.getBounds().setRight(max_x + min_x);
        sigpt.getBounds().setBottom(max_y + min_y);

        // Cropping runs after the mirroring, so it shifts the flipped y values.
        if(crop) {
            cropWhiteSpace(sigpt);
        }
        return sigpt;
    }

    protected static int getSigPtDataWidth(SigPtData sigpt) throws IOException {
        // Rounds the bound width up to the next multiple of RENDER_LOOP: 33 becomes 48, while 32
        // stays 32.
        return sigpt.getBounds().getWidth()/RENDER_LOOP*RENDER_LOOP + (sigpt.getBounds().getWidth()%RENDER_LOOP > 0 ? RENDER_LOOP:0);
    }

    protected static int getSigPtDataHeight(SigPtData sigpt) throws IOException {
        // Applies the same rounding to height: 1 becomes 16, and 0 stays 0.
        return sigpt.getBounds().getHeight()/RENDER_LOOP*RENDER_LOOP + (sigpt.getBounds().getHeight()%RENDER_LOOP > 0 ? RENDER_LOOP:0);
    }

    protected static List<int[]> convertToImage(SigPtData sigpt) throws IOException {
        // The origin start point matters only if the first entry is not a marker. Data from
        // convertToPointData always begins with one, so its first real point starts a stroke
        // instead of joining the origin.
        Point point1 = new Point(0, 0);
        List<int[]> lines = new ArrayList<int[]>();
        boolean last_point = false;

        for (int i=0; i<sigpt.getNumPoints(); i++)
        {
            Point point2 = sigpt.getpoints()[i];

            // A marker sets the flag so that the next real point starts a new stroke instead of
            // joining the previous one.
            if (point2.x == -1 && point2.y == -1) //PEN_UP condition
            {
                last_point = true;
                continue;

            }

            if (!last_point)
            {
                // Each segment is {x1, y1, x2, y2}. For example, marker, (5,5), (9,7), marker,
                // (20,3) yields only {5,5,9,7}, because (20,3) follows a marker and nothing
                // follows it.
                lines.add(new int[]{point1.x, point1.y, point2.x, point2.y});
            }

            last_point = false;
            point1 = point2;
        }

        return lines;
    }

    private static void cropWhiteSpace(SigPtData sigpt){
        // The shift for each axis is the smaller value of that axis's edge pair; with left 10 and
        // right 60, every real x drops by 10.
        int startloopLeft = Math.min(sigpt.getBounds().getLeft(), sigpt.getBounds().getRight());
        int startloopTop = Math.min(sigpt.getBounds().getTop(), sigpt.getBounds().getBottom());

        for (int i=0; i<sigpt.getNumPoints(); i++)
        {
            // Entries with x or y equal to -1 are not shifted, so pen-up markers stay recognisable
            // to convertToImage.
            if ((sigpt.getpoints()[i].x != -1) && (sigpt.getpoints()[i].y != -1))
            {
                sigpt.getpoints()[i].x -= startloopLeft;
                sigpt.getpoints()[i].y -= startloopTop;
            }
        }

        // Right and bottom are reduced by the old left or top plus the shift before left and top
        // are zeroed below; this order matters because these lines read the old left and top.
        sigpt.getBounds().setRight(sigpt.getBounds().getRight() - (sigpt.getBounds().getLeft() + startloopLeft));
        sigpt.getBounds().setBottom(sigpt.getBounds().getBottom() - (sigpt.getBounds().getTop() + startloopTop));

        sigpt.getBounds().setLeft(0);
        sigpt.getBounds().setTop(0);
    }

    public static void main(String[] args){
    }
}
