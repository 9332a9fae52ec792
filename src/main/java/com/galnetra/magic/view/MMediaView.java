/*
 * Describes a media view as public Java fields and keeps a native view in step with them.
 * createNativeObject builds that native view from the fields, first obtaining native handles for
 * the layout, each filter, the crop and the rotation through their initNativeObject calls. Once
 * mNativeObject is non-zero, most setters store the field and forward the same value to a native
 * setter that also receives type.getType(); before that they only store it, so earlier values
 * reach native only through creation.
 */
package com.galnetra.magic.view;

import com.galnetra.magic.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class MMediaView extends MView {

    public static final int MEDIA_ATTACH_TYPE_NORMAL = 0;
    public static final int MEDIA_ATTACH_TYPE_ATTACH = 1;
    public static final int MEDIA_ATTACH_TYPE_COMPONENT = 2;

    //--------------------------public field  --------------------------------------------------------

    public long cutStartTs;
    public long cutEndTs;
    public MLayout layout;
    /**
     * May be null; createMMediaView and setFilters turn it into an array of filter handles in list
     * order, while addFilter and removeFilter change a non-empty list in place, so a list passed
     * in by a caller must allow add and remove.
     */
    public List<MFilter> filters;

    /**
     * mediaView的ID
     */
    public long viewId;

    /**
     * mediaView的源文件的时长
     */
    public long mediaDuration = 0;

    /**
     * MediaView真实的mediaUrl
     */
    public String mediaUrl;

    /**
     * MediaView 显示时长
     */
    public long showDuration = -1;

    /**
     * mediaView 挂载时间
     */
    public long attachTime = 0;

    /**
     * mediaView 删除时间
     */
    public long detachTime = -2;

    /**
     * mediaView 在视频中的zIndex
     */
    public int zIndex;

    /**
     * Sent to native as crop.initNativeObject(), or 0 when null, both at creation and in setCrop;
     * layout and rotation are passed the same way.
     */
    public MCrop crop;
    public Rotation rotation;

    public boolean rmSound = false;
    public boolean repeat = false;
    public double speed = 1;
    /**
     * Passed to native unchanged at creation and by setScaleType; nothing in this class checks the
     * string.
     */
    public String scaleType = "Normal";
    public String bgColor = "#FFFFFF";
    public boolean mirrorX = false;
    public boolean mirrorY = false;

    public float volume = 1;
    public long volumeFadeInDuration = 0;
    public long volumeFadeOutDuration = 0;
    public long videoFadeInDuration = 0;
    public long videoFadeOutDuration = 0;
    public boolean isTailVideo = false;
    public String sourceContent = "";
    public String blendMode = "";
    //--------------------------public field -----------------------------------------------------------


    public MMediaView() {
        viewId = 0;
        cutStartTs = 0;
        // Only cutEndTs and mediaUrl end up differing from their field declarations, which would
        // leave them 0 and null; every other assignment here restates a field default.
        cutEndTs = -1;
        mediaDuration = 0;
        showDuration = -1;
        attachTime = 0;
        detachTime = -2;
        rmSound = false;
        mediaUrl = "";
        repeat = false;
        attachTime = 0;
        detachTime = -2;
        speed = 1.0f;
        scaleType = "Normal";
        bgColor = "#FFFFFF";
        volume = 1.0f;
        volumeFadeInDuration = 0;
        volumeFadeOutDuration = 0;
        videoFadeInDuration = 0;
        videoFadeOutDuration = 0;
        isTailVideo = false;
        sourceContent = "";
        blendMode = "";
        zIndex = 0;
        mirrorX = false;
        mirrorY = false;
    }

    @Override
    public long createNativeObject() {
        return createMMediaView();
    }


    /**
     * Filters are initialized first, in list order, so filterNativeList[i] is the handle of
     * filters.get(i); two filters give an array of length 2, and a null or empty list passes null
     * rather than an empty array. Layout, crop and rotation each contribute their initNativeObject
     * handle, or 0 when the field is null, and the remaining fields go through unchanged in the
     * order the native signature lists them.
     */
    public long createMMediaView() {
        long[] filterNativeList = null;
        if (CollectionUtils.isNotEmpty(filters)) {
            filterNativeList = new long[filters.size()];
            for (int i = 0; i < filters.size(); i++) {
                MFilter mFilter = filters.get(i);
                filterNativeList[i] = mFilter.initNativeObject();
            }
        }

        return createMMediaView(
                viewId,
                type.getType(),
                cutStartTs,
                cutEndTs,
                mediaDuration,
                attachTime,
                detachTime,
                mediaUrl,
                layout == null ? 0 : layout.initNativeObject(),
                filterNativeList,
                crop == null ? 0 : crop.initNativeObject(),
                rotation == null ? 0 : rotation.initNativeObject(),
                isTailVideo,
                videoFadeInDuration,
                videoFadeOutDuration,
                scaleType,
                bgColor,
                repeat,
                sourceContent,
                showDuration,
                zIndex,
                mirrorX,
                mirrorY,
                blendMode
        );
    }

    @Override
    public void finalize() throws Throwable {
        if (mNativeObject != 0) {
            nativeRelease(mNativeObject);
        }

        super.finalize();
    }


    public long getAttachTime() {
        return attachTime;
    }


    public String getBgColor() {
        return bgColor;
    }

    public String getBlendMode() {
        return blendMode;
    }


    public MCrop getCrop() {
        return crop;
    }


    public long getCutEndTs() {
        return cutEndTs;
    }

    public long getCutStartTs() {
        return cutStartTs;
    }

    public long getDetachTime() {
        return detachTime;
    }

    public List<MFilter> getFilters() {
        return filters;
    }


    public MLayout getLayout() {
        return layout;
    }

    public long getMediaDuration() {
        return mediaDuration;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }


    public Rotation getRotation() {
        return rotation;
    }

    public String getScaleType() {
        return scaleType;
    }

    public long getShowDuration() {
        return showDuration;
    }

    public String getSourceContent() {
        return sourceContent;
    }

    public double getSpeed() {
        return speed;
    }

    public long getVideoFadeInDuration() {
        return videoFadeInDuration;
    }

    public long getVideoFadeOutDuration() {
        return videoFadeOutDuration;
    }

    public long getViewId() {
        return viewId;
    }

    public float getVolume() {
        return volume;
    }

    public long getVolumeFadeInDuration() {
        return volumeFadeInDuration;
    }

    public long getVolumeFadeOutDuration() {
        return volumeFadeOutDuration;
    }

    public boolean isRepeat() {
        return repeat;
    }

    public boolean isRmSound() {
        return rmSound;
    }

    public boolean isTailVideo() {
        return isTailVideo;
    }

    /**
     * Public overload that supplies type.getType() as the second argument to the private native
     * release.
     */
    public void nativeRelease(long baseAddress) {
        nativeRelease(baseAddress, type.getType());
    }


    /**
     * Pattern shared by the plain setters below: store the field, then call the native setter only
     * when mNativeObject is non-zero, so a value set before creation is picked up by
     * createMMediaView instead.
     */
    public void setAttachTime(long attachTime) {
        this.attachTime = attachTime;
        if (mNativeObject != 0) {
            setNativeAttachTime(mNativeObject, type.getType(), attachTime);
        }
    }


    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
        if (mNativeObject != 0) {
            setBgColor(mNativeObject, type.getType(), bgColor);
        }
    }

    public void setBlendMode(String blendMode) {
        this.blendMode = blendMode;

        if (mNativeObject != 0) {
            setBlendMode(mNativeObject, type.getType(), blendMode);
        }
    }


    /**
     * A null crop clears the Java field but sends nothing to native, so an existing native view
     * keeps its previous crop; setLayout and setRotation behave the same way for null.
     */
    public void setCrop(MCrop crop) {
        this.crop = crop;
        if (mNativeObject == 0 || crop == null) {
            return;
        }
        setCrop(mNativeObject, type.getType(), crop.initNativeObject());
    }


    public void setCutEndTs(long cutEndTs) {
        this.cutEndTs = cutEndTs;
        if (mNativeObject != 0) {
            setNativeCutEndTs(mNativeObject, type.getType(), cutEndTs);
        }
    }


    public void setCutStartTs(long cutStartTs) {
        this.cutStartTs = cutStartTs;
        if (mNativeObject != 0) {
            setNativeCutStartTs(mNativeObject, type.getType(), cutStartTs);
        }
    }


    public void setDetachTime(long detachTime) {
        this.detachTime = detachTime;
        if (mNativeObject != 0) {
            setNativeDetachTime(mNativeObject, type.getType(), detachTime);
        }
    }


    /**
     * Once the native view exists, a null or empty list clears the native filters, and a non-empty
     * list replaces the native list with the handles of all filters in list order.
     */
    public void setFilters(List<MFilter> filters) {
        this.filters = filters;
        if (mNativeObject != 0 && (filters == null || CollectionUtils.isEmpty(filters))) {
            clearFilters(mNativeObject, type.getType());
        }
        if (mNativeObject == 0 || !CollectionUtils.isNotEmpty(filters)) {
            return;
        }

        long[] filterNativeList = new long[filters.size()];
        for (int i = 0; i < filters.size(); i++) {
            MFilter mFilter = filters.get(i);
            filterNativeList[i] = mFilter.initNativeObject();
        }
        setFilters(mNativeObject, type.getType(), filterNativeList);
    }


    public void setLayout(MLayout layout) {
        this.layout = layout;
        if (mNativeObject == 0 || layout == null) {
            return;
        }
        setLayout(mNativeObject, type.getType(), layout.initNativeObject());
    }


    public void setMediaDuration(long mediaDuration) {
        this.mediaDuration = mediaDuration;
        if (mNativeObject != 0) {
            setNativeMediaDuration(mNativeObject, type.getType(), mediaDuration);
        }
    }


    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
        if (mNativeObject != 0) {
            setNativeMediaUrl(mNativeObject, type.getType(), mediaUrl);
        }
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
        if (mNativeObject != 0) {
            setRepeat(mNativeObject, type.getType(), repeat);
        }
    }

    /**
     * Like setSpeed, setVolume and the two volume-fade setters, this only updates the Java field,
     * even when a native view exists; createMMediaView does not pass these values either.
     */
    public void setRmSound(boolean rmSound) {
        this.rmSound = rmSound;
    }

    public void setRotation(Rotation rotation) {
        this.rotation = rotation;
        if (mNativeObject == 0 || rotation == null) {
            return;
        }
        setRotation(mNativeObject, type.getType(), rotation.initNativeObject());
    }

    public void setScaleType(String scaleType) {
        this.scaleType = scaleType;
        if (mNativeObject != 0) {
            setScaleType(mNativeObject, type.getType(), scaleType);
        }
    }

    public void setShowDuration(long showDuration) {
        this.showDuration = showDuration;
        if (mNativeObject != 0) {
            setShowDuration(mNativeObject, type.getType(), showDuration);
        }
    }

    public void setSourceContent(String sourceContent) {
        this.sourceContent = sourceContent;
        if (mNativeObject != 0) {
            setSourceContent(mNativeObject, type.getType(), sourceContent);
        }
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public void setTailVideo(boolean tailVideo) {
        this.isTailVideo = tailVideo;

        if (mNativeObject != 0) {
            setNativeTail(mNativeObject, type.getType(), tailVideo);
        }
    }

    public void setVideoFadeInDuration(long videoFadeInDuration) {
        this.videoFadeInDuration = videoFadeInDuration;
        if (mNativeObject != 0) {
            setVideoFadeInDuration(mNativeObject, type.getType(), videoFadeInDuration);
        }
    }

    public void setVideoFadeOutDuration(long videoFadeOutDuration) {
        this.videoFadeOutDuration = videoFadeOutDuration;
        if (mNativeObject != 0) {
            setVideoFadeOutDuration(mNativeObject, type.getType(), videoFadeOutDuration);
        }
    }


    public void setViewId(long viewId) {
        this.viewId = viewId;
        if (mNativeObject != 0) {
            setViewId(mNativeObject, type.getType(), viewId);
        }
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public void setVolumeFadeInDuration(long volumeFadeInDuration) {
        this.volumeFadeInDuration = volumeFadeInDuration;
    }

    public void setVolumeFadeOutDuration(long volumeFadeOutDuration) {
        this.volumeFadeOutDuration = volumeFadeOutDuration;
    }

    public void setzIndex(int zIndex) {
        this.zIndex = zIndex;
        if (mNativeObject != 0) {
            setzIndex(mNativeObject, type.getType(), zIndex);
        }
    }


    /**
     * A null filter is ignored. With no current filters it installs a fresh ArrayList through
     * setFilters, which on a live view clears the native filters and then sets the one-element
     * array; otherwise it appends to the existing list, which must accept add, and on a live view
     * adds only this filter's handle, leaving the others in place.
     */
    public void addFilter(MFilter filter) {

        if (filter == null) {
            return;
        }

        if (filters == null || CollectionUtils.isEmpty(filters)) {
            List<MFilter> mFilters = new ArrayList<>();
            mFilters.add(filter);
            setFilters(mFilters);
        } else {
            filters.add(filter);
            if (mNativeObject != 0) {
                addFilter(mNativeObject, type.getType(), filter.initNativeObject());
            }
        }

    }


    /**
     * Does nothing for a null filter or for a null or empty list. List.remove drops only the first
     * element equal to the filter; the native view drops it only when it was in the list.
     */
    public void removeFilter(MFilter filter) {
        if (filter == null) {
            return;
        }

        if (filters == null || CollectionUtils.isEmpty(filters)) {
            return;
        }

        // The Java list shrinks whether or not a native view exists; removing the last filter
        // leaves an empty list, so the next addFilter goes through setFilters rather than
        // appending.
        if (filters.remove(filter) && mNativeObject != 0) {
            removeFilter(mNativeObject, type.getType(), filter.initNativeObject());
        }
    }

    public int getzIndex() {
        return zIndex;
    }

    public boolean isMirrorX() {
        return mirrorX;
    }

    public void setMirrorX(boolean mirrorX) {
        this.mirrorX = mirrorX;
        if (mNativeObject != 0) {
            setMirrorX(mNativeObject, type.getType(), mirrorX);
        }
    }

    public boolean isMirrorY() {
        return mirrorY;
    }

    public void setMirrorY(boolean mirrorY) {
        this.mirrorY = mirrorY;
        if (mNativeObject != 0) {
            setMirrorY(mNativeObject, type.getType(), mirrorY);
        }
    }

    /**
     * Parameter order must match the argument order in createMMediaView() above, because arguments
     * are positional and many neighbouring parameters share the type long, so a swap would still
     * compile.
     */
    private native long createMMediaView(
            long viewId,
            int type,
            long cutStartTs,
            long cutEndTs,
            long mediaDuration,
            long attachTime,
            long detachTime,
            String mediaUrl,
            long layoutNativePtr,
            long[] filters,
            long cropNativePtr,
            long rotateNativePtr,
            boolean isTailVideo,
            long videoFadeInDuration,
            long videoFadeOutDuration,
            String scaleType,
            String bgColor,
            boolean repeat,
            String sourceContent,
            long showDuration,
            int zIndex,
            boolean mirrorX,
            boolean mirrorY,
            String blendMode
    );

    /**
     * Each native setter below takes the view handle, then the type code from type.getType(), then
     * the new value.
     */
    private native void setVideoFadeInDuration(long baseAddress, int type, long videoFadeInDuration);

    private native void setVideoFadeOutDuration(long baseAddress, int type, long videoFadeOutDuration);

    private native void setScaleType(long baseAddress, int type, String scaleType);

    private native void setBgColor(long baseAddress, int type, String bgColor);

    private native void setMirrorX(long baseAddress, int type, boolean mirrorX);

    private native void setMirrorY(long baseAddress, int type, boolean mirrorY);

    private native void setShowDuration(long baseAddress, int type, long showDuration);

    private native void setNativeAttachTime(long baseAddress, int type, long attachTime);

    private native void setNativeDetachTime(long baseAddress, int type, long detachTime);

    private native void setNativeMediaUrl(long baseAddress, int type, String mediaUrl);

    private native void setNativeMediaDuration(long baseAddress, int type, long mediaDuration);

    private native void setCrop(long baseAddress, int type, long cropNativePtr);

    private native void setNativeCutStartTs(long baseAddress, int type, long cutStartTs);

    private native void setNativeCutEndTs(long baseAddress, int type, long cutEndTs);

    private native void nativeRelease(long baseAddress, int type);

    private native void setViewId(long baseAddress, int type, long viewId);

    private native void setLayout(long baseAddress, int type, long layoutNative);

    private native void setFilters(long baseAddress, int type, long[] filters);

    /**
     * Called by setFilters when a live view is given a null or empty list.
     */
    private native void clearFilters(long baseAddress, int type);

    /**
     * addFilter and removeFilter change one native filter at a time, whereas setFilters replaces
     * the whole native list.
     */
    private native void addFilter(long baseAddress, int type, long filterNative);

    private native void removeFilter(long baseAddress, int type, long filterNative);

    private native void setRotation(long baseAddress, int type, long rotationNativePtr);

    private native void setNativeTail(long baseAddress, int type, boolean tailVideo);

    private native void setRepeat(long baseAddress, int type, boolean repeat);

    private native void setSourceContent(long baseAddress, int type, String sourceContent);

    private native void setBlendMode(long baseAddress, int type, String blendMode);

    /**
     * Called by setzIndex, and like the other native setters here only while the native handle is
     * non-zero.
     */
    private native void setzIndex(long baseAddress, int type, int zIndex);
}
