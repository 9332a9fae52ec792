/*
 * Holds the arguments of one frame capture so the capture can be handed to any thread or executor
 * as a Runnable. run passes each stored value, unchanged and in constructor order, to
 * VideoPlayerPlugin.captureFrameAsync.
 */
package app.webview;

/**
 * Runs one frame capture off the main thread through the plugin's captureFrameAsync.
 */
public class CaptureFrameTask implements Runnable {
    private final VideoPlayerPlugin plugin;
    private final String mediaUrl;
    private final String picUrl;
    private final long position;
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private final long captureId;

    public CaptureFrameTask(VideoPlayerPlugin plugin, String mediaUrl, String picUrl, long position,
                            int x, int y, int width, int height, long captureId) {
        this.plugin = plugin;
        this.mediaUrl = mediaUrl;
        this.picUrl = picUrl;
        this.position = position;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.captureId = captureId;
    }

    @Override
    public void run() {
        // Every field is final and set once, so running the same task twice repeats the identical
        // capture.
        plugin.captureFrameAsync(mediaUrl, picUrl, position, x, y, width, height, captureId);
    }
}
