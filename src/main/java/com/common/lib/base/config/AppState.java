/*
 * A single in-memory static flag; every process start resets it to false.
 */
package com.common.lib.base.config;

/**
 * 进程内的状态标记。payInProgress：有一笔会员支付正在进行。
 */
public class AppState {
    public static boolean payInProgress = false;
}
