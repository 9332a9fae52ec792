// Stand-in for the company's tracker (lib.tracker.analytics, not served): the device's id, made once and
// kept in the app's preferences.
package lib.tracker.analytics.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class DeviceUtils {
    public static synchronized String getUuid(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("lib.tracker.analytics", Context.MODE_PRIVATE);
        String uuid = preferences.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            preferences.edit().putString("uuid", uuid).commit();
        }
        return uuid;
    }
}
