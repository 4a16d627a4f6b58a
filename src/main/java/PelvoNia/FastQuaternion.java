package PelvoNia;

/**
 * Quaternion r + i*I + j*J + k*K in doubles, the working number of the loops.
 */
public class FastQuaternion {
    public double r, i, j, k;

    public FastQuaternion(double r, double i, double j, double k) {
        this.r = r;
        this.i = i;
        this.j = j;
        this.k = k;
    }

    public FastQuaternion(FastQuaternion q) {
        this(q.r, q.i, q.j, q.k);
    }

    /**
     * The Hamilton product this * q. With j and k zero in both, r and i are the complex product.
     */
    public FastQuaternion times(FastQuaternion q) {
        return new FastQuaternion(r*q.r - i*q.i - j*q.j - k*q.k,
                                  r*q.i + i*q.r + j*q.k - k*q.j,
                                  r*q.j - i*q.k + j*q.r + k*q.i,
                                  r*q.k + i*q.j - j*q.i + k*q.r);
    }

    public FastQuaternion plus(FastQuaternion q) {
        return new FastQuaternion(r + q.r, i + q.i, j + q.j, k + q.k);
    }

    public FastQuaternion times_scalar(double s) {
        return new FastQuaternion(r*s, i*s, j*s, k*s);
    }

    public FastQuaternion plus_equal(FastQuaternion q) {
        r += q.r;
        i += q.i;
        j += q.j;
        k += q.k;
        return this;
    }
}
