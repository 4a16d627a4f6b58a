package PelvoNia;

import java.awt.Image;
import PelvoNia.FractalLoops.JQLooper;

/**
 * Draws a picture into its JQCanvas, row by row. Each row's points GUESS_STEP apart are computed
 * first; a span between two of them is filled without computing it when their values agree, on
 * this row and on the row before.
 */
class Q1ImageProducer implements Runnable {
    static final int GUESS_STEP = 4;
    FractalSpec spec_;
    JQLooper loop_function;
    FastQuaternion incxFast;
    FastQuaternion incyFast;
    Guide guide;
    byte[] pixels_;
    int width;
    int height;
    JQCanvas parent;
    volatile boolean stop_p_ = false;

    Q1ImageProducer(FractalSpec spec, JQCanvas parent) {
        this(spec.pix_width, spec.pix_height, spec, parent);
    }

    // Draws the picture at im's size, over im.
    Q1ImageProducer(Image im, FractalSpec spec, JQCanvas parent) {
        this(im.getWidth(null), im.getHeight(null), spec, parent);
    }

    private Q1ImageProducer(int width, int height, FractalSpec spec, JQCanvas parent) {
        spec_ = spec;
        this.parent = parent;
        this.width = width;
        this.height = height;
        loop_function = looperFor(spec.which);
        incxFast = spec.vx.times_scalar(spec.range / width);
        incyFast = spec.vy.times_scalar(spec.range / width);
        guide = new Guide(width);
        pixels_ = new byte[width*height];
    }

    /**
     * The loop of that class name in PelvoNia.FractalLoops, or null when there is none.
     */
    static JQLooper looperFor(String which) {
        try {
            return (JQLooper) Class.forName("PelvoNia.FractalLoops." + which)
                .getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            return null;
        }
    }

    public boolean trapImageProducerP() {
        return false;
    }

    public void run() {
        final FastQuaternion c = spec_.coeff.toFast();
        final FastQuaternion t = spec_.trans.toFast();
        // The top-left corner, so that center is the middle of the picture.
        final FastQuaternion corner = spec_.center.toFast()
            .plus(incxFast.times_scalar(-width/2.0)).plus(incyFast.times_scalar(-height/2.0));
        for (int y = 0; y < height && !stop_p_; y++) {
            final FastQuaternion rowStart = corner.plus(incyFast.times_scalar(y));
            final int row = y % 2;
            for (int x = 0; !stop_p_; x = Math.min(x + GUESS_STEP, width - 1)) {
                point(rowStart, x, y, c, t, row, true);
                if (x == width - 1)
                    break;
            }
            for (int xa = 0; xa < width - 1 && !stop_p_; xa += GUESS_STEP) {
                final int xb = Math.min(xa + GUESS_STEP, width - 1);
                final int ival = guide.aref(row, xa);
                if (ival == guide.aref(row, xb)
                    && (y == 0 || (ival == guide.aref(1 - row, xa)
                                   && ival == guide.aref(1 - row, xb)))) {
                    frDrawline(xa + 1, xb - 1, y, ival);
                }
                else {
                    for (int x = xa + 1; x < xb && !stop_p_; x++)
                        point(rowStart, x, y, c, t, row, false);
                }
            }
        }
    }

    private void point(FastQuaternion rowStart, int x, int y,
                       FastQuaternion c, FastQuaternion t,
                       int row, boolean guideSetP) {
        final FastQuaternion z = rowStart.plus(incxFast.times_scalar(x));
        final double result = call_loop_function(z, c, t, spec_.depth);
        final int ival = spec_.colorsIs256_p
            ? reverseLoops256(spec_.depth, result)
            : (int) reverseLoopsMillions(spec_.depth, result);
        pixout(x, y, ival, row, guideSetP);
    }

    public double call_loop_function(FastQuaternion z,
                                     FastQuaternion c,
                                     FastQuaternion t,
                                     int loopsLimit) {
        return loop_function.loop(z, c, t, loopsLimit);
    }

    /**
     * A point that reaches the depth gives 0; the other counts go round 1..255.
     */
    int reverseLoops256(int index_depth, double result) {
        if (result >= index_depth)
            return 0;
        return 1 + ((int) result) % 255;
    }

    /**
     * A point that reaches the depth gives 0; the other counts spread once over 1..255.
     */
    double reverseLoopsMillions(int index_depth, double result) {
        if (result >= index_depth)
            return 0.0;
        return 1.0 + result * 254.0 / index_depth;
    }

    double pixout(int x, int y,
                  int ival,
                  int guideRow,
                  boolean guideSetP) {
        if (guideSetP) {
            guide.aset(guideRow,x,ival);
        }
        pixels_[x+y*width] = (byte) ival;
        if (!parent.keepCurrentDrawLine(x,x,y,parent.getColorAt(ival)))
            stop_p_ = true;
        return ival;
    }

    void frDrawline(int x1, int x2, int y, int ival) {
        for (int x = x1; x <= x2; x++)
            pixels_[x+y*width] = (byte) ival;
        if (!parent.keepCurrentDrawLine(x1,x2,y,parent.getColorAt(ival)))
            stop_p_ = true;
    }

    /**
     * The values of the computed guess points of a picture row (row 0 or 1 by the row's parity),
     * and of the row before it.
     */
    static class Guide {
        private final int[][] values_;

        Guide(int width) {
            values_ = new int[2][width];
        }

        void aset(int row, int x, int ival) {
            values_[row][x] = ival;
        }

        int aref(int row, int x) {
            return values_[row][x];
        }
    }
}
