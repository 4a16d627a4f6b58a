package PelvoNia.FractalLoops;

import PelvoNia.FastQuaternion;
import PelvoNia.TrapFrame;

/**
 * A fractal loop, found by its class name from a picture's id. loop gives the count for a point.
 */
public abstract class JQLooper {
    public abstract int loop(FastQuaternion z, FastQuaternion c,
        FastQuaternion t, int limit);

    /**
     * A loop with no trap of its own gives its plain loop.
     */
    public int trapLoop(FastQuaternion z, FastQuaternion c,
        FastQuaternion t, int limit, TrapFrame trapFrame) {
        return loop(z, c, t, limit);
    }

    public boolean acceptsTrapGif() {
        return false;
    }

    public String formulaString() {
        return("Z(n+1) = Z(n)^2 + C*Z(0) + T");
    }

    public String docString() {
        return("");
    }
}
