/*
 * Image producer for trap loops. Each sample calls the loop's trapLoop with the shared TrapFrame,
 * and pts_per_pixel sets how many samples are averaged across the pixel: 1, 2, 4 or 9. pixout and
 * frDrawline write the colour index into the byte pixel buffer and pass its colour to the parent
 * canvas. The reverseLoops methods pass trap results through, with only the 256-colour one capping
 * and truncating.
 */
package PelvoNia;

import java.awt.Color;
import java.awt.Image;

class TrapImageProducer extends Q1ImageProducer {
    /**
     * This frame is passed to every trapLoop call; the loops use it for hitP and hitColorMapIndex.
     */
    TrapFrame trap_ = null;
    TrapImageProducer(FractalSpec spec,JQCanvas parent,TrapFrame trap) {
        super(spec,parent);
        trap_ = trap;
    }

    TrapImageProducer(Image im,FractalSpec spec,JQCanvas parent,TrapFrame trap) {
        super(im,spec,parent);
        trap_ = trap;
    }

    public boolean trapImageProducerP() {
        return true;
    }

    public double call_loop_function(FastQuaternion z,
                                     FastQuaternion c,
                                     FastQuaternion t,
                                     int loopsLimit) {
        // Now we get the anti-aliased values.
        if (spec_.pts_per_pixel == 1) {
            return loop_function.trapLoop(z, c, t, loopsLimit, trap_);
        }
        else {
            // z1 is a copy because the sampling below moves it with plus_equal, which leaves the
            // caller's z unchanged.
            final FastQuaternion z1 = new FastQuaternion(z);
            if (spec_.pts_per_pixel == 2) {
                final FastQuaternion incY1 = incyFast.times_scalar(0.5);
                final FastQuaternion incX1 = incxFast.times_scalar(0.5);
                double val = loop_function.trapLoop(z1, c, t, loopsLimit, trap_);
                // The second sample is half a step along both x and y, the pixel's diagonal
                // midpoint.
                z1.plus_equal(incX1).plus_equal(incY1);
                val   += loop_function.trapLoop(z1, c, t, loopsLimit, trap_);
                // With 256 colours the mean is rounded to a whole index, e.g. results 10 and 13
                // give 12 (11.5 rounded up); otherwise the fractional mean is kept.
                if (spec_.colorsIs256_p)
                    return Math.round(val / 2.0);
                else return val/2.0;
            }
            else if (spec_.pts_per_pixel <= 4) {
                // Use the quarter point method.
                final FastQuaternion incY1 = incyFast.times_scalar(0.5);
                final FastQuaternion incX1 = incxFast.times_scalar(0.5);
                // The samples form a 2 by 2 grid at offsets 0 and half a step; z2 stays in z1's
                // row, and both move down one half step per pass.
                final FastQuaternion z2 = z1.plus(incX1);
                double val = 0.0;
                for (int i=0;i<2;i++) {
                    val += loop_function.trapLoop(z1, c, t, loopsLimit, trap_);
                    val  += loop_function.trapLoop(z2, c, t, loopsLimit, trap_);
                    z1.plus_equal(incY1);
                    z2.plus_equal(incY1);
                }
                if (spec_.colorsIs256_p)
                    return Math.round(val / 4.0);
                else return val/4.0;
            }
            else if (spec_.pts_per_pixel > 4) {
                // use 9 averaging.
                final FastQuaternion incY1 = incyFast.times_scalar(0.333333333333);
                final FastQuaternion incX1 = incxFast.times_scalar(0.333333333333);
                // The same pattern is used with a 3 by 3 grid spaced at thirds of a step.
                final FastQuaternion z2 = z1.plus(incX1);
                final FastQuaternion z3 = z2.plus(incX1);
                double val = 0.0;
                for (int i=0;i<3;i++) {
                    val += loop_function.trapLoop(z1, c, t, loopsLimit, trap_);
                    val  += loop_function.trapLoop(z2, c, t, loopsLimit, trap_);
                    val  += loop_function.trapLoop(z3, c, t, loopsLimit, trap_);
                    z1.plus_equal(incY1);
                    z2.plus_equal(incY1);
                    z3.plus_equal(incY1);
                }
                if (spec_.colorsIs256_p)
                    return Math.round(val / 9.0);
                else return val/9.0;
            }
            else {
                System.err.println("Q1ImageProducer::call_loop_function error: "
                                   + spec_.pts_per_pixel);
                return loop_function.trapLoop(z1, c, t, loopsLimit, trap_);
            }
        }
    }

    int reverseLoops256(int index_depth, double result) {
        // Caps the trap result at index_depth and truncates any fraction.
        return Math.min(index_depth, (int)result);
    }
    double reverseLoopsMillions(int index_depth, double result) {
        return result;
    }

    double pixout(int x, int y,
                  int ival,
                  int guideRow,
                  boolean guideSetP) {
        // Clamps to the 0..255 range a byte pixel index can hold, e.g. 300 becomes 255 and -4
        // becomes 0.
        ival = Math.max(0, Math.min(255, ival));
        if (guideSetP) {
            guide.aset(guideRow,x,ival);
        }
        final int pos1 = x+y*width;
        pixels_[pos1] = (byte) ival;
        final Color c = parent.getColorAt(ival);
        if (!parent.keepCurrentDrawLine(x,x,y,c)) {
            // Already there. Stop drawing.
            if (! stop_p_) {
                stop_p_ = true;
            }
        }
        return ival;
    }

    void frDrawline(int x1, int x2, int y, int ival) {
        final int pix2 = x2 + y*width;
        int pix1 = x1 + y*width;
        // Fills pixels x1 through x2 inclusive on row y with one index; nothing is written when x2
        // < x1.
        while (pix1 <= pix2) {
            pixels_[pix1++] = (byte)ival;
        }
        final Color c = parent.getColorAt(ival);
        parent.keepCurrentDrawLine(x1,x2,y,c); // req for the
        // pixels to draw.
    }
}
