/*
 * Holds two on/off switches of a settings config, set once by the constructor.
 */
package config;

/**
 * The switches of a settings config.
 */
public class CalendarConfigOptions {
    public final boolean reportsEnabled;
    public final boolean anrReportsEnabled;

    public CalendarConfigOptions(boolean reportsEnabled, boolean anrReportsEnabled) {
        this.reportsEnabled = reportsEnabled;
        this.anrReportsEnabled = anrReportsEnabled;
    }
}
