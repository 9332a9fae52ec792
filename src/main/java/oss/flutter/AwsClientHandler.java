package oss.flutter;

import android.content.Context;
import android.net.Uri;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.Protocol;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferNetworkLossHandler;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferType;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import kotlin.Metadata;
import kotlin.Unit;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

@Metadata(bv = {1, 0, 3}, d1 = {"\u0000L\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0000\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u000e\n\u0002\b\u0004\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0000\n\u0002\u0010\u0002\n\u0002\b\u0003\n\u0002\u0010\u000b\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\b\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0007\u0018\u0000 &2\u00020\u0001:\u0001&B\u000f\b\u0002\u0012\u0006\u0010\u0002\u001a\u00020\u0003¢\u0006\u0002\u0010\u0004J\b\u0010\u000e\u001a\u00020\u000fH\u0016J\u0010\u0010\u0010\u001a\u00020\u000f2\u0006\u0010\u0011\u001a\u00020\u0006H\u0016J\u0018\u0010\u0012\u001a\u00020\u00132\u0006\u0010\u0014\u001a\u00020\f2\u0006\u0010\u0015\u001a\u00020\u0016H\u0016J\u0018\u0010\u0017\u001a\u00020\u000f2\u0006\u0010\u0011\u001a\u00020\u00062\u0006\u0010\u0018\u001a\u00020\u0006H\u0016J,\u0010\u0019\u001a\u00020\u000f2\u0006\u0010\u0011\u001a\u00020\u00062\u0006\u0010\u0018\u001a\u00020\u00062\b\u0010\u001a\u001a\u0004\u0018\u00010\u00062\b\u0010\u001b\u001a\u0004\u0018\u00010\u0006H\u0016J(\u0010\u001c\u001a\u00020\u000f2\u0006\u0010\u0011\u001a\u00020\u00062\u0006\u0010\u0018\u001a\u00020\u00062\u0006\u0010\u001a\u001a\u00020\u00062\u0006\u0010\u001b\u001a\u00020\u0006H\u0016J\u001c\u0010\u001d\u001a\u00020\u000f2\n\u0010\u001e\u001a\u00060\u001fj\u0002` 2\u0006\u0010\u0014\u001a\u00020\fH\u0016J \u0010!\u001a\u00020\u000f2\u0006\u0010\u0014\u001a\u00020\f2\u0006\u0010\"\u001a\u00020\u00062\u0006\u0010#\u001a\u00020\u0013H\u0016J\u0010\u0010$\u001a\u00020\u000f2\u0006\u0010\u0014\u001a\u00020\fH\u0016J(\u0010%\u001a\u00020\u000f2\u0006\u0010\u0011\u001a\u00020\u00062\u0006\u0010\u0018\u001a\u00020\u00062\u0006\u0010\u001a\u001a\u00020\u00062\u0006\u0010\u001b\u001a\u00020\u0006H\u0016R\u0014\u0010\u0005\u001a\u00020\u0006X\u0086D¢\u0006\b\n\u0000\u001a\u0004\b\u0007\u0010\bR\u0010\u0010\u0002\u001a\u00020\u0003X\u0082\u0004¢\u0006\u0004\n\u0002\b\tR*\u0010\n\u001a\u001e\u0012\u0004\u0012\u00020\u0006\u0012\u0004\u0012\u00020\f0\u000bj\u000e\u0012\u0004\u0012\u00020\u0006\u0012\u0004\u0012\u00020\f`\rX\u0082\u000e¢\u0006\u0002\n\u0000¨\u0006'"}, d2 = {"Lcom/example/oss_flutter/AwsClientHandler;", "Lcom/example/oss_flutter/ClientHandlerInterface;", "mContext", "Landroid/content/Context;", "(Landroid/content/Context;)V", "TAG", "", "getTAG", "()Ljava/lang/String;", "mContext$1", "ossMap", "Ljava/util/HashMap;", "Lcom/example/oss_flutter/OssModel;", "Lkotlin/collections/HashMap;", "cancelAll", "", "cancelWithFileId", "id", "init", "", "ossModel", "messenger", "Lio/flutter/plugin/common/BinaryMessenger;", "pause", "ossFileName", "resume", "filePath", "fileId", "resumeUpload", "setUploadError", "e", "Ljava/lang/Exception;", "Lkotlin/Exception;", "setUploadFail", "errorMsg", "isCancelled", "setUploadSuccess", "upload", "Companion", "oss_flutter_release"}, k = 1, mv = {1, 4, 2})
public final class AwsClientHandler implements UploadHandler {

