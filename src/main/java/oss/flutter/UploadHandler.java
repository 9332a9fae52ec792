/*
 * Defines the contract that upload backends expose to the Flutter side, and picks a backend by a
 * type string. Each backend reports upload results as event maps keyed by "event" and "fileId".
 * UploadCallbacks holds shared static versions of the reporting and URI methods. Those helpers
 * build the map on the calling thread, then post the delivery to the main looper. There the map
 * goes to the event sink held by the OssModel.
 */
package oss.flutter;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.FileProvider;

import io.flutter.plugin.common.BinaryMessenger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.util.HashMap;
import java.util.Objects;

public interface UploadHandler {
    //设置上传成功
    void setUploadSuccess(@NotNull OssModel ossModel);

    //设置上传失败
    void setUploadFail(@NotNull OssModel ossModel, @NotNull String errMsg, boolean isCancelled);

    //设置上传错误
    void setUploadError(@NotNull Exception e, @NotNull OssModel ossModel);

    //设置上传进度
    void setProgress(long currentSize, long totalSize, @NotNull OssModel ossModel);

    //初始化
    boolean init(@NotNull OssModel ossModel, @NotNull BinaryMessenger messenger);

    //获取通过路径获取uri
    @NotNull
    Uri getUriByPath(@NotNull Context context, @NotNull String path);

    //取消所有上传
    void cancelAll();

    //根据fileId取消上传
    void cancelWithFileId(@NotNull String fileId);

    /**
     * Unlike resume below, this variant requires a non-null filePath and fileId.
     */
    void resumeUpload(@NotNull String id, @NotNull String ossFileName, @NotNull String filePath, @NotNull String fileId);
    void resume(@NotNull String id, @NotNull String ossFileName, @Nullable String filePath, @Nullable String fileId);
    void upload(@NotNull String id, @NotNull String ossFileName, @NotNull String filePath, @NotNull String fileId);

    void pause(@NotNull String id, @NotNull String ossFileName);


    /**
     * Interface fields are implicitly public static final, so every caller shares this one factory
     * singleton.
     */
    @NotNull
    static HandlerFactory factory = HandlerFactory.INSTANCE;

    final class HandlerFactory {
        public static final HandlerFactory INSTANCE = new HandlerFactory();

        @Nullable
        public final UploadHandler createHandler(@NotNull Context context, @Nullable String type) {
            if (Objects.equals(type, "aws_s3")) {
                return AwsClientHandler.Companion.getInstance(context);
            } else {
                return OssUploader.Companion.getInstance(context);
            }
        }
    }

    static final class UploadCallbacks {
        public static void setUploadFail(@NotNull final UploadHandler handler, @NotNull final OssModel ossModel, @NotNull String errMsg, final boolean isCancelled) {
            // Failure events carry errMsg and an isCancelled flag, so the Dart side can tell a
            // user cancel from a real failure.
            final HashMap<String, Object> eventMap = new HashMap<>();
            eventMap.put("event", "onUploadFail");
            eventMap.put("fileId", ossModel.getFileId());
            eventMap.put("errMsg", errMsg);
            eventMap.put("isCancelled", isCancelled);
            (new Handler(Looper.getMainLooper())).post(new Runnable() {
                public final void run() {
                    // Failures are sent through success() as ordinary events, so listeners branch
                    // on the "event" value rather than on the stream's error channel.
                    ossModel.getEventSink().success(eventMap);
                }
            });
        }

        public static void setUploadError(@NotNull final UploadHandler handler, @NotNull Exception e, @NotNull final OssModel ossModel) {
            final HashMap<String, Object> eventMap = new HashMap<>();
            // Errors reuse the onUploadFail event name but omit isCancelled. String.valueOf turns
            // a null exception message into the text "null" instead of storing null.
            eventMap.put("event", "onUploadFail");
            eventMap.put("fileId", ossModel.getFileId());
            eventMap.put("errMsg", String.valueOf(e.getMessage()));
            (new Handler(Looper.getMainLooper())).post(new Runnable() {
                public final void run() {
                    ossModel.getEventSink().success(eventMap);
                }
            });
        }

        public static void setUploadSuccess(@NotNull final UploadHandler handler, @NotNull final OssModel ossModel) {
            final HashMap<String, Object> eventMap = new HashMap<>();
            eventMap.put("event", "onUploadSuccess");
            eventMap.put("fileId", ossModel.getFileId());
            (new Handler(Looper.getMainLooper())).post(new Runnable() {
                public final void run() {
                    ossModel.getEventSink().success(eventMap);
                }
            });
        }

        public static void setProgress(@NotNull final UploadHandler handler, long currentSize, long totalSize, @NotNull final OssModel ossModel) {
            final HashMap<String, Object> eventMap = new HashMap<>();
            eventMap.put("event", "onProgress");
            eventMap.put("fileId", ossModel.getFileId());
            double current = (double) currentSize;
            double total = (double) totalSize;
            // Progress is sent as a fraction from 0 to 1; for example, 512 of 2048 bytes gives
            // 0.25. With double division, a totalSize of 0 yields NaN or Infinity rather than
            // throwing.
            double progress = current / total;
            eventMap.put("progress", progress);
            (new Handler(Looper.getMainLooper())).post(new Runnable() {
                public final void run() {
                    ossModel.getEventSink().success(eventMap);
                }
            });
        }

        @NotNull
        public static Uri getUriByPath(@NotNull UploadHandler handler, @NotNull Context context, @NotNull String path) {
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(context, context.getApplicationInfo().packageName + ".sharefileprovider", new File(path));
                return uri;
            } else {
                uri = Uri.fromFile(new File(path));
                return uri;
            }
        }
    }
}
