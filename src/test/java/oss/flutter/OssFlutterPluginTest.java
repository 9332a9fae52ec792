/*
 * Tests the upload plugin's method channel through a Robolectric Flutter engine, against a local
 * ObjectStore server, for the two client types "oss" and "aws_s3". Each test first calls init with
 * a client id. That builds a model in OssUploader's or AwsClientHandler's ossMap and opens an
 * event channel named after the id. The test then sends upload, pause, resume or cancel calls and
 * waits for the onProgress, onUploadSuccess or onUploadFail events, idling the main looper where
 * they are posted. Holding the store's monitor keeps an upload blocked mid-way, so pause and
 * cancel reach a running transfer. setUp resets both handler singletons so that no model carries
 * over between tests.
 */
package oss.flutter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugins.GeneratedPluginRegistrant;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.function.BooleanSupplier;

import objectstore.ObjectStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class OssFlutterPluginTest {
    /**
     * Method channel name. init also derives each client's event channel from it by appending
     * "/UploadEvents_" and the id.
     */
    private static final String CHANNEL = "mix.galnetra.com/Oss";
    /**
     * Robolectric's application. Its files dir holds the generated upload files and the
     * "oss_record" directory checked after a pause.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A new server for each test, closed in tearDown. Its endpoint goes into every init, and its
     * get and lastHeaders show what the uploads sent.
     */
    private ObjectStore store;
    private DartExecutor dart;

    @Before
    public void setUp() throws Exception {
        store = new ObjectStore();
        FlutterEngine engine = new FlutterEngine(app);
        // Registers the generated plugins on the engine so that calls on CHANNEL reach a handler.
        GeneratedPluginRegistrant.registerWith(engine);
        dart = engine.getDartExecutor();
        // the handlers are singletons: let each test's application build its own
        OssUploader.setInstance(null);
        AwsClientHandler.instance = null;
    }

    @After
    public void tearDown() throws Exception {
        store.close();
    }

    /**
     * Reads the arguments as key/value pairs: even indexes are keys (cast to String) and odd
     * indexes are values. An odd count throws at keyValues[i + 1]. A repeated key keeps its last
     * value, and null values are kept, so "pathPrefix", null stores a null prefix.
     */
    private static Map<String, Object> args(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    private Object call(String method, Map<String, Object> args) throws Exception {
        // Waits up to 5000 for the reply, fails on a missing reply or any error code, and
        // otherwise returns the result.
        DartExecutor.Reply reply = dart.invokePlatformMethod(CHANNEL, method, args);
        assertTrue(reply.await(5000));
        assertNull(reply.errorCode);
        return reply.result;
    }

    private DartExecutor.Events init(String type, String id, Object... extra) throws Exception {
        // Both sets of key names (bucket/bucketName, accessKeyId/accessKey, pathPrefix/keyPrefix
        // and so on) are sent, so the same map serves either client type. The default prefix
        // "docs/" is why objects land at "docs/<id>.bin".
        Map<String, Object> args = args("type", type, "id", id, "endpoint", store.endpoint(), "bucket", "bkt",
                "bucketName", "bkt", "accessKeyId", "ak", "accessKeySecret", "sk", "accessKey", "ak", "secretKey", "sk",
                "pathPrefix", "docs/", "keyPrefix", "docs/", "protocol", "http", "isPathStyleAccess", true);
        // Extra pairs are added last, so they override the defaults, e.g. "pathPrefix", "dir".
        args.putAll(args(extra));
        assertEquals(true, call("init", args));
        // The event channel is listened to only after init replied true, i.e. after the model
        // exists.
        return dart.listen(CHANNEL + "/UploadEvents_" + id, null);
    }

    private Map<String, Object> file(String type, String id, int size) throws Exception {
        byte[] bytes = new byte[size];
        // Seeding with the size makes files of the same size hold the same bytes from run to run.
        new Random(size).nextBytes(bytes);
        File file = new File(app.getFilesDir(), id + ".bin");
        Files.write(file.toPath(), bytes);
        // The map doubles as the upload arguments: the object name is "<id>.bin" and the fileId
        // "f-<id>" is what onUploadSuccess must echo.
        return args("type", type, "id", id, "ossFileName", file.getName(), "filePath", file.getPath(), "fileId", "f-" + id);
    }

    private static byte[] bytes(Map<String, Object> file) throws Exception {
        return Files.readAllBytes(new File((String) file.get("filePath")).toPath());
    }

    /** Idles the main looper (where the events and S3 callbacks are posted) until the condition holds; bounded. */
    private static void until(BooleanSupplier condition, Object what) throws Exception {
        // Polls every 10 ms for at most 20000 ms. Each round idles the main looper first, so
        // events and callbacks posted there run before the condition is checked. On timeout the
        // AssertionError names what was awaited.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> await(DartExecutor.Events events, String event) throws Exception {
        // A one-slot array lets the lambda hand back the matching event.
        Map<String, Object>[] found = new Map[1];
        until(() -> {
            // Iterates a copy so that removing the match does not disturb the scan. Removing it
            // means a second await for the same name waits for a new event.
            for (Object e : new ArrayList<>(events.events)) {
                if (event.equals(((Map<String, Object>) e).get("event")) && events.events.remove(e)) {
                    found[0] = (Map<String, Object>) e;
                    return true;
                }
            }
            return false;
        }, event + " in " + events.events);
        return found[0];
    }

    private static TransferState state(OssModel s3) {
        // Null when the transfer utility has no transfer under the model's id.
        TransferObserver transfer = s3.getTransferUtility().getTransferById(s3.getTransferId());
        return transfer == null ? null : transfer.getState();
    }

    @Test
    public void initBuildsTheClientOfTheTypeAndOpensTheEventChannel() throws Exception {
        init("oss", "1");
        // A distinct id per type. The oss model lands in OssUploader's map and the s3 model in
        // AwsClientHandler's.
        init("aws_s3", "2");
        OssModel oss = OssUploader.getInstance().ossMap.get("1");
        OssModel s3 = AwsClientHandler.instance.ossMap.get("2");
        assertNotNull(oss.getClient());
        assertNotNull(oss.getEventSink());
        assertEquals(store.endpoint(), s3.getS3Client().getEndpoint());
        assertNotNull(s3.getEventSink());
    }

    @Test
    public void uploadPutsTheFileUnderThePrefixJoinedWithNoSeparatorAndReportsProgressThenSuccess() throws Exception {
        // Four runs: two types times two prefixes. The type is also the id, so the second init of
        // each type reuses the id.
        for (String type : new String[]{"oss", "aws_s3"}) {
            for (String prefix : new String[]{"dir", null}) {
                DartExecutor.Events events = init(type, type, "pathPrefix", prefix, "keyPrefix", prefix);
                Map<String, Object> file = file(type, type, 3000);
                call("upload", file);
                double progress = (Double) await(events, "onProgress").get("progress");
                // Progress must be a fraction in (0, 1], not a percentage.
                assertTrue(progress > 0 && progress <= 1);
                assertEquals("f-" + type, await(events, "onUploadSuccess").get("fileId"));
                // The key is the prefix and the file name with nothing between them: "dir" with
                // "oss.bin" gives "diross.bin", and a null prefix gives "oss.bin".
                assertArrayEquals(bytes(file), store.get("bkt", (prefix == null ? "" : prefix) + type + ".bin"));
            }
        }
    }

    // While a test holds the store's lock, the store answers no request: the uploads wait mid-way
    // (lastHeaders tells that a request has arrived).

    @Test
    public void pauseThenResumeFinishesTheUpload() throws Exception {
        DartExecutor.Events oss = init("oss", "o");
        Map<String, Object> ossFile = file("oss", "o", 600_000);
        // Both calls are sent while the store is blocked, so the pause reaches an upload that has
        // not finished.
        synchronized (store) {
            call("resumeUpload", ossFile);
            call("pause", ossFile);
        }
        assertEquals(true, await(oss, "onUploadFail").get("isCancelled"));
        // The paused resumable upload leaves its record directory under the files dir.
        assertTrue(new File(app.getFilesDir(), "oss_record").isDirectory());
        // Sent after the lock is released, so the resumed upload can complete.
        call("resume", ossFile);
        assertEquals("f-o", await(oss, "onUploadSuccess").get("fileId"));
        assertArrayEquals(bytes(ossFile), store.get("bkt", "docs/o.bin"));

        DartExecutor.Events s3 = init("aws_s3", "s");
        Map<String, Object> s3File = file("aws_s3", "s", 6_000_000);
        OssModel s3Model = AwsClientHandler.instance.ossMap.get("s");
        synchronized (store) {
            call("upload", s3File);
            // Waiting for IN_PROGRESS inside the lock makes the pause hit a running transfer, and
            // state() reads PENDING_PAUSE right after it.
            until(() -> state(s3Model) == TransferState.IN_PROGRESS, "the upload to start");
            call("pause", s3File);
            assertEquals(TransferState.PENDING_PAUSE, state(s3Model));
        }
        // the SDK pauses by interrupting its thread, which a blocked read can miss: then it completes
        until(() -> state(s3Model) != TransferState.PENDING_PAUSE, "the pause to settle");
        // Resumes whether the pause settled as paused or as completed.
        call("resume", s3File);
        assertEquals("f-s", await(s3, "onUploadSuccess").get("fileId"));
        assertArrayEquals(bytes(s3File), store.get("bkt", "docs/s.bin"));
    }

    @Test
    public void cancelStopsTheRunningUploads() throws Exception {
        DartExecutor.Events oss = init("oss", "o");
        synchronized (store) {
            call("upload", file("oss", "o", 600_000));
            // A non-null lastHeaders means the PUT has reached the blocked store, so the cancel
            // catches it mid-request.
            until(() -> store.lastHeaders != null, "the PUT");
            // Cancels by type and id only, without a fileId.
            call("cancelWithFileId", args("type", "oss", "id", "o"));
        }
        assertEquals(true, await(oss, "onUploadFail").get("isCancelled"));
        // After a cancel the oss model stays in the map, unlike the aws_s3 model after cancelAll,
        // checked below.
        assertNotNull(OssUploader.getInstance().ossMap.get("o"));

        init("aws_s3", "s");
        OssModel s3 = AwsClientHandler.instance.ossMap.get("s");
        synchronized (store) {
            call("upload", file("aws_s3", "s", 6_000_000));
            until(() -> state(s3) == TransferState.IN_PROGRESS, "the upload to start");
            call("cancelAll", args("type", "aws_s3"));
            // Either state is accepted, as the cancel may already have settled when it is read.
            assertTrue(state(s3) == TransferState.PENDING_CANCEL || state(s3) == TransferState.CANCELED);
        }
        assertTrue(AwsClientHandler.instance.ossMap.isEmpty());
        // Nothing was stored under the key, so the cancelled upload never finished.
        assertNull(store.get("bkt", "docs/s.bin"));
    }

    @Test
    public void aFailedUploadReportsWhyAndDropsItsModel() throws Exception {
        for (String type : new String[]{"oss", "aws_s3"}) {
            DartExecutor.Events events = init(type, "m");
            // "/missing" is a path with no file, so each upload must fail. The same id "m" is used
            // in both maps.
            call("upload", args("type", type, "id", "m", "ossFileName", "m.bin", "filePath", "/missing", "fileId", "f-m"));
            // The failure message must carry the path that could not be read.
            assertTrue(((String) await(events, "onUploadFail").get("errMsg")).contains("/missing"));
        }
        assertNull(OssUploader.getInstance().ossMap.get("m"));
        assertNull(AwsClientHandler.instance.ossMap.get("m"));
    }

    @Test
    public void ossSignsWithTheStsTokenUnlessStsIsOffAndThereIsNoToken() throws Exception {
        // Each row is {isStsEnabled, securityToken, expected x-oss-security-token header}: STS off
        // with no token sends no header, and STS off with a token, or on with one, sends "tok".
        Object[][] cases = {{false, null, null}, {false, "tok", "tok"}, {true, "tok", "tok"}};
        for (Object[] c : cases) {
            DartExecutor.Events events = init("oss", "c", "isStsEnabled", c[0], "securityToken", c[1]);
            call("upload", file("oss", "c", 10));
            await(events, "onUploadSuccess");
            // lastHeaders holds the headers of the request just completed by this case's upload.
            assertEquals(c[2], store.lastHeaders.get("x-oss-security-token"));
        }
    }
}
