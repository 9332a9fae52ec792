/*
 * Describes one upload target, with settings for either an OSS bucket or an S3 bucket and
 * transient runtime state. Gson fills the settings from the init call's arguments. Gson skips
 * transient fields, so fileId, the event sink, both clients, the running task, the transfer
 * utility, the transfer id and the object key are never read from the Dart arguments. They start
 * at null or 0 until the handler sets them. The settings have getters only; setters exist only for
 * the transient fields.
 */
package oss.flutter;

import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;

import io.flutter.plugin.common.EventChannel;

import org.jetbrains.annotations.Nullable;

/**
 * One upload as the Dart side sets it up with init: the settings come from the call's arguments under
 * the field names below, the transient fields are what the handler builds and tracks for it.
 */
public final class OssModel {
    /**
     * Read from the init call's "id" argument, like every other non-transient field.
     */
    private String id;
    // OSS settings
    private String endpoint;
    private String bucket;
    private String accessKeyId;
    private String accessKeySecret;
    private String securityToken;
    /**
     * Gson sets this from the JSON key "isStsEnabled", the field's own name; a missing key leaves
     * it false.
     */
    private boolean isStsEnabled;
    private String pathPrefix;
    // S3 settings (the endpoint is shared)
    private String bucketName;
    private String accessKey;
    private String secretKey;
    private String keyPrefix;
    private String protocol;
    /**
     * Keyed the same way as isStsEnabled, and false when the key is missing.
     */
    private boolean isPathStyleAccess;

    /**
     * Not taken from the JSON: a "fileId" in the init arguments is ignored here, and this is set
     * only through setFileId.
     */
    private transient String fileId;
    private transient EventChannel.EventSink eventSink;
    private transient OSSClient client;
    private transient OSSAsyncTask task;
    private transient AmazonS3Client s3Client;
    private transient TransferUtility transferUtility;
    /**
     * An int, so it reads 0 until setTransferId runs.
     */
    private transient int transferId;
    private transient String objectKey;

    public String getId() {
        return id;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public String getBucket() {
        return bucket;
    }

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    /**
     * Null when the init arguments carry no security token.
     */
    @Nullable
    public String getSecurityToken() {
        return securityToken;
    }

    public boolean isStsEnabled() {
        return isStsEnabled;
    }

    @Nullable
    public String getPathPrefix() {
        return pathPrefix;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    @Nullable
    public String getKeyPrefix() {
        return keyPrefix;
    }

    public String getProtocol() {
        return protocol;
    }

    public boolean isPathStyleAccess() {
        return isPathStyleAccess;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public EventChannel.EventSink getEventSink() {
        return eventSink;
    }

    public void setEventSink(@Nullable EventChannel.EventSink eventSink) {
        this.eventSink = eventSink;
    }

    @Nullable
    public OSSClient getClient() {
        return client;
    }

    public void setClient(OSSClient client) {
        this.client = client;
    }

    @Nullable
    public OSSAsyncTask getTask() {
        return task;
    }

    public void setTask(@Nullable OSSAsyncTask task) {
        this.task = task;
    }

    public AmazonS3Client getS3Client() {
        return s3Client;
    }

    public void setS3Client(AmazonS3Client s3Client) {
        this.s3Client = s3Client;
    }

    @Nullable
    public TransferUtility getTransferUtility() {
        return transferUtility;
    }

    public void setTransferUtility(TransferUtility transferUtility) {
        this.transferUtility = transferUtility;
    }

    public int getTransferId() {
        return transferId;
    }

    public void setTransferId(int transferId) {
        this.transferId = transferId;
    }

    @Nullable
    public String getObjectKey() {
        return objectKey;
    }

    public void setObjectKey(String objectKey) {
        this.objectKey = objectKey;
    }
}