    @NotNull
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
    public static volatile AwsClientHandler instance;
    @Nullable
    public static Context mContext = null;
    public final Context context;
    @NotNull
    public final String TAG;
    public HashMap<String, OssModel> ossMap;

    public AwsClientHandler(Context context) {
        this.context = context;
        this.TAG = "AwsClientHandler";
        this.ossMap = new HashMap<>();
    }

    @NotNull
    public final String getTAG() {
        return this.TAG;
    }

    public AwsClientHandler(Context context, DefaultConstructorMarker defaultConstructorMarker) {
        this(context);
    }

    public static final class Companion {
        public Companion() {
        }

        @Nullable
        public final Context getMContext() {
            return AwsClientHandler.mContext;
        }

        public final void setMContext(@Nullable Context context) {
            AwsClientHandler.mContext = context;
        }

        @Nullable
        public final AwsClientHandler getInstance(@NotNull Context context) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            setMContext(context);
            if (AwsClientHandler.instance == null) {
                synchronized (AwsClientHandler.class) {
                    if (AwsClientHandler.instance == null) {
                        AwsClientHandler.instance = new AwsClientHandler(context, (DefaultConstructorMarker) null);
                    }
                    Unit unit = Unit.INSTANCE;
                }
            }
            return AwsClientHandler.instance;
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    @Override
    public void resume(@NotNull String id, @NotNull String ossFileName, @Nullable String filePath, @Nullable String fileId) {
        Intrinsics.checkParameterIsNotNull(id, "id");
        Intrinsics.checkParameterIsNotNull(ossFileName, "ossFileName");
        OssModel ossModel = this.ossMap.get(id);
        if (ossModel != null) {
            Intrinsics.checkExpressionValueIsNotNull(ossModel, "ossMap[id] ?: return");
            TransferUtility utility = ossModel.getTransferUtility();
            if (utility == null) {
                utility = new TransferUtility(ossModel.getS3Client(), this.context);
            }
            if (ossModel.getObjectKey() == null) {
                ossModel.setObjectKey(ossModel.getKeyPrefix() != null ? Intrinsics.stringPlus(ossModel.getKeyPrefix(), ossFileName) : ossFileName);
            }
            TransferUtility transferUtility = utility;
            for (TransferObserver transferObserver : transferUtility.getTransfersWithType(TransferType.UPLOAD)) {
                Intrinsics.checkExpressionValueIsNotNull(transferObserver, "observer");
                if (Intrinsics.areEqual((Object) transferObserver.getKey(), (Object) ossModel.getObjectKey())) {
                    transferObserver.setTransferListener(new TransferListener() {
                        @Override
                        public void onError(int transferId, @NotNull Exception ex) {
                            Intrinsics.checkParameterIsNotNull(ex, "ex");
                            AwsClientHandler.this.setUploadError(ex, ossModel);
                            AwsClientHandler.this.getTAG();
                            ex.toString();
                        }

                        @Override
                        public void onProgressChanged(int transferId, long bytesCurrent, long bytesTotal) {
                            AwsClientHandler.this.setProgress(bytesCurrent, bytesTotal, ossModel);
                        }

                        @Override
                        public void onStateChanged(int transferId, @Nullable TransferState state) {
                            if (state == TransferState.COMPLETED) {
                                AwsClientHandler.this.setUploadSuccess(ossModel);
                                AwsClientHandler.this.getTAG();
                            }
                            if (state == TransferState.CANCELED) {
                                transferObserver.cleanTransferListener();
                                AwsClientHandler.this.getTAG();
                            }
                            if (state == TransferState.PAUSED) {
                                // setting this listener replays PAUSED: cleaning here unregistered it at once
                                AwsClientHandler.this.getTAG();
                            }
                            if (state == TransferState.FAILED) {
                                AwsClientHandler.this.getTAG();
                                AwsClientHandler.this.setUploadFail(ossModel, "aws\u7eed\u4f20\u4e0a\u4f20\u5931\u8d25", true);
                            }
                        }
                    });
                    transferUtility.resume(transferObserver.getId());
                }
            }
        }
    }

    @Override
    public void resumeUpload(@NotNull String id, @NotNull String ossFileName, @NotNull String filePath, @NotNull String fileId) {
        Intrinsics.checkParameterIsNotNull(id, "id");
        Intrinsics.checkParameterIsNotNull(ossFileName, "ossFileName");
        Intrinsics.checkParameterIsNotNull(filePath, "filePath");
        Intrinsics.checkParameterIsNotNull(fileId, "fileId");
        upload(id, ossFileName, filePath, fileId);
    }

