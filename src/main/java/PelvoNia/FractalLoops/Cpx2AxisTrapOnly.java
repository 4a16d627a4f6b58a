/*
 * Runs the same quadratic iteration as the axis trap but never tests for escape, so a point ends
 * only on a trap hit or at limit. The trap tests are skipped until the step number passes t.j.
 */
package PelvoNia.FractalLoops;

import PelvoNia.FastQuaternion;

public class Cpx2AxisTrapOnly extends JQLooper {
    public int loop(FastQuaternion z, FastQuaternion c,
        FastQuaternion t, int limit) {
        double radius = t.k;
        FastQuaternion z1 = c.times(z).plus(t);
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
            double a3 = (a-c.j)*(a-c.j);
            // t.j is a warm-up count: with t.j = 3 the first trap test happens at i = 4.
            if (i > t.j) {
                if (a3 < radius)
                    return (int) ((a3*limit)/radius);
                a3 = (b-c.k)*(b-c.k);
                if (a3 < radius)
                    return (int) ((a3*limit)/radius);
            }
        }
        return limit;
    }
}
