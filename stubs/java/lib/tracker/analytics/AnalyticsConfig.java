// Stand-in for the company's tracker library (lib.tracker.analytics, not served by any registry): where
// the records go (logServer, an http URL) and whether they are also written to logcat (printLog).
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
