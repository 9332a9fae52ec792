package app.webview;

import com.galnetra.magic.MagicCombine;

import f.a.f.a.f_2;

public class MagicCombineHolder {
        public final MagicCombine combine;
        /**
         * Volatile so other threads see the latest state; null until set.
         */
        public volatile f_2.b state = null;
        public MagicCombineHolder(MagicCombine combine) {
            this.combine = combine;
        }
}
