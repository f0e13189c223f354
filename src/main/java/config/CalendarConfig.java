/*
 * Holds one parsed settings config as final fields: an expiry time in epoch milliseconds, the
 * retry policy, the switches, and rate and backoff numbers. The constructor stores each argument
 * as given, with no checks.
 */
package config;

import backoff.ExponentialBackoff;

/**
 * Settings, valid until expiresAtMillis.
 */
public class CalendarConfig {
    /**
     * BitmapLoader.parseConfig sets this about one hour past the current time, as StyleHelpersTest
     * checks.
     */
    public final long expiresAtMillis;
    public final ExponentialBackoff backoff;
    public final CalendarConfigOptions options;
    public final double uploadRatePerMinute;
    public final double backoffBase;
    public final int backoffStepSeconds;

    public CalendarConfig(long expiresAtMillis, ExponentialBackoff backoff, CalendarConfigOptions options, double uploadRatePerMinute, double backoffBase, int backoffStepSeconds) {
        this.expiresAtMillis = expiresAtMillis;
        this.backoff = backoff;
        this.options = options;
        this.uploadRatePerMinute = uploadRatePerMinute;
        this.backoffBase = backoffBase;
        this.backoffStepSeconds = backoffStepSeconds;
    }
}
