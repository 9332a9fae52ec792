// Stand-in for the company's event logger (analytics.tracking.events, not served by any registry): init
// hands it the application; each logged event becomes a record {type: "log", key, data} that the tracker
// (lib.tracker.analytics.Analytics) sends to the log server given at the tracker's init.
package analytics.tracking.events;

import android.app.Application;

import lib.tracker.analytics.Analytics;

import java.util.LinkedHashMap;
import java.util.Map;

public final class EventLogger {
    private static volatile Application application;

    public static void init(Application app) {
        application = app;
    }

    public static void log(String key, Map<String, String> data) {
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("key", key);
        fields.put("data", data);
        Analytics.send(application, "log", fields);
    }
}
