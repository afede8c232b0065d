/*
 * A single static flag, read through isCouponDisabled; it lives only in memory, so each process
 * starts with false.
 */
package app.core.ui.common.config;

/**
 * 全局开关。couponDisabled 为 true 时会员页不再提供领取优惠券（尚未开始倒计时的优惠券显示为
 * “暂无优惠券”），已领取的优惠券不受影响；默认 false。
 */
public class AppSettings {
    public static boolean couponDisabled = false;

    public static boolean isCouponDisabled() {
        return couponDisabled;
    }
}
