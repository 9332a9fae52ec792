/*
 * Robolectric tests that drive MainApplication and MainActivity through their Flutter method
 * channels, covering Sentry and push setup gated by the privacy flag, badge broadcasts,
 * notification clicks, deep links, shared files and resuming a stored live job. Each test builds a
 * MainActivity and takes its engine's DartExecutor. It then either invokes platform methods as
 * Dart would (call) or installs a Dart-side handler (listen) that records into received what
 * native code sends. setUp points the Sentry DSN at a local PostReceiver so that events and
 * analytics records can be awaited over HTTP. It also resets the saved job id and MainActivity's
 * mIsActive flag, so no test inherits them from another.
 */
package com.galnetra.magic.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.galnetra.magic.live.LivePushActivity;
import com.galnetra.magic.live.LivePushControllerKt;
import com.galnetra.magic.live.R;
import com.galnetra.magic.live.communication.OpenActivityConfigsKt;
import com.galnetra.magic.live.preferences.PreferencesHelper;
import com.galnetra.magic.push.AppPush;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.sentry.core.Sentry;
import io.sentry.core.SentryLevel;
import local.server.PostReceiver;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedLooper;

/** The app's start, push, shared files and the live jobs that MainActivity starts. */
@RunWith(RobolectricTestRunner.class)
public class MainAppTest {
    private static final String PUSH = "com.galnetra.magic/native_push";
    private static final String FLUTTER_PUSH = "com.galnetra.magic/flutter_push";
    private static final String TRANSFER = "network.galnetra.com/transfer";
    private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
    /**
     * Filled by the handlers that listen installs, in arrival order; request() removes the calls
     * it consumes and leaves the rest for later checks.
     */
    private final List<MethodCall> received = new CopyOnWriteArrayList<>();
    private PostReceiver server;

    @Before
    public void setUp() throws Exception {
        server = new PostReceiver();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
                .putString("io.sentry.dsn", server.url("/1").replace("://", "://public@"));
        // The value -1 is what the live tests treat as no stored job; a job saved by one test must
        // not make another test's MainActivity start a job check.
        PreferencesHelper.INSTANCE.saveJobId(-1L, app);
        MainActivity.Companion.setMIsActive(false);
    }

    @After
    public void tearDown() {
        Sentry.close();
        server.close();
    }

