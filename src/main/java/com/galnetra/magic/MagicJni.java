package com.galnetra.magic;

import java.util.Map;

/**
 * Engine calls that need no player: media facts, engine settings, frame and cover captures, audio
 * extraction, SVG capture and audio levels. The captures and extraction block until done.
 */
public class MagicJni {

    public static native MediaInfo getMediaInfo(String mediaPath);

    public static native long getMediaDuration(String mediaUrl);

    public static native void initMix(boolean hwDecode);

    public static native void initCLog(String logDir, String logSuffix, String crashPath);

    public static native boolean captureFrame(String mediaUrl, String picUrl, long position, int x, int y, int width, int height);

    public static native boolean captureFrame(MWindow window, String outputPath, long snapshotTime);

    public static native boolean extractAudio(String videoPath, String outputAudioPath, long cutStartTime, long cutEndTime);

    public static native boolean captureSvgImage(String svgString, String imagePath, long seekTime);

    public static native double[] getVolumes(String audioPath);

    /**
     * Adds or replaces fonts by name; the map crosses as two parallel arrays.
     */
    public static void setFontMap(Map<String, String> fontMap) {
        setFontMap(fontMap.keySet().toArray(new String[0]), fontMap.values().toArray(new String[0]));
    }

    private static native void setFontMap(String[] names, String[] paths);
}
