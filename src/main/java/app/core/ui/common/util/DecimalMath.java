/*
 * Subtracts two doubles as exact decimals and rounds the difference half-up to a given number of
 * places, returning plain text.
 */
package app.core.ui.common.util;

import java.math.BigDecimal;

public class DecimalMath {

    public static String subtract(double value1, double value2, int num) {
        BigDecimal b1 = new BigDecimal(Double.toString(value1));
        BigDecimal b2 = new BigDecimal(Double.toString(value2));
        BigDecimal subtract = b1.subtract(b2);
        return subtract.setScale(num, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

}
