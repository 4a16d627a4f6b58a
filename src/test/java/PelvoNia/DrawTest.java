/*
 * Draws small pictures on real threads through JQCanvas and the image producers, and checks the
 * row-guessing drawing against direct calls to the loops. drawAndCheck compares only the guess
 * columns, which the producer computes on every row, so filled spans cannot cause a false
 * mismatch. Further tests check the averaging of sample points in TrapImageProducer and that a
 * newer drawing stops an older one on the same canvas.
 */
package PelvoNia;

import static PelvoNia.ModelTest.q;
import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Set;
import java.util.function.ToIntFunction;
import org.junit.jupiter.api.Test;
import PelvoNia.FractalLoops.*;

class DrawTest {
    /**
     * correctScale turns the zero view vectors into the r and i axes, so a pixel step runs along r
     * and a row step along i.
     */
    static FractalSpec spec(String which, int width, int height, double range, int depth) {
        FractalSpec spec = new FractalSpec();
        spec.which = which;
        spec.pix_width = width;
        spec.pix_height = height;
        spec.range = range;
        spec.depth = depth;
        spec.correctScale();
        return spec;
    }

    /**
     * Draws the producer's picture and checks its computed points against value(z), z being
     * center offset by x*incx + y*incy from the top-left corner. Gives the values seen.
     */
    static Set<Integer> drawAndCheck(Q1ImageProducer producer, ToIntFunction<FastQuaternion> value)
        throws InterruptedException {
        // join waits for the drawing thread, so pixels_ and the canvas image are complete before
        // any check.
        producer.parent.draw(producer).join();
        // Rebuilds the same top-left corner that run computes.
        FastQuaternion corner = producer.spec_.center.toFast()
            .plus(producer.incxFast.times_scalar(-producer.width/2.0))
            .plus(producer.incyFast.times_scalar(-producer.height/2.0));
        Set<Integer> seen = new HashSet<>();
        for (int y = 0; y < producer.height; y++) {
            for (int x = 0; x < producer.width; x += Q1ImageProducer.GUESS_STEP) {
                int expected = value.applyAsInt(corner.plus(producer.incyFast.times_scalar(y))
                                                .plus(producer.incxFast.times_scalar(x)));
                // & 0xff reads the stored byte as 0..255; indices above 127 are negative as bytes.
                assertEquals(expected, producer.pixels_[x + y*producer.width] & 0xff);
                // The canvas pixel must be the colour map's entry for that same index.
                assertEquals(producer.parent.getColorAt(expected).getRGB(),
                             producer.parent.image_.getRGB(x, y));
                seen.add(expected);
            }
        }
        return seen;
    }

    @Test
    void plainPictureShowsTheLoopsCountsAsColourIndices() throws InterruptedException {
        FractalSpec spec = spec("Cpx2AxisTrap", 41, 30, 3.0, 60);
        spec.center.setR(new BigDecimal("-0.5"));
        spec.trans.setK(new BigDecimal("0.001"));
        Q1ImageProducer producer = new Q1ImageProducer(spec, new JQCanvas(new ColorProducer(2.0)));
        // incx = range / width = 3.0/41 along r.
        assertEquals(3.0/41, producer.incxFast.r);
        // The row step also divides by the width, not the height of 30, so pixels stay square.
        assertEquals(3.0/41, producer.incyFast.i);
        JQLooper loop = new Cpx2AxisTrap();
        Set<Integer> seen = drawAndCheck(producer, z -> {
            // coeff and trans of the spec, as doubles.
            int count = loop.loop(z, q(1.0, 0.0, 0.0, 0.0), q(0.0, 0.0, 0.0, 0.001), 60);
            // Mirrors reverseLoops256 with depth 60: reaching 60 gives 0, otherwise the count goes
            // round 1..255.
            return count >= 60 ? 0 : 1 + count % 255;
        });
        // Needs both points that reach the depth and several escape counts, so a blank picture
        // cannot pass.
        assertTrue(seen.contains(0) && seen.size() > 5);
    }

