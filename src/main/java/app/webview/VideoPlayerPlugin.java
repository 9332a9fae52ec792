/*
 * onMethodCall handles global commands itself and passes every other method name to
 * handlePlayerCall for the session named by the call's textureId. Sessions live in players from
 * "create" until "dispose", "init" or engine detach. Native jobs run on new threads or the
 * TaskExecutor pool and return to the main looper through postToMainThread before they touch a
 * sink or a Result. Per-player events go through a PendingResult, so events sent before Dart
 * listens are kept; the capture, extraction, volume and combine sinks are plain fields, and events
 * arriving while a sink is null are dropped.
 */
package app.webview;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.LongSparseArray;
import android.view.Surface;
import android.webkit.ValueCallback;

import com.google.gson.Gson;
import com.galnetra.magic.MAudio;
import com.galnetra.magic.MWindow;
import com.galnetra.magic.MagicCombine;
import com.galnetra.magic.MagicJni;
import com.galnetra.magic.MagicPreview;
import com.galnetra.magic.MediaInfo;
import com.galnetra.magic.util.Logger;
import com.galnetra.magic.util.MagicUtil;
import com.galnetra.magic.view.MMediaView;
import com.galnetra.magic.view.MMixSubtitleView;
import com.galnetra.mix.videoplayer.MContext;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;
import io.flutter.view.TextureRegistry;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Flutter plugin behind the "mix.galnetra.com/videoPlayer" channels. It keeps one PlayerSession per
 * Flutter texture and runs one-off native jobs (frame capture, audio extraction, combine) on
 * worker threads. Results from those jobs come back as events on separate event channels.
 */
public class VideoPlayerPlugin implements FlutterPlugin, MethodCallHandler {
    public static final String TAG = VideoPlayerPlugin.class.getSimpleName();

    /**
     * Set on attach and static so PlayerSession and background jobs can reach it; memory logging,
     * combine preferences and SVG rendering all read it.
     */
    public static Context appContext;

    public FlutterPlugin.FlutterPluginBinding pluginBinding;

    /**
     * Set while Dart listens on the captureFrame channel and null otherwise; capture results that
     * arrive while it is null are dropped.
     */
    public EventChannel.EventSink captureFrameSink;

    /**
     * Serves both as the memory-log period and as the pause before a finished combine detaches its
     * event channel.
     */
    public static final long PROGRESS_INTERVAL_MS = 3000;
    /**
     * No-arg Handler, so it is bound to the looper of the thread that constructs the plugin; it
     * carries the memory-logging loop, which combine completion clears.
     */
    public Handler mainHandler = new Handler();
    public static final int MAX_RETRY_COUNT = 10;

    static {
        // Loads the native "mix" library once, when this class is initialized.
        System.loadLibrary("mix");
    }

    /**
     * One player per Flutter texture: it owns the texture entry, the Surface built on it, the
     * native preview that renders into that surface, and the player's own event channel.
     */
    public static class PlayerSession {
        public final TextureRegistry.SurfaceTextureEntry textureEntry;
        public final EventChannel eventChannel;
        public Surface surface;
        public MagicPreview preview;
        public MWindow window;
        /**
         * Buffers events such as "initialized" that are sent during construction, before Dart has
         * started listening.
         */
        public PendingResult eventSink = new PendingResult();
        public boolean ready = false;
        /**
         * Read only by play(), so a change takes effect on the next play call.
         */
        public boolean looping = false;

        /**
         * Parses the window JSON, builds the player and also answers the "create" call with the
         * texture id, so result is completed inside this constructor.
         */
        public PlayerSession(
                Context context,
                EventChannel eventChannel,
                TextureRegistry.SurfaceTextureEntry textureEntry,
                String mixContext,
                MethodChannel.Result result) {
            this.eventChannel = eventChannel;
            this.textureEntry = textureEntry;
            window = MContext.toMContext(mixContext).toWindow();
            setupPlayer(eventChannel, textureEntry, result);
        }

