/*
 * Divides two doubles through BigDecimal built from their string forms, rounding half up to the
 * given scale, so divide(2.0, 3.0, 2) returns 0.67.
 */
package app.core.ui.common.util

import java.math.BigDecimal

/**
 *
 * 精度计算
 *
 */
object DecimalUtils {

    /**
     * @param scale 精度，不能为负值
     * @throws IllegalAccessException 精度为负值时
     */
    @Throws(IllegalAccessException::class)
    fun divide(a: Double, b: Double, scale:Int):Double  {
        if (scale < 0) {
            throw IllegalAccessException("精确度不能小于0")
        }
        val bigA = BigDecimal(a.toString())
        val bigB = BigDecimal(b.toString())
        //四舍五入
        return bigA.divide(bigB,scale,BigDecimal.ROUND_HALF_UP).toDouble()
    }
}
