/*
 * Holds one unit's limits: interval and count drive the repeat checks, while forbiddenCount and
 * forbiddenSecond drive the consecutive-repeat block. Any field a constructor leaves unset stays
 * zero, which the filter reads as turned off.
 */
package org.galvalor.stark.duplicate;

/**
 * 时间和广告缓存id个数的限制配置
 */
public class FilterConfig {

    /**
     * 广告展示间隔时间限制
     */
    public long interval;

    /**
     * 广告展示间隔个数限制
     */
    public int count;

    /**
     * 广告展示连续重复个数限制
     */
    public int forbiddenCount;

    /**
     * 连续重复超限后禁止请求的时长
     */
    public long forbiddenSecond;

    public FilterConfig(long interval, int count) {
        this.interval = interval;
        this.count = count;
    }

    /**
     * Chosen when the first argument is an int and the second a long, as addCountFilter passes
     * them; interval and count stay zero.
     */
    public FilterConfig(int forbiddenCount, long forbiddenSeconds) {
        this.forbiddenCount = forbiddenCount;
        this.forbiddenSecond = forbiddenSeconds;
    }

    public FilterConfig(long interval, int count, int forbiddenCount, long forbiddenSecond) {
        this.interval = interval;
        this.count = count;
        this.forbiddenCount = forbiddenCount;
        this.forbiddenSecond = forbiddenSecond;
    }
}
