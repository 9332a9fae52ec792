/*
 * Robolectric tests for LivePushActivity that start it with a push URL, live id 42 and an
 * orientation. Each test then reads AlivcLivePusher.current(), calls its play methods and setters,
 * and checks the screen, toasts, saved job id and the requests the activity sends. The Flutter
 * side is played by a handler on the transfer channel that records each request; answer() replies
 * with the id taken from the request, so the activity's pending request resolves. Analytics is set
 * up to print its events, and tests search the log tag Analytics to see which events were written.
 */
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
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import com.alivc.live.pusher.AlivcLivePushCameraTypeEnum;
import com.alivc.live.pusher.AlivcLivePusher;
import com.galnetra.magic.app.statistics.StatisticsHelper;
import com.galnetra.magic.live.dialogs.LiveCloseDialog;
import com.galnetra.magic.live.preferences.PreferencesHelper;
import com.galnetra.magic.live.transfer.FlutterRequestTransfer;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;

import java.net.ServerSocket;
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
        // A bare engine's DartExecutor is handed to FlutterRequestTransfer, so requests from the
        // activity go to the handler below instead of Dart code.
        dart = new FlutterEngine(app).getDartExecutor();
        FlutterRequestTransfer.INSTANCE.init(dart);
        dart.setDartMethodCallHandler(CHANNEL, (call, result) -> {
            requests.add(call);
            result.success(null);
        });
        StatisticsHelper.INSTANCE.initSHWAnalytics(app);
        // Port 0 picks a free port and the socket is closed when the block ends. The log server
        // URL therefore names a port nobody listens on, while printLog(true) still writes each
        // event to the log.
        try (ServerSocket closed = new ServerSocket(0)) {
            Analytics.init(app, new AnalyticsConfig.Builder()
                    .logServer("http://127.0.0.1:" + closed.getLocalPort() + "/log").printLog(true).build());
        }
    }

    private void start(boolean portrait) {
        // Id 42 is what answer() expects every request's liveId to be.
        Intent intent = new Intent(app, LivePushActivity.class).putExtra(LivePushControllerKt.KEY_ORIENTATION, portrait)
                .putExtra(LivePushControllerKt.KEY_PUSH_URL, URL).putExtra(LivePushControllerKt.KEY_ID, 42L);
        activity = Robolectric.buildActivity(LivePushActivity.class, intent).setup().get();
        // Read again after each start, so a test that starts twice works on the second activity's
        // pusher.
        pusher = AlivcLivePusher.current();
    }

    private void startPushing() {
        start(true);
        // Pushing begins one second after start, as the first test shows, so the clock is advanced
        // past that.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return this.<TextView>view(id).getText().toString();
    }

    private void assertState(int stringId) {
        assertEquals(activity.getString(stringId), text(R.id.tv_live_state));
    }

    private boolean logged(String part) {
        // Callers pass JSON with escaped quotes, e.g. \"liveId\":\"42\", because the event JSON
        // appears inside a quoted string in the log message.
        return ShadowLog.getLogsForTag("Analytics").stream().anyMatch(l -> l.msg.contains(part));
    }

    private void setConnected(boolean connected) {
        // Changes the status of the shared active network info, which the activity reads before
        // acting on taps and on close.
        shadowOf(((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo())
                .setConnectionStatus(connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    /** Runs the main looper until done, waiting (bounded) for what other threads post to it. */
    private static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ((ShadowPausedLooper) shadowOf(getMainLooper())).poll(200);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Plays the Flutter side: answers the next request, which must be for method, with the JSON answer. */
    private void answer(String method, String json) {
        await(() -> !requests.isEmpty());
        // Takes the oldest request, so answers must be given in the order the activity sent them.
        MethodCall call = requests.remove(0);
        assertEquals("request", call.method);
        assertEquals(method, call.argument("method"));
        assertEquals(42L, (long) call.<Long>argument("liveId"));
        // The reply echoes the request's id and carries the JSON as the result.
        assertTrue(dart.invokePlatformMethod(CHANNEL, "response", Map.of("id", call.argument("id"), "result", json)).isDone());
    }

    private LiveCloseDialog closeDialog() {
        // Idling first lets a pending fragment transaction commit; the method returns null while
        // no dialog tagged liveClose is attached.
        ShadowLooper.idleMainLooper();
        return (LiveCloseDialog) activity.getSupportFragmentManager().findFragmentByTag("liveClose");
    }

    private View inCloseDialog(int id) {
        return closeDialog().requireView().findViewById(id);
    }

    private void assertForcedClose(int messageId) {
        await(() -> closeDialog() != null);
        assertEquals(activity.getString(messageId), ((TextView) inCloseDialog(R.id.tv_message)).getText().toString());
        // A forced close hides cancel, leaving only the ok button, and the pusher must already
        // have stopped.
        assertEquals(View.GONE, inCloseDialog(R.id.tv_cancel).getVisibility());
        assertFalse(pusher.isPushing());
    }

    @Test
    public void startPicksTheLayoutSavesTheJobAndPushesOneSecondLater() {
        // Landscape (false) uses the layout with rl_top_bar and requests landscape orientation;
        // the job id is saved at once, before pushing starts.
        start(false);
        assertNotNull(view(R.id.rl_top_bar));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(42L, PreferencesHelper.INSTANCE.getJobId(app, -1L));
        assertFalse(pusher.isPushing());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(pusher.isPushing());
        assertEquals(URL, pusher.getPushUrl());
        // The enterLive event carries liveId as the string "42", although the extra is a long.
        assertTrue(logged("enterLive") && logged("\\\"liveId\\\":\\\"42\\\""));

        start(true);
        // The portrait layout has no rl_top_bar.
        assertNull(view(R.id.rl_top_bar));
    }

    @Test
    public void pusherStatesAndBitRatesReachTheScreen() throws Exception {
        startPushing();
        TextView rate = view(R.id.tv_real_time_code_rate);
        // The play button stays disabled until the first bit rate arrives.
        assertFalse(view(R.id.iv_play_state).isEnabled());
        pusher.playBitRate(800);
        assertTrue(view(R.id.iv_play_state).isEnabled());
        assertEquals("800kbps", rate.getText().toString());
        assertEquals(Color.WHITE, rate.getCurrentTextColor());
        assertEquals("Total flow: 100.00KB", text(R.id.tv_flow));
        // The chronometer base is set to the current clock when the first bit rate arrives.
        assertEquals(SystemClock.elapsedRealtime(), this.<Chronometer>view(R.id.tv_duration).getBase());
        assertEquals(R.mipmap.icon_live_pause,
                shadowOf(this.<ImageView>view(R.id.iv_play_state).getDrawable()).getCreatedFromResId());
        pusher.playBitRate(300);
        // A rate of 300 turns the text red, while 800 shows it white.
        assertEquals(activity.getColor(R.color.live_module_text_red), rate.getCurrentTextColor());

        pusher.playConnectionLost();
        assertState(R.string.live_module_live_network_disconnection);
        assertEquals(View.VISIBLE, view(R.id.fl_error_bg).getVisibility());
        pusher.playReconnectFail();
        assertState(R.string.live_module_live_network_reconnect_fail);
        // The boolean argument selects which error text is shown: true gives the SDK exception
        // text, false the network exception text.
        pusher.playError(true, 1, "encoder");
        assertState(R.string.live_module_sdk_exception);
        pusher.playError(false, 2, "socket");
        assertState(R.string.live_module_network_exception);

        // A bit rate posted from another thread is still queued when the activity is destroyed;
        // idling afterwards runs it after onDestroy, and the test fails if that throws.
        Thread late = new Thread(() -> pusher.playBitRate(500)); // queued for the main thread
        late.start();
        late.join();
        activity.onDestroy();
        ShadowLooper.idleMainLooper();
    }

    /** Two fingers span apart on a line. */
    private static MotionEvent pinch(int action, float span) {
        // The fingers sit on a line centred on x = 250, e.g. span 300 puts them at 100 and 400.
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = 250 - span / 2;
        coords[1].x = 250 + span / 2;
        return MotionEvent.obtain(0, 0, action, 2, new int[]{0, 1}, coords, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void controlsDriveThePusher() {
        startPushing();
        View play = view(R.id.iv_play_state);
        // While offline a tap only shows a hint toast; once connected, taps pause and then resume
        // the push.
        setConnected(false);
        play.performClick();
        assertEquals(activity.getString(R.string.live_module_network_exception_action_hint), ShadowToast.getTextOfLatestToast());
        setConnected(true);
        play.performClick();
        assertFalse(pusher.isPushing());
        play.performClick();
        assertTrue(pusher.isPushing());

        view(R.id.iv_light_switch).performClick();
        assertTrue(pusher.isFlash());
        View preview = view(R.id.sv_preview);
        // A touch at (60, 80) shows the focus hint.
        preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 60, 80, 0));
        assertEquals(View.VISIBLE, view(R.id.iv_focus_hint).getVisibility());
        view(R.id.iv_auto_focus).performClick();
        assertFalse(pusher.isAutoFocus());

        // The second pointer goes down at index 1 with span 300; moves to 400, 500 and 600 then
        // zoom the pusher to 2.
        preview.dispatchTouchEvent(pinch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 300));
        for (int span = 400; span <= 600; span += 100) {
            preview.dispatchTouchEvent(pinch(MotionEvent.ACTION_MOVE, span));
        }
        assertEquals(2, pusher.getZoom());

        view(R.id.iv_camera_switch).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(AlivcLivePushCameraTypeEnum.CAMERA_TYPE_FRONT, pusher.getCamera());
        // Switching to the front camera turns the flash off and makes the light switch
        // unclickable.
        assertFalse(view(R.id.iv_light_switch).isClickable());
        assertFalse(pusher.isFlash());
    }

    @Test
    public void closeAsksThenStopsTheLiveThroughFlutter() {
        startPushing();
        view(R.id.tv_close).performClick();
        // Cancel closes the dialog without stopping, and logs a cancel action.
        inCloseDialog(R.id.tv_cancel).performClick();
        assertTrue(logged("\\\"actionType\\\":\\\"cancel\\\""));

        // Back opens the same close dialog; ok sends stopLive, and a true answer finishes with
        // RESULT_OK, a toast and the saved job id reset to -1.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        inCloseDialog(R.id.tv_ok).performClick();
        answer("stopLive", "{\"isSuccess\":true,\"data\":true}");
        await(activity::isFinishing);
        assertEquals(-1L, PreferencesHelper.INSTANCE.getJobId(app, 0L));
        assertEquals(activity.getString(R.string.live_module_live_finish_hint), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        startPushing();
        // While offline, ok finishes the activity at once, and no stopLive answer is given.
        setConnected(false);
        view(R.id.tv_close).performClick();
        inCloseDialog(R.id.tv_ok).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pollingClosesAFinishedLiveByForce() {
        startPushing();
        // Advances the clock until the first status check is sent; a failed check with message
        // "timeout" does not close, and another check follows within five more seconds.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        answer("checkPushUrlState", "{\"isSuccess\":false,\"message\":\"timeout\"}");
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // isFinish true forces a close with the finished-live message.
        answer("checkPushUrlState", "{\"isSuccess\":true,\"data\":{\"isFinish\":true}}");
        assertForcedClose(R.string.live_module_force_close_msg);
        inCloseDialog(R.id.tv_ok).performClick();
        assertTrue(activity.isFinishing());

        startPushing();
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        // A failed check with message "deleted" forces a close with the deleted-live message.
        answer("checkPushUrlState", "{\"isSuccess\":false,\"message\":\"deleted\"}");
        assertForcedClose(R.string.live_module_force_delete_msg);
    }

    @Test
    public void networkChangesReconnectThePush() {
        startPushing();
        pusher.playConnectionLost();
        // A connectivity broadcast after a lost connection makes the activity reconnect, and the
        // state text returns to the live text.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertState(R.string.live_module_live);
    }

    @Test
    public void aRingingCallPausesThePushUntilItEnds() {
        startPushing();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Answered, then hung up; an outgoing call; a second call, rejected.
        int[] states = {TelephonyManager.CALL_STATE_RINGING, TelephonyManager.CALL_STATE_OFFHOOK,
                TelephonyManager.CALL_STATE_IDLE, TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.CALL_STATE_IDLE,
                TelephonyManager.CALL_STATE_RINGING, TelephonyManager.CALL_STATE_IDLE};
        // Expected isPushing after each state: ringing pauses and stays paused through off-hook
        // until idle; off-hook without ringing (outgoing) keeps pushing; ringing then idle
        // (rejected) resumes.
        boolean[] pushing = {false, false, true, true, true, false, true};
        for (int i = 0; i < states.length; i++) {
            shadowOf(telephony).setCallState(states[i]);
            assertEquals("after call state change " + i, pushing[i], pusher.isPushing());
        }
    }
}
