/*
 * Robolectric tests for the share plugin, which drive it through its method channel as the Dart
 * side would. setUp builds a FlutterActivity and takes its engine's Dart executor. call packs
 * alternating keys and values into a map, and install registers a package with the shadow package
 * manager so the plugin sees the target app. The tests check three things: that shareInit
 * configures the share SDK, that a share goes out as an ACTION_SEND intent to the installed app
 * and replies only when that activity returns, and that isInstall follows the installed packages.
 */
package app.share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.umeng.socialize.PlatformConfig;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.dart.DartExecutor;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SharePluginTest {
    private static final String CHANNEL = "mix.galnetra.com/share";
    private Application app;
    private FlutterActivity activity;
    private DartExecutor dart;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(FlutterActivity.class).setup().get();
        dart = activity.getFlutterEngine().getDartExecutor();
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * keysAndValues must alternate a String key and its value; an odd length throws
     * ArrayIndexOutOfBoundsException.
     */
    private DartExecutor.Reply call(String method, Object... keysAndValues) {
        Map<String, Object> args = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            args.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return dart.invokePlatformMethod(CHANNEL, method, args);
    }

    private DartExecutor.Reply share(String platform, byte[] image) {
        // Every share uses the same title, content and url; only the platform and the image vary.
        return call("shareToPlatform", "platform", platform, "title", "Title", "content", "About", "url",
                "https://example.com/v/1", "image", image);
    }

    @Test
    public void shareInitConfiguresTheSdks() {
        DartExecutor.Reply reply = call("shareInit", "umengAppkey", "um", "wxAppKey", "wx", "wxAppSecret", "wxs",
                "dingAppKey", "ding", "qqAppKey", "qq", "qqAppSecret", "qqs");
        assertEquals("shareInitSuccess", reply.result);
        // The wxAppKey value must show up in the share SDK's PlatformConfig map.
        assertEquals("wx", PlatformConfig.configs.get("weixin.appId"));
    }

    @Test
    public void shareGoesToTheInstalledAppAndRepliesHowItEnded() {
        install("com.tencent.mm");
        DartExecutor.Reply reply = share("SharePlatformWeChat", null);
        // The reply stays pending while the target activity is open.
        assertFalse(reply.isDone());
        ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_SEND, sent.intent.getAction());
        assertEquals("com.tencent.mm", sent.intent.getPackage());
        assertEquals("Title", sent.intent.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text extra is the content and the url joined by a newline.
        assertEquals("About\nhttps://example.com/v/1", sent.intent.getStringExtra(Intent.EXTRA_TEXT));
        // With no image given, a thumbnail is still attached; bytes 1 to 3 reading "PNG" is the
        // PNG file signature.
        assertEquals("PNG", new String(sent.intent.getByteArrayExtra("thumbData"), 1, 3));
        shadowOf(activity).receiveResult(sent.intent, Activity.RESULT_OK, null);
        assertEquals("success", reply.result);

        // An image that is given is passed through unchanged as thumbData.
        reply = share("SharePlatformWeChat", new byte[]{1, 2, 3});
        sent = shadowOf(activity).getNextStartedActivityForResult();
        assertArrayEquals(new byte[]{1, 2, 3}, sent.intent.getByteArrayExtra("thumbData"));
        shadowOf(activity).receiveResult(sent.intent, Activity.RESULT_CANCELED, null);
        assertEquals("cancel", reply.result);

        // No package is installed for SharePlatformQQ, so the reply is error and no activity
        // starts.
        reply = share("SharePlatformQQ", null);
        assertEquals("error", reply.result);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // Copying the url needs no app: the url goes to the clipboard and the reply is success at
        // once.
        reply = share("SharePlatformCopyUrl", null);
        assertEquals("success", reply.result);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://example.com/v/1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void isInstallAsksThePackageManager() {
        install("com.alibaba.android.rimet");
        // Only the platform whose package is installed answers true.
        assertEquals(true, call("isInstall", "platform", "SharePlatformDingDing").result);
        assertEquals(false, call("isInstall", "platform", "SharePlatformQQ").result);
        assertEquals(false, call("isInstall", "platform", "SharePlatformWeibo").result);
    }
}
