// Stand-in for the company's tracker (lib.tracker.analytics, not served): a page start's and a page stop's
// extra values.
package lib.tracker.analytics.util;

public final class Records {
    public static final class PageStart {
        public final String prePageName;
        public final String uid;

        public PageStart(String prePageName, String uid) {
            this.prePageName = prePageName;
            this.uid = uid;
        }
    }

    public static final class PageStop {
        public final long duration;
        public final String uid;

        public PageStop(long duration, String uid) {
            this.duration = duration;
            this.uid = uid;
        }
    }
}
