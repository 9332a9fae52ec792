/*
 * Robolectric tests that drive the RTC plugin through a real FlutterEngine. They call its method
 * channel and the platform-view channel as Dart would, and listen on the recall channel for what
 * the plugin sends back. The engine is the SDK's AliRtcEngine singleton, whose fields show what
 * each call set. Calls reply at once, but engine events reach Dart only after the main looper
 * runs; idle() runs it, then returns and clears what arrived.
 */
package com.galnetra.magic.rtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;

import com.alivc.rtc.AliRtcEngine;
import com.alivc.rtc.AliRtcEngine.AliRtcAudioTrack;
import com.alivc.rtc.AliRtcEngine.AliRtcNetworkQuality;
import com.alivc.rtc.AliRtcEngine.AliRtcUserOfflineReason;
import com.alivc.rtc.AliRtcEngine.AliRtcVideoTrack;
import com.galnetra.magic.rtc.render.PreviewRender;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugins.GeneratedPluginRegistrant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FlutterMagicRtcPluginTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each message from the recall channel as "method arguments", in arrival order.
     */
    private final List<String> recalled = new ArrayList<>();
    private FlutterEngine flutter;
    private DartExecutor dart;

    @Before
    public void setUp() {
        AliRtcEngine.getInstance(app).destroy(); // the SDK's engine is a singleton; start each test afresh
        flutter = new FlutterEngine(app);
        GeneratedPluginRegistrant.registerWith(flutter);
        dart = flutter.getDartExecutor();
        dart.setDartMethodCallHandler("com.galnetra.magic/rtc_recall",
                (call, result) -> recalled.add(call.method + (call.arguments == null ? "" : " " + call.arguments)));
        recalled.clear(); // the idle call state that the telephony listener reports when it is registered
    }

    /**
     * Turns key, value pairs into the argument map, then asserts the reply came back synchronously
     * and without an error code.
     */
    private Object call(String method, Object... keyValues) {
        Map<String, Object> args = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            args.put((String) keyValues[i], keyValues[i + 1]);
        }
        DartExecutor.Reply reply = dart.invokePlatformMethod("com.galnetra.magic/rtc", method, args);
        assertTrue(method, reply.isDone());
        assertNull(reply.errorCode);
        return reply.result;
    }

    /** Creates the platform view as Dart does and returns its view. */
    private View createView(int id, Map<String, Object> params) {
        // The arguments Flutter's platform-view create message carries; the reply is the view id.
        Map<String, Object> args = Map.of("id", id, "viewType", "rtc_surface_view", "params", params);
        assertEquals(id, dart.invokePlatformMethod("flutter/platform_views", "create", args).result);
        return flutter.getPlatformViewRegistry().getView(id).getView();
    }

    /**
     * Creates the engine, joins channel "room" as user "me" and returns the singleton so the test
     * can read its state.
     */
    private AliRtcEngine join(String token) {
        call("createEngine");
        call("joinChannel", "appid", "app", "nonce", "n", "gslb", "https://gslb.test", "timestamp", 1,
                "token", token, "conferenceId", "room", "userId", "me", "userName", "Me");
        return AliRtcEngine.getInstance(app);
    }

    private List<String> idle() {
        ShadowLooper.idleMainLooper();
        List<String> seen = new ArrayList<>(recalled);
        recalled.clear();
        return seen;
    }

    @Test
    public void joinChannelRepliesAtOnceAndReportsTheResultLater() {
        join("token");
        // joinChannel puts the SDK in H5-compatible mode.
        assertEquals(1, AliRtcEngine.h5CompatibleMode);
        // The join result is posted to the main looper, so nothing has reached Dart until idle().
        assertTrue(recalled.isEmpty());
        assertEquals(List.of("joinChannelSuccess {channel=room}"), idle());
        // A null token makes the join fail, and the failure is reported with the same channel
        // name.
        join(null);
        assertEquals(List.of("joinChannelFailed {channel=room}"), idle());
    }

    @Test
    public void previewsBindTheSurfacesMadeForThem() {
        AliRtcEngine engine = join("token");
        View local = createView(1, Map.of());
        // A view made with no userId becomes the local preview; one with a userId becomes that
        // user's remote view.
        View bob = createView(2, Map.of("userId", "bob"));
        call("startLocalPreview");
        assertSame(local, engine.localCanvas.view);
        assertTrue(engine.previewing);
        // Starting the preview also sets the encoder width, expected here to be 1024.
        assertEquals(1024, engine.encoderConfiguration.dimensions.width);
        call("stopLocalPreview");
        assertFalse(engine.previewing);

        engine.remoteUserPublish("bob", AliRtcAudioTrack.AliRtcAudioTrackMic, AliRtcVideoTrack.AliRtcVideoTrackBoth);
        // Drains the publish notification so that only the frame events remain.
        idle();
        call("startRemotePreview", "userId", "bob", "videoTrack", 3, "audioTrack", 1);
        // videoTrack 3 asks for both camera and screen, so each track binds bob's view and reports
        // its first frame.
        assertEquals(List.of("onFirstRemoteFrameDrawn {userId=bob}", "onFirstRemoteFrameDrawn {userId=bob}"), idle());
        assertSame(bob, engine.getUserInfo("bob").cameraCanvas.view);
        assertSame(bob, engine.getUserInfo("bob").screenCanvas.view);
    }

    @Test
    public void remoteUsersReachDart() {
        AliRtcEngine engine = join("token");
        idle();
        engine.remoteUserPublish("bob", AliRtcAudioTrack.AliRtcAudioTrackMic, AliRtcVideoTrack.AliRtcVideoTrackCamera);
        engine.remoteUserPublish("bob", AliRtcAudioTrack.AliRtcAudioTrackNo, AliRtcVideoTrack.AliRtcVideoTrackScreen);
        engine.networkQuality("bob", AliRtcNetworkQuality.AliRtcNetworkGood, AliRtcNetworkQuality.AliRtcNetworkBad);
        engine.connection(true);
        engine.connection(false);
        assertEquals(List.of("bob"), call("onlineRemoteUsers"));
        call("subscribeRemoteUser", "userId", "bob");
        // Subscribing one user turns off subscribe-all for audio and video and subscribes just
        // that user.
        assertFalse(engine.subscribeAllAudio || engine.subscribeAllVideo);
        assertTrue(engine.subscribedAudio.contains("bob"));
        assertEquals(AliRtcVideoTrack.AliRtcVideoTrackCamera, engine.subscribedVideo.get("bob"));
        engine.remoteUserLeave("bob", AliRtcUserOfflineReason.AliRtcUserOfflineDropped);
        engine.bye(2);
        // Tracks, qualities and reasons arrive as numbers: camera 1, screen 2, no audio 0, mic 1,
        // good 1, bad 3, dropped 1.
        assertEquals(List.of("remoteUserOnline {userId=bob, videoTrack=1, audioTrack=1}",
                "remoteUserTrackChange {userId=bob, videoTrack=2, audioTrack=0}",
                "networkQualityChange {userId=bob, upQuality=1, downQuality=3}",
                "onConnectionLost", "onConnectionRecovery",
                "remoteUserOffline {userId=bob, offLineReason=1}", "bye {reason=2}"), idle());
        // Once bob has left he is no longer listed as online.
        assertEquals(List.of(), call("onlineRemoteUsers"));
    }

    @Test
    public void controlsReachTheEngine() {
        AliRtcEngine engine = join("token");
        call("muteLocalMic", "mute", true);
        call("switchCamera");
        call("setCameraAutoFocusFaceModeEnabled", "enable", true);
        call("publishLocalVideoStream", "enable", false);
        call("setBeautyEffect", "effectEnable", true, "whiteningLevel", 0.5, "smoothnessLevel", 0.25);
        assertTrue(engine.micMuted && !engine.frontCamera && engine.autoFocusFace && !engine.publishingVideo
                && engine.beautyEnabled);
        assertEquals(0.5f, engine.beautyConfig.whiteningLevel, 0f);
        assertEquals(0.25f, engine.beautyConfig.smoothnessLevel, 0f);
        assertEquals(true, call("isInCall"));
        call("leaveChannel");
        assertEquals(false, call("isInCall"));

        call("releaseEngine");
        // releaseEngine completes later. isInCall replies null once the engine is gone, so this
        // waits up to five seconds for that before checking that the engine was destroyed.
        long end = System.currentTimeMillis() + 5000;
        while (call("isInCall") != null && System.currentTimeMillis() < end) {
            Thread.yield();
        }
        assertTrue(engine.destroyed);
    }

    @Test
    public void telephoneCallStateReachesDart() {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        // Call-state changes reach Dart without idling, with ringing as 1, off-hook as 2 and idle
        // as 3.
        assertEquals(List.of("telephoneCall {callState=1}", "telephoneCall {callState=2}",
                "telephoneCall {callState=3}"), recalled);
    }

    @Test
    public void surfaceViewIsTheLocalOrTheUsersPreview() {
        // Creating a view registers it with PreviewRender, either as the local preview or under
        // its userId; disposing the view removes the remote entry.
        assertSame(createView(7, Map.of()), PreviewRender.INSTANCE.getLocalPreview());
        assertSame(createView(8, Map.of("userId", "ann")), PreviewRender.INSTANCE.getRemotePreviewMap().get("ann"));
        dart.invokePlatformMethod("flutter/platform_views", "dispose", Map.of("id", 8));
        assertNull(PreviewRender.INSTANCE.getRemotePreviewMap().get("ann"));
    }
}
