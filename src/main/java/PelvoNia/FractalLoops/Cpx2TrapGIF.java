/*
 * Colours a point by where its orbit under Z(n+1) = Z(n)^2 + C*Z(0) + T lands on the TrapFrame
 * image. Before iterating, the frame is centred at (C.j, C.k), rotated by T.j and sized by T.k.
 * The first orbit point inside the image box that hitP accepts returns that colour index. Escape
 * past radius 2, reaching limit or a failed setRange returns Z(0).k truncated to an int. The
 * q*Init and q*String methods supply default parameters and their field labels.
 */
package PelvoNia.FractalLoops;

import PelvoNia.FastQuaternion;
import PelvoNia.TrapFrame;

public class Cpx2TrapGIF extends JQLooper {
    public int loop(FastQuaternion z,
        FastQuaternion c,
        FastQuaternion t,
        int limit) {
        // Not used for trap.
        return 0;
    }

    //
    // Trap loop methods.
    //

    // The following acceptsTrapGif method returns true if this loop
    // supports a GIF decal image.
    public boolean acceptsTrapGif() {
        return true;
    }

    public String formulaString() {
        return("Z(n+1) = Z(n)^2 + C*Z(0) + T");
    }

    public FastQuaternion q1Init() {
        return (new FastQuaternion(-0.75,0.0,0.0,0.0));
    }

    public FastQuaternion q2Init() {
        return (new FastQuaternion(1.0,0.0,0.0,0.0));
    }

    public FastQuaternion q3Init() {
        return (new FastQuaternion(0.0,0.0,0.0,0.18));
    }

    public String docString() {
        return("This is my original Image Trap loop.\n"
               + "Load a GIF file for the trap.\n"
               + "Ret is the color map index returned if the depth is "
               + "reached."
               +  "R and Imid set the position of the image.\n"
               + "Cclk is a degrees rotation of the image.\n"
               + "Size is the size of the embedded image.");
    }

    public String q1String() {
        return("Z(0)//-/ret");
    }

    public String q2String() {
        return("C//Rmid/Imid");
    }

    public String q3String() {
        return("T//cclk/size");
    }

    public int trapLoop(FastQuaternion z, FastQuaternion c,
        FastQuaternion t, int limit, TrapFrame trapFrame) {
        // The image is centred at (Rmid, Imid), turned by cclk and scaled by size. A size of 0 is
        // taken as 1.
        double size = (t.k == 0.0 ? 1.0 : t.k);
        trapFrame.setCenter(c.j,c.k);
        trapFrame.setRotation(t.j);
        if (!trapFrame.setRange(size))
            return ((int) z.k);
        // sx and sy are the half-extents of the box tested before hitP; sy scales by height/width,
        // so a 200 by 100 frame of size 1 gives about 0.709 and 0.355.
        double sx = size/1.41;
        double sy = size * trapFrame.height() / (trapFrame.width() * 1.41);
        // a and b hold the constant C*Z(0) + T in complex form, while n and m carry the orbit
        // starting from Z(0).
        double a = c.r*z.r - c.i*z.i + t.r;
        double b = c.r*z.i + c.i*z.r + t.i;
        double a2 = z.r * z.r;
        double b2 = z.i * z.i;
        double tempA = 0.0;
        double n = z.r;
        double m = z.i;
        for (int i = 1; i < limit; i++) {
            tempA = a2 - b2 + a;
            m = 2*m*n + b;
            n = tempA;
            a2 = n*n;
            b2 = m*m;
            if (Math.abs(n-c.j) <= sx &&
                Math.abs(m-c.k) <= sy) {
                if (trapFrame.hitP(n,m))
                    return(trapFrame.hitColorMapIndex());
            }
            if (a2 + b2 >= 4.0) {
                return ((int) z.k);
            }
        }
        return ((int) z.k);
    }
}
