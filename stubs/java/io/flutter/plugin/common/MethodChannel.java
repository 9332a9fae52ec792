// Stand-in for Flutter's MethodChannel. A reply crosses as {"success", value},
// {"error", code, message, details}, or null for "not implemented", as the engine's envelopes do.
package io.flutter.plugin.common;

public class MethodChannel {
    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void invokeMethod(String method, Object arguments) {
        invokeMethod(method, arguments, null);
    }

    public void invokeMethod(String method, Object arguments, final Result callback) {
        messenger.send(name, new MethodCall(method, arguments), callback == null ? null : reply -> deliver(reply, callback));
    }

    public void setMethodCallHandler(final MethodCallHandler handler) {
        // Unlike the real MethodChannel, an exception from the handler isn't caught and answered
        // as an error; it reaches whoever sent the message.
        messenger.setMessageHandler(name, handler == null ? null
                : (message, reply) -> handler.onMethodCall((MethodCall) message, replyingResult(reply)));
    }

    /** A Result that answers through a messenger reply. */
    public static Result replyingResult(final BinaryMessenger.BinaryReply reply) {
        return new Result() {
            @Override
            public void success(Object result) {
                // A second answer to the same call is passed on, where the real engine's reply
                // throws.
                reply.reply(new Object[]{"success", result});
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                reply.reply(new Object[]{"error", errorCode, errorMessage, errorDetails});
            }

            @Override
            public void notImplemented() {
                reply.reply(null);
            }
        };
    }

    /** Hands a reply envelope to a Result. */
    public static void deliver(Object reply, Result result) {
        if (reply == null) {
            result.notImplemented();
            return;
        }
        Object[] envelope = (Object[]) reply;
        if ("success".equals(envelope[0])) {
            result.success(envelope[1]);
        } else {
            result.error((String) envelope[1], (String) envelope[2], envelope[3]);
        }
    }
}
