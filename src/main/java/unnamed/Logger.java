/*
 * Keeps one shared logger whose threshold lives in a static field, set to ERROR at class load, so
 * setLevel on any instance changes it for all. info and one-argument error go through
 * logWithDefaults, whose mask 4 discards the throwable; error with a throwable calls log directly.
 */
package unnamed;

public final class Logger {
    public static final Logger instance = new Logger();
    public static LogLevel level;

    public final LogLevel getLevel() {
        return level;
    }

    public final void info(String message) {
        logWithDefaults(this, LogLevel.INFO, message, null, 4, null);
    }

    public final void setLevel(LogLevel newLevel) {
        level = newLevel;
    }

    public final void error(String message) {
        logWithDefaults(this, LogLevel.ERROR, message, null, 4, null);
    }

    public final void error(String message, Throwable throwable) {
        log(LogLevel.ERROR, message, throwable);
    }

    // Bit 4 of the mask means the throwable argument was omitted.
    public static void logWithDefaults(Logger logger, LogLevel messageLevel, String message, Throwable throwable, int mask, Object marker) {
        logger.log(messageLevel, message, (mask & 4) != 0 ? null : throwable);
    }

    // Output is disabled; only the levels are read.
    private final void log(LogLevel messageLevel, String message, Throwable throwable) {
        messageLevel.getValue();
        // A null level, stored by setLevel(null), makes this throw NullPointerException.
        level.getValue();
    }

    static {
        level = LogLevel.ERROR;
    }
}
