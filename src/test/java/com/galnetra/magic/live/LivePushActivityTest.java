package com.galnetra.magic.live;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alivc.live.pusher.AlivcLivePushCameraTypeEnum;
import com.alivc.live.pusher.AlivcLivePusher;
import com.galnetra.magic.live.dialogs.LiveCloseDialog;
import com.galnetra.magic.live.preferences.PreferencesHelper;
import com.galnetra.magic.live.transfer.FlutterRequestTransfer;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import lib.tracker.analytics.Analytics;
import lib.tracker.analytics.AnalyticsConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LivePushActivityTest {
    private static final String CHANNEL = "network.galnetra.com/transfer";
    private static final String URL = "rtmp://live.example/app/stream";
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<MethodCall> requests = new CopyOnWriteArrayList<>();
    private DartExecutor dart;
    private LivePushActivity activity;
    private AlivcLivePusher pusher;

    @Before
    public void setUp() throws Exception {
        dart = new FlutterEngine(app).getDartExecutor();
        FlutterRequestTransfer.INSTANCE.init(dart);
        dart.setDartMethodCallHandler(CHANNEL, (call, result) -> {
            requests.add(call);
            result.success(null);
        });
        try (ServerSocket closed = new ServerSocket(0)) {
            Analytics.init(app, new AnalyticsConfig.Builder()
                    .logServer("http://127.0.0.1:" + closed.getLocalPort() + "/log").printLog(true).build());
        }
    }

    private LivePushActivity start(boolean portrait, boolean meet) {
        Intent intent = new Intent(app, LivePushActivity.class).putExtra(LivePushControllerKt.KEY_ORIENTATION, portrait)
                .putExtra(LivePushControllerKt.KEY_PUSH_URL, URL).putExtra(LivePushControllerKt.KEY_ID, 42L)
                .putExtra(LivePushControllerKt.KEY_MEET_FLAG, meet);
        activity = Robolectric.buildActivity(LivePushActivity.class, intent).setup().get();
        pusher = AlivcLivePusher.current();
        return activity;
    }

    private void startPushing() {
        start(true, false);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int playIcon() {
        return shadowOf(((ImageView) activity.findViewById(R.id.iv_play_state)).getDrawable()).getCreatedFromResId();
    }

    private boolean logged(String part) {
        return ShadowLog.getLogsForTag("Analytics").stream().anyMatch(l -> l.msg.contains(part));
    }

    private void setNetwork(Integer type) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                type == null ? null : org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                        NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Runs the main looper until done, waiting (bounded) for what other threads post to it. */
    private static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ((ShadowPausedLooper) Shadow.extract(getMainLooper())).poll(200);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Plays the Flutter side: answers the pending request for method with the JSON answer. */
    private void answer(String method, String json) {
        await(() -> requests.stream().anyMatch(c -> method.equals(c.argument("method"))));
        MethodCall call = requests.stream().filter(c -> method.equals(c.argument("method"))).findFirst().get();
        requests.remove(call);
        assertEquals("request", call.method);
        assertEquals(42L, (long) call.<Long>argument("liveId"));
        Map<String, Object> response = new HashMap<>();
        response.put("id", call.argument("id"));
        response.put("result", json);
        assertTrue(dart.invokePlatformMethod(CHANNEL, "response", response).isDone());
    }

    private LiveCloseDialog closeDialog() {
        ShadowLooper.idleMainLooper();
        return (LiveCloseDialog) activity.getSupportFragmentManager().findFragmentByTag("liveClose");
    }

    @Test
    public void startPicksTheLayoutSavesTheJobAndPushesOneSecondLater() {
        start(false, false);
        assertNotNull(activity.findViewById(R.id.rl_top_bar));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(42L, PreferencesHelper.INSTANCE.getJobId(app, -1L));
        assertFalse(pusher.isPushing());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(pusher.isPushing());
        assertEquals(URL, pusher.getPushUrl());
        assertTrue(logged("enterLive") && logged("\\\"liveId\\\":\\\"42\\\""));
        assertEquals(activity.getString(R.string.live_module_live), text(R.id.tv_live_state));

        start(true, false);
        assertNull(activity.findViewById(R.id.rl_top_bar));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void pusherStatesAndBitRatesReachTheScreen() {
        startPushing();
        assertEquals(R.mipmap.icon_live_play, playIcon());
        pusher.playBitRate(800);
        assertEquals("800kbps", text(R.id.tv_real_time_code_rate));
        assertEquals(Color.WHITE, ((TextView) activity.findViewById(R.id.tv_real_time_code_rate)).getCurrentTextColor());
        assertEquals(activity.getString(R.string.live_module_total_flow) + "100.00KB", text(R.id.tv_flow));
        assertEquals(R.mipmap.icon_live_pause, playIcon());
        assertEquals(SystemClock.elapsedRealtime(), ((android.widget.Chronometer) activity.findViewById(R.id.tv_duration)).getBase());
        pusher.playBitRate(300);
        assertEquals(activity.getColor(R.color.live_module_text_red),
                ((TextView) activity.findViewById(R.id.tv_real_time_code_rate)).getCurrentTextColor());
        assertEquals(activity.getString(R.string.live_module_total_flow) + "137.50KB", text(R.id.tv_flow));

        pusher.playConnectionLost();
        assertEquals(activity.getString(R.string.live_module_live_network_disconnection), text(R.id.tv_live_state));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fl_error_bg).getVisibility());
        assertEquals("0kbps", text(R.id.tv_real_time_code_rate));
        assertEquals(R.mipmap.icon_live_play, playIcon());
        pusher.playReconnectFail();
        assertEquals(activity.getString(R.string.live_module_live_network_reconnect_fail), text(R.id.tv_live_state));
        pusher.playError(true, 1, "encoder");
        assertEquals(activity.getString(R.string.live_module_sdk_exception), text(R.id.tv_live_state));
        pusher.playError(false, 2, "socket");
        assertEquals(activity.getString(R.string.live_module_network_exception), text(R.id.tv_live_state));
    }

    private static MotionEvent touch(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, 0, action, n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void controlsDriveThePusher() {
        startPushing();
        pusher.playBitRate(800);
        View play = activity.findViewById(R.id.iv_play_state);
        setNetwork(null);
        play.performClick();
        assertEquals(activity.getString(R.string.live_module_network_exception_action_hint), ShadowToast.getTextOfLatestToast());
        assertTrue(pusher.isPushing());
        setNetwork(ConnectivityManager.TYPE_WIFI);
        play.performClick();
        assertFalse(pusher.isPushing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_pause_hint).getVisibility());
        play.performClick();
        assertTrue(pusher.isPushing());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_pause_hint).getVisibility());

        View light = activity.findViewById(R.id.iv_light_switch);
        light.performClick();
        assertTrue(pusher.isFlash());
        View focus = activity.findViewById(R.id.iv_auto_focus);
        View preview = activity.findViewById(R.id.sv_preview);
        View hint = activity.findViewById(R.id.iv_focus_hint);
        focus.performClick();
        assertFalse(pusher.isAutoFocus());
        preview.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 60, 80));
        assertEquals(View.GONE, hint.getVisibility());
        focus.performClick();
        preview.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 60, 80));
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertTrue(pusher.isAutoFocus());

        int pointer2Down = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        preview.dispatchTouchEvent(touch(pointer2Down, 100, 300, 400, 300));
        for (int span = 400; span <= 600; span += 100) {
            preview.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 250 - span / 2f, 300, 250 + span / 2f, 300));
        }
        assertEquals(2, pusher.getZoom());

        activity.findViewById(R.id.iv_camera_switch).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(AlivcLivePushCameraTypeEnum.CAMERA_TYPE_FRONT, pusher.getCamera());
        assertFalse(light.isClickable());
        assertFalse(pusher.isFlash());
    }

    @Test
    public void closeAsksThenStopsTheLiveThroughFlutter() {
        startPushing();
        activity.findViewById(R.id.tv_close).performClick();
        closeDialog().requireView().findViewById(R.id.tv_cancel).performClick();
        assertTrue(logged("\\\"actionType\\\":\\\"cancel\\\""));
        assertFalse(activity.isFinishing());

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        closeDialog().requireView().findViewById(R.id.tv_ok).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("progressDialog"));
        answer("stopLive", "{\"isSuccess\":true,\"data\":true}");
        await(activity::isFinishing);
        assertEquals(-1L, PreferencesHelper.INSTANCE.getJobId(app, 0L));
        assertEquals(activity.getString(R.string.live_module_live_finish_hint), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertFalse(pusher.isPushing());

        startPushing();
        setNetwork(null);
        activity.findViewById(R.id.tv_close).performClick();
        closeDialog().requireView().findViewById(R.id.tv_ok).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pollingClosesAFinishedLiveByForce() {
        startPushing();
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        answer("checkPushUrlState", "{\"isSuccess\":false,\"message\":\"timeout\"}");
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        answer("checkPushUrlState", "{\"isSuccess\":true,\"data\":{\"isFinish\":true}}");
        await(() -> closeDialog() != null);
        LiveCloseDialog dialog = closeDialog();
        assertEquals(activity.getString(R.string.live_module_force_close_msg),
                ((TextView) dialog.requireView().findViewById(R.id.tv_message)).getText().toString());
        assertEquals(View.GONE, dialog.requireView().findViewById(R.id.tv_cancel).getVisibility());
        assertFalse(pusher.isPushing());
        dialog.requireView().findViewById(R.id.tv_ok).performClick();
        assertTrue(activity.isFinishing());

        startPushing();
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        answer("checkPushUrlState", "{\"isSuccess\":false,\"message\":\"deleted\"}");
        await(() -> closeDialog() != null);
        assertEquals(activity.getString(R.string.live_module_force_delete_msg),
                ((TextView) closeDialog().requireView().findViewById(R.id.tv_message)).getText().toString());
    }

    @Test
    public void networkChangesReconnectAndCallsPauseThePush() {
        startPushing();
        pusher.playConnectionLost();
        setNetwork(ConnectivityManager.TYPE_WIFI);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, activity.findViewById(R.id.fl_error_bg).getVisibility());
        assertEquals(activity.getString(R.string.live_module_live), text(R.id.tv_live_state));

        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(pusher.isPushing());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(pusher.isPushing());
    }
}