    @Override
    @NotNull
    public Uri getUriByPath(@NotNull Context context, @NotNull String filePath) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(filePath, "filePath");
        return UploadHandler.UploadCallbacks.getUriByPath(this, context, filePath);
    }

    @Override
    public void setProgress(long bytesCurrent, long bytesTotal, @NotNull OssModel ossModel) {
        Intrinsics.checkParameterIsNotNull(ossModel, "ossModel");
        UploadHandler.UploadCallbacks.setProgress(this, bytesCurrent, bytesTotal, ossModel);
    }

    @Override
    public boolean init(@NotNull OssModel ossModel, @NotNull BinaryMessenger binaryMessenger) {
        Intrinsics.checkParameterIsNotNull(ossModel, "ossModel");
        Intrinsics.checkParameterIsNotNull(binaryMessenger, "messenger");
        TransferNetworkLossHandler.getInstance(this.context);
        BasicAWSCredentials basicAWSCredentials = new BasicAWSCredentials(ossModel.getAccessKey(), ossModel.getSecretKey());
        ClientConfiguration clientConfiguration = new ClientConfiguration();
        clientConfiguration.setProtocol(Intrinsics.areEqual((Object) ossModel.getProtocol(), (Object) "http") ? Protocol.HTTP : Protocol.HTTPS);
        S3ClientOptions options = S3ClientOptions.builder().setAccelerateModeEnabled(false).setPathStyleAccess(ossModel.isPathStyleAccess()).build();
        Intrinsics.checkExpressionValueIsNotNull(options, "S3ClientOptions.builder(…\n                .build()");
        AmazonS3Client amazonS3Client = new AmazonS3Client(basicAWSCredentials, clientConfiguration);
        amazonS3Client.setS3ClientOptions(options);
        amazonS3Client.setEndpoint(ossModel.getEndpoint());
        ossModel.setS3Client(amazonS3Client);
        HashMap<String, OssModel> hashMap = this.ossMap;
        String id = ossModel.getId();
        Intrinsics.checkExpressionValueIsNotNull(id, "ossModel.id");
        hashMap.put(id, ossModel);
        new EventChannel(binaryMessenger, Intrinsics.stringPlus("mix.galnetra.com/Oss/UploadEvents_", ossModel.getId())).setStreamHandler(new EventChannel.StreamHandler() {
            @Override
            public void onListen(@Nullable Object arguments, @Nullable EventChannel.EventSink events) {
                AwsClientHandler.this.getTAG();
                ossModel.setEventSink(events);
            }

            @Override
            public void onCancel(@Nullable Object arguments) {
                AwsClientHandler.this.getTAG();
            }
        });
        return true;
    }

