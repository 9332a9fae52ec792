/*
 * Robolectric tests for the live-push module, each driving a LivePushController built on the test
 * application. They check the focus rectangle and focus point made from a touch, how pushSwitch,
 * start and stop move the pusher and the suspend flag, that feeder threads end after a stop or
 * release, that a reconnect reports pushing again, how LiveVideoModel survives a parcel, and how a
 * Dart argument map becomes the push screen's intent.
 */
package com.galnetra.magic.live;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.view.MotionEvent;

import com.alivc.live.pusher.AlivcLivePusher;
import com.galnetra.magic.live.LivePushListenerHelper.OnLivePushListener;
import com.galnetra.magic.live.communication.OpenActivityHelperKt;
import com.galnetra.magic.live.communication.ParseParamsUtilKt;
import com.galnetra.magic.live.model.LiveVideoModel;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LivePushRulesTest {
    private final LivePushController controller = new LivePushController(RuntimeEnvironment.getApplication(), true);

    /**
     * Sends one ACTION_DOWN at (x, y) with a focus size of 200, passing the preview's offset as
     * {0, top}; a nonzero top moves the touch up into preview coordinates.
     */
    private int[] focus(float x, float y, int top) {
        return controller.getFocusArea(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0), 200, new int[]{0, top});
    }

    @Test
    public void focusAreaIsClampedInsideThePreview() {
        controller.inits();
        controller.setPreviewSize(1080, 1920);
        // Near the top-left corner the 200-pixel square is pinned at 0, 0. The last two values are
        // the gaps to the right and bottom edges: 1080 - 200 = 880 and 1920 - 200 = 1720.
        assertArrayEquals(new int[]{0, 0, 880, 1720}, focus(50, 60, 0));
        // With top 100 the touch becomes (540, 960), so the square spans 440..640 by 860..1060,
        // leaving gaps of 440 and 860.
        assertArrayEquals(new int[]{440, 860, 440, 860}, focus(540, 1060, 100));
        // The focus point is the touch as a fraction of the preview: 540 / 1080 and 960 / 1920.
        assertArrayEquals(new float[]{0.5f, 0.5f}, controller.getLivePusher().getFocusPoint(), 0);
        // Past the bottom-right corner the square is pinned at 880, 1720, with no gap left on
        // either side.
        assertArrayEquals(new int[]{880, 1720, 0, 0}, focus(1070, 1990, 0));
    }

    @Test
    public void pushSwitchTogglesAndStopOnlyStopsAPush() {
        controller.inits();
        AlivcLivePusher pusher = controller.getLivePusher();
        controller.setPushUrl("rtmp://a");
        // A stop before any start must not keep the later start from pushing.
        controller.stop();
        controller.start();
        assertTrue(pusher.isPushing() && !controller.isSuspend());
        // The first switch pauses, setting the suspend flag and halting the pusher; the second
        // resumes.
        controller.pushSwitch();
        assertTrue(controller.isSuspend());
        assertFalse(pusher.isPushing());
        controller.pushSwitch();
        assertFalse(controller.isSuspend());
        controller.stop();
        assertTrue(controller.isSuspend());
        assertFalse(pusher.isPushing());
    }

    @Test
    public void feedersEndWhenStoppedOrReleased() throws Exception {
        File dir = new File(LivePushControllerKt.getSD_ASSETS_DIR());
        dir.mkdirs();
        // Input for the feeders, both zero-filled: 8192 bytes of audio and an 8-byte YUV frame.
        Files.write(new File(dir, "441.pcm").toPath(), new byte[8192]);
        Files.write(new File(dir, "capture0.yuv").toPath(), new byte[8]);
        // Threads already alive are left out, so only threads started by these controllers are
        // watched.
        Set<Thread> old = Thread.getAllStackTraces().keySet();
        controller.inits();
        controller.pushSwitch();
        controller.pushSwitch(); // stopped within the second the feeder waits
        LivePushController other = new LivePushController(RuntimeEnvironment.getApplication(), true);
        other.inits();
        other.pushSwitch();
        other.startYUV();
        other.release();
        // Polls for up to five seconds until no new thread has LivePushController on its stack.
        // The files are deleted before the assert, so a failure still cleans up.
        long end = System.currentTimeMillis() + 5000;
        boolean feeding;
        do {
            Thread.sleep(100);
            feeding = Thread.getAllStackTraces().entrySet().stream().anyMatch(e -> !old.contains(e.getKey())
                    && Arrays.toString(e.getValue()).contains("LivePushController"));
        } while (feeding && System.currentTimeMillis() < end);
        Files.delete(new File(dir, "441.pcm").toPath());
        Files.delete(new File(dir, "capture0.yuv").toPath());
        assertFalse(feeding);
    }

    @Test
    public void reconnectingReportsPushingAgain() {
        List<Object> seen = new ArrayList<>();
        LivePushListenerHelper helper = new LivePushListenerHelper(null);
        // A dynamic proxy stands in for the listener and records the first argument of every
        // callback.
        helper.setOnLivePushListener((OnLivePushListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{OnLivePushListener.class}, (p, m, a) -> seen.add(a[0])));
        helper.onConnectionLost(null);
        helper.onReconnectSucceed(null);
        // Only the last report, from the reconnect, is checked, and it must be true.
        assertEquals(true, seen.get(seen.size() - 1));
    }

    @Test
    public void liveVideoModelParcelsAndTellsOrientationAndMeeting() {
        LiveVideoModel model = new LiveVideoModel();
        model.url = "rtmp://a";
        model.jobStart = 7L;
        model.jobId = 9L;
        model.showType = "16:9";
        model.jobTag = "MEETING";
        Parcel parcel = Parcel.obtain();
        model.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        LiveVideoModel copy = LiveVideoModel.CREATOR.createFromParcel(parcel);
        assertEquals("rtmp://a", copy.url);
        assertEquals(Long.valueOf(7L), copy.jobStart);
        assertEquals(Long.valueOf(9L), copy.jobId);
        // A "16:9" show type reads as landscape and the "MEETING" tag as a meeting. Clearing both
        // gives portrait and no meeting.
        assertFalse(copy.isPortrait());
        assertTrue(copy.isMeeting());
        copy.showType = null;
        copy.jobTag = null;
        assertTrue(copy.isPortrait());
        assertFalse(copy.isMeeting());
    }

    @Test
    public void parseLiveWatchFillsTheLiveScreensIntent() {
        HashMap<String, Object> args = new HashMap<>();
        // Without an "info" map the result is null.
        assertNull(ParseParamsUtilKt.parseLiveWatch(args));
        // Map.of is immutable, so it is copied into a HashMap. jobId goes in as an Integer and is
        // read back as the long 12.
        args.put("info", new HashMap<>(Map.of("pushUrl", "rtmp://a", "jobId", 12, "showType", "16:9", "jobTag", "meeting")));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OpenActivityHelperKt.openLivePushActivity(activity, args);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LivePushActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("rtmp://a", intent.getStringExtra(LivePushControllerKt.KEY_PUSH_URL));
        assertEquals(12L, intent.getLongExtra(LivePushControllerKt.KEY_ID, -1));
        // "16:9" sends false for orientation, and the lowercase "meeting" tag still sets the
        // meeting flag.
        assertFalse(intent.getBooleanExtra(LivePushControllerKt.KEY_ORIENTATION, true));
        assertTrue(intent.getBooleanExtra(LivePushControllerKt.KEY_MEET_FLAG, false));
    }
}
