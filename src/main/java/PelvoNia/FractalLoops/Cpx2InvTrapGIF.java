package PelvoNia.FractalLoops;

import PelvoNia.FastQuaternion;
import PelvoNia.TrapFrame;

/**
 * loop gives 0. The image comes only from trapLoop, which maps escaped points into the GIF frame.
 */
public class Cpx2InvTrapGIF extends JQLooper {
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
        return (new FastQuaternion(1.0,0.0,0.0,6.0));
    }

    public FastQuaternion q3Init() {
        return (new FastQuaternion(0.0,0.0,0.0,0.0));
    }

    public String docString() {
        return("This is my original Image Trap loop.\n"
               + "Load a GIF file for the trap.\n"
               + "Ret is the color map index returned if the depth is reached."
               + "Image is reflected around circle of radius 2 out to Bnd."
               + "Cclk is a degrees rotation of the image.\n"
               + "Size is the size of the embedded image.");
    }

    public String q1String() {
        return("Z(0)//-/ret");
    }

    public String q2String() {
        return("C//-/Bnd");
    }

    public String q3String() {
        return("T//cclk/-");
    }

    public int trapLoop(FastQuaternion z, FastQuaternion c,
        FastQuaternion t, int limit, TrapFrame trapFrame) {
        // Centre fixed at the origin and range at 1.0. If setRange fails, the ret value z.k is the
        // result.
        trapFrame.setCenter(0.0,0.0);
        trapFrame.setRotation(t.j);
        if (!trapFrame.setRange(1.0))
            return ((int) z.k);
        double bound = c.k;
        // span is Bnd less 2, which maps a = Bnd to 0 and a = 2 to 1. With the default Bnd of 6, a
        // = 2.5 maps to (6-2.5)/4 = 0.875.
        double span = bound-2.0;
        // j and k are cleared so that ret (z.k) and Bnd do not enter the C*Z(0) product.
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
            double tempA = a2 - b2 + x;
            b = 2.0*a*b + y;
            a = tempA;
            a2 = a*a;
            b2 = b*b;
            // Once outside radius 2, reflect the point back into the image frame.
            if (a2 + b2 > 4.0) {
                // Iteration goes on after escape. Every later point is tested until one hits or
                // the limit is reached.
                if (trapFrame.hitP((bound-a)/span,(bound-b)/span))
                    return(trapFrame.hitColorMapIndex());
            }
        }
        // ret truncated to an int is the colour index when nothing hits.
        return ((int) z.k);
    }
}
