package com.galnetra.magic.app.statistics;

import android.app.Application;
import android.content.Context;

import androidx.collection.ArrayMap;

import com.galnetra.magic.live.statistics.StatisticsUtil;

import analytics.tracking.events.EventLogger;

import org.jetbrains.annotations.NotNull;

/**
 * The app's statistics entry for code outside the live screen (MainApplication, push clicks).
 */
public final class StatisticsHelper {
    public static final StatisticsHelper INSTANCE = new StatisticsHelper();

    private StatisticsHelper() {
    }

    /**
     * Runs once the privacy agreement is recorded: hands the application to EventLogger. The log
     * server comes later, with the Flutter side's analytics init.
     */
    public final void initSHWAnalytics(@NotNull Application application) {
        EventLogger.init(application);
    }

    /**
     * Same as StatisticsUtil.analytics.
     */
    public final void analytics(String key, ArrayMap<String, String> data, Context context) {
        StatisticsUtil.analytics(key, data, context);
    }
}
