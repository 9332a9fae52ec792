/*
 * Stores and reads one job id in the private "live_meeting" preferences, which either method opens
 * on first use and the object then caches.
 */
package com.galnetra.magic.live.preferences

import android.content.Context
import android.content.SharedPreferences

object PreferencesHelper {

    private var mSharedPreferences: SharedPreferences? = null

    fun getJobId(context: Context, defaultValue: Long = -1L): Long {
        if (mSharedPreferences == null) {
            mSharedPreferences = context.getSharedPreferences("live_meeting", Context.MODE_PRIVATE)
        }
        return mSharedPreferences!!.getLong("jobId", defaultValue);
    }

    fun saveJobId(jobId: Long, context: Context) {
        if (mSharedPreferences == null) {
            mSharedPreferences =
                context.getSharedPreferences("live_meeting", Context.MODE_PRIVATE)
                    ?: return;
        }
        mSharedPreferences!!.edit().apply {
            putLong("jobId", jobId)
            // apply() writes to disk in the background but updates the in-memory copy at once, so
            // a getJobId call right after sees the new id.
            apply()
        }
    }

}
