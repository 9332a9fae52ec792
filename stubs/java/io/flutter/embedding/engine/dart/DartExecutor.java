// Stand-in for Flutter's DartExecutor: the engine's BinaryMessenger. There is no Dart VM; a run or a
// test plays the Dart side through the three doors below (call a platform method, listen on an event
// channel, answer a method that the platform invokes). Messages are delivered on the calling thread.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, BinaryMessageHandler> platformHandlers = new ConcurrentHashMap<>();
    private final Map<String, BinaryMessageHandler> dartHandlers = new ConcurrentHashMap<>();

    // As Dart's channel buffers do, the last message sent to a channel that Dart doesn't handle yet
    // waits there and is delivered once Dart sets a handler.
    private final Map<String, Object[]> buffered = new ConcurrentHashMap<>();

    @Override
    public void send(String channel, Object message, BinaryReply callback) {
        BinaryMessageHandler handler = dartHandlers.get(channel);
        BinaryReply reply = callback == null ? r -> { } : callback;
        if (handler == null) {
            Object[] dropped = buffered.put(channel, new Object[]{message, reply});
            if (dropped != null) {
                ((BinaryReply) dropped[1]).reply(null);
            }
        } else {
            handler.onMessage(message, reply);
        }
    }

    private void setDartHandler(String channel, BinaryMessageHandler handler) {
        dartHandlers.put(channel, handler);
        Object[] waiting = buffered.remove(channel);
        if (waiting != null) {
            handler.onMessage(waiting[0], (BinaryReply) waiting[1]);
        }
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        if (handler == null) {
            platformHandlers.remove(channel);
        } else {
            platformHandlers.put(channel, handler);
        }
    }

    private void sendToPlatform(String channel, Object message, BinaryReply reply) {
        BinaryMessageHandler handler = platformHandlers.get(channel);
        if (handler == null) {
            reply.reply(null);
        } else {
            handler.onMessage(message, reply);
        }
    }

    /** Dart side: calls a platform method on a channel; the reply may come later. */
    public Reply invokePlatformMethod(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        sendToPlatform(channel, new MethodCall(method, arguments), r -> MethodChannel.deliver(r, reply));
        return reply;
    }

    /** Dart side: listens on an event channel; the events arrive in the returned stream. */
    public Events listen(String channel, Object arguments) {
        Events events = new Events();
        setDartHandler(channel, (message, reply) -> {
            events.receive(message);
            reply.reply(null);
        });
        sendToPlatform(channel, new MethodCall("listen", arguments), r -> { });
        return events;
    }

    /** Dart side: stops listening on an event channel. */
    public void cancel(String channel, Object arguments) {
        dartHandlers.remove(channel);
        sendToPlatform(channel, new MethodCall("cancel", arguments), r -> { });
    }

    /** Dart side: answers the methods that the platform invokes on a channel (null stops answering). */
    public void setDartMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            dartHandlers.remove(channel);
        } else {
            setDartHandler(channel, (message, reply) ->
                    handler.onMethodCall((MethodCall) message, MethodChannel.replyingResult(reply)));
        }
    }

    /** What the platform answered to a Dart call. */
    public static final class Reply implements MethodChannel.Result {
        private final CountDownLatch done = new CountDownLatch(1);
        public volatile Object result;
        public volatile String errorCode;
        public volatile String errorMessage;
        public volatile Object errorDetails;
        public volatile boolean notImplemented;

        @Override
        public void success(Object result) {
            this.result = result;
            done.countDown();
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
            this.errorDetails = errorDetails;
            done.countDown();
        }

        @Override
        public void notImplemented() {
            notImplemented = true;
            done.countDown();
        }

        public boolean isDone() {
            return done.getCount() == 0;
        }

        /** Waits at most timeoutMillis for the reply; true when it came. */
        public boolean await(long timeoutMillis) throws InterruptedException {
            return done.await(timeoutMillis, TimeUnit.MILLISECONDS);
        }
    }

    /** The events that an event channel delivered to the Dart side, in order. */
    public static final class Events implements EventChannel.EventSink {
        public final List<Object> events = Collections.synchronizedList(new ArrayList<>());
        public final List<String> errors = Collections.synchronizedList(new ArrayList<>());
        public volatile boolean ended;

        void receive(Object message) {
            if (message == null) {
                endOfStream();
                return;
            }
            Object[] envelope = (Object[]) message;
            if ("success".equals(envelope[0])) {
                success(envelope[1]);
            } else {
                error((String) envelope[1], (String) envelope[2], envelope[3]);
            }
        }

        @Override
        public synchronized void success(Object event) {
            events.add(event);
            notifyAll();
        }

        @Override
        public synchronized void error(String errorCode, String errorMessage, Object errorDetails) {
            errors.add(errorCode + ": " + errorMessage);
            notifyAll();
        }

        @Override
        public synchronized void endOfStream() {
            ended = true;
            notifyAll();
        }

        /** Waits at most timeoutMillis until count events (or errors) have arrived. */
        public synchronized boolean await(int count, long timeoutMillis) throws InterruptedException {
            long end = System.currentTimeMillis() + timeoutMillis;
            while (events.size() + errors.size() < count) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return false;
                }
                wait(left);
            }
            return true;
        }
    }
}
