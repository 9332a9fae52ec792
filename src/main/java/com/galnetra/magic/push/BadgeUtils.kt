package com.galnetra.magic.push

import android.content.Context
import android.content.Intent

/**
 * Sets the launcher icon's badge through the launcher badge broadcast.
 */
object BadgeUtils {

    /**
     * Returns whether the broadcast was sent: it needs a context and the app's launcher activity.
     */
    @JvmStatic
    fun setCount(count: Int, context: Context?): Boolean {
        context ?: return false
        val launcher = context.packageManager.getLaunchIntentForPackage(context.packageName)?.component
            ?: return false
        val intent = Intent("android.intent.action.BADGE_COUNT_UPDATE")
        intent.putExtra("badge_count", count)
        intent.putExtra("badge_count_package_name", context.packageName)
        intent.putExtra("badge_count_class_name", launcher.className)
        context.sendBroadcast(intent)
        return true
    }
}
