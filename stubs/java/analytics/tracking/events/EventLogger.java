// Stand-in for the company's event logger (analytics.tracking.events, not served): each event becomes a
// record {type: "log", key, data} that the tracker sends to its log server.
package analytics.tracking.events;

import android.app.Application;

import lib.tracker.analytics.Analytics;

import java.util.Map;

public final class EventLogger {
    private static volatile Application application;

    public static void init(Application app) {
        application = app;
    }

    public static void log(String key, Map<String, String> data) {
        Analytics.send(application, "log", "key", key, "data", data);
    }
}
