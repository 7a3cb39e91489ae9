/*
 * Global throttle: a call is allowed when more than the given number of seconds has passed since
 * the previous call. Every call moves the timestamp, whether it was allowed or not.
 */
package net.garrimex.util;

public class RateLimiter {
    private static long lastCallMillis;

    public static boolean isAllowed() {
        return isIntervalElapsed(1);
    }

    /**
     * 判断距上次调用是否已超过指定间隔
     *
     * @param seconds 时间间隔(秒)
     */
    public static boolean isIntervalElapsed(float seconds) {
        long now = System.currentTimeMillis();
        boolean allowed = now - RateLimiter.lastCallMillis > (seconds * 1000);

        RateLimiter.lastCallMillis = now;

        return allowed;
    }
}
