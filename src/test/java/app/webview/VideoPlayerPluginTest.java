/*
 * Robolectric tests for the video player plugin and its helper classes. They call the plugin
 * through the "mix.galnetra.com/videoPlayer" method channel of a FlutterEngine set up by
 * GeneratedPluginRegistrant. Most tests build a mix window JSON with one video view, invoke
 * methods, and check the replies and the events on each feature's own event channel. While
 * background work finishes, they idle the main looper with until. The areas covered are preview,
 * frame capture, audio extraction, covers, combining to a file, media facts, engine settings, SVG
 * rendering through a WebView, audio levels, PendingResult buffering, filter lists and ratio
 * crops.
 */
package app.webview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.webkit.WebView;

import com.galnetra.magic.view.MCrop;
import com.galnetra.magic.view.MFilter;
import com.galnetra.magic.view.MVideoView;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugins.GeneratedPluginRegistrant;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerPluginTest {
    private static final String CH = "mix.galnetra.com/videoPlayer";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private DartExecutor dart;
    private String media;
    private String missing;

    @Before
    public void setUp() throws Exception {
        // A bare engine with every registered plugin and no activity attached.
        FlutterEngine engine = new FlutterEngine(RuntimeEnvironment.getApplication());
        GeneratedPluginRegistrant.registerWith(engine);
        dart = engine.getDartExecutor();
        // media is an existing empty file; missing is a path in the same folder that is never
        // created, used for the failure cases.
        media = tmp.newFile("in.mp4").getPath();
        missing = tmp.getRoot() + "/missing.mp4";
    }

    /**
     * kv alternates String keys and values, and every method goes to the same channel, CH.
     */
    private DartExecutor.Reply call(String method, Object... kv) {
        Map<String, Object> args = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            args.put((String) kv[i], kv[i + 1]);
        }
        return dart.invokePlatformMethod(CH, method, args);
    }

    private static void assertReplied(DartExecutor.Reply reply) {
        // A reply counts only if it has arrived, carries no error code and was not notImplemented.
        assertTrue(reply.isDone() && reply.errorCode == null && !reply.notImplemented);
    }

    /** Idles the main looper until cond holds; fails after 10 s. */
    private static void until(BooleanSupplier cond) throws InterruptedException {
        // Each loop runs the pending main-looper tasks before checking cond. Results are posted to
        // that looper, so without idling cond would never change.
        long end = System.currentTimeMillis() + 10000;
        for (ShadowLooper.idleMainLooper(); !cond.getAsBoolean(); ShadowLooper.idleMainLooper()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    /** Waits for a worker's post to the main looper and runs it. */
    private static void runPosted() throws InterruptedException {
        // isIdle stays true until something is posted, so this spins in 5 ms steps; unlike until,
        // it has no timeout.
        while (ShadowLooper.shadowMainLooper().isIdle()) {
            Thread.sleep(5);
        }
        ShadowLooper.idleMainLooper();
    }

    private static String window(int width, int height, long duration, String mediaUrl) {
        // Builds a config plus one VIDEO view with id 1, an 8 by 8 crop, a layout width of 1, a 90
        // degree rotation and one filter named mono. For example, window(640, 360, 150, media)
        // gives a 640 by 360 window with duration 150.
        return "{\"config\":{\"width\":" + width + ",\"height\":" + height + ",\"duration\":" + duration
                + "},\"mediaViews\":[{\"type\":\"VIDEO\",\"viewId\":1,\"mediaUrl\":\"" + mediaUrl
                + "\",\"crop\":{\"width\":8,\"height\":8},\"layout\":{\"width\":1},\"rotation\":{\"degree\":90},"
                + "\"filters\":[{\"name\":\"mono\"}]}]}";
    }

    private static long textureId(DartExecutor.Reply created) {
        // create replies with a map whose "textureId" is a Long.
        return (Long) ((Map<?, ?>) created.result).get("textureId");
    }

    @Test
    public void previewPlaysAMixPerTexture() throws Exception {
        String w = window(640, 360, 150, media);
        long id = textureId(call("create", "window", w));
        // Dart listens only after the reply: initialized waits for it
        DartExecutor.Events events = dart.listen(CH + "/videoEvents" + id, null);
        // Each texture has its own event channel, named videoEvents plus its id. The first event
        // carries the window's duration, width and height from the JSON: 150, 640 and 360.
        assertEquals(Map.of("event", "initialized", "duration", 150L, "width", 640, "height", 360), events.events.get(0));

        assertReplied(call("seekTo", "textureId", id, "location", 100));
        // Straight after seeking, position reports the seek target.
        assertEquals(100L, call("position", "textureId", id).result);
        assertReplied(call("play", "textureId", id));
        // completed arrives later, as the second event after play.
        until(() -> events.events.size() == 2);
        assertEquals(Map.of("event", "completed"), events.events.get(1));

        // reset swaps in a 320 by 240 window with duration 900, paused at 50. Its reply holds the
        // new facts without an event key.
        Object reset = call("reset", "textureId", id, "window", window(320, 240, 900, media), "pause", true, "position", 50).result;
        assertEquals(Map.of("duration", 900L, "width", 320, "height", 240), reset);
        assertEquals(50L, call("position", "textureId", id).result);

        String image = "{\"type\":\"IMAGE\",\"viewId\":2,\"mediaUrl\":\"" + media + "\"}";
        List<String> subtitles = List.of("{\"viewId\":5,\"text\":\"hi\"}");
        // 4000000000 is beyond int range, so audio ids are longs; changeVolumes keys the same id
        // as a Long.
        List<String> audios = List.of("{\"audioId\":4000000000,\"mediaUrl\":\"" + media + "\"}");
        // Each row is a method name, an argument key and a value. Every call also gets textureId,
        // so pause and refresh write the same key twice with the same id.
        Object[][] edits = {{"setLooping", "looping", true}, {"pause", "textureId", id}, {"refresh", "textureId", id},
                {"resetSubtitles", "window", w}, {"resetSvgSubtitles", "window", w}, {"addAttachMediaView", "mediaView", image},
                {"setAttachMediaView", "mediaView", image}, {"delAttachMediaView", "mediaView", image},
                {"addAttachMediaViews", "mediaViewList", List.of(image)}, {"setAttachMediaViews", "mediaViewList", List.of(image)},
                {"delAttachMediaViews", "mediaViewList", List.of(image)}, {"addMixSubtitleViews", "mixSubtitleList", subtitles},
                {"setMixSubtitleViews", "mixSubtitleList", subtitles}, {"delMixSubtitleViews", "mixSubtitleList", subtitles},
                {"addAudios", "audioList", audios}, {"setAudios", "audioList", audios},
                {"changeVolumes", "volumeMap", Map.of(4_000_000_000L, 0.5)}, {"delAudios", "audioList", audios}};
        for (Object[] edit : edits) {
            assertReplied(call((String) edit[0], "textureId", id, edit[1], edit[2]));
        }

        // nextFrame is not handled by this plugin.
        assertTrue(call("nextFrame", "textureId", id).notImplemented);
        assertReplied(call("dispose", "textureId", id));
        // After dispose, play no longer knows the texture id.
        assertEquals("Unknown textureId", call("play", "textureId", id).errorCode);
        long other = textureId(call("create", "window", w));
        // init drops every open texture, so a texture created after the dispose is unknown
        // afterwards too.
        call("init");
        assertEquals("Unknown textureId", call("play", "textureId", other).errorCode);
    }

    @Test
    public void captureFrameRepliesAtOnceAndReportsByCaptureId() throws Exception {
        // The listener is opened before the captures so that both outcomes are received.
        DartExecutor.Events events = dart.listen(CH + "/captureFrame", null);
        String pic = tmp.getRoot() + "/frame.jpg";
        // captureId 7 reads the existing media and 8 reads the missing file; both write to the
        // same picUrl.
        for (int captureId = 7; captureId <= 8; captureId++) {
            assertReplied(call("captureFrame", "mediaUrl", captureId == 7 ? media : missing, "picUrl", pic, "position", 0,
                    "x", 0, "y", 0, "width", 64, "height", 36, "captureId", captureId));
        }
        // The two outcomes can arrive in either order, hence containsAll.
        until(() -> events.events.size() == 2);
        // captureId comes back as a Long although it was sent as an int.
        assertTrue(events.events.containsAll(List.of(Map.of("captureId", 7L, "snapshotUrl", pic, "event", "success"),
                Map.of("captureId", 8L, "snapshotUrl", pic, "event", "failure"))));
        assertTrue(new File(pic).exists());
    }

    @Test
    public void extractAudioReportsByIdentifier() throws Exception {
        String out = tmp.getRoot() + "/a.aac";
        // with no listener the outcome is dropped
        call("startExtractAudioWithId", "videoPath", media, "outputAudioPath", out, "cutStartTime", 0, "cutEndTime", 500, "identifier", 2);
        // Runs the first extraction's posted outcome, so it cannot reach the listener opened next.
        runPosted();
        DartExecutor.Events events = dart.listen(CH + "/audioExtractEvent", null);
        assertReplied(call("startExtractAudioWithId", "videoPath", media, "outputAudioPath", out,
                "cutStartTime", 0, "cutEndTime", 500, "identifier", 3));
        until(() -> events.events.size() == 1);
        // identifier 3 comes back as a Long, and it is the only event, so only the call made with
        // a listener was reported.
        assertEquals(Map.of("event", "audioExtract", "message", "success", "identifier", 3L), events.events.get(0));
        assertTrue(new File(out).exists());
    }

    @Test
    public void coverRepliesWhetherItWasMade() throws Exception {
        String cover = tmp.getRoot() + "/cover.jpg";
        // Both covers are made in the background, and their replies are awaited with until.
        DartExecutor.Reply made = call("makeCoverWithMixWindow", "window", window(640, 360, 1000, media), "outputPath", cover, "snapshotTime", 0);
        DartExecutor.Reply failed = call("makeCoverWithMixWindow", "window", window(640, 360, 1000, missing), "outputPath", cover + "2", "snapshotTime", 0);
        until(() -> made.isDone() && failed.isDone());
        assertEquals(true, made.result);
        // A missing source gives false rather than an error.
        assertEquals(false, failed.result);
        assertTrue(new File(cover).exists());
    }

    private List<Object> combine(String window, String out, boolean cancel) throws Exception {
        // combineCreate replies with the combine id, which also names the event channel.
        long id = (Long) call("combineCreate", "window", window, "combinePath", out).result;
        DartExecutor.Events events = dart.listen(CH + "/combineEvents" + id, null);
        // Idles the main looper for one PROGRESS_INTERVAL_MS of simulated time before any cancel
        // or wait.
        ShadowLooper.idleMainLooper(VideoPlayerPlugin.PROGRESS_INTERVAL_MS, TimeUnit.MILLISECONDS);
        if (cancel) {
            assertReplied(call("cancelCombine", "combineId", id));
        }
        List<Object> names = new ArrayList<>();
        // names is rebuilt on each poll because events keep arriving; the wait ends at the first
        // success or failure.
        until(() -> {
            names.clear();
            events.events.forEach(event -> names.add(((Map<?, ?>) event).get("event")));
            return names.contains("success") || names.contains("failure");
        });
        return names;
    }

    private static boolean logged(String tag, String prefix) {
        // True if any log line under tag starts with prefix.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.startsWith(prefix));
    }

    @Test
    public void combineReportsProgressAndFollowsTheEncodeSetting() throws Exception {
        String mix = window(640, 360, 1000, media);
        String out = tmp.getRoot() + "/hw.mp4";
        List<Object> names = combine(mix, out, false);
        assertEquals("initialized", names.get(0));
        assertTrue(names.contains("progress"));
        assertEquals("success", names.get(names.size() - 1));
        // With default settings, the combine logs combineByHWCodec rather than combineByFFmpeg and
        // logs memory under the plugin's own tag.
        assertTrue(new File(out).exists() && logged("MixVideoPlayer", "combineByHWCodec")
                && !logged("MixVideoPlayer", "combineByFFmpeg") && logged(VideoPlayerPlugin.TAG, "totalMemory:"));

        // Setting the shared-preference flag flutter.KEY_HW_ENCODE to false makes the next combine
        // log combineByFFmpeg.
        RuntimeEnvironment.getApplication().getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
                .edit().putBoolean("flutter.KEY_HW_ENCODE", false).commit();
        assertTrue(combine(mix, tmp.getRoot() + "/sw.mp4", false).contains("success"));
        assertTrue(logged("MixVideoPlayer", "combineByFFmpeg"));
        // Cancelling after one interval ends the stream with failure.
        assertTrue(combine(mix, tmp.getRoot() + "/c.mp4", true).contains("failure"));
    }

    @Test
    public void mediaFactsOfACombinedMix() throws Exception {
        String out = tmp.getRoot() + "/mix.mp4";
        combine(window(640, 360, 1000, media), out, false);
        // The combined file keeps the window's 640 by 360 size and its duration of 1000, with
        // rotation 0, no alpha and fps 0.
        assertEquals(Map.of("width", 640, "height", 360, "duration", 1000L, "rotation", 0, "alpha", false, "fps", 0),
                call("getMediaInfo", "mediaPath", out).result);
        assertEquals(1000L, call("getMediaDuration", "mediaUrl", out).result);
        // A missing file gives -1 instead of an error.
        assertEquals(-1L, call("getMediaDuration", "mediaUrl", missing).result);
    }

    @Test
    public void engineSettingsReply() {
        assertReplied(call("initMixConfig", "hwDecode", true, "hwEncode", true));
        assertReplied(call("initMixLog", "logDir", tmp.getRoot().getPath(), "logSuffix", ".log", "crashPath", tmp.getRoot().getPath()));
        assertEquals(true, call("setOrUpdateFontMap", "fontMap", Map.of("Sans", "/fonts/sans.ttf")).result);
        // setOrUpdateFontMap replies true even without a fontMap argument.
        assertEquals(true, call("setOrUpdateFontMap").result);
    }

    @Test
    public void svgRenderRepliesOncePageLoadedAndRunsScripts() throws Exception {
        WebView web = null;
        // reloadRender called before any initSvgRender stays pending.
        assertFalse(call("reloadRender", "renderUrl", "file:///render.html").isDone());
        for (String method : List.of("initSvgRender", "reloadRender")) {
            DartExecutor.Reply loaded = call(method, "renderUrl", "file:///render.html");
            assertFalse(loaded.isDone());
            web = SvgGenerator.Companion.getInstance().webview;
            // The reply comes only after the page-finished callback, which is fired by hand
            // through the shadow WebView.
            shadowOf(web).getWebViewClient().onPageFinished(web, "file:///render.html");
            assertEquals(true, loaded.result);
        }

        // createSvgFile evaluates the js argument and replies with the value handed to the
        // evaluation callback.
        DartExecutor.Reply svg = call("createSvgFile", "js", "render()");
        assertEquals("render()", shadowOf(web).getLastEvaluatedJavascript());
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("<svg/>");
        assertEquals("<svg/>", svg.result);
        // Without js, the reply comes at once and is null.
        DartExecutor.Reply noJs = call("createSvgFile");
        assertReplied(noJs);
        assertNull(noJs.result);

        String image = tmp.getRoot() + "/svg.png";
        DartExecutor.Reply drawn = call("captureSvgImage", "svgString", "<svg/>", "imagePath", image, "seekTime", 0);
        // An empty SVG string gives false.
        DartExecutor.Reply empty = call("captureSvgImage", "svgString", "", "imagePath", image + "2", "seekTime", 0);
        until(() -> drawn.isDone() && empty.isDone());
        assertEquals(true, drawn.result);
        assertEquals(false, empty.result);
    }

    @Test
    public void audioVolumesRepliesWhetherTheFileExistsThenSendsLevels() throws Exception {
        // A missing file answers false at once.
        assertEquals(false, call("getAudioVolumes", "audioPath", missing).result);
        File audio = tmp.newFile("a.wav");
        // 5000 zero bytes are enough to yield a non-empty array of levels.
        Files.write(audio.toPath(), new byte[5000]);
        // with no listener the levels are dropped
        assertEquals(true, call("getAudioVolumes", "audioPath", audio.getPath()).result);
        // Flushes the levels posted by the first call before any listener exists.
        runPosted();
        DartExecutor.Events events = dart.listen(CH + "/audioVolumesEvent", null);
        assertEquals(true, call("getAudioVolumes", "audioPath", audio.getPath()).result);
        until(() -> events.events.size() == 1);
        assertTrue(((double[]) events.events.get(0)).length > 0);
    }

    @Test
    public void pendingResultBuffersUntilListenedAndEndsTheStream() {
        PendingResult pending = new PendingResult();
        pending.success(1);
        // The error reaches the sink as the code and the message joined by ": ".
        pending.error("E", "m", null);
        DartExecutor.Events first = new DartExecutor.Events();
        pending.setDelegate(first);
        assertEquals(List.of(1), first.events);
        assertEquals(List.of("E: m"), first.errors);

        // With no delegate it buffers again. endOfStream is replayed as well, and success(3), sent
        // after it, is dropped.
        pending.setDelegate(null);
        pending.success(2);
        pending.endOfStream();
        pending.success(3);
        DartExecutor.Events later = new DartExecutor.Events();
        pending.setDelegate(later);
        assertEquals(List.of(2), later.events);
        assertTrue(later.ended);
    }

    @Test
    public void filtersAddedBeforeTheNativeViewStayInItsList() {
        // initNativeObject is never called here, so the filter list lives on the Java side only.
        MVideoView view = new MVideoView();
        MFilter mono = new MFilter();
        MFilter blur = new MFilter();
        view.addFilter(mono);
        view.addFilter(blur);
        assertEquals(List.of(mono, blur), view.getFilters());
        view.removeFilter(blur);
        assertEquals(List.of(mono), view.getFilters());
        // Removing a filter does not create its native object: the handle stays 0.
        assertEquals(0, blur.mNativeObject);
    }

    private static int[] rect(MCrop crop) {
        return new int[]{crop.getRx(), crop.getRy(), crop.getWidth(), crop.getHeight()};
    }

    @Test
    public void ratioCropIsTheLargestCenteredRectangle() {
        // 1:1 in 1920 by 1080 gives a 1080 square centred at x = (1920 - 1080) / 2 = 420.
        assertArrayEquals(new int[]{420, 0, 1080, 1080}, rect(MCrop.Ratio(1920, 1080, 1, 1)));
        // 16:9 in 1080 by 1920 gives width 1080 and height 1080 * 9 / 16 = 607.5, truncated to
        // 607. y is (1920 - 607) / 2 = 656.5, truncated to 656.
        assertArrayEquals(new int[]{0, 656, 1080, 607}, rect(MCrop.Ratio(1080, 1920, 16, 9)));
        // A 101:100 ratio in a 1000 square yields an all-zero rectangle.
        assertArrayEquals(new int[4], rect(MCrop.Ratio(1000, 1000, 101, 100)));

        MCrop plain = new MCrop(0, 0, 1600, 900);
        // resetRatio reports false for this 9:16 request at rotation 90 and true for the next two.
        assertFalse(plain.resetRatio(1080, 1920, 9, 16, 90));
        assertTrue(plain.resetRatio(1920, 1080, 16, 9, 0));
        assertTrue(plain.resetRatio(1920, 1080, 1, 1, 0));
        // Before initNativeObject, the rectangle stays as constructed despite the true results.
        assertArrayEquals(new int[]{0, 0, 1600, 900}, rect(plain));
        plain.initNativeObject();
        // Once a native object exists, the same 1:1 reset recomputes the 1080 square at x 420.
        assertTrue(plain.resetRatio(1920, 1080, 1, 1, 0));
        assertArrayEquals(new int[]{420, 0, 1080, 1080}, rect(plain));
    }
}
