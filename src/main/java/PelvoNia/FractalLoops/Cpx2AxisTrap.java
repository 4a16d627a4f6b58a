/*
 * Iterates Z(n+1) = Z(n)^2 + C*Z(0) + T on the real and i parts. It returns the step number when
 * the orbit escapes radius 2. It returns a scaled trap value when the orbit comes close to the
 * line a = C.j or b = C.k.
 */
package PelvoNia.FractalLoops;

import PelvoNia.FastQuaternion;

public class Cpx2AxisTrap extends JQLooper {
    public int loop(FastQuaternion z, FastQuaternion c,
        FastQuaternion t,
        int limit) {
        double radius = t.k;
        // The polynomial starts C*Z(0) + T.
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
            if (a2 + b2 > 4.0) {
                    return i;
            }
            // a3 is the squared distance to the line a = c.j, compared directly with t.k; e.g.
            // limit 100, radius 0.01 and a3 0.0025 return 25.
            double a3 = (a-c.j)*(a-c.j);
            if (a3 < radius) {
                return (int) ((a3*limit)/radius);
            }
            a3 = (b-c.k)*(b-c.k);
            if (a3 < radius) {
                return (int) ((a3*limit)/radius);
            }
        }
        return limit;
    }
}
