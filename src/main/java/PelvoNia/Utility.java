/*
 * Rewrites a decimal string in exponent notation as plain digits using BigDecimal, e.g. "1.5e3"
 * becomes "1500" and "2E-2" becomes "0.02". A malformed mantissa or exponent gives "0.0".
 */
package PelvoNia;

import java.math.BigDecimal;

class Utility {
    public static String removeExponent(String str) {
        int index;
        // Lower-case e is searched for first, and E only if it is absent.
        if ((index = str.indexOf('e')) < 0) {
            index = str.indexOf('E');
        }
        if (index < 0) {
            // No exponent; No change.
            return str;
        }
        String exp = str.substring(index+1);
        str = str.substring(0, index);
        int exp_val;
        BigDecimal bd = null;
        try {
            exp_val = Integer.valueOf(exp);
            bd   = new BigDecimal(str);
        } catch (NumberFormatException n) {
            System.err.println("Labeled_Text_Field.removeExponent error: "
                               + n);
            return "0.0";
        }
        bd = bd.movePointRight(exp_val);
        return bd.toPlainString();
    }
}
