/*
 * Cubic form of the image trap: iterates Z(n+1) = Z(n)^3 + C*Z(0) + T on the real and i parts. It
 * returns the colour index of the first orbit point that TrapFrame's hitP accepts. C.j and C.k set
 * the frame centre, T.j sets the rotation and T.k sets the size, with 0 taken as 1. Escape past
 * radius 2, reaching limit or a failed setRange returns Z(0).k as an int.
 */
package PelvoNia.FractalLoops;

import PelvoNia.FastQuaternion;
import PelvoNia.TrapFrame;

public class Cpx3TrapGIF extends JQLooper {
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
        return("Z(n+1) = Z(n)^3 + C*Z(0) + T");
    }

    public FastQuaternion q1Init() {
        return (new FastQuaternion(0.0,0.0,0.0,0.0));
    }

    public FastQuaternion q2Init() {
        return (new FastQuaternion(1.0,0.0,0.0,0.0));
    }

    public FastQuaternion q3Init() {
        return (new FastQuaternion(0.0,0.0,0.0,0.18));
    }

    public String docString() {
        return("This is my second Image Trap loop.\n"
               + "Load a GIF file for the trap.\n"
               + "Ret is the color map index returned if the depth is "
               +  "reached."
               + "R and Imid set the position of the image.\n"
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

    public int trapLoop(FastQuaternion z,
                        FastQuaternion c,
                        FastQuaternion t,
                        int limit,
                        TrapFrame trapFrame) {
        trapFrame.setCenter(c.j,c.k);
        trapFrame.setRotation(t.j);
        if (!trapFrame.setRange(t.k == 0.0 ? 1.0 : t.k))
            return ((int) z.k);
        // Both box half-extents are the frame diagonal over 1.41, so a 3 by 4 frame gives about
        // 3.55 on each axis, and hitP makes the final decision.
        double sw = Math.sqrt(trapFrame.height()*trapFrame.height()
                              + trapFrame.width()*trapFrame.width())
            / 1.41;
        double sh = sw;
        // Only the r and i parts of Z(0) enter C*Z(0) + T, so the ret value in k does not change
        // the constant.
        FastQuaternion z1 = new FastQuaternion(z);
        z1.j = 0.0;
        z1.k = 0.0;
        z1 = c.times(z1).plus(t);
        double a = z.r;
        double b = z.i;
        double x = z1.r;
        double y = z1.i;
        double a2 = a*a;
        double b2 = b*b;
        for (int i = 1; i < limit; i++) {
            // Real and imaginary parts of (a+bi)^3 are a^3 - 3ab^2 and 3a^2b - b^3, using the
            // squares kept from the previous step.
            double tempA = a2*a - 3.0*a*b2 + x;
            b = 3.0*a2*b - b*b2 + y;
            a = tempA;
            a2 = a*a;
            b2 = b*b;
            if (Math.abs(a-c.j) <= sw &&
                Math.abs(b-c.k) <= sh) {
                if (trapFrame.hitP(a,b))
                    return(trapFrame.hitColorMapIndex());
            }
            if (a2 + b2 > 4.0) {
                return ((int) z.k);
            }
        }
        return ((int) z.k);
    }
}
