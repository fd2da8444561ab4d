/*
 * Does double division and subtraction through BigDecimal.valueOf, keeping binary rounding noise
 * out.
 */
package com.beldano.sdk.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Exact decimal arithmetic.
 */
public class BigDecimalUtil {

    /**
     * Rounds half up to scale decimals: div(10, 3, 2) gives 3.33 and div(2, 3, 2) gives 0.67.
     */
    public static double div(double a, double b, int scale) {
        return BigDecimal.valueOf(a).divide(BigDecimal.valueOf(b), scale, RoundingMode.HALF_UP).doubleValue();
    }

    public static double subDouble(double a, double b) {
        return BigDecimal.valueOf(a).subtract(BigDecimal.valueOf(b)).doubleValue();
    }
}