    private static ActivityController<MainActivity> start(Intent intent) {
        // setup() takes the activity through create, start, resume and visible, so its Flutter
        // engine and channels exist when the test continues.
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    private static DartExecutor dart(ActivityController<MainActivity> main) {
        return main.get().getFlutterEngine().getDartExecutor();
    }

    private void listen(DartExecutor dart, String channel) {
        dart.setDartMethodCallHandler(channel, (call, result) -> {
            received.add(call);
            result.success(null);
        });
    }

    /**
     * Asserts the reply is complete on return, so the native handler must answer within
     * invokePlatformMethod; the returned value is the handler's success result.
     */
    private static Object call(DartExecutor dart, String channel, String method, Object args) {
        DartExecutor.Reply reply = dart.invokePlatformMethod(channel, method, args);
        assertTrue(reply.isDone());
        return reply.result;
    }

    /** Runs the main looper until done, waiting (bounded) for what other threads post to it. */
    private static void await(BooleanSupplier done) {
        // A 20-second bound; the assertion after the loop fails the test if done is still false by
        // then.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ((ShadowPausedLooper) Shadow.extract(Looper.getMainLooper())).poll(100);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    private Intent nextStarted() {
        // Removes the intent it returns from the recorded started activities, so two calls in a
        // row yield two different intents, or null once none are left.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void startRunsInitConfigOnlyOnceThePrivacyIsAgreed() throws Exception {
        // Sentry and push must stay off until the privacy flag is true, so the flag is committed
        // before onCreate runs again.
        assertFalse(Sentry.isEnabled());
        String before = PushServiceFactory.getCloudPushService().getDeviceId();
        app.getSharedPreferences("FlutterSharedPreferences", 0).edit()
                .putBoolean("flutter.KEY_PRIVACY_AGREEMENT", true).commit();
        app.onCreate();
        assertTrue(Sentry.isEnabled());
        // The device id changes asynchronously once push is registered, so the test polls for it
        // to differ from the value read before.
        await(() -> !Objects.equals(before, PushServiceFactory.getCloudPushService().getDeviceId()));
        // Only the ERROR event may reach the server, so exactly one stored event is expected and
        // it must be "kept".
        Sentry.captureMessage("dropped", SentryLevel.DEBUG);
        Sentry.captureMessage("kept", SentryLevel.ERROR);
        List<String> events = server.await("/api/1/store/", 1, 10000);
        assertEquals(1, events.size());
        assertTrue(events.get(0).contains("kept"));

        DartExecutor dart = dart(start(new Intent(app, MainActivity.class)));
        assertEquals(PushServiceFactory.getCloudPushService().getDeviceId(), call(dart, PUSH, "getDeviceId", null));
    }

    @Test
    public void nativeConfigRunsInitConfigWhenTheUserAgreesLater() {
        // The activity starts without the privacy flag set, so Sentry stays off until Flutter
        // calls initConfig.
        DartExecutor dart = dart(start(new Intent(app, MainActivity.class)));
        assertFalse(Sentry.isEnabled());
        assertEquals("ok", call(dart, "com.galnetra.magic/native_config", "initConfig", null));
        assertTrue(Sentry.isEnabled());
    }

    @Test
    public void pushChannelSetsTheBadgeAndBindsTheAccount() {
        AppPush.INSTANCE.init(app);
        DartExecutor dart = dart(start(new Intent(app, MainActivity.class)));
        assertNotNull(call(dart, PUSH, "getDeviceId", null));
        Map<String, Object> badge = new HashMap<>();
        // A String badge number ("5") yields a broadcast whose badge_count is 5 and that names
        // MainActivity as the badge class.
        badge.put("badgeNumber", "5");
        assertEquals("ok", call(dart, PUSH, "setApplicationIconBadgeNumber", badge));
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        Intent sent = broadcasts.get(broadcasts.size() - 1);
        assertEquals(5, sent.getIntExtra("badge_count", 0));
        assertEquals(MainActivity.class.getName(), sent.getStringExtra("badge_count_class_name"));
        // An Integer value (7) must add no broadcast, so the count of broadcast intents stays the
        // same as after the first call.
        badge.put("badgeNumber", 7);
        assertEquals("ok", call(dart, PUSH, "setApplicationIconBadgeNumber", badge));
        assertEquals(broadcasts.size(), shadowOf(app).getBroadcastIntents().size());
        assertEquals("ok", call(dart, PUSH, "init", java.util.Collections.singletonMap("userId", "u1")));
        assertEquals("ok", call(dart, PUSH, "destroy", null));
    }

    @Test
    public void openedNotificationReachesFlutterThroughMainActivity() throws Exception {
        // extraMap is passed to Flutter unchanged as the data argument of
        // onClickedPushNotification.
        Intent notice = new Intent(app, PushPopupActivity.class).putExtra("title", "t").putExtra("summary", "s")
                .putExtra("extraMap", "{\"id\":\"7\"}");
        Robolectric.buildActivity(PushPopupActivity.class, notice).setup();
        Intent launched = nextStarted();
        // PushPopupActivity opens MainActivity with this flag rather than delivering the click
        // itself.
        assertTrue(launched.getBooleanExtra("PopupPushActivity", false));
        DartExecutor dart = dart(start(launched));
        Map<String, Object> init = new HashMap<>();
        init.put("logServer", server.url("/log"));
        init.put("channel", "test");
        init.put("umAppKey", "key");
        assertEquals("ok", call(dart, "mix.galnetra.com/analytics", "init", init));
        assertEquals("ok", call(dart, "com.galnetra.magic/native_config", "initConfig", null));
        // The handler is installed only after MainActivity is set up, and nothing is recorded yet:
        // the click reaches Flutter only once the main looper has run for a second.
        listen(dart, FLUTTER_PUSH);
        assertTrue(received.isEmpty());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("onClickedPushNotification", received.get(0).method);
        assertEquals("{\"id\":\"7\"}", received.get(0).<String>argument("data"));

        // A second click while MainActivity exists is delivered as well, and both clicks produce
        // analytics records, the later one naming push and click.
        Robolectric.buildActivity(PushPopupActivity.class, notice).setup();
        ShadowLooper.idleMainLooper();
        assertEquals(2, received.size());
        List<String> records = server.await("/log", 2, 10000);
        assertEquals(2, records.size());
        assertTrue(records.get(1).contains("push") && records.get(1).contains("click"));
    }

    @Test
    public void viewIntentWithHostAndQuerySendsOnWebCall() {
        // The launch intent's onWebCall is still recorded, although listen runs after setup.
        ActivityController<MainActivity> main = start(new Intent(Intent.ACTION_VIEW, Uri.parse("xinjinrongmei://live?id=3")));
        listen(dart(main), FLUTTER_PUSH);
        // Of the https link and the two share links only one share call arrives, so two calls are
        // recorded in all; each carries the host as page and the raw query, e.g. live and id=3.
        main.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://route/page?file=a")));
        main.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("xinjinrongmei://share")));
        main.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("xinjinrongmei://share?a=b")));
        assertEquals(2, received.size());
        Map<?, ?> data = received.get(0).argument("data");
        assertEquals("onWebCall", received.get(0).method);
        assertEquals("live", data.get("page"));
        assertEquals("id=3", data.get("query"));
        assertEquals("share", ((Map<?, ?>) received.get(1).argument("data")).get("page"));
    }

    @Test
    public void sharedOrViewedContentIsCopiedThenOpenedInMainActivity() throws Exception {
        // The name contains a space and '#', so the expected route must carry the copy path
        // through Uri.encode.
        File source = new File(app.getFilesDir(), "clip #1.mp4");
        byte[] bytes = {1, 2, 3, 4};
        Files.write(source.toPath(), bytes);
        Uri uri = FileProvider.getUriForFile(app, app.getPackageName() + ".sharefileprovider", source);
        File copy = new File(app.getCacheDir(), "file_picker/clip #1.mp4");
        Intent send = new Intent(Intent.ACTION_SEND).setType("video/mp4").putExtra(Intent.EXTRA_STREAM, uri);
        Intent view = new Intent(Intent.ACTION_VIEW, uri);
        // Send, view, then send again: each round must copy the stream into the cache under
        // file_picker with the original name, then start MainActivity with the encoded path.
        for (Intent intent : new Intent[]{send, view, send}) {
            ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
            await(share::isFinishing);
            assertEquals("xinjinrongmei://route/materialUploadLocallySharedPage?file=" + Uri.encode(copy.getPath()),
                    nextStarted().getDataString());
            assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
            assertArrayEquals(bytes, Files.readAllBytes(copy.toPath()));
            // The next round writes zeros one byte longer under the same name (5 bytes, then 6),
            // so the third round proves an existing copy is overwritten rather than reused.
            Files.write(source.toPath(), bytes = new byte[bytes.length + 1]); // same name, new content
        }
        // a shared text carries no stream: no thread may die on it
        List<Throwable> died = new CopyOnWriteArrayList<>();
        // The default handler catches exceptions on any thread, including background ones the
        // activity may start; the old handler is restored before the assertion so a failure does
        // not leave it swapped.
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> died.add(e));
        Robolectric.buildActivity(ShareActivity.class, new Intent(Intent.ACTION_SEND).setType("text/plain")).setup();
        Thread.sleep(500);
        Thread.setDefaultUncaughtExceptionHandler(old);
        assertTrue(died.isEmpty());
    }

    private MethodCall request(String method) {
        // Waits for a recorded call whose method argument matches, then removes only the first
        // such call and keeps all others.
        await(() -> received.stream().anyMatch(c -> method.equals(c.argument("method"))));
        MethodCall call = received.stream().filter(c -> method.equals(c.argument("method"))).findFirst().get();
        received.remove(call);
        return call;
    }

    @Test
    public void storedLiveJobIsCheckedThenResumedOrStopped() {
        // Saved once before the loop, so both rounds start MainActivity with job 42 stored.
        PreferencesHelper.INSTANCE.saveJobId(42L, app);
        for (boolean ok : new boolean[]{true, false}) {
            DartExecutor dart = dart(start(new Intent(app, MainActivity.class)));
            listen(dart, TRANSFER);
            // MainActivity asks Flutter over the transfer channel whether the stored job is still
            // live; the reply must echo the request's id so it matches the pending request.
            MethodCall check = request("checkPushUrlState");
            Map<String, Object> response = new HashMap<>();
            response.put("id", check.argument("id"));
            response.put("result", "{\"isSuccess\":true,\"data\":{\"isRetry\":true,\"isPortrait\":false,"
                    + "\"jobId\":42,\"jobDetails\":{\"pushUrl\":\"rtmp://live/42\"}}}");
            call(dart, TRANSFER, "response", response);
            await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            // The first round confirms and expects LivePushActivity started for job 42; the second
            // cancels and expects a stopLive request for live 42.
            ShadowDialog.getLatestDialog().findViewById(ok ? R.id.tv_ok : R.id.tv_cancel).performClick();
            if (ok) {
                Intent live = nextStarted();
                assertEquals(LivePushActivity.class.getName(), live.getComponent().getClassName());
                assertEquals("rtmp://live/42", live.getStringExtra(LivePushControllerKt.KEY_PUSH_URL));
                assertEquals(42L, live.getLongExtra(LivePushControllerKt.KEY_ID, 0));
                assertFalse(live.getBooleanExtra(LivePushControllerKt.KEY_ORIENTATION, true));
            } else {
                assertEquals(42L, (long) request("stopLive").<Long>argument("liveId"));
            }
            // Clears the recorded dialogs, so the next round's wait does not see this round's
            // dialog still showing.
            ShadowDialog.reset();
        }
    }

    @Test
    public void pushToNativePageOpensTheLiveScreen() {
        DartExecutor dart = dart(start(new Intent(app, MainActivity.class)));
        HashMap<String, Object> info = new HashMap<>();
        info.put("pushUrl", "rtmp://live/5");
        // jobId is an Integer here; the test only requires that the started activity's id differs
        // from the -1 default.
        info.put("jobId", 5);
        HashMap<String, Object> args = new HashMap<>();
        args.put("info", info);
        Map<String, Object> page = new HashMap<>();
        page.put("pageUrl", OpenActivityConfigsKt.getACTIVITY_LIVE_PUSH());
        page.put("args", args);
        assertEquals("success", call(dart, "com.galnetra.magic/pridedex", "pushToNativePage", page));
        Intent live = nextStarted();
        assertEquals(LivePushActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("rtmp://live/5", live.getStringExtra(LivePushControllerKt.KEY_PUSH_URL));
        assertNotEquals(-1L, live.getLongExtra(LivePushControllerKt.KEY_ID, -1L));
    }
}
