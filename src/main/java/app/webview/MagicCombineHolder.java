package app.webview;

import com.galnetra.magic.MagicCombine;

import io.flutter.plugin.common.EventChannel;

public class MagicCombineHolder {
        public final MagicCombine combine;
        /**
         * Volatile so other threads see the latest sink; null while Dart has no listener.
         */
        public volatile EventChannel.EventSink eventSink = null;
        public MagicCombineHolder(MagicCombine combine) {
            this.combine = combine;
        }
}
