/*
 * Uploads local files to object storage for a Flutter plugin, keeping one OssModel per upload id
 * in a concurrent map. init builds a client and credential provider for a model, stores the model
 * under its id and opens an event channel whose sink the model keeps. upload and resumeUpload look
 * the model up by id, start an asynchronous put or resumable upload and store the returned task on
 * the model. Progress and results go through UploadHandler.UploadCallbacks; success, error and
 * non-cancel failure drop the model from the map, so that id needs init again, while a cancel
 * keeps it for a later resume.
 */
package oss.flutter;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;
import com.alibaba.sdk.android.oss.model.ResumableUploadResult;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class OssUploader implements UploadHandler {
    /**
     * Overwritten on every Companion.getInstance call, so it holds the most recent context passed
     * there or to setAppContext.
     */
    @Nullable
    public static Context appContext;
    /**
     * Volatile so the double-checked lock in Companion.getInstance sees a fully constructed
     * instance.
     */
    public static volatile OssUploader instance;
    @NotNull
    public static final OssUploader.Companion Companion = new OssUploader.Companion();
    public final Context context;
    @NotNull
    public final String TAG;
    /**
     * Upload id to model; filled by init and emptied by success, error, non-cancel failure and
     * cancelAll, so a lookup miss means the id was never initialised or has already finished.
     */
    public ConcurrentHashMap<String, OssModel> ossMap;

    /**
     * Kept for the files directory and for content Uri lookup on newer Android versions.
     */
    public OssUploader(Context context) {
        this.context = context;
        this.TAG = "OssClientHandler";
        this.ossMap = new ConcurrentHashMap<>();
    }

    public static final void setAppContext(Context value) {
        appContext = value;
    }

    public static final Context getAppContext() {
        return appContext;
    }

    public static final OssUploader getInstance() {
        return instance;
    }

    @NotNull
    public final String getTAG() {
        return this.TAG;
    }

    public static final void setInstance(OssUploader uploader) {
        instance = uploader;
    }

    @Override
    public void resume(@NotNull String id, @NotNull String ossFileName, @Nullable String filePath, @Nullable String fileId) {
        // Rejects a null path or file id up front because resumeUpload takes only non-null
        // arguments.
        if (filePath == null) {
            throw new NullPointerException();
        }
        if (fileId == null) {
            throw new NullPointerException();
        }
        resumeUpload(id, ossFileName, filePath, fileId);
    }

    @Override
    public void upload(@NotNull String id, @NotNull String ossFileName, @NotNull String filePath, @NotNull String fileId) {
        final OssModel ossModel = this.ossMap.get(id);
        // An unknown id makes the call a silent no-op: no request is built and no event is sent.
        if (ossModel == null) {
            return;
        }
        ossModel.setFileId(fileId);
        // The prefix is joined as is, e.g. prefix "docs/" and name "a.png" give key "docs/a.png";
        // no separator is added.
        if (ossModel.getPathPrefix() != null) {
            ossFileName = ossModel.getPathPrefix() + ossFileName;
        }

        PutObjectRequest request;
        // Android 10 and later read the file through a content Uri
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            Uri uri = this.getUriByPath(this.context, filePath);
            request = new PutObjectRequest(ossModel.getBucket(), ossFileName, uri);
        } else {
            request = new PutObjectRequest(ossModel.getBucket(), ossFileName, filePath);
        }

        // Byte counts are forwarded unchanged to the shared progress handler for this model.
        request.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public final void onProgress(PutObjectRequest progressRequest, long currentSize, long totalSize) {
                OssUploader.this.setProgress(currentSize, totalSize, ossModel);
            }
        });

        try {
            OSSClient client = ossModel.getClient();
            // With no client on the model the task becomes null and no callback fires, so the
            // caller hears nothing back.
            ossModel.setTask(client != null ? client.asyncPutObject(request, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(@Nullable PutObjectRequest completedRequest, @Nullable PutObjectResult result) {
                    OssUploader.this.setUploadSuccess(ossModel);
                }

                @Override
                public void onFailure(@Nullable PutObjectRequest failedRequest, @Nullable ClientException clientException, @Nullable ServiceException serviceException) {
                    // Both messages are joined with three spaces, and an absent one prints as
                    // "null", e.g. "timeout   null".
                    String errorMsg = (clientException != null ? clientException.getMessage() : null) + "   " + (serviceException != null ? serviceException.getMessage() : null);
                    // Only the client exception can mark a cancel; setUploadFail then keeps the
                    // model so the same id can be resumed.
                    boolean isCancelled = clientException != null && Boolean.TRUE.equals(clientException.isCanceledException());
                    OssUploader.this.setUploadFail(ossModel, errorMsg, isCancelled);
                }
            }) : null);
        } catch (Exception e) {
            // Failures thrown while starting the task are reported as errors, and setUploadError
            // drops the model.
            e.printStackTrace();
            setUploadError(e, ossModel);
        }
    }

    @Override
    @NotNull
    public Uri getUriByPath(@NotNull Context context, @NotNull String filePath) {
        return UploadHandler.UploadCallbacks.getUriByPath(this, context, filePath);
    }

    @Override
    public void setProgress(long currentSize, long totalSize, @NotNull OssModel ossModel) {
        UploadHandler.UploadCallbacks.setProgress(this, currentSize, totalSize, ossModel);
    }

    @Override
    public boolean init(@NotNull final OssModel ossModel, @NotNull BinaryMessenger messenger) {
        OSSCredentialProvider credentialProvider = null;
        // The plain key provider is used only when STS is off and the token is null or empty;
        // every other case, including STS off with a token present, uses the STS token provider.
        if (!ossModel.isStsEnabled()) {
            CharSequence securityToken = ossModel.getSecurityToken();
            if (securityToken == null || securityToken.length() == 0) {
                credentialProvider = new OSSPlainTextAKSKCredentialProvider(ossModel.getAccessKeyId(), ossModel.getAccessKeySecret());
            }
        }
        if (credentialProvider == null) {
            credentialProvider = new OSSStsTokenCredentialProvider(ossModel.getAccessKeyId(), ossModel.getAccessKeySecret(), ossModel.getSecurityToken());
        }

        // The client gets the context held by OssClientConfig, not this uploader's own context.
        ossModel.setClient(new OSSClient(OssClientConfig.INSTANCE.getContext(), ossModel.getEndpoint(), credentialProvider));
        // Initialising an id again replaces the earlier model, and any task still running stays
        // attached to the old one.
        this.ossMap.put(ossModel.getId(), ossModel);
        // One channel per id keeps the events of concurrent uploads apart; the model has a sink
        // only after the Dart side starts listening.
        String channelName = "mix.galnetra.com/Oss/UploadEvents_" + ossModel.getId();
        EventChannel eventChannel = new EventChannel(messenger, channelName);
        eventChannel.setStreamHandler(new EventChannel.StreamHandler() {
            @Override
            public void onListen(@Nullable Object arguments, @Nullable EventChannel.EventSink events) {
                ossModel.setEventSink(events);
            }

            @Override
            public void onCancel(@Nullable Object arguments) {
            }
        });
        // Returns true on every path that completes; failures while building the client surface as
        // exceptions instead.
        return true;
    }

    @Override
    public void resumeUpload(@NotNull String id, @NotNull String ossFileName, @NotNull String filePath, @NotNull String fileId) {
        final OssModel ossModel = this.ossMap.get(id);
        if (ossModel == null) {
            return;
        }
        ossModel.setFileId(fileId);
        if (ossModel.getPathPrefix() != null) {
            ossFileName = ossModel.getPathPrefix() + ossFileName;
        }

        // Resumable uploads keep their checkpoint records in this directory
        File filesDir = this.context.getFilesDir();
        // One shared record directory for all uploads, so a checkpoint left by an interrupted
        // upload of the same object can be found again.
        String recordPath = filesDir.getAbsolutePath() + "/oss_record/";
        File recordPathFile = new File(recordPath);
        if (!recordPathFile.exists()) {
            recordPathFile.mkdirs();
        }

        ResumableUploadRequest request;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            Uri uri = this.getUriByPath(this.context, filePath);
            request = new ResumableUploadRequest(ossModel.getBucket(), ossFileName, uri, recordPath);
        } else {
            request = new ResumableUploadRequest(ossModel.getBucket(), ossFileName, filePath, recordPath);
        }

        // Keeps parts already sent on the server when cancelled, so pause followed by resume
        // continues from the checkpoint instead of restarting.
        request.setDeleteUploadOnCancelling(false);
        request.setProgressCallback(new OSSProgressCallback<ResumableUploadRequest>() {
            @Override
            public final void onProgress(ResumableUploadRequest progressRequest, long currentSize, long totalSize) {
                OssUploader.this.setProgress(currentSize, totalSize, ossModel);
            }
        });

        try {
            OSSClient client = ossModel.getClient();
            // Completion handling matches upload: success and non-cancel failure drop the model,
            // and a missing client leaves a null task.
            ossModel.setTask(client != null ? client.asyncResumableUpload(request, new OSSCompletedCallback<ResumableUploadRequest, ResumableUploadResult>() {
                @Override
                public void onSuccess(@Nullable ResumableUploadRequest completedRequest, @Nullable ResumableUploadResult result) {
                    OssUploader.this.setUploadSuccess(ossModel);
                }

                @Override
                public void onFailure(@Nullable ResumableUploadRequest failedRequest, @Nullable ClientException clientException, @Nullable ServiceException serviceException) {
                    String errorMsg = (clientException != null ? clientException.getMessage() : null) + "   " + (serviceException != null ? serviceException.getMessage() : null);
                    boolean isCancelled = clientException != null && Boolean.TRUE.equals(clientException.isCanceledException());
                    OssUploader.this.setUploadFail(ossModel, errorMsg, isCancelled);
                }
            }) : null);
        } catch (Exception e) {
            e.printStackTrace();
            setUploadError(e, ossModel);
        }
    }

    @Override
    public void cancelWithFileId(@NotNull String id) {
        // The model stays in the map, so a cancelled upload under this id can be resumed without
        // calling init again.
        OssModel ossModel = this.ossMap.get(id);
        if (ossModel != null) {
            OSSAsyncTask task = ossModel.getTask();
            if (task != null) {
                task.cancel();
            }
        }
    }

    @Override
    public void cancelAll() {
        // Iterating a ConcurrentHashMap does not fail if completion callbacks remove entries
        // during the loop.
        for (Map.Entry<String, OssModel> entry : this.ossMap.entrySet()) {
            OSSAsyncTask task = entry.getValue().getTask();
            if (task != null) {
                task.cancel();
            }
        }
        // After clearing, every id must be initialised again, and callbacks still arriving for
        // cancelled tasks find nothing to remove.
        this.ossMap.clear();
    }

    @Override
    public void setUploadFail(@NotNull OssModel ossModel, @NotNull String errorMsg, boolean isCancelled) {
        // Listeners are notified first; the model is removed only for real failures, not cancels.
        UploadHandler.UploadCallbacks.setUploadFail(this, ossModel, errorMsg, isCancelled);
        if (!isCancelled) {
            this.ossMap.remove(ossModel.getId());
        }
    }

    @Override
    public void setUploadError(@NotNull Exception e, @NotNull OssModel ossModel) {
        UploadHandler.UploadCallbacks.setUploadError(this, e, ossModel);
        // Removal follows the notification so the model still holds its sink and file id while the
        // error is reported.
        this.ossMap.remove(ossModel.getId());
    }

    @Override
    public void setUploadSuccess(@NotNull OssModel ossModel) {
        UploadHandler.UploadCallbacks.setUploadSuccess(this, ossModel);
        // A finished upload frees its id, so another upload under it needs a fresh init.
        this.ossMap.remove(ossModel.getId());
    }

    @Override
    public void pause(@NotNull String id, @NotNull String ossFileName) {
        // Same effect as cancelWithFileId: the task is cancelled and the model kept, so
        // resumeUpload can continue from the record directory.
        OssModel ossModel = this.ossMap.get(id);
        if (ossModel != null) {
            OSSAsyncTask task = ossModel.getTask();
            if (task != null) {
                task.cancel();
            }
        }
    }

    /**
     * Gives static-style access to the shared context and to a lazily created single uploader.
     */
    public static final class Companion {
        public Companion() {
        }

        @Nullable
        public final Context getAppContext() {
            return OssUploader.getAppContext();
        }

        public final void setAppContext(@Nullable Context value) {
            OssUploader.setAppContext(value);
        }

        @Nullable
        public final OssUploader getInstance(@NotNull Context context) {
            // The app context is replaced on every call, yet an existing instance keeps the
            // context it was first created with.
            this.setAppContext(context);
            if (OssUploader.getInstance() == null) {
                // Double-checked locking on the class object means concurrent first calls create
                // only one uploader.
                synchronized (OssUploader.class) {
                    if (OssUploader.getInstance() == null) {
                        OssUploader.setInstance(new OssUploader(context));
                    }
                }
            }
            return OssUploader.getInstance();
        }
    }
}
