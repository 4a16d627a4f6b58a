package PelvoNia;

import java.math.BigDecimal;

/**
 * Quaternion in BigDecimal parts, so that a picture's center, coeff and trans keep every digit
 * they are given.
 */
public class Quaternion {
    BigDecimal r, i, j, k;

    Quaternion(double r, double i, double j, double k) {
        this.r = new BigDecimal(r);
        this.i = new BigDecimal(i);
        this.j = new BigDecimal(j);
        this.k = new BigDecimal(k);
    }

    public void setR(BigDecimal r) { this.r = r; }
    public void setI(BigDecimal i) { this.i = i; }
    public void setJ(BigDecimal j) { this.j = j; }
    public void setK(BigDecimal k) { this.k = k; }

    FastQuaternion toFast() {
        return new FastQuaternion(r.doubleValue(), i.doubleValue(), j.doubleValue(),
                                  k.doubleValue());
    }
}