    @Test
    void trapPictureShowsTheGifsIndicesAndRetElsewhere() throws Exception {
        FractalSpec spec = spec("Cpx2TrapGIF", 40, 40, 2.0, 50);
        spec.center.setK(new BigDecimal(3));
        spec.trans.setK(new BigDecimal(1));
        TrapFrame trap = ModelTest.trap();
        Q1ImageProducer producer = new TrapImageProducer(spec, new JQCanvas(new ColorProducer(1.0)), trap);
        JQLooper loop = new Cpx2TrapGIF();
        Set<Integer> seen = drawAndCheck(producer, z ->
            loop.trapLoop(z, q(1.0, 0.0, 0.0, 0.0), q(0.0, 0.0, 0.0, 1.0), 50, trap));
        // 5 and 9 are the opaque indices of ModelTest.trap; 3 is what the loop gives at points the
        // trap does not catch.
        assertEquals(Set.of(3, 5, 9), seen);
    }

    @Test
    void samplesPerPixelGiveTheRoundedMean() throws Exception {
        FractalSpec spec = spec("Cpx2TrapGIF", 4, 4, 2.0, 50);
        spec.trans.setK(new BigDecimal(1));
        TrapFrame trap = ModelTest.trap();
        // No canvas is needed, since only call_loop_function is used.
        TrapImageProducer producer = new TrapImageProducer(spec, null, trap);
        FastQuaternion c = q(1.0, 0.0, 0.0, 0.0);
        FastQuaternion t = q(0.0, 0.0, 0.0, 1.0);
        // With width 4 and range 2 a pixel is 0.5 wide, so the samples below sit 0.25 apart in r
        // and i.
        FastQuaternion z = q(0.3, 0.3, 0.0, 4.0);
        JQLooper loop = new Cpx2TrapGIF();
        int[] samples = { loop.trapLoop(z, c, t, 50, trap),
                          loop.trapLoop(z.plus(q(0.25, 0.0, 0.0, 0.0)), c, t, 50, trap),
                          loop.trapLoop(z.plus(q(0.0, 0.25, 0.0, 0.0)), c, t, 50, trap),
                          loop.trapLoop(z.plus(q(0.25, 0.25, 0.0, 0.0)), c, t, 50, trap) };
        // The four single-sample values that the averaged calls below are checked against.
        assertArrayEquals(new int[] { 9, 4, 5, 4 }, samples);
        spec.pts_per_pixel = 2;
        assertEquals(7.0, producer.call_loop_function(z, c, t, 50));
        spec.pts_per_pixel = 4;
        // Four samples: (9 + 4 + 5 + 4) / 4 = 5.5, rounded to 6 for 256 colours.
        assertEquals(6.0, producer.call_loop_function(z, c, t, 50));
        spec.colorsIs256_p = false;
        // Without 256 colours the mean 5.5 is kept unrounded.
        assertEquals(5.5, producer.call_loop_function(z, c, t, 50));
        // Sampling must leave the caller's z unchanged.
        assertEquals(0.3, z.r);
    }

    @Test
    void newerDrawingStopsTheOlder() throws InterruptedException {
        JQCanvas canvas = new JQCanvas(new ColorProducer(1.0));
        // 2000x2000 at depth 5000 keeps the older thread busy long enough for the newer draw to
        // replace it.
        Q1ImageProducer older = new Q1ImageProducer(spec("Cpx2AxisTrap", 2000, 2000, 0.1, 5000), canvas);
        Thread olderThread = canvas.draw(older);
        Q1ImageProducer newer = new Q1ImageProducer(spec("Cpx2AxisTrap", 20, 10, 4.0, 50), canvas);
        // draw returns only after joining the older thread, so that thread is already dead here.
        Thread newerThread = canvas.draw(newer);
        assertFalse(olderThread.isAlive());
        // stop_p_ set shows the older drawing was refused by keepCurrentDrawLine, not finished.
        assertTrue(older.stop_p_);
        newerThread.join();
        // The newer drawing ran to the end unrefused.
        assertFalse(newer.stop_p_);
        // The canvas image took the newer picture's size.
        assertEquals(20, canvas.image_.getWidth());
    }
}
