/*
 * Robolectric tests of the analytics plugin, driven over its method channel on a real
 * FlutterEngine. Shadows record the app key and channel Umeng was configured with and each event
 * sent to it. A local PostReceiver server collects the JSON records the plugin posts to the log
 * server. The tests check the replies, the channel chosen for Umeng, each record's fields, that
 * app statistics reach both the log server and Umeng, and the error codes for bad arguments.
 */
package flutter.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Application;
import android.content.Context;

import androidx.collection.ArrayMap;

import com.galnetra.magic.app.statistics.StatisticsHelper;
import com.galnetra.magic.live.statistics.StatisticsUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugins.GeneratedPluginRegistrant;

import local.server.PostReceiver;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The real Umeng SDK is observed through shadows that keep what it was given; its init runs as well,
 * but takes only the first init of the process, which may be the share plugin's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FlutterAnalyticsPluginTest.Umeng.class, FlutterAnalyticsPluginTest.Mobclick.class})
public class FlutterAnalyticsPluginTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private PostReceiver logServer;
    private DartExecutor dart;

    @Implements(UMConfigure.class)
    public static class Umeng {
        /**
         * Overwritten on each init as "appKey/channel", so tests see the last init.
         */
        static String appKeyAndChannel;

        @Implementation
        protected static void init(Context context, String appKey, String channel, int type, String secret) {
            appKeyAndChannel = appKey + "/" + channel;
            // Calls through to the real UMConfigure.init, skipping this shadow, so getInitStatus
            // reflects a real init.
            reflector(UmengInit.class).init(context, appKey, channel, type, secret);
        }
    }

    // Reflector interface whose @Direct static init reaches the unshadowed UMConfigure method.
    @ForType(UMConfigure.class)
    interface UmengInit {
        @Static
        @Direct
        void init(Context context, String appKey, String channel, int type, String secret);
    }

    @Implements(MobclickAgent.class)
    public static class Mobclick {
        static final List<String> events = new ArrayList<>();

        @Implementation
        protected static void onEvent(Context context, String id, Map<String, String> map) {
            // Stores each event as its id followed by the map's toString, for example
            // "push_click{uid=, info={id=7}}".
            events.add(id + map);
        }
    }

    @Before
    public void setUp() throws Exception {
        // The list is static, so it is emptied before each test.
        Mobclick.events.clear();
        // A fresh local server for each test, closed in tearDown.
        logServer = new PostReceiver();
        FlutterEngine engine = new FlutterEngine(app);
        GeneratedPluginRegistrant.registerWith(engine);
        dart = engine.getDartExecutor();
    }

    @After
    public void tearDown() {
        logServer.close();
    }

    private DartExecutor.Reply call(String method, Object... keysAndValues) throws Exception {
        Map<String, Object> args = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            args.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        DartExecutor.Reply reply = dart.invokePlatformMethod(FlutterAnalyticsPlugin.CHANNEL_NAME, method, args);
        // Waits up to five seconds, because a reply may arrive after the call returns.
        assertTrue(reply.await(5000));
        return reply;
    }

    private void init() throws Exception {
        assertEquals("ok",
                call("init", "logServer", logServer.url("/log"), "channel", "dart", "umAppKey", "k1").result);
    }

    /** The records that reached the log server, each without its device id (checked) and time. */
    private List<JSONObject> records(int count) throws Exception {
        Object uuid = call("getUUID").result;
        List<JSONObject> records = new ArrayList<>();
        // Waits up to five seconds for count bodies posted to "/log"; the size check below catches
        // a short list.
        for (String body : logServer.await("/log", count, 5000)) {
            JSONObject record = new JSONObject(body);
            // remove checks that the device id equals getUUID's reply and strips it, so the rest
            // can be compared as fixed text.
            assertEquals(uuid, record.remove("device"));
            assertNotNull(record.remove("time"));
            records.add(record);
        }
        assertEquals(count, records.size());
        return records;
    }

    @Test
    public void getUuidRepliesTheSameDeviceIdEveryTime() throws Exception {
        Object uuid = call("getUUID").result;
        assertNotNull(uuid);
        assertEquals(uuid, call("getUUID").result);
    }

    @Test
    public void initConfiguresUmengWithThePackageChannelBeforeDartsChannel() throws Exception {
        init();
        // With no channel in the APK, Dart's "dart" channel is used.
        assertEquals("k1/dart", Umeng.appKeyAndChannel);
        assertTrue(UMConfigure.getInitStatus());

        // Builds a minimal APK whose zip comment is "store" and makes it the app's source. The
        // channel is then taken from that comment instead of from Dart.
        File apk = new File(app.getCacheDir(), "app.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.setComment("store");
        }
        app.getApplicationInfo().sourceDir = apk.getPath();
        init();
        assertEquals("k1/store", Umeng.appKeyAndChannel);
    }

    @Test
    public void eachRecordReachesTheLogServerWithTheValuesGiven() throws Exception {
        init();
        assertEquals("ok", call("recordPageStart", "pageName", "home", "prePageName", "splash", "uid", "u1").result);
        assertEquals("ok", call("recordPageStop", "pageName", "home", "duration", 1500, "uid", "u1").result);
        assertEquals("ok", call("recordProfileSignedIn", "provider", "google", "uid", "u1").result);
        assertEquals("ok", call("recordProfileSignedOff", "uid", "u1").result);
        assertEquals("ok", call("recordEvent", "key", "open", "properties", Map.of("category", "book"), "value", 3,
                "duration", 20L, "isImmediateReport", true).result);
        // Records come in posting order, and signedOff carries a null provider because none was
        // given.
        assertEquals("[{\"type\":\"pageStart\",\"pageName\":\"home\",\"prePageName\":\"splash\",\"uid\":\"u1\"}, "
                + "{\"type\":\"pageStop\",\"pageName\":\"home\",\"duration\":1500,\"uid\":\"u1\"}, "
                + "{\"type\":\"signedIn\",\"provider\":\"google\",\"uid\":\"u1\"}, "
                + "{\"type\":\"signedOff\",\"provider\":null,\"uid\":\"u1\"}, "
                + "{\"type\":\"event\",\"key\":\"open\",\"properties\":{\"category\":\"book\"},\"value\":3,"
                + "\"duration\":20,\"isImmediateReport\":true}]", records(5).toString());
    }

    @Test
    public void appStatisticsReachTheLogServerAndUmeng() throws Exception {
        StatisticsHelper.INSTANCE.initSHWAnalytics(app);
        init();
        StatisticsUtil.startLiveStatistics("L1", app);
        // Stopping with true is recorded as the "cancel" action type.
        StatisticsUtil.stopLiveStatistics(true, app);
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("category", "push");
        params.put("action", "click");
        params.put("info", "{id=7}");
        StatisticsHelper.INSTANCE.analytics("event", params, app);

        List<JSONObject> records = records(3);
        for (JSONObject record : records) {
            assertEquals("event", record.get("key"));
            // No uid was given, so every record carries an empty uid.
            assertEquals("", record.getJSONObject("data").get("uid"));
        }
        assertEquals("{\"liveId\":\"L1\"}", records.get(0).getJSONObject("data").get("info"));
        assertEquals("{\"actionType\":\"cancel\"}", records.get(1).getJSONObject("data").get("info"));
        assertEquals("push", records.get(2).getJSONObject("data").get("category"));
        // Umeng event ids join category and action with an underscore, as in live_enterLive and
        // push_click.
        assertEquals("[live_enterLive{uid=, info={\"liveId\":\"L1\"}}, live_stopLive{uid=, info={\"actionType\":"
                + "\"cancel\"}}, push_click{uid=, info={id=7}}]", Mobclick.events.toString());
    }

    @Test
    public void missingArgumentsAndFailuresReplyErrors() throws Exception {
        // A missing or empty required argument replies error code -1, with a message that names
        // the field.
        DartExecutor.Reply reply = call("recordPageStart", "prePageName", "home");
        assertEquals("-1", reply.errorCode);
        assertEquals("pageName must not empty", reply.errorMessage);
        assertEquals("pageName must not empty", call("recordPageStop", "pageName", "", "duration", 1).errorMessage);
        reply = call("recordPageStop", "pageName", "home");
        assertEquals("-1", reply.errorCode);
        assertEquals("duration must not null", reply.errorMessage);
        assertEquals("uid must not empty", call("recordProfileSignedIn", "provider", "google").errorMessage);
        assertEquals("uid must not empty", call("recordProfileSignedOff", "uid", "").errorMessage);
        assertEquals("key must not empty", call("recordEvent", "value", 1).errorMessage);
        // A null printLog makes init fail with code -2.
        assertEquals("-2", call("init", "logServer", logServer.url("/log"), "printLog", null).errorCode);
        // A method the plugin does not handle replies notImplemented.
        assertTrue(call("getDeviceId").notImplemented);
    }
}