    @Override
    public void upload(@NotNull String id, @NotNull String ossFileName, @NotNull String filePath, @NotNull String fileId) {
        Intrinsics.checkParameterIsNotNull(id, "id");
        Intrinsics.checkParameterIsNotNull(ossFileName, "ossFileName");
        Intrinsics.checkParameterIsNotNull(filePath, "filePath");
        Intrinsics.checkParameterIsNotNull(fileId, "fileId");
        OssModel ossModel = this.ossMap.get(id);
        if (ossModel != null) {
            ossModel.setFileId(fileId);
            if (ossModel.getKeyPrefix() != null) {
                ossFileName = Intrinsics.stringPlus(ossModel.getKeyPrefix(), ossFileName);
            }
            ossModel.setObjectKey(ossFileName);
            try {
                TransferUtility transferUtility = new TransferUtility(ossModel.getS3Client(), this.context);
                TransferObserver transferObserver = transferUtility.upload(ossModel.getBucketName(), ossFileName, new File(filePath));
                ossModel.setTransferUtility(transferUtility);
                Intrinsics.checkExpressionValueIsNotNull(transferObserver, "transferObserver");
                ossModel.setTransferId(transferObserver.getId());
                transferObserver.setTransferListener(new TransferListener() {
                    @Override
                    public void onError(int transferId, @NotNull Exception ex) {
                        Intrinsics.checkParameterIsNotNull(ex, "ex");
                        AwsClientHandler.this.setUploadError(ex, ossModel);
                        AwsClientHandler.this.getTAG();
                        ex.toString();
                    }

                    @Override
                    public void onProgressChanged(int transferId, long bytesCurrent, long bytesTotal) {
                        AwsClientHandler.this.setProgress(bytesCurrent, bytesTotal, ossModel);
                    }

                    @Override
                    public void onStateChanged(int transferId, @Nullable TransferState state) {
                        if (state == TransferState.COMPLETED) {
                            AwsClientHandler.this.setUploadSuccess(ossModel);
                            AwsClientHandler.this.getTAG();
                        }
                        if (state == TransferState.CANCELED) {
                            transferObserver.cleanTransferListener();
                            AwsClientHandler.this.getTAG();
                        }
                        if (state == TransferState.PAUSED) {
                            transferObserver.cleanTransferListener();
                            AwsClientHandler.this.getTAG();
                        }
                        if (state == TransferState.FAILED) {
                            AwsClientHandler.this.getTAG();
                            AwsClientHandler.this.setUploadFail(ossModel, "aws\u4e0a\u4f20\u5931\u8d25", true);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                setUploadError(e, ossModel);
            }
        }
    }

    @Override
    public void cancelWithFileId(@NotNull String id) {
        Intrinsics.checkParameterIsNotNull(id, "id");
        OssModel ossModel = this.ossMap.get(id);
        if (ossModel != null && ossModel.getTransferUtility() != null) {
            ossModel.getTransferId();
            ossModel.getTransferUtility().cancel(ossModel.getTransferId());
            this.ossMap.remove(id);
        }
    }

    @Override
    public void cancelAll() {
        Iterator<Map.Entry<String, OssModel>> it = this.ossMap.entrySet().iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            Map.Entry next = it.next();
            if (((OssModel) next.getValue()).getTransferUtility() == null) {
                ((OssModel) next.getValue()).getTransferId();
            } else {
                TransferUtility utility = ((OssModel) next.getValue()).getTransferUtility();
                if (utility != null) {
                    utility.cancel(((OssModel) next.getValue()).getTransferId());
                }
            }
        }
        this.ossMap.clear();
    }

    @Override
    public void setUploadError(@NotNull Exception e, @NotNull OssModel ossModel) {
        Intrinsics.checkParameterIsNotNull(e, "e");
        Intrinsics.checkParameterIsNotNull(ossModel, "ossModel");
        UploadHandler.UploadCallbacks.setUploadError(this, e, ossModel);
        this.ossMap.remove(ossModel.getId());
    }

    @Override
    public void setUploadSuccess(@NotNull OssModel ossModel) {
        Intrinsics.checkParameterIsNotNull(ossModel, "ossModel");
        UploadHandler.UploadCallbacks.setUploadSuccess(this, ossModel);
        this.ossMap.remove(ossModel.getId());
    }

    @Override
    public void setUploadFail(@NotNull OssModel ossModel, @NotNull String errorMsg, boolean isCancelled) {
        Intrinsics.checkParameterIsNotNull(ossModel, "ossModel");
        Intrinsics.checkParameterIsNotNull(errorMsg, "errorMsg");
        UploadHandler.UploadCallbacks.setUploadFail(this, ossModel, errorMsg, isCancelled);
        this.ossMap.remove(ossModel.getId());
    }

    @Override
    public void pause(@NotNull String id, @NotNull String ossFileName) {
        Intrinsics.checkParameterIsNotNull(id, "id");
        Intrinsics.checkParameterIsNotNull(ossFileName, "ossFileName");
        OssModel ossModel = this.ossMap.get(id);
        if (ossModel != null) {
            Intrinsics.checkExpressionValueIsNotNull(ossModel, "ossMap[id] ?: return");
            TransferUtility utility = ossModel.getTransferUtility();
            if (utility == null) {
                utility = new TransferUtility(ossModel.getS3Client(), this.context);
            }
            if (ossModel.getObjectKey() == null) {
                ossModel.setObjectKey(ossModel.getKeyPrefix() != null ? Intrinsics.stringPlus(ossModel.getKeyPrefix(), ossFileName) : ossFileName);
            }
            TransferUtility transferUtility = utility;
            for (TransferObserver transferObserver : transferUtility.getTransfersWithType(TransferType.UPLOAD)) {
                Intrinsics.checkExpressionValueIsNotNull(transferObserver, "observer");
                if (Intrinsics.areEqual((Object) transferObserver.getKey(), (Object) ossModel.getObjectKey())) {
                    transferObserver.cleanTransferListener();
                    transferUtility.pause(transferObserver.getId());
                }
            }
        }
    }
}
