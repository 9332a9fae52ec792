/*
 * Sends analytics events to two sinks: EventLogger gets the whole map under one key, and Umeng's
 * MobclickAgent gets an event id built as category_action with the remaining entries as
 * attributes. submitStatisticsData builds that map from a category, an action and a JSON payload.
 * startLiveStatistics and stopLiveStatistics fill the payload for entering and stopping a live
 * session.
 */
package com.galnetra.magic.live.statistics;

import android.content.Context;

import androidx.collection.ArrayMap;

import com.umeng.analytics.MobclickAgent;

import analytics.tracking.events.EventLogger;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

import org.json.JSONException;
import org.json.JSONObject;

public final class StatisticsUtil {

    public static final String KEY_CATEGORY = "category";
    public static final String KEY_ACTION = "action";
    public static final String KEY_CONTENT = "info";
    public static final String KEY_CONTENT_LIVE_ID = "liveId";
    public static final String KEY_CONTENT_ACTION_TYPE = "actionType";


    public static final String CONTENT_ACTION_TYPE_CONFIRM = "confirm";
    public static final String CONTENT_ACTION_TYPE_CANCEL = "cancel";


    public static final String CATEGORY_LIVE = "live";


    public static final String ACTION_ENTER_LIVE = "enterLive";
    public static final String ACTION_STOP_LIVE = "stopLive";


    /**
     * content must not be null, since toString is called on it; its JSON text is stored under the
     * info key.
     */
    public static final void submitStatisticsData(String category,
                                                  String action,
                                                  JSONObject content,
                                                  Context context) {
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put(KEY_CATEGORY, category);
        map.put(KEY_ACTION, action);
        map.put(KEY_CONTENT, content.toString());

        analytics("event", map, context);
    }

    /**
     * Any exception from either sink, including one from a null context, is caught and printed, so
     * it does not reach the caller.
     */
    public static final void analytics(String key, ArrayMap<String, String> data, Context context) {

        try {

            if (data != null) {
                // Writes into the caller's map before either sink sees it, so both receive the uid
                // entry.
                data.put("uid", "");
            }

            EventLogger.log(key, data);

            // Works on a copy, so removing category and action for Umeng leaves the map that
            // EventLogger was given unchanged.
            ArrayMap<String, String> hashMap = new ArrayMap<>();

            if (data != null) {
                for (Map.Entry<String, String> entry : data.entrySet()) {
                    hashMap.put(entry.getKey(), entry.getValue());
                }
            }
            hashMap.remove(KEY_CATEGORY);
            hashMap.remove(KEY_ACTION);

            // For example, category live with action enterLive gives the id live_enterLive; with
            // null data, string concatenation yields null_null.
            MobclickAgent.onEvent(
                    context.getApplicationContext(),
                    (data != null ? data.get(KEY_CATEGORY) : null) + "_" + (data != null ? data.get(KEY_ACTION) : null),
                    hashMap
            );

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final void startLiveStatistics(@NotNull String liveId, @NotNull Context context) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(KEY_CONTENT_LIVE_ID, liveId);
            submitStatisticsData(CATEGORY_LIVE, ACTION_ENTER_LIVE, jsonObject, context);
        } catch (JSONException e) {
            // A JSONException here is rethrown unchecked through sneakyThrow instead of being
            // wrapped.
            throw sneakyThrow(e);
        }
    }

    public static final void stopLiveStatistics(boolean isCancel, @NotNull Context context) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(KEY_CONTENT_ACTION_TYPE, isCancel ? CONTENT_ACTION_TYPE_CANCEL : CONTENT_ACTION_TYPE_CONFIRM);
            submitStatisticsData(CATEGORY_LIVE, ACTION_STOP_LIVE, jsonObject, context);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original exception is thrown unchanged; the declared
        // return type only lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
