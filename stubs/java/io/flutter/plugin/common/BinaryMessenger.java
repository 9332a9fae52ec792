// Stand-in for the Flutter engine's BinaryMessenger (the engine is a host that no registry serves).
// No codec: messages cross as the Java objects that Dart's standard codec would give.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    interface BinaryMessageHandler {
        void onMessage(Object message, BinaryReply reply);
    }

    interface BinaryReply {
        void reply(Object reply);
    }

    /** Sends a message from the platform to the Dart side of a channel. */
    void send(String channel, Object message, BinaryReply callback);

    /** Sets the platform's handler of the messages that the Dart side sends on a channel. */
    void setMessageHandler(String channel, BinaryMessageHandler handler);
}
