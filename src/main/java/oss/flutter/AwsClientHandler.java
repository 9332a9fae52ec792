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
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

public final class AwsClientHandler implements UploadHandler {

    @NotNull
    public static final Companion Companion = new Companion();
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
                        AwsClientHandler.instance = new AwsClientHandler(context);
                    }
                }
            }
            return AwsClientHandler.instance;
        }
    }

    @Override
    public void resume(@NotNull String id, @NotNull String ossFileName, @Nullable String filePath, @Nullable String fileId) {
        Intrinsics.checkParameterIsNotNull(id, "id");
        Intrinsics.checkParameterIsNotNull(ossFileName, "ossFileName");
        OssModel ossModel = this.ossMap.get(id);
        if (ossModel != null) {
            TransferUtility utility = ossModel.getTransferUtility();
            if (utility == null) {
                utility = new TransferUtility(ossModel.getS3Client(), this.context);
            }
            if (ossModel.getObjectKey() == null) {
                ossModel.setObjectKey(ossModel.getKeyPrefix() != null ? ossModel.getKeyPrefix() + ossFileName : ossFileName);
            }
            TransferUtility transferUtility = utility;
            for (TransferObserver transferObserver : transferUtility.getTransfersWithType(TransferType.UPLOAD)) {
                Intrinsics.checkExpressionValueIsNotNull(transferObserver, "observer");
                if (Objects.equals(transferObserver.getKey(), ossModel.getObjectKey())) {
                    transferObserver.setTransferListener(new TransferListener() {
                        @Override
                        public void onError(int transferId, @NotNull Exception ex) {
                            Intrinsics.checkParameterIsNotNull(ex, "ex");
                            AwsClientHandler.this.setUploadError(ex, ossModel);
                        }

                        @Override
                        public void onProgressChanged(int transferId, long bytesCurrent, long bytesTotal) {
                            AwsClientHandler.this.setProgress(bytesCurrent, bytesTotal, ossModel);
                        }

                        @Override
                        public void onStateChanged(int transferId, @Nullable TransferState state) {
                            if (state == TransferState.COMPLETED) {
                                AwsClientHandler.this.setUploadSuccess(ossModel);
                            }
                            if (state == TransferState.CANCELED) {
                                transferObserver.cleanTransferListener();
                            }
                            if (state == TransferState.PAUSED) {
                                // setting this listener replays PAUSED: cleaning here unregistered it at once
                            }
                            if (state == TransferState.FAILED) {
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
        clientConfiguration.setProtocol(Objects.equals(ossModel.getProtocol(), "http") ? Protocol.HTTP : Protocol.HTTPS);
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
        new EventChannel(binaryMessenger, "mix.galnetra.com/Oss/UploadEvents_" + ossModel.getId()).setStreamHandler(new EventChannel.StreamHandler() {
            @Override
            public void onListen(@Nullable Object arguments, @Nullable EventChannel.EventSink events) {
                ossModel.setEventSink(events);
            }

            @Override
            public void onCancel(@Nullable Object arguments) {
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
                ossFileName = ossModel.getKeyPrefix() + ossFileName;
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
                    }

                    @Override
                    public void onProgressChanged(int transferId, long bytesCurrent, long bytesTotal) {
                        AwsClientHandler.this.setProgress(bytesCurrent, bytesTotal, ossModel);
                    }

                    @Override
                    public void onStateChanged(int transferId, @Nullable TransferState state) {
                        if (state == TransferState.COMPLETED) {
                            AwsClientHandler.this.setUploadSuccess(ossModel);
                        }
                        if (state == TransferState.CANCELED) {
                            transferObserver.cleanTransferListener();
                        }
                        if (state == TransferState.PAUSED) {
                            transferObserver.cleanTransferListener();
                        }
                        if (state == TransferState.FAILED) {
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
            ossModel.getTransferUtility().cancel(ossModel.getTransferId());
            this.ossMap.remove(id);
        }
    }

    @Override
    public void cancelAll() {
        Iterator<Map.Entry<String, OssModel>> it = this.ossMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, OssModel> next = it.next();
            TransferUtility utility = next.getValue().getTransferUtility();
            if (utility != null) {
                utility.cancel(next.getValue().getTransferId());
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
            TransferUtility utility = ossModel.getTransferUtility();
            if (utility == null) {
                utility = new TransferUtility(ossModel.getS3Client(), this.context);
            }
            if (ossModel.getObjectKey() == null) {
                ossModel.setObjectKey(ossModel.getKeyPrefix() != null ? ossModel.getKeyPrefix() + ossFileName : ossFileName);
            }
            TransferUtility transferUtility = utility;
            for (TransferObserver transferObserver : transferUtility.getTransfersWithType(TransferType.UPLOAD)) {
                Intrinsics.checkExpressionValueIsNotNull(transferObserver, "observer");
                if (Objects.equals(transferObserver.getKey(), ossModel.getObjectKey())) {
                    transferObserver.cleanTransferListener();
                    transferUtility.pause(transferObserver.getId());
                }
            }
        }
    }
}
