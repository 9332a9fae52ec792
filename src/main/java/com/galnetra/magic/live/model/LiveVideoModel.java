/*
 * Holds one screen-recording live replay video as plain fields with getters and setters, and
 * derives pause, portrait and meeting flags from the status, showType and jobTag strings. It can
 * be passed through an Android Parcel. writeToParcel and the Parcel constructor must list the
 * fields in the same order, with each boxed Float or Long preceded by a presence byte. CREATOR
 * ties that constructor to the Parcelable framework.
 */
package com.galnetra.magic.live.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * 录屏直播回放的视频model
 */
public class LiveVideoModel implements Parcelable {


    public String endMas;
    public String userId;
    /**
     * 租户id
     */
    public String tenantId;
    /**
     * 缩略图
     */
    public String thumbImage;


    /**
     * 回放地址
     */
    public String url;
    public String enterpriseName;

    public String outId;
    public String startTime;


    public String endTime;

    public String startType;

    /**
     * 录制时长
     */
    public Float recordTime;

    /**
     * 任务开始时间
     */
    public Long jobStart;

    /**
     * 状态（pause-暂停 等）
     */
    public String status;

    /**
     * 视频名称
     */
    public String name;

    /**
     * 用户名称
     */
    public String userName;

    public String mediaId;

    /**
     * 任务类型
     */
    public String jobTag; /* meeting-会议 */

    /**
     * Boxed so that a missing id stays null; it travels through the parcel behind a presence byte.
     */
    public Long jobId;

    /**
     * 横竖屏 16:9/9:16
     */
    public String showType;

    public String getEndMas() {
        return endMas;
    }

    public String getUserId() {
        return userId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getThumbImage() {
        return thumbImage;
    }

    public String getUrl() {
        return url;
    }

    public String getEnterpriseName() {
        return enterpriseName;
    }

    public String getOutId() {
        return outId;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getStartType() {
        return startType;
    }

    public Float getRecordTime() {
        return recordTime;
    }

    public Long getJobStart() {
        return jobStart;
    }

    public String getStatus() {
        return status;
    }

    public String getName() {
        return name;
    }

    public String getUserName() {
        return userName;
    }

    public String getMediaId() {
        return mediaId;
    }

    public String getJobTag() {
        return jobTag;
    }

    public Long getJobId() {
        return jobId;
    }

    public String getShowType() {
        return showType;
    }

    /**
     * Lowers status before comparing, so "PAUSE" and "Pause" both count; a null status passes null
     * to TextUtils.equals, which then gives false.
     */
    public Boolean isPause() {
        return TextUtils.equals("pause", status == null ? null : status.toLowerCase());
    }

    /**
     * True for exactly "9:16" and also for a null or empty showType, so portrait is the default;
     * "16:9" or any other text, such as "9:16 " with a trailing space, gives false.
     */
    public Boolean isPortrait() {
        return (TextUtils.equals("9:16", showType) || TextUtils.isEmpty(showType));
    }

    /**
     * Same case-insensitive test as isPause, applied to jobTag against "meeting"; a null jobTag
     * gives false.
     */
    public Boolean isMeeting() {
        return TextUtils.equals("meeting", jobTag == null ? null : jobTag.toLowerCase());
    }


    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes ten strings, then recordTime and jobStart, then five more strings, then jobId and
     * showType. The Parcel constructor reads them back in this exact order, so adding, removing or
     * moving a field must change both methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.endMas);
        dest.writeString(this.userId);
        dest.writeString(this.tenantId);
        dest.writeString(this.thumbImage);
        dest.writeString(this.url);
        dest.writeString(this.enterpriseName);
        dest.writeString(this.outId);
        dest.writeString(this.startTime);
        dest.writeString(this.endTime);
        dest.writeString(this.startType);
        // Parcel has no nullable float, so a marker byte of 0 stands for null and 1 is followed by
        // the value; for example, a recordTime of 12.5 writes 1 then 12.5, while null writes only
        // 0.
        if (this.recordTime == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeFloat(this.recordTime);
        }
        // Same marker scheme as recordTime, followed by a long value.
        if (this.jobStart == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.jobStart);
        }
        dest.writeString(this.status);
        dest.writeString(this.name);
        dest.writeString(this.userName);
        dest.writeString(this.mediaId);
        dest.writeString(this.jobTag);
        if (this.jobId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(this.jobId);
        }
        dest.writeString(this.showType);
    }

    /**
     * Leaves every field null; callers fill it through setters or the public fields.
     */
    public LiveVideoModel() {
    }

    /**
     * Rebuilds the fields in the order writeToParcel wrote them; for each boxed number it reads
     * the marker byte first and reads the value only when the marker is nonzero.
     */
    public LiveVideoModel(Parcel in) {
        this.endMas = in.readString();
        this.userId = in.readString();
        this.tenantId = in.readString();
        this.thumbImage = in.readString();
        this.url = in.readString();
        this.enterpriseName = in.readString();
        this.outId = in.readString();
        this.startTime = in.readString();
        this.endTime = in.readString();
        this.startType = in.readString();
        if (in.readByte() == 0) {
            this.recordTime = null;
        } else {
            this.recordTime = in.readFloat();
        }
        if (in.readByte() == 0) {
            this.jobStart = null;
        } else {
            this.jobStart = in.readLong();
        }
        this.status = in.readString();
        this.name = in.readString();
        this.userName = in.readString();
        this.mediaId = in.readString();
        this.jobTag = in.readString();
        if (in.readByte() == 0) {
            this.jobId = null;
        } else {
            this.jobId = in.readLong();
        }
        this.showType = in.readString();
    }

    /**
     * Parcelable requires this static field; the framework uses it to rebuild single instances and
     * typed arrays when unparcelling.
     */
    public static final Parcelable.Creator<LiveVideoModel> CREATOR = new Parcelable.Creator<LiveVideoModel>() {
        @Override
        public LiveVideoModel createFromParcel(Parcel source) {
            return new LiveVideoModel(source);
        }

        @Override
        public LiveVideoModel[] newArray(int size) {
            return new LiveVideoModel[size];
        }
    };

    public void setEndMas(String endMas) {
        this.endMas = endMas;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public void setThumbImage(String thumbImage) {
        this.thumbImage = thumbImage;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setEnterpriseName(String enterpriseName) {
        this.enterpriseName = enterpriseName;
    }

    public void setOutId(String outId) {
        this.outId = outId;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setStartType(String startType) {
        this.startType = startType;
    }

    public void setRecordTime(Float recordTime) {
        this.recordTime = recordTime;
    }

    public void setJobStart(Long jobStart) {
        this.jobStart = jobStart;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public void setJobTag(String jobTag) {
        this.jobTag = jobTag;
    }

    public void setJobId(Long jobId) {
        this.jobId = jobId;
    }

    public void setShowType(String showType) {
        this.showType = showType;
    }

}
