/*
 * Buffers Flutter event-channel calls until a real sink is attached, then replays them to it in
 * arrival order. success, error and endOfStream each queue their event and then call flushPending,
 * which forwards the whole queue only while delegate is non-null. setDelegate(null) makes later
 * events queue again. Errors and the end of stream are stored as ErrorInfo and EndMarker objects,
 * so one list keeps their order among plain values.
 */
package app.webview;

import io.flutter.plugin.common.EventChannel;

import java.util.ArrayList;

/**
 * 在EventSink可用之前缓存事件
 */
public final class PendingResult implements EventChannel.EventSink {

    public static class ErrorInfo {
        public String code;
        public String message;
        public Object details;

        public ErrorInfo(String code, String message, Object details) {
            this.code = code;
            this.message = message;
            this.details = details;
        }
    }

    public static class EndMarker {
    }

    public boolean closed = false;
    public ArrayList<Object> pending = new ArrayList<>();
    public EventChannel.EventSink delegate;

    private void addPending(Object event) {
        // Once closed, new events are discarded rather than queued.
        if (closed) {
            return;
        }
        pending.add(event);
    }

    private void flushPending() {
        if (delegate == null) {
            return;
        }
        for (Object event : pending) {
            if (event instanceof EndMarker) {
                delegate.endOfStream();
                continue;
            }
            if (event instanceof ErrorInfo) {
                ErrorInfo info = (ErrorInfo) event;
                delegate.error(info.code, info.message, info.details);
                continue;
            }
            delegate.success(event);
        }
        pending.clear();
    }

    public void setDelegate(EventChannel.EventSink delegate) {
        this.delegate = delegate;
        flushPending();
    }

    @Override
    public void error(String code, String message, Object details) {
        addPending(new ErrorInfo(code, message, details));
        flushPending();
    }

    @Override
    public void success(Object event) {
        addPending(event);
        flushPending();
    }

    @Override
    public void endOfStream() {
        addPending(new EndMarker());
        flushPending();
        // Set after the flush, so the end marker itself is still queued and delivered, for example
        // to a delegate attached later.
        closed = true;
    }
}