        /**
         * 设置播放器相关
         */
        private void setupPlayer(EventChannel eventChannel, TextureRegistry.SurfaceTextureEntry textureEntry, MethodChannel.Result result) {
            // Listening attaches the Dart sink to the buffer, which replays anything queued;
            // cancelling detaches it, so later events queue again.
            eventChannel.setStreamHandler(
                    new EventChannel.StreamHandler() {
                        @Override
                        public void onListen(Object o, EventChannel.EventSink es) {
                            eventSink.setDelegate(es);
                        }

                        @Override
                        public void onCancel(Object o) {
                            eventSink.setDelegate(null);
                        }
                    });

            surface = new Surface(textureEntry.surfaceTexture());
            preview =
                    new MagicPreview(
                            surface,
                            window,
                            new MagicPreview.RenderCallback() {
                                @Override
                                public void onStop() {
                                    // Posted to the main looper, so the sink is only used from
                                    // there.
                                    runOnMainThread(() -> {
                                        Map<String, Object> event = new HashMap<>();
                                        event.put("event", "completed");
                                        eventSink.success(event);
                                    });
                                }

                                @Override
                                public void onPause() {

                                }

                                @Override
                                public void onPlay() {

                                }
                            });

            // Sent before the reply below, so the event is already queued when Dart learns the
            // texture id and subscribes.
            sendInitialized();

            Map<String, Object> reply = new HashMap<>();
            reply.put("textureId", textureEntry.id());
            result.success(reply);
        }

        /**
         * Duration comes from the preview, while width and height come from the parsed window's
         * config.
         */
        private void sendInitialized() {
            Map<String, Object> event = new HashMap<>();
            event.put("event", "initialized");
            event.put("duration", preview.totalDuration());
            event.put("width", window.getConfig().getWidth());
            event.put("height", window.getConfig().getHeight());

            eventSink.success(event);
        }

        public void play() {
            // The current looping flag is handed to the preview on each play.
            preview.play(looping);
        }

        public void pause() {
            preview.pause();
        }

        public void nextFrame() {
            preview.nextFrame();
        }

        public void previousFrame() {
            preview.preFrame();
        }

        public void refresh() {
            preview.refresh();
        }

        public long getDuration() {
            return preview.totalDuration();
        }

        public long getPosition() {
            return preview.curPosition();
        }

        public void setLooping(boolean value) {
            looping = value;
        }

        public void seekTo(int location) {
            preview.seek(location);
        }

        /**
         * 重置播放器
         */
        public void resetPlayer(MWindow window, long position, boolean pause) {
            // Reuses the existing surface, so the texture id and event channel stay the same while
            // the content changes.
            preview.reset(surface, position, window, pause);
        }

        /**
         * 重置字幕
         */
        public void resetSubtitles(MWindow window) {
            preview.resetSubtitles(window);
        }

        public void resetSvgSubtitles(MWindow window) {
            preview.resetSvgSubtitles(window);
        }

        /**
         * 更改音量
         */
        public void changeVolumes(Map<Long, Double> volumes) {
            // The preview takes floats, so each Double from Dart is narrowed, for example 0.75
            // becomes 0.75f, under the same key.
            Map<Long, Float> floatVolumes = new HashMap<>();
            for (Map.Entry<Long, Double> entry : volumes.entrySet()) {
                floatVolumes.put(entry.getKey(), entry.getValue().floatValue());
            }
            preview.setVolumeChange(floatVolumes);
        }

        /**
         * 增加媒体附加层
         */
        public void addAttachMediaView(MMediaView view) {
            preview.addAttachMediaView(view);
        }

        public void setAttachMediaView(MMediaView view) {
            preview.setAttachMediaView(view);
        }

        public void removeAttachMediaView(MMediaView view) {
            preview.delAttachMediaView(view);
        }

        /**
         * 增加混合字幕组件层
         */
        public void addMixSubtitleView(MMixSubtitleView view) {
            preview.addMixSubtitleView(view);
        }

        public void setMixSubtitleView(MMixSubtitleView view) {
            preview.setMixSubtitleView(view);
        }

