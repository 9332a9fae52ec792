// Stand-in for the company's event logger (analytics.tracking.events, not served by any registry): each
// logged event becomes a record {type: "log", key, data} that the tracker (lib.tracker.analytics.Analytics)
// sends to the log server given at its init.
package analytics.tracking.events;

import lib.tracker.analytics.Analytics;

import java.util.HashMap;
import java.util.Map;

public final class EventLogger {
    public static void log(String key, Map<String, String> data) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("key", key);
        fields.put("data", data);
        Analytics.send("log", fields);
    }
}
