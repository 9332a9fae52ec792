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

import kotlin.Metadata;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Metadata(bv = {1, 0, 3}, d1 = "\0\"\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u0002\n\0\n\u0002\u0010\u000e\n\u0002\b\u0002\n\u0002\u0010%\n\u0002\b\u0002\u0018\0 \n2\u00020\u0001:\u0001\nB\u0005\u00a2\u0006\u0002\u0010\u0002J2\u0010\u0003\u001a\u00020\u00042\b\u0010\u0005\u001a\u0004\u0018\u00010\u00062\b\u0010\u0007\u001a\u0004\u0018\u00010\u00062\u0014\u0010\b\u001a\u0010\u0012\u0004\u0012\u00020\u0006\u0012\u0004\u0012\u00020\u0006\u0018\u00010\tH\u0014\u00a8\u0006\u000b", d2 = {"Lcom/galnetra/magic/app/PushPopupActivity;", "Lcom/alibaba/sdk/android/push/AndroidPopupActivity;", "()V", "onSysNoticeOpened", "", "title", "", "content", "extraMap", "", "Companion", "app_release"}, k = 1, mv = {1, 4, 2})
public final class PushPopupActivity extends AndroidPopupActivity {
    public static Map<String, String> mExtraMap = new LinkedHashMap<>();
    @NotNull
    public static final String TAG = "PopupPushActivity";
    public static final Handler mHandler = new Handler(Looper.getMainLooper());
    @NotNull
    public static final PushPopupActivity.Companion Companion = new PushPopupActivity.Companion((DefaultConstructorMarker)null);

    @Override
    public void onSysNoticeOpened(@Nullable String title, @Nullable String content, @Nullable Map<String, String> extraMap) {
        String message = "Receive notification, title: " + title + "  + content:  " + content + " +  extraMap: " + extraMap;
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


    @Metadata(bv = {1, 0, 3}, d1 = "\0*\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010\u000e\n\0\n\u0002\u0010%\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\0\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002¢\u0006\u0002\u0010\u0002J\u000e\u0010\t\u001a\u00020\n2\u0006\u0010\u000b\u001a\u00020\fR\u000e\u0010\u0003\u001a\u00020\u0004X\u0086T¢\u0006\u0002\n\0R\u001a\u0010\u0005\u001a\u000e\u0012\u0004\u0012\u00020\u0004\u0012\u0004\u0012\u00020\u00040\u0006X\u0082\u000e¢\u0006\u0002\n\0R\u000e\u0010\u0007\u001a\u00020\bX\u0082\u0004¢\u0006\u0002\n\0¨\u0006\r",
            d2 = {"Lcom/galnetra/magic/app/PushPopupActivity$Companion;", "", "()V", "TAG", "", "mExtraMap", "", "mHandler", "Landroid/os/Handler;", "onSysNoticeOpened", "", "context", "Landroid/content/Context;", "app_release"}, k = 1, mv = {1, 4, 2})
        public static final class Companion {
            public final void onSysNoticeOpened(@NotNull Context context) {
                String message = "onSysNoticeOpened  " + PushPopupActivity.mExtraMap;
                if (!PushPopupActivity.mExtraMap.isEmpty()) {
                   final Map<String, String> extraMap = PushPopupActivity.mExtraMap;

                    try {
                        message = (new Gson()).toJson(extraMap) + "  " + (new Gson()).toJson(extraMap) + " " + MapsKt.mapOf(TuplesKt.to("data", (new Gson()).toJson(extraMap))) + " ";
                        // Forward the clicked notification's extras to the Flutter side on the main thread
                        PushPopupActivity.mHandler.post(new Runnable() {
                            @Override
                            public final void run() {
                                (new MethodChannel(PushMethodChannelPlugin.Companion.getGMessenger(), "com.galnetra.magic/flutter_push")).invokeMethod("onClickedPushNotification", MapsKt.mapOf(TuplesKt.to("data", (new Gson()).toJson(extraMap))));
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

            public Companion(DefaultConstructorMarker constructorMarker) {
                this();
            }
        }
   }