        public void removeMixSubtitleView(MMixSubtitleView view) {
            preview.delMixSubtitleView(view);
        }

        /**
         * 增加音轨
         */
        public void addAudio(MAudio audio) {
            preview.addAudio(audio);
        }

        public void setAudio(MAudio audio) {
            preview.setAudio(audio);
        }

        public void removeAudio(MAudio audio) {
            preview.delAudio(audio);
        }

        /**
         * Stops playback first, then releases the texture and detaches the stream handler, and
         * only then frees the surface and the native preview. Stop and release are skipped when
         * preview is null.
         */
        public void release() {
            if (preview != null) {
                preview.stop();
            }
            textureEntry.release();
            eventChannel.setStreamHandler(null);
            if (surface != null) {
                surface.release();
            }
            if (preview != null) {
                preview.release();
            }
        }
    }

    /**
     * Receives audio extraction results while Dart listens; while it is null those results are
     * dropped.
     */
    public EventChannel.EventSink audioExtractSink;

    /**
     * Total memory is fetched once and cached in totalMemory, where -1 means not yet fetched. A
     * null info skips the log line.
     */
    private void logMemoryUsage() {
        MemoryUtil.MemoryInfo memoryInfo = MemoryUtil.getMemoryInfo(appContext);
        if (totalMemory == -1) {
            totalMemory = MemoryUtil.getTotalMemory();
        }
        if (memoryInfo != null)
            Logger.i(TAG, "totalMemory:" + totalMemory + "   deviceAvailMem:" + memoryInfo.deviceAvailMem + "   appUseMem:" + memoryInfo.appUsedMem + "  appDistributMem:" + memoryInfo.appAllocatedMem);
    }

