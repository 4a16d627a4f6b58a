package PelvoNia;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * The arguments of one picture, as JQArgReader reads them from a record and write puts them back.
 */
public class FractalSpec {
    public double  version = 2.0;
    public int     pix_width = 300;
    public int     pix_height = 300;
    public int     depth = 100;
    public int     pts_per_pixel = 1;
    public int     rangeOver = 0;
    public int     panels = 1;
    public int     panel_x = 0;
    public int     panel_y = 0;
    public double  range = 4.0;
    public double  color_cycles = 1.0;
    public boolean hifi_p = false;
    public boolean colorsIs256_p = true;
    public String  which = "Cpx2AxisTrap";
    // One pixel steps along vx on a row and along vy down the picture.
    public FastQuaternion vx = new FastQuaternion(0.0, 0.0, 0.0, 0.0);
    public FastQuaternion vy = new FastQuaternion(0.0, 0.0, 0.0, 0.0);
    public FastQuaternion vz = new FastQuaternion(0.0, 0.0, 0.0, 0.0);
    // Q1 = Z(0) at the middle of the picture, Q2 = C, Q3 = T.
    public Quaternion center = new Quaternion(0.0, 0.0, 0.0, 0.0);
    public Quaternion coeff  = new Quaternion(1.0, 0.0, 0.0, 0.0);
    public Quaternion trans  = new Quaternion(0.0, 0.0, 0.0, 0.0);

    /**
     * A view vector left at zero becomes its axis, and vx and vy get unit length so that range
     * alone sets the scale. A height left at 0 becomes the width.
     */
    public void correctScale() {
        vx = unit(vx, new FastQuaternion(1.0, 0.0, 0.0, 0.0));
        vy = unit(vy, new FastQuaternion(0.0, 1.0, 0.0, 0.0));
        if (length(vz) == 0.0)
            vz = new FastQuaternion(0.0, 0.0, 1.0, 0.0);
        if (pix_height == 0)
            pix_height = pix_width;
    }

    private static double length(FastQuaternion v) {
        return Math.sqrt(v.r*v.r + v.i*v.i + v.j*v.j + v.k*v.k);
    }

    private static FastQuaternion unit(FastQuaternion v, FastQuaternion axis) {
        double len = length(v);
        return (len == 0.0) ? axis : v.times_scalar(1.0/len);
    }

    /**
     * Writes one record that JQArgReader reads back to these values. The BigDecimal parts go out
     * as one word, "#" and the digits, as readBigDecimal drops the first character.
     */
    public void write(OutputStream out, int logId) throws IOException {
        StringBuilder b = new StringBuilder("log_id " + logId + "\n");
        number(b, "version", version);
        b.append("id " + which + "\nwidth " + pix_width + "\nheight " + pix_height
                 + "\ndepth " + depth + "\npt_pix " + pts_per_pixel
                 + "\nrangeOver " + rangeOver + "\npanels " + panels
                 + "\npanel_x " + panel_x + "\npanel_y " + panel_y + "\n");
        number(b, "range", range);
        number(b, "ccycles", color_cycles);
        // full_colr is inverted: T means not 256 colours.
        b.append("hifi " + (hifi_p ? "T" : "F") + "\nfull_colr "
                 + (colorsIs256_p ? "F" : "T") + "\n");
        precise(b, "ct", center);
        precise(b, "co", coeff);
        precise(b, "tr", trans);
        vector(b, "vx", vx);
        vector(b, "vy", vy);
        vector(b, "vz", vz);
        Writer writer = new OutputStreamWriter(out, "US-ASCII");
        writer.write(b.toString());
        writer.flush();
    }

    // Plain digits: ccycles is read with no exponent word after it.
    private static void number(StringBuilder b, String label, double value) {
        b.append(label + " " + Utility.removeExponent(Double.toString(value)) + "\n");
    }

    private static void vector(StringBuilder b, String prefix, FastQuaternion v) {
        number(b, prefix + "_r", v.r);
        number(b, prefix + "_i", v.i);
        number(b, prefix + "_j", v.j);
        number(b, prefix + "_k", v.k);
    }

    private static void precise(StringBuilder b, String prefix, Quaternion q) {
        b.append(prefix + "_r #" + Utility.removeExponent(q.r.toString())
                 + "\n" + prefix + "_i #" + Utility.removeExponent(q.i.toString())
                 + "\n" + prefix + "_j #" + Utility.removeExponent(q.j.toString())
                 + "\n" + prefix + "_k #" + Utility.removeExponent(q.k.toString()) + "\n");
    }
}
