package com.galnetra.magic.app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.collection.ArrayMap;

import com.alibaba.sdk.android.push.AndroidPopupActivity;
import com.google.gson.Gson;
import com.galnetra.magic.app.push.PushMethodChannelPlugin;
import com.galnetra.magic.app.statistics.StatisticsHelper;

import io.flutter.plugin.common.MethodChannel;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PushPopupActivity extends AndroidPopupActivity {
    public static Map<String, String> mExtraMap = new LinkedHashMap<>();
    @NotNull
    public static final String TAG = "PopupPushActivity";
    public static final Handler mHandler = new Handler(Looper.getMainLooper());
    @NotNull
    public static final PushPopupActivity.Companion Companion = new PushPopupActivity.Companion();

    @Override
    public void onSysNoticeOpened(@Nullable String title, @Nullable String content, @Nullable Map<String, String> extraMap) {
        mExtraMap.clear();
        if (extraMap != null) {
            mExtraMap.putAll(extraMap);
        }

        if (!MainActivity.Companion.getMIsActive()) {
            MainActivity.Companion.launch(this, true);
        } else {
            Companion.onSysNoticeOpened(this);
        }

        this.finish();
    }


        public static final class Companion {
            public final void onSysNoticeOpened(@NotNull Context context) {
                if (!PushPopupActivity.mExtraMap.isEmpty()) {
                   final Map<String, String> extraMap = PushPopupActivity.mExtraMap;

                    try {
                        // Forward the clicked notification's extras to the Flutter side on the main thread
                        PushPopupActivity.mHandler.post(new Runnable() {
                            @Override
                            public final void run() {
                                new MethodChannel(PushMethodChannelPlugin.Companion.getGMessenger(), PushMethodChannelPlugin.FLUTTER_CHANNEL_NAME).invokeMethod("onClickedPushNotification", Collections.singletonMap("data", new Gson().toJson(extraMap)));
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    ArrayMap<String, String> params = new ArrayMap<>();
                    params.put("category", "push");
                    params.put("action", "click");
                    params.put("info", PushPopupActivity.mExtraMap.toString());
                    StatisticsHelper.INSTANCE.analytics("event", params, context);
                }

            }

            public Companion() {
            }
        }
   }
