/*
 * Compares float signs by signum: both zeros match each other, and NaN matches nothing.
 */
package ves.bkson.indianbrowser.utils;

public class SignUtils {
    public static boolean haveSameSign(float left, float right) {
        return Math.signum(left) == Math.signum(right);
    }
}
