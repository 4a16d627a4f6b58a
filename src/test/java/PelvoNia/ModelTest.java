/*
 * Checks the model without a window: JQArgReader's record parsing, FractalSpec.write round trips,
 * JQIO's save backup, log appends and error messages, TrapFrame placement and hit tests, the
 * quaternion product, and the loops' counts with and without a trap GIF. trap builds a small
 * indexed GIF in memory. read collects the reader's messages with an ALERT prefix, so tests can
 * check what was reported.
 */
package PelvoNia;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.math.BigDecimal;
import java.nio.file.Path;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import PelvoNia.FractalLoops.*;

class ModelTest {
    /**
     * An 8x8 trap GIF: palette index 5 but for a transparent (0,0) and 9 at (6..7, 6..7).
     */
    static TrapFrame trap() throws IOException {
        // Every palette colour is black; only the transparent index matters to TrapFrame.
        byte[] gray = new byte[16];
        // The last argument makes index 0 transparent, which TrapFrame sees as alpha 0.
        IndexColorModel colors = new IndexColorModel(8, 16, gray, gray, gray, 0);
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_BYTE_INDEXED, colors);
        for (int y = 0; y < 8; y++)
            for (int x = 0; x < 8; x++)
                image.getRaster().setSample(x, y, 0, (x >= 6 && y >= 6) ? 9 : 5);
        // The corner pixel (0,0) becomes the transparent index.
        image.getRaster().setSample(0, 0, 0, 0);
        ByteArrayOutputStream gif = new ByteArrayOutputStream();
        // The bytes go through a real GIF, and TrapFrame only accepts what ImageIO reads back with
        // an IndexColorModel.
        ImageIO.write(image, "gif", gif);
        return new TrapFrame(new ByteArrayInputStream(gif.toByteArray()));
    }

    /**
     * Drops every message, for reads whose messages are not checked.
     */
    static final Messenger QUIET = (text, alert) -> {};

    static FastQuaternion q(double r, double i, double j, double k) {
        return new FastQuaternion(r, i, j, k);
    }

    /**
     * Messages run together with no separator, and alerts get an "ALERT " prefix.
     */
    static FractalSpec read(String record, int logId, StringBuilder messages) {
        return new JQArgReader().readArgFile(new StringReader(record), logId,
            (text, alert) -> messages.append(alert ? "ALERT " : "").append(text));
    }

    @Test
    void readerFindsTheRecordAskedFor() {
        // Two records in one stream, each starting at its log_id.
        String file = "log_id 7 id Cpx2CardTrapOnly depth 50\nlog_id 8 id Cpx3TrapGIF depth 60\n";
        StringBuilder messages = new StringBuilder();
        // -1 takes the first record.
        assertEquals(50, read(file, -1, messages).depth);
        FractalSpec second = read(file, 8, messages);
        assertEquals("Cpx3TrapGIF", second.which);
        assertEquals(60, second.depth);
        // An id with no record gives null and an alert.
        assertNull(read(file, 9, messages));
        assertTrue(messages.toString().contains("ALERT JQArgReader did not find"));
    }

    @Test
    void readerTakesEveryFormOfValue() {
        StringBuilder messages = new StringBuilder();
        // One record that packs the awkward forms: an exponent as a word of its own, a bad int,
        // unknown words, a comment, a # value and lower-case t.
        FractalSpec spec = read("log_id 1 id Loop428 width 64 range 1.5 E-3 depth x ccycles 2\n"
            + "ct_r #-0.12345678901234567890123456789 co_i 0.25 full_colr T hifi t\n"
            + "comment a view end_of_comment rangeOver q panels 3 vx_r 3 vx_i 0.4E+1", -1, messages);
        // The reader gives id Loop428 as LoopTetra2.
        assertEquals("LoopTetra2", spec.which);
        // No height is given, so it takes the width 64, as correctScale does for a height of 0.
        assertEquals(64, spec.pix_height);
        // 1.5 followed by the word E-3 gives 0.0015.
        assertEquals(0.0015, spec.range, 1e-18);
        // depth x is rejected, so depth keeps its default 100, and x is then reported as an
        // unknown field.
        assertEquals(100, spec.depth);
        assertEquals(2.0, spec.color_cycles);
        // The # form keeps every digit in the BigDecimal, beyond what a double holds.
        assertEquals(new BigDecimal("-0.12345678901234567890123456789"), spec.center.r);
        assertEquals(0.25, spec.coeff.i.doubleValue());
        // full_colr T means not 256 colours.
        assertFalse(spec.colorsIs256_p);
        assertTrue(spec.hifi_p);
        assertEquals(3, spec.panels);
        // The comment words come out as one message, "a view ", with no alert and no newline.
        assertEquals("Bad value: depth\nUnknown field in args record: x\na view Bad value: rangeOver\n"
                     + "Unknown field in args record: q\n", messages.toString());
        // vx of unit length; no vy or vz given: their axes.
        assertEquals(0.6, spec.vx.r, 1e-15);
        // vx was given as (3, 4): its length 5 scales it to (0.6, 0.8).
        assertEquals(0.8, spec.vx.i, 1e-15);
        assertEquals(1.0, spec.vy.i);
        assertEquals(1.0, spec.vz.j);
    }

    @Test
    void writtenRecordReadsBackEqual() throws IOException {
        FractalSpec spec = new FractalSpec();
        spec.which = "Cpx2TrapGIF";
        spec.pix_width = 41;
        spec.pix_height = 17;
        spec.pts_per_pixel = 4;
        // A tiny cycle count checks that write spells it in plain digits and that it still reads
        // back exactly.
        spec.color_cycles = 2.5e-7;
        spec.colorsIs256_p = false;
        // More digits than a double holds, to check that the # form keeps them all.
        spec.center.setR(new BigDecimal("-1.7548776662466927600495088963585286918946"));
        // An exponent in the BigDecimal's own text checks that write removes it from the # form
        // too.
        spec.trans.setK(new BigDecimal("1.5E-30"));
        // Length just above 1, so correctScale scales it and the i part stays about 2.5e-7.
        spec.vx = q(1.0, 2.5e-7, 0.0, 0.0);
        spec.correctScale();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        spec.write(out, 12);
        // Reading with the same id 12 picks out the written record.
        FractalSpec back = read(out.toString("US-ASCII"), 12, new StringBuilder());
        assertEquals(spec.which, back.which);
        assertEquals(17, back.pix_height);
        assertEquals(4, back.pts_per_pixel);
        assertEquals(spec.color_cycles, back.color_cycles);
        assertFalse(back.colorsIs256_p);
        // compareTo and not equals, because BigDecimal.equals also compares scale, which the
        // written digits need not keep.
        assertEquals(0, spec.center.r.compareTo(back.center.r));
        assertEquals(0, spec.trans.k.compareTo(back.trans.k));
        assertEquals(spec.vx.r, back.vx.r, 1e-15);
        // The tighter tolerance suits the tiny i part.
        assertEquals(spec.vx.i, back.vx.i, 1e-21);
    }

    @Test
    void saveKeepsABackupAndLogAddsRecords(@TempDir Path dir) throws IOException {
        StringBuilder messages = new StringBuilder();
        JQIO io = new JQIO((text, alert) -> messages.append(text), null);
        String path = dir.resolve("pic.txt").toString();
        FractalSpec spec = new FractalSpec();
        // Two saves to one path; the second must leave the first, depth 10, as path.~1~.
        for (int depth = 10; depth <= 20; depth += 10) {
            spec.depth = depth;
            try (OutputStream out = io.toOutputStream(path, false, false)) {
                spec.write(out, depth);
            }
        }
        assertEquals(10, new JQArgReader().readArgFile(new FileReader(path + ".~1~"), -1, QUIET).depth);
        String log = dir.resolve("log.txt").toString();
        // Each append adds one record, found again by its log_id.
        for (int id = 1; id <= 2; id++) {
            spec.depth = 100 + id;
            try (OutputStream out = io.toAppendStream(log)) {
                spec.write(out, id);
            }
        }
        assertEquals(101, new JQArgReader().readArgFile(new FileReader(log), 1, QUIET).depth);
        assertEquals(102, new JQArgReader().readArgFile(new FileReader(log), 2, QUIET).depth);
        // The mistakes JQIO reports.
        assertNull(io.toInputStream(dir.resolve("none").toString(), false, false));
        assertNull(io.toInputStream("no url", true, false));
        // Exactly these two texts, joined by the lambda with no separator.
        assertEquals("File DOES NOT EXIST - no read done.Malformed URL - try again.",
                     messages.toString());
    }

    @Test
    void trapFrameHitsOpaquePixelsOfThePlacedImage() throws IOException {
        TrapFrame trap = trap();
        // With rotation 0 and range 8 over the 8-pixel image, one picture unit is one pixel and
        // (10, 20) is the image's middle (4, 4).
        trap.setCenter(10.0, 20.0);
        trap.setRotation(0.0);
        // A range of 0 is refused, and the scale is left as it was.
        assertFalse(trap.setRange(0.0));
        assertTrue(trap.setRange(8.0));
        // (13.5, 23.5) maps to pixel (3.5 + 4, 3.5 + 4) = (7.5, 7.5), which truncates to (7, 7),
        // in the block of 9.
        assertTrue(trap.hitP(13.5, 23.5));
        assertEquals(9, trap.hitColorMapIndex());
        // (6.5, 16.5) maps to (0.5, 0.5), the transparent pixel at (0, 0).
        assertFalse(trap.hitP(6.5, 16.5)); // transparent
        // (14.5, 20) maps to x = 8.5, past the 8-pixel width.
        assertFalse(trap.hitP(14.5, 20.0)); // outside
        // NaN fails every comparison, so it misses.
        assertFalse(trap.hitP(Double.NaN, Double.NaN));
        trap.setRotation(90.0);
        // At 90 degrees, dx = 3.5 and dy = -3.5 give x = 3.5 + 4 and y = 3.5 + 4, the block of 9
        // again.
        assertTrue(trap.hitP(13.5, 16.5));
        assertEquals(9, trap.hitColorMapIndex());
    }

    @Test
    void productIsHamiltons() {
        // j times k must be i, which fixes the sign order of the Hamilton product.
        FastQuaternion k = q(0.0, 0.0, 1.0, 0.0).times(q(0.0, 0.0, 0.0, 1.0));
        assertArrayEquals(new double[] { 0.0, 1.0, 0.0, 0.0 }, new double[] { k.r, k.i, k.j, k.k });
        // (1+2i)(3+4i) = -5+10i; adding (1, 1, 1, 1) gives (-4, 11, 1, 1).
        FastQuaternion p = q(1.0, 2.0, 0.0, 0.0).times(q(3.0, 4.0, 0.0, 0.0)).plus(q(1.0, 1.0, 1.0, 1.0));
        assertArrayEquals(new double[] { -4.0, 11.0, 1.0, 1.0 }, new double[] { p.r, p.i, p.j, p.k });
    }

    @Test
    void plainLoopsEscapeTrapAndReachTheLimit() {
        FastQuaternion one = q(1.0, 0.0, 0.0, 0.0);
        FastQuaternion radius = q(0.0, 0.0, 0.0, 0.01);
        JQLooper axis = new Cpx2AxisTrap();
        assertEquals(1, axis.loop(q(2.0, 2.0, 0.0, 0.0), one, radius, 100));
        assertEquals(27, axis.loop(q(0.05, 0.0, 0.0, 0.0), one, radius, 100));
        assertEquals(100, axis.loop(q(0.0, 0.0, 0.0, 0.0), q(1.0, 0.0, 5.0, 5.0), radius, 100));
        JQLooper axisOnly = new Cpx2AxisTrapOnly();
        // The same escaping start gives 1 for Cpx2AxisTrap but the limit 100 for Cpx2AxisTrapOnly.
        assertEquals(100, axisOnly.loop(q(2.0, 2.0, 0.0, 0.0), one, radius, 100));
        assertEquals(27, axisOnly.loop(q(0.05, 0.0, 0.0, 0.0), one, radius, 100));
        assertEquals(100, axisOnly.loop(q(0.05, 0.0, 0.0, 0.0), one, q(0.0, 0.0, 150.0, 0.01), 100));
        JQLooper card = new Cpx2CardTrapOnly();
        // A loop that does not accept a trap GIF is called here with a null trap.
        assertEquals(100, card.trapLoop(q(2.0, 2.0, 0.0, 0.0), one, q(0.0, 0.0, 0.0, 0.1), 100, null));
        assertEquals(26, card.loop(q(0.05, 0.0, 0.0, 0.0), one, q(0.0, 0.0, 0.0, 0.1), 100));
        assertEquals(100, card.loop(q(0.0, 0.0, 0.0, 0.0), q(1.0, 0.0, 1.0, 0.0), q(0.0, 0.0, 0.0, 0.1), 100));
        assertFalse(card.acceptsTrapGif());
    }

    @Test
    void gifLoopsGiveTheTrapsIndexOrRet() throws IOException {
        TrapFrame trap = trap();
        FastQuaternion size = q(0.0, 0.0, 0.0, 1.0);
        FastQuaternion one = q(1.0, 0.0, 0.0, 0.0);
        FastQuaternion away = q(1.0, 0.0, 5.0, 5.0);
        // Both GIF loops must give the same value in every case below.
        for (JQLooper loop : new JQLooper[] { new Cpx2TrapGIF(), new Cpx3TrapGIF() }) {
            assertTrue(loop.acceptsTrapGif());
            assertEquals(7, loop.trapLoop(q(2.0, 2.0, 0.0, 7.0), one, size, 100, trap));
            assertEquals(5, loop.trapLoop(q(0.0, 0.0, 0.0, 7.0), one, size, 100, trap));
            // Only C differs from the case before, which changes the result from 5 to 7.
            assertEquals(7, loop.trapLoop(q(0.0, 0.0, 0.0, 7.0), away, size, 100, trap));
            // Size 0 is taken as 1.
            assertEquals(5, loop.trapLoop(q(0.0, 0.0, 0.0, 7.0), q(1.0, 0.0, 0.1, 0.0), q(0.0, 0.0, 0.0, 0.0), 100, trap));
        }
        JQLooper inverse = new Cpx2InvTrapGIF();
        FastQuaternion bound = q(1.0, 0.0, 0.0, 6.0);
        // The start value's i part alone changes the inverse loop's result between 9 and 7.
        assertEquals(9, inverse.trapLoop(q(2.0, 1.0, 0.0, 7.0), bound, size, 100, trap));
        assertEquals(7, inverse.trapLoop(q(2.0, 2.0, 0.0, 7.0), bound, size, 100, trap));
        assertEquals(7, inverse.trapLoop(q(0.0, 0.0, 0.0, 7.0), bound, size, 100, trap));
    }
}
