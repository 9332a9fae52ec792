// Stand-in for the company's tracker (lib.tracker.analytics, not served): the log server (an http URL)
// and whether records also go to logcat.
package lib.tracker.analytics;

public final class AnalyticsConfig {
    final String logServer;
    final boolean printLog;

    private AnalyticsConfig(Builder builder) {
        logServer = builder.logServer;
        printLog = builder.printLog;
    }

    public static final class Builder {
        private String logServer;
        private boolean printLog;

        public Builder logServer(String logServer) {
            this.logServer = logServer;
            return this;
        }

        public Builder printLog(boolean printLog) {
            this.printLog = printLog;
            return this;
        }

        public AnalyticsConfig build() {
            return new AnalyticsConfig(this);
        }
    }
}
