/*
 * Current Unix time in whole seconds, with milliseconds divided down and truncated.
 */
package com.cynezo.yuekan.common.util;

/**
 * 时间工具
 */
public class TimeUtils {
    /**
     * 当前时间戳（秒）
     */
    public static long getTimestamp() {
        return System.currentTimeMillis() / 1000;
    }
}
