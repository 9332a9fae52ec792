import android.app.Application;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.galnetra.magic.app.MainActivity;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: starts MainApplication, then MainActivity, under Robolectric, with the
 * privacy agreement recorded as the Flutter side records it, and prints what the Flutter side sees:
 * the channels that answer. Not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("FlutterSharedPreferences", 0).edit()
                .putBoolean("flutter.KEY_PRIVACY_AGREEMENT", true).commit();
        // Robolectric made the application before the agreement could be recorded: start it again.
        app.onCreate();
        for (int i = 0; i < 100 && PushServiceFactory.getCloudPushService().getDeviceId() == null; i++) {
            Thread.sleep(50);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DartExecutor dart = activity.getFlutterEngine().getDartExecutor();
        Object[][] calls = {
                {"com.galnetra.magic/native_push", "getDeviceId", null},
                {"mix.galnetra.com/analytics", "getUUID", null},
                {"mix.galnetra.com/videoPlayer", "getMediaDuration", Collections.singletonMap("mediaUrl", "missing.mp4")},
                {"mix.galnetra.com/share", "isInstall", Collections.singletonMap("platform", "SharePlatformWeChat")},
                {"com.galnetra.magic/pridedex", "flutterLog", Collections.singletonMap("msg", "started")},
                {"com.galnetra.magic/rtc", "isInCall", null},
        };
        System.out.println("Started " + activity.getClass().getName() + "; the Flutter side sees:");
        for (Object[] call : calls) {
            DartExecutor.Reply reply = dart.invokePlatformMethod((String) call[0], (String) call[1], call[2]);
            String answer = !reply.isDone() ? "(pending)" : reply.notImplemented ? "not implemented"
                    : reply.errorCode != null ? "error " + reply.errorCode + " " + reply.errorMessage : String.valueOf(reply.result);
            System.out.println("  " + call[0] + " " + call[1] + " -> " + answer);
        }
    }
}
