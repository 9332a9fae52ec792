// Stand-in for the company's tracker (lib.tracker.analytics, not served): each call becomes a JSON record
// {type, device, time, ...the values given} POSTed off the main thread to the log server given at init;
// without one, records are dropped.
package lib.tracker.analytics;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import lib.tracker.analytics.util.DeviceUtils;
import lib.tracker.analytics.util.Records;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Analytics {
    private static final ExecutorService SENDER = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "analytics-sender");
        thread.setDaemon(true);
        return thread;
    });
    private static volatile Application application;
    private static volatile AnalyticsConfig config;

    public static void init(Application app, AnalyticsConfig analyticsConfig) {
        application = app;
        config = analyticsConfig;
    }

    public static void recordPageStart(String pageName, Records.PageStart pageStart) {
        send(application, "pageStart", "pageName", pageName, "prePageName", pageStart.prePageName,
                "uid", pageStart.uid);
    }

    public static void recordPageStop(String pageName, Records.PageStop pageStop) {
        send(application, "pageStop", "pageName", pageName, "duration", pageStop.duration, "uid", pageStop.uid);
    }

    public static void recordProfileSignedIn(String provider, String uid) {
        send(application, "signedIn", "provider", provider, "uid", uid);
    }

    public static void recordProfileSignedOff(String provider, String uid) {
        send(application, "signedOff", "provider", provider, "uid", uid);
    }

    public static void recordEvent(String key, Map<String, String> properties, int value, long duration,
                                   boolean isImmediateReport) {
        send(application, "event", "key", key, "properties", properties, "value", value, "duration", duration,
                "isImmediateReport", isImmediateReport);
    }

    /** Builds the record (the device's id read through context) and posts it on the sender thread. */
    public static void send(Context context, String type, Object... keysAndValues) {
        AnalyticsConfig current = config;
        if (current == null || current.logServer == null || current.logServer.isEmpty()) {
            return;
        }
        Map<String, Object> values = new LinkedHashMap<>();
        values.put("type", type);
        values.put("device", DeviceUtils.getUuid(context));
        values.put("time", System.currentTimeMillis());
        for (int i = 0; i < keysAndValues.length; i += 2) {
            values.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        String record = new JSONObject(values).toString();
        if (current.printLog) {
            Log.d("Analytics", record);
        }
        SENDER.execute(() -> post(current.logServer, record));
    }

    private static void post(String logServer, String record) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(logServer).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(record.getBytes(StandardCharsets.UTF_8));
            }
            connection.getResponseCode();
            connection.disconnect();
        } catch (Exception e) {
            Log.w("Analytics", "record not sent: " + e);
        }
    }
}
