/*
 * Gathers memory figures in bytes from two sources. getMemoryInfo reads the device's available
 * memory through ActivityManager and the app's Java heap through Runtime. getTotalMemory parses
 * the device total from /proc/meminfo. The two methods share no state.
 */
package app.webview;

import android.app.ActivityManager;
import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Memory figures in bytes, logged while a combine runs.
 */
public class MemoryUtil {

    public static class MemoryInfo {
        public long deviceAvailMem;
        public long appUsedMem;
        public long appAllocatedMem;
    }

    public static MemoryInfo getMemoryInfo(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return null;
        }
        ActivityManager.MemoryInfo device = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(device);
        Runtime runtime = Runtime.getRuntime();
        MemoryInfo info = new MemoryInfo();
        info.deviceAvailMem = device.availMem;
        info.appAllocatedMem = runtime.totalMemory();
        // Used heap is the heap reserved so far minus its free part. For example, a totalMemory of
        // 64 MB with 16 MB free gives 48 MB used.
        info.appUsedMem = runtime.totalMemory() - runtime.freeMemory();
        return info;
    }

    /**
     * MemTotal from /proc/meminfo; -1 when it can't be read.
     */
    public static long getTotalMemory() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("MemTotal:")) {
                    // The line is given in kB, for example "MemTotal: 3825412 kB". Stripping every
                    // non-digit leaves 3825412, and multiplying by 1024 gives bytes.
                    return Long.parseLong(line.replaceAll("\\D+", "")) * 1024;
                }
            }
        } catch (IOException | NumberFormatException e) {
            return -1;
        }
        return -1;
    }
}
