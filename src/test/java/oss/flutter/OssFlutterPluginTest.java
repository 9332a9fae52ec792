package oss.flutter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugins.GeneratedPluginRegistrant;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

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
    private static final String CHANNEL = "mix.galnetra.com/Oss";
    private final Application app = RuntimeEnvironment.getApplication();
    private ObjectStore store;
    private DartExecutor dart;

    @Before
    public void setUp() throws Exception {
        store = new ObjectStore();
        FlutterEngine engine = new FlutterEngine(app);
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

    private static Map<String, Object> args(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    private Object call(String method, Map<String, Object> args) throws Exception {
        DartExecutor.Reply reply = dart.invokePlatformMethod(CHANNEL, method, args);
        assertTrue(reply.await(5000));
        assertEquals(null, reply.errorCode);
        return reply.result;
    }

    private DartExecutor.Events init(String type, String id, Object... extra) throws Exception {
        Map<String, Object> args = args("type", type, "id", id, "endpoint", store.endpoint(), "bucket", "bkt",
                "bucketName", "bkt", "accessKeyId", "ak", "accessKeySecret", "sk", "accessKey", "ak", "secretKey", "sk",
                "pathPrefix", "docs/", "keyPrefix", "docs/", "protocol", "http", "isPathStyleAccess", true);
        args.putAll(args(extra));
        assertEquals(true, call("init", args));
        return dart.listen(CHANNEL + "/UploadEvents_" + id, null);
    }

    private Map<String, Object> file(String type, String id, String name, int size) throws Exception {
        byte[] bytes = new byte[size];
        new Random(size).nextBytes(bytes);
        File file = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return args("type", type, "id", id, "ossFileName", name, "filePath", file.getPath(), "fileId", "f-" + id);
    }

    private static byte[] bytes(Map<String, Object> file) throws Exception {
        return java.nio.file.Files.readAllBytes(new File((String) file.get("filePath")).toPath());
    }

    /** Idles the main looper (where the events are posted) until the event comes; bounded. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> await(DartExecutor.Events events, String event) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            for (Object e : new ArrayList<>(events.events)) {
                if (event.equals(((Map<String, Object>) e).get("event"))) {
                    events.events.remove(e);
                    return (Map<String, Object>) e;
                }
            }
            events.await(events.events.size() + 1, 20);
        }
        throw new AssertionError(event + " never came: " + events.events);
    }

    @Test
    public void initBuildsTheClientOfTheTypeAndOpensTheEventChannel() throws Exception {
        init("oss", "1");
        init("aws_s3", "2");
        OssModel oss = OssUploader.getInstance().ossMap.get("1");
        OssModel s3 = AwsClientHandler.instance.ossMap.get("2");
        assertNotNull(oss.getClient());
        assertNotNull(oss.getEventSink());
        assertEquals(store.endpoint(), s3.getS3Client().getEndpoint());
        assertNotNull(s3.getEventSink());
    }

    @Test
    public void uploadPutsTheFileUnderThePrefixAndReportsProgressThenSuccess() throws Exception {
        for (String type : new String[]{"oss", "aws_s3"}) {
            DartExecutor.Events events = init(type, type);
            Map<String, Object> file = file(type, type, type + ".bin", 3000);
            call("upload", file);
            double progress = (Double) await(events, "onProgress").get("progress");
            assertTrue(progress > 0 && progress <= 1);
            assertEquals("f-" + type, await(events, "onUploadSuccess").get("fileId"));
            assertArrayEquals(bytes(file), store.get("bkt", "docs/" + type + ".bin"));

            events = init(type, type);
            file.put("filePath", "/missing/" + type);
            call("upload", file);
            assertNotNull(await(events, "onUploadFail").get("errMsg"));
        }
    }
}
