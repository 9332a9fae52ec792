// Stand-in for the company's tracker (lib.tracker.analytics, not served): the log server (an http URL)
// and whether records also go to logcat.
package lib.tracker.analytics;

public final class AnalyticsConfig {
    String logServer;
    boolean printLog;

    public static final class Builder {
        private final AnalyticsConfig config = new AnalyticsConfig();

        public Builder logServer(String logServer) {
            config.logServer = logServer;
            return this;
        }

        public Builder printLog(boolean printLog) {
            config.printLog = printLog;
            return this;
        }

        public AnalyticsConfig build() {
            return config;
        }
    }
}
