/*
 * Durations in milliseconds, e.g. ONE_HOUR is 60 × 60 × 1000 = 3,600,000.
 */
package co.fendavio.util;

public class TimesUtil {
    public static final long ONE_MINUTE = 60000L;
    public static final long ONE_HOUR = 3600000L;
    public static final long THIRTY_MINUTES = 1800000L;
    public static final long ONE_DAY = 86400000L;
    public static final long ONE_WEEK = 604800000L;
}
