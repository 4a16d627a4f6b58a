/*
 * Iterates the quadratic map seeded by C*Z(0) + T without an escape test. Once the step number
 * exceeds t.j, it traps points inside a cardioid of size t.k centred on (c.j, c.k). The result
 * scales the point's distance from the centre by the cardioid radius at that angle.
 */
package PelvoNia.FractalLoops;

import PelvoNia.FastQuaternion;

public class Cpx2CardTrapOnly extends JQLooper {

    public String rString() { return "real"; }
    public String iString() { return "i"; }
    public String jString() { return "-/rmid/imid"; }
    public String kString() { return "-/hits/size"; }
    public int loop(FastQuaternion z,
                    FastQuaternion c,
                    FastQuaternion t,
                    int limit)
    {
        double size = t.k;
        double upAngle = Math.PI/2.0;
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
            double a3;
            if (i > t.j) {
                a3 = (a-c.j);
                double b3 = (b-c.k);
                double ang;
                // The angle is measured from the positive a axis. a3 == 0 uses pi/2 for either
                // sign of b3. Negative a3 gives pi minus atan, so a3 = -1 with b3 = 0 gives pi,
                // where the radius is 0 (the cusp).
                if (a3 == 0.0)
                    ang = upAngle;
                else if (a3 > 0.0)
                    ang = Math.atan(b3/a3);
                else ang = Math.PI - Math.atan(b3/a3);
                // Cardioid radius, e.g. size = 0.1 gives 0.2 at angle 0, 0.1 at pi/2 and 0 at pi.
                double radius = size*(1.0+Math.cos(ang));
                double dist = Math.sqrt(a3*a3 + b3*b3);
                if (dist < radius)
                    return (int) ((dist*limit)/radius);
            }
        }
        return limit;
    }
}
