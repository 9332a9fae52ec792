/*
 * Tests the "pridedex" utility plugin by sending method-channel calls to the engine of a
 * Robolectric FlutterActivity. Platform inputs come from Robolectric shadows: the media extractor,
 * media player, content resolver cursors, package manager and input method manager. The tests
 * check what the plugin writes back through those shadows, such as MediaStore and calendar
 * inserts, log lines, started intents and keyboard state. call turns an error reply into an
 * "error:<code>" string, so failures can be asserted like results. Unregistering the MediaStore
 * provider in setUp makes every media insert land in the shadow resolver's insert list, which
 * values reads by position.
 */
package pridedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.media.ExifInterface;
import android.media.MediaFormat;
import android.provider.CalendarContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.dart.DartExecutor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class FlutterMgcUtilPluginTest {
    /**
     * Method channel name. The music list comes back on CHANNEL + "/eventChannel".
     */
    private static final String CHANNEL = "com.galnetra.magic/pridedex";
    private FlutterActivity activity;
    private DartExecutor dart;
    private ShadowContentResolver resolver;

    @Before
    public void setUp() {
        // setup() runs the activity through its lifecycle, after which getFlutterEngine() returns
        // an engine.
        activity = Robolectric.buildActivity(FlutterActivity.class).setup().get();
        dart = activity.getFlutterEngine().getDartExecutor();
        resolver = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
        // MediaStore through the shadow resolver (it records rows, serves set cursors), not Robolectric's
        // FakeMediaProvider, which rejects the generic MIME types (image/*, audio/*) that the app inserts
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null);
    }

    /**
     * Builds the arguments from key/value pairs (even indexes are keys). After a reply arrives
     * within 5000, an error code becomes "error:" plus the code, e.g.
     * "error:NullPointerException".
     */
    private Object call(String method, Object... keyValues) throws Exception {
        Map<String, Object> args = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            args.put((String) keyValues[i], keyValues[i + 1]);
        }
        DartExecutor.Reply reply = dart.invokePlatformMethod(CHANNEL, method, args);
        assertTrue(reply.await(5000));
        return reply.errorCode != null ? "error:" + reply.errorCode : reply.result;
    }

    private File file(String name, byte[] bytes) throws Exception {
        // Writes into the app's files dir, where the plugin reads paths from.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    @Test
    public void getMediaInfoReadsVideoTrackAndImageExif() throws Exception {
        String video = file("clip.mp4", new byte[]{1}).getPath();
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 640, 360);
        // KEY_DURATION is in microseconds, so 12,345,678 is expected back as 12345 (milliseconds,
        // with the fraction dropped).
        format.setLong(MediaFormat.KEY_DURATION, 12_345_678L);
        format.setInteger(MediaFormat.KEY_ROTATION, 90);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        // The extractor serves this format for the path. The one-byte file only has to exist.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video), format, new byte[0]);
        Map<?, ?> info = (Map<?, ?>) call("getMediaInfo", "mediaPath", video, "isVideo", true);
        // Expected in the order height 360, width 640, rotation 90, duration 12345, fps 30.
        assertEquals(Arrays.asList(360, 640, 90, 12345, 30), Arrays.asList(info.get("height"),
                info.get("width"), info.get("rotation"), info.get("duration"), info.get("fps")));
        // a track without rotation or frame rate
        String plain = file("plain.mp4", new byte[]{1}).getPath();
        format = MediaFormat.createVideoFormat("video/avc", 8, 4);
        format.setLong(MediaFormat.KEY_DURATION, 2000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(plain), format, new byte[0]);
        info = (Map<?, ?>) call("getMediaInfo", "mediaPath", plain, "isVideo", true);
        // Missing rotation and frame-rate keys are reported as 0.
        assertEquals(Arrays.asList(0, 0), Arrays.asList(info.get("rotation"), info.get("fps")));

        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 4, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        String image = file("photo.jpg", jpeg.toByteArray()).getPath();
        ExifInterface exif = new ExifInterface(image);
        // EXIF orientation 6 is the standard code for a 90-degree rotation. Width and height are
        // still expected as stored, 8 and 4.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        info = (Map<?, ?>) call("getMediaInfo", "mediaPath", image, "isVideo", false);
        assertEquals(Arrays.asList(8, 4, 90),
                Arrays.asList(info.get("width"), info.get("height"), info.get("rotation")));
    }

    @Test
    public void saveToPhotoAlbumInsertsImageVideoAndAudioRows() throws Exception {
        File image = file("a.jpg", "pixels".getBytes());
        ByteArrayOutputStream copied = new ByteArrayOutputStream();
        // The shadow resolver hands out ids counting from 1 for inserted rows. Registering a
        // stream at ".../1" captures the bytes the plugin copies into the first inserted row.
        resolver.registerOutputStream(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath("1").build(), copied);
        assertEquals(1, call("saveToPhotoAlbumWithPath", "fileType", "image", "filePath", image.getPath()));
        assertEquals("pixels", copied.toString());
        // The display name is the source file's name.
        assertEquals("a.jpg", values(0).getAsString(MediaStore.Images.Media.DISPLAY_NAME));

        File video = file("b.mp4", new byte[]{1, 2});
        // The player shadow reports a duration of 5000 for the file, and the video row is expected
        // to carry it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        assertEquals(1, call("saveToPhotoAlbumWithPath", "fileType", "video", "filePath", video.getPath()));
        assertEquals(5000L, (long) values(1).getAsLong(MediaStore.Video.Media.DURATION));
        // Video rows get the fixed relative path "Movies/Folder".
        assertEquals("Movies/Folder", values(1).getAsString(MediaStore.Video.Media.RELATIVE_PATH));

        File audio = file("c.mp3", new byte[]{3});
        // Audio takes its duration from the "duration" argument rather than from a player.
        assertEquals(1, call("saveToPhotoAlbumWithPath", "fileType", "audio", "filePath", audio.getPath(),
                "duration", 3000));
        assertEquals(audio.getPath(), values(2).getAsString(MediaStore.Audio.Media.DATA));
        assertEquals(3000L, (long) values(2).getAsLong(MediaStore.Audio.Media.DURATION));
        // each row is inserted pending, before its bytes are copied in
        assertEquals(Arrays.asList(1, 1, 1), Arrays.asList(values(0).getAsInteger(MediaStore.MediaColumns.IS_PENDING),
                values(1).getAsInteger(MediaStore.MediaColumns.IS_PENDING), values(2).getAsInteger(MediaStore.MediaColumns.IS_PENDING)));
        // The audio file's path is also passed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(audio.getPath()));
    }

    /**
     * Index into every insert made so far in the test, in order: 0 image, 1 video, 2 audio in the
     * save test.
     */
    private ContentValues values(int insert) {
        return resolver.getInsertStatements().get(insert).getContentValues();
    }

    @Test
    public void getMusicListRepliesTrueThenSendsTheAudioRowsAsJson() throws Exception {
        RoboCursor cursor = new RoboCursor();
        // Column names as the plugin queries them. The JSON renames _id to id, _size to size and
        // _data to path.
        cursor.setColumnNames(Arrays.asList("_id", "title", "artist", "album", "duration", "_size", "_data"));
        cursor.setResults(new Object[][]{{1L, "Song", "Band", "LP", 1000L, 10L, "/music/song.mp3"}});
        resolver.setCursor(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cursor);
        // Listens before the call so that the event is not missed.
        DartExecutor.Events events = dart.listen(CHANNEL + "/eventChannel", null);
        // The method replies true at once. The list arrives later as one JSON string event.
        assertEquals(true, call("getMusicList"));
        long end = System.currentTimeMillis() + 5000;
        // Waits up to 5000, alternating a short wait on the events with idling the main looper
        // where the event is posted.
        while (events.events.isEmpty() && System.currentTimeMillis() < end) {
            events.await(1, 20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("[{\"id\":1,\"title\":\"Song\",\"artist\":\"Band\",\"album\":\"LP\",\"duration\":1000,"
                + "\"size\":10,\"path\":\"/music/song.mp3\"}]", events.events.get(0));
    }

    @Test
    public void subscribeLiveAddsEventWithReminderAndDeleteRemovesIt() throws Exception {
        RoboCursor calendars = new RoboCursor();
        // One calendar row whose value 3 must become the event's CALENDAR_ID.
        calendars.setResults(new Object[][]{{3L}});
        resolver.setCursor(CalendarContract.Calendars.CONTENT_URI, calendars);
        // Returns the new event's id as a String, used below for the reminder and the delete.
        String id = (String) call("subscribeLive", "liveStartTime", 1_800_000_000_000L,
                "liveEndTime", 1_800_003_600_000L, "liveTitle", "Live", "liveDescription", "d", "previousMinutes", 10);
        List<ContentValues> rows = new ArrayList<>();
        for (ShadowContentResolver.InsertStatement s : resolver.getInsertStatements()) {
            rows.add(s.getContentValues());
        }
        // The first insert is the event and the second its reminder.
        ContentValues event = rows.get(0), reminder = rows.get(1);
        assertEquals(3L, (long) event.getAsLong(CalendarContract.Events.CALENDAR_ID));
        assertEquals(1_800_000_000_000L, (long) event.getAsLong(CalendarContract.Events.DTSTART));
        assertEquals("Live", event.getAsString(CalendarContract.Events.TITLE));
        assertEquals(id, reminder.getAsString(CalendarContract.Reminders.EVENT_ID));
        assertEquals(10, (int) reminder.getAsInteger(CalendarContract.Reminders.MINUTES));

        assertEquals(true, call("deleteSubscribeLive", "eventId", id));
        // Deletes by the event URI with the id appended.
        assertEquals(CalendarContract.Events.CONTENT_URI + "/" + id, resolver.getDeletedUris().get(0).toString());
        // Without an eventId the delete replies false.
        assertEquals(false, call("deleteSubscribeLive"));
        // Calls lacking the title and end time, or the start and end times, reply false.
        assertEquals(false, call("subscribeLive", "liveStartTime", 0));
        assertEquals(false, call("subscribeLive", "liveTitle", "Live"));
    }

    @Test
    public void flutterLogWritesAtTheGivenLevel() throws Exception {
        // "loud" is not a level: it replies true but writes nothing, so five log lines are
        // expected.
        String[] levels = {"verbose", "debug", "info", "warn", "error", "loud"};
        for (String level : levels) {
            // The argument key is spelled "levle", as sent.
            assertEquals(true, call("flutterLog", "levle", level, "msg", level));
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("MAGIC_APP");
        assertEquals(5, logs.size());
        // Maps verbose..error to Log.VERBOSE..Log.ERROR, in the order sent.
        int[] types = {Log.VERBOSE, Log.DEBUG, Log.INFO, Log.WARN, Log.ERROR};
        for (int i = 0; i < 5; i++) {
            assertEquals(types[i], logs.get(i).type);
            assertEquals(levels[i], logs.get(i).msg);
        }
    }

    @Test
    public void showAndHideKeyboardGoThroughTheWindow() throws Exception {
        InputMethodManager imm = activity.getSystemService(InputMethodManager.class);
        // Both keyboard calls reply with a null result.
        assertNull(call("showKeyboard"));
        assertTrue(shadowOf(imm).isSoftInputVisible());
        assertNull(call("hideKeyboard"));
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void installApkAsksForThePermissionThenRetriesAndStartsTheInstaller() throws Exception {
        String apk = file("update.apk", new byte[]{4}).getPath();
        // With install permission off, the plugin first opens the unknown-sources settings for a
        // result.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(false);
        // The reply is "Success" even though the install waits on the settings result.
        assertEquals("Success", call("installApk", "filePath", apk, "appId", "com.galnetra.magic"));
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());

        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        // Granting the permission and returning RESULT_OK makes the plugin retry and start the
        // installer.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        // The file is exposed through a content URI whose authority is the appId plus
        // ".sharefileprovider".
        assertEquals("com.galnetra.magic.sharefileprovider", install.getData().getAuthority());
        assertEquals("update.apk", install.getData().getLastPathSegment());
        assertEquals("application/vnd.android.package-archive", install.getType());

        // With no filePath, the call fails with a NullPointerException error code.
        assertEquals("error:NullPointerException", call("installApk", "appId", "com.galnetra.magic"));
    }

    @Test
    public void pushToNativePageRunsTheRegisteredRoute() throws Exception {
        List<Object> opened = new ArrayList<>();
        // Kotlin function type, so the lambda returns Unit.INSTANCE.
        NativePageRegistry.Companion.register("test://page", (context, args) -> {
            opened.add(args);
            return Unit.INSTANCE;
        });
        HashMap<String, Object> args = new HashMap<>();
        args.put("roomId", 5);
        assertEquals("success", call("pushToNativePage", "pageUrl", "test://page", "args", args));
        // An unregistered URL still replies "success" but opens nothing, so only one call is
        // recorded.
        assertEquals("success", call("pushToNativePage", "pageUrl", "test://none", "args", args));
        assertEquals(Arrays.asList(args), opened);
    }
}