    public long totalMemory = -1;
    /**
     * Reposts itself every PROGRESS_INTERVAL_MS, so once started it keeps logging until
     * mainHandler's queue is cleared at the end of a combine.
     */
    public Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            logMemoryUsage();
            mainHandler.postDelayed(this, PROGRESS_INTERVAL_MS);
        }
    };

    /**
     * Sessions keyed by texture id; an entry exists from "create" until "dispose", "init" or
     * engine detach.
     */
    public final LongSparseArray<PlayerSession> players = new LongSparseArray<>();
    /**
     * Running combine jobs keyed by the millisecond timestamp returned to Dart; entries are
     * removed on completion or by cancelCombine.
     */
    public final LongSparseArray<MagicCombineHolder> combines = new LongSparseArray<>();

    /**
     * Receives the double[] of volumes from getAudioVolumes while Dart listens.
     */
    public EventChannel.EventSink audioVolumesSink;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        pluginBinding = binding;
        appContext = pluginBinding.getApplicationContext();
        Logger.initLog(appContext);
        // All control comes through this one method channel; results of background jobs go out on
        // the three event channels registered below.
        MethodChannel methodChannel = new MethodChannel(binding.getFlutterEngine().getDartExecutor(), "mix.galnetra.com/videoPlayer");
        methodChannel.setMethodCallHandler(this);

        EventChannel captureFrameEventChannel = new EventChannel(
                binding.getFlutterEngine().getDartExecutor(), "mix.galnetra.com/videoPlayer/captureFrame");
        // Each event channel's sink is kept only between onListen and onCancel.
        captureFrameEventChannel.setStreamHandler(new EventChannel.StreamHandler() {
            @Override
            public void onListen(Object o, EventChannel.EventSink events) {
                captureFrameSink = events;
            }

            @Override
            public void onCancel(Object o) {
                captureFrameSink = null;
            }
        });

        EventChannel audioEventChannel = new EventChannel(
                binding.getFlutterEngine().getDartExecutor(), "mix.galnetra.com/videoPlayer/audioExtractEvent");
        audioEventChannel.setStreamHandler(new EventChannel.StreamHandler() {
            @Override
            public void onListen(Object o, EventChannel.EventSink events) {
                audioExtractSink = events;
            }

            @Override
            public void onCancel(Object o) {
                audioExtractSink = null;
            }
        });

        EventChannel audioVolumesChannel = new EventChannel(
                binding.getFlutterEngine().getDartExecutor(), "mix.galnetra.com/videoPlayer/audioVolumesEvent");
        audioVolumesChannel.setStreamHandler(new EventChannel.StreamHandler() {
            @Override
            public void onListen(Object o, EventChannel.EventSink events) {
                audioVolumesSink = events;
            }

            @Override
            public void onCancel(Object o) {
                audioVolumesSink = null;
            }
        });

    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        // Releases every player session; combine jobs in combines are not touched here.
        detachPlayers();
    }

    private void detachPlayers() {
        releaseAllPlayers();
    }

    /**
     * Static so the static PlayerSession class can post to the main thread.
     */
    public static void runOnMainThread(Runnable runnable) {
        postToMainThread(runnable);
    }

    private void releaseAllPlayers() {
        // Releases each session before clearing the map, so every native player and texture is
        // freed, not just forgotten.
        for (int i = 0; i < players.size(); i++) {
            players.valueAt(i).release();
        }
        players.clear();
    }

    /**
     * 音轨相关
     */
    private void getAudioVolumes(MethodCall call, Result result) {
        // The call is answered at once with whether the file exists; the volumes themselves arrive
        // later as an event.
        String audioPath = call.argument("audioPath");
        if (!new File(audioPath).exists()) {
            result.success(false);
            return;
        }
        result.success(true);
        // Runs on the shared pool, unlike the other jobs here, which start their own threads. If
        // the pool rejects the task, no event is sent.
        TaskExecutor.execute(() -> {

            double[] volumes = MagicJni.getVolumes(audioPath);
            postToMainThread(() -> {
                if (audioVolumesSink != null) {
                    audioVolumesSink.success(volumes);
                }
            });
        });
    }

    @Override
    public void onMethodCall(MethodCall call, Result result) {
        // A null renderer fails every method with no_activity before any dispatch.
        TextureRegistry textures = pluginBinding.getFlutterEngine().getRenderer();
        if (textures == null) {
            result.error("no_activity", "video_player plugin requires a foreground activity", null);
            return;
        }
        switch (call.method) {
            case "init":
                // Releases every existing session.
                releaseAllPlayers();
                break;
            case "create":
                // Each player gets its own texture and an event channel named after the texture
                // id; for example, id 3 gives ".../videoEvents3".
                TextureRegistry.SurfaceTextureEntry handle = textures.createSurfaceTexture();
                EventChannel eventChannel =
                        new EventChannel(pluginBinding.getFlutterEngine().getDartExecutor(), "mix.galnetra.com/videoPlayer/videoEvents" + handle.id());

                String mixContext = call.argument("window").toString();
                // The constructor replies to result with the texture id, and the session is stored
                // under that same id.
                PlayerSession player = new PlayerSession(appContext, eventChannel, handle, mixContext, result);
                players.put(handle.id(), player);
                break;
            case "captureFrame":
                String mediaUrl = call.argument("mediaUrl");
                String picUrl = call.argument("picUrl");
                long position = ((Number) call.argument("position")).longValue();
                int width = ((Number) call.argument("width")).intValue();
                int height = ((Number) call.argument("height")).intValue();
                int x = ((Number) call.argument("x")).intValue();
                int y = ((Number) call.argument("y")).intValue();
                long captureId = ((Number) call.argument("captureId")).longValue();
                // The call completes at once. The outcome is reported on the captureFrame channel,
                // tagged with captureId so Dart can match it to its request.
                result.success(null);


                CaptureFrameTask captureTask = new CaptureFrameTask(this,
                        mediaUrl,
                        picUrl,
                        position,
                        x,
                        y,
                        width,
                        height,
                        captureId
                );
                // One new thread per capture, outside the TaskExecutor pool.
                new Thread(captureTask).start();

                break;
            case "startExtractAudioWithId":
                String videoPath = call.argument("videoPath");
                String outputAudioPath = call.argument("outputAudioPath");
                long cutStartTime = ((Number) call.argument("cutStartTime")).longValue();
                long cutEndTime = ((Number) call.argument("cutEndTime")).longValue();
                long identifier = ((Number) call.argument("identifier")).longValue();
                // Replies before extraction starts; the later audioExtract event carries
                // identifier so Dart can match results to requests.
                result.success(null);
                Runnable extractTask = () -> {
                    boolean success = MagicJni.extractAudio(videoPath, outputAudioPath, cutStartTime, cutEndTime);
                    postToMainThread(() -> {
                        Map<String, Object> event = new HashMap<>();
                        event.put("event", "audioExtract");
                        event.put("message", success ? "success" : "failure");
                        event.put("identifier", identifier);
                        if (audioExtractSink != null) {
                            audioExtractSink.success(event);
                        }
                    });
                };
                new Thread(extractTask).start();
                break;
            case "makeCoverWithMixWindow":
                String json = call.argument("window");
                // Parsed on the calling thread, before the worker starts.
                MWindow window = MContext.toMContext(json).toWindow();
                String outputPath = call.argument("outputPath");
                long snapshotTime = ((Number) call.argument("snapshotTime")).longValue();
                Runnable coverTask = () -> {
                    boolean flag = MagicJni.captureFrame(window, outputPath, snapshotTime);
                    // Unlike the event-based jobs, this reply is held until the native capture
                    // finishes and is then sent from the main thread.
                    postToMainThread(() -> result.success(flag));
                };
                new Thread(coverTask).start();
                break;
            case "combineCreate":
                String windowJson = call.argument("window").toString();
                MWindow combineWindow = MContext.toMContext(windowJson).toWindow();
                String combinePath = call.argument("combinePath").toString();
                // The timestamp serves as the combine id, the key in combines and the suffix of
                // its event channel name.
                final long id = System.currentTimeMillis();
                MagicCombineHolder holder = new MagicCombineHolder(new MagicCombine());
                combines.append(id, holder);
                EventChannel combineEventChannel =
                        new EventChannel(pluginBinding.getFlutterEngine().getDartExecutor(), "mix.galnetra.com/videoPlayer/combineEvents" + id);
                combineEventChannel.setStreamHandler(new EventChannel.StreamHandler() {
                    @Override
                    public void onListen(Object o, EventChannel.EventSink events) {
                        holder.eventSink = events;
                    }

                    @Override
                    public void onCancel(Object o) {
                        holder.eventSink = null;
                    }
                });
                // Dart gets the id before the job starts and uses it to subscribe to
                // "combineEvents" plus the id.
                result.success(id);
                // Starts the periodic memory log, which runs until the combine completes.
                mainHandler.postDelayed(pollRunnable, PROGRESS_INTERVAL_MS);
                Runnable combineTask = () -> {
                    // Sent only if Dart is already listening. Combine events are not buffered, so
                    // an event sent before Dart listens is lost.
                    postToMainThread(() -> {
                        if (holder.eventSink != null) {
                            Map<String, Object> event = new HashMap<>();
                            event.put("event", "initialized");
                            holder.eventSink.success(event);
                        }
                    });
                    // Each progress report is posted to the main thread and forwarded only while
                    // the sink is set.
                    MagicCombine.ProgressCallback callback = progress -> {
                        postToMainThread(() -> {
                            if (holder.eventSink != null) {
                                Map<String, Object> event = new HashMap<>();
                                event.put("event", "progress");
                                event.put("progress", progress);
                                holder.eventSink.success(event);
                            }
                        });
                    };
                    holder.combine.registProgressCallback(callback);
                    // Reads the key that Flutter's shared_preferences plugin writes under its
                    // "flutter." prefix; hardware encoding is used unless Dart stored false.
                    SharedPreferences pref = appContext.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
                    boolean isHwEncode = pref.getBoolean("flutter.KEY_HW_ENCODE", true);
                    // Holds the start time, so each log line prints the elapsed milliseconds.
                    long cost = System.currentTimeMillis();
                    final MagicCombine.CombineStatus status;
                    if (isHwEncode) {
                        status =
                                holder.combine.combineByHWCodec(combineWindow, combinePath);
                        Logger.i("MixVideoPlayer", "combineByHWCodec combine cost:" + (System.currentTimeMillis() - cost));
                    } else {
                        status = holder.combine.combine(combineWindow, combinePath);
                        Logger.i("MixVideoPlayer", "combineByFFmpeg combine cost:" + (System.currentTimeMillis() - cost));
                    }
                    postToMainThread(() -> {
                        // Removed on the main thread before the final event is sent, so a later
                        // cancelCombine for this id finds nothing and does nothing.
                        combines.delete(id);
                        // Removes every pending message on mainHandler, including each posted
                        // pollRunnable, which ends the memory logging.
                        mainHandler.removeCallbacksAndMessages(null);
                        if (holder.eventSink != null) {
                            Map<String, Object> event = new HashMap<>();
                            // Any status other than SUCCESS is reported as "failure".
                            event.put(
                                    "event",
                                    status == MagicCombine.CombineStatus.SUCCESS ? "success" : "failure");
                            holder.eventSink.success(event);
                        }
                    });
                    // The wait gives the completion event posted above time to be delivered before
                    // the channel's handler is removed; an interrupt only shortens the wait.
                    try {
                        Thread.sleep(PROGRESS_INTERVAL_MS);
                    } catch (InterruptedException e) {
                    }
                    combineEventChannel.setStreamHandler(null);
                };
                new Thread(combineTask).start();
                break;
            case "cancelCombine":
                long combineId = ((Number) call.argument("combineId")).longValue();
                // An unknown or already finished id does nothing beyond the reply.
                MagicCombineHolder magicCombineHolder = combines.get(combineId);
                if (magicCombineHolder != null)
                    magicCombineHolder.combine.cancelCombine();
                combines.delete(combineId);
                result.success(null);
                break;
            case "getMediaInfo":
                String mediaPath = call.argument("mediaPath");
                // Runs synchronously on the platform thread, so the reply waits for the native
                // probe.
                MediaInfo mediaInfo = MagicJni.getMediaInfo(mediaPath);
                Map<String, Object> map = new HashMap<>();
                map.put("width", mediaInfo.getWidth());
                map.put("height", mediaInfo.getHeight());
                map.put("duration", mediaInfo.getDuration());
                map.put("rotation", mediaInfo.getRotation());
                map.put("alpha", mediaInfo.isAlpha());
                map.put("fps", mediaInfo.getFps());
                result.success(map);
                break;
            case "getMediaDuration":
                String mediaUrl2 = call.argument("mediaUrl");
                // Also synchronous; the native result is returned as is.
                result.success(MagicJni.getMediaDuration(mediaUrl2));
                break;
            case "initMixConfig":
                boolean hwDecode = call.argument("hwDecode");
                boolean hwEncode = call.argument("hwEncode");
                // Only hwDecode is passed to initMix; combine takes its encoder choice from shared
                // preferences.
                MagicJni.initMix(hwDecode);
                result.success(null);
                break;
            case "initMixLog":
                MagicJni.initCLog(call.argument("logDir"), call.argument("logSuffix"), call.argument("crashPath"));
                result.success(null);
                break;
            case "initSvgRender":
                String renderUrl = call.argument("renderUrl");
                // The reply is deferred until the renderer reports that it has finished
                // initializing.
                SvgGenerator.Companion.getInstance().initSvgRender(appContext, renderUrl, new SvgGenerator.InitFinishListener() {
                    @Override
                    public void onInitFinish() {
                        result.success(true);
                    }
                });
                break;
            case "reloadRender":
                String renderUrl2 = call.argument("renderUrl");
                // As with initSvgRender, the reply waits for the listener.
                SvgGenerator.Companion.getInstance().reloadRender(appContext, renderUrl2, new SvgGenerator.InitFinishListener() {
                    @Override
                    public void onInitFinish() {
                        result.success(true);
                    }
                });
                break;
            case "captureSvgImage":
                String svgString = call.argument("svgString");
                String imagePath = call.argument("imagePath");
                long seekTime = ((Number) call.argument("seekTime")).longValue();
                Runnable svgTask = new Runnable() {
                    @Override
                    public void run() {
                        boolean flag = MagicJni.captureSvgImage(svgString, imagePath, seekTime);
                        // Reply sent from the main thread after the native capture returns on the
                        // worker.
                        runOnMainThread(() -> result.success(flag));
                    }
                };
                new Thread(svgTask).start();
                break;
            case "createSvgFile":
                evaluateJavascript(call, result);
                break;
            case "setOrUpdateFontMap":
                Map<String, String> fontMap = call.argument("fontMap");
                // A null or empty map skips the native call, but the call still returns true.
                if (fontMap != null && fontMap.size() > 0) {
                    MagicJni.setFontMap(fontMap);
                }
                result.success(true);
                break;
            case "getAudioVolumes":
                getAudioVolumes(call, result);
                break;
            default:
                // Any other method is a player command. The textureId argument selects the
                // session, and an unknown id fails with "Unknown textureId".
                long textureId = ((Number) call.argument("textureId")).longValue();
                PlayerSession player2 = players.get(textureId);
                if (player2 == null) {
                    result.error(
                            "Unknown textureId",
                            "No video player associated with texture id " + textureId,
                            null);
                    return;
                }
                handlePlayerCall(call, result, textureId, player2);
        }
    }

    /**
     * Runs the native capture on the calling thread, blocking it, then posts a success or failure
     * event that echoes captureId and picUrl back to Dart.
     */
    public void captureFrameAsync(String mediaUrl,
                                  String picUrl,
                                  long position,
                                  int x,
                                  int y,
                                  int width,
                                  int height,
                                  long captureId
    ) {
        boolean success = MagicJni.captureFrame(mediaUrl, picUrl, position, x, y, width, height);
        postToMainThread(
                () -> {
                    if (captureFrameSink != null) {
                        Map<String, Object> event = new HashMap<>();
                        event.put("captureId", captureId);
                        event.put("snapshotUrl", picUrl);
                        event.put("event", success ? "success" : "failure");
                        captureFrameSink.success(event);
                    }
                });
    }


    /**
     * Builds a fresh main-looper Handler on each call, so it can be used from any thread.
     */
    public static void postToMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * 控制播放
     */
    private void handlePlayerCall(
            MethodCall call,
            Result result,
            long textureId,
            PlayerSession player) {
        // Every listed branch replies once; names not listed fall through to notImplemented.
        switch (call.method) {
            case "setLooping":
                // Only stores the flag; a session that is already playing keeps its previous
                // looping mode until play is called again.
                player.setLooping(call.argument("looping"));
                result.success(null);
                break;
            case "play":
                player.play();
                result.success(null);
                break;
            case "pause":
                player.pause();
                result.success(null);
                break;
            case "seekTo":
                int location = ((Number) call.argument("location")).intValue();
                player.seekTo(location);
                result.success(null);
                break;
            case "position":
                result.success(player.getPosition());
                break;

            case "reset":
                String context = call.argument("window").toString();
                MWindow window = MContext.toMContext(context).toWindow();
                boolean pause = call.argument("pause");
                long position = ((Number) call.argument("position")).longValue();
                // The reply holds the preview's new duration and the new window's size, so Dart
                // can resize without waiting for an event.
                player.resetPlayer(window, position, pause);
                Map<String, Object> map = new HashMap<>();
                map.put("duration", player.getDuration());
                map.put("width", window.getConfig().getWidth());
                map.put("height", window.getConfig().getHeight());
                result.success(map);
                break;
            case "resetSubtitles":
                String reSubtitleContext = call.argument("window");
                MWindow reSubtitles = MContext.toMContext(reSubtitleContext).toWindow();
                player.resetSubtitles(reSubtitles);
                result.success(null);
                break;
            case "resetSvgSubtitles":
                String resetSvgContext = call.argument("window");
                MWindow reSvgSubtitles = MContext.toMContext(resetSvgContext).toWindow();
                player.resetSvgSubtitles(reSvgSubtitles);
                result.success(null);

                break;
            case "changeVolumes":
                Map<Long, Double> volume = call.argument("volumeMap");
                player.changeVolumes(volume);
                result.success(null);
                break;

            case "addAttachMediaView":
                String mediaViewJson = call.argument("mediaView");
                // Media views are decoded by MagicUtil, while subtitles and audios below are
                // decoded with Gson.
                player.addAttachMediaView(MagicUtil.toMMediaView(mediaViewJson));
                result.success(null);

                break;
            case "addAttachMediaViews":
                List<String> mediaViews = call.argument("mediaViewList");
                // Each JSON entry is applied in list order; an empty list only replies.
                for (String json : mediaViews) {
                    player.addAttachMediaView(MagicUtil.toMMediaView(json));
                }
                result.success(null);
                break;
            case "setAttachMediaView":
                player.setAttachMediaView(MagicUtil.toMMediaView(call.argument("mediaView")));
                result.success(null);
                break;
            case "setAttachMediaViews":
                List<String> mediaViews1 = call.argument("mediaViewList");
                for (String json : mediaViews1) {
                    player.setAttachMediaView(MagicUtil.toMMediaView(json));
                }
                result.success(null);
                break;
            case "delAttachMediaView":
                player.removeAttachMediaView(MagicUtil.toMMediaView(call.argument("mediaView")));
                result.success(null);
                break;
            case "delAttachMediaViews":
                List<String> mediaViews2 = call.argument("mediaViewList");
                for (String json : mediaViews2) {
                    player.removeAttachMediaView(MagicUtil.toMMediaView(json));
                }
                result.success(null);
                break;

            case "addMixSubtitleViews":
                List<String> subtitles = call.argument("mixSubtitleList");
                for (String json : subtitles) {
                    MMixSubtitleView view = new Gson().fromJson(json, MMixSubtitleView.class);
                    player.addMixSubtitleView(view);
                }
                result.success(null);
                break;
            case "setMixSubtitleViews":
                List<String> subtitles2 = call.argument("mixSubtitleList");
                for (String json : subtitles2) {
                    MMixSubtitleView view = new Gson().fromJson(json, MMixSubtitleView.class);
                    player.setMixSubtitleView(view);
                }
                result.success(null);
                break;
            case "delMixSubtitleViews":
                List<String> subtitles3 = call.argument("mixSubtitleList");
                for (String json : subtitles3) {
                    MMixSubtitleView view = new Gson().fromJson(json, MMixSubtitleView.class);
                    player.removeMixSubtitleView(view);
                }
                result.success(null);
                break;


            case "addAudios":
                List<String> audios1 = call.argument("audioList");
                for (String json : audios1) {
                    MAudio audio = new Gson().fromJson(json, MAudio.class);
                    player.addAudio(audio);
                }
                result.success(null);
                break;
            case "setAudios":
                List<String> audios2 = call.argument("audioList");
                for (String json : audios2) {
                    MAudio audio = new Gson().fromJson(json, MAudio.class);
                    player.setAudio(audio);
                }
                result.success(null);
                break;
            case "delAudios":
                List<String> audios3 = call.argument("audioList");
                for (String json : audios3) {
                    MAudio audio = new Gson().fromJson(json, MAudio.class);
                    player.removeAudio(audio);
                }
                result.success(null);
                break;

            case "refresh":
                player.refresh();
                result.success(null);
                break;
            case "dispose":
                // Releases native resources before the map entry is dropped; later calls with this
                // id get "Unknown textureId".
                player.release();
                players.remove(textureId);
                result.success(null);
                break;


            default:
                result.notImplemented();
                break;
        }
    }

    private void evaluateJavascript(MethodCall call, Result result) {
        String javascript = call.argument("js");
        // A missing script is answered with null rather than an error.
        if (javascript == null) {
            result.success(null);
        } else {
            // The reply is sent when the generator hands back the script's result string.
            SvgGenerator.Companion.getInstance().generator(
                    appContext,
                    javascript, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            result.success(value);
                        }
                    }
            );
        }
    }
}
