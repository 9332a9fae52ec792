package com.galnetra.magic.live.utils

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager

/**
 * getAPNType's answer when no network is connected.
 */
const val NO_NETWORK = -1

/**
 * The type of the connected network (ConnectivityManager.TYPE_WIFI, TYPE_MOBILE, ...), or NO_NETWORK.
 */
fun getAPNType(context: Context?): Int {
    val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return NO_NETWORK
    val info = manager.activeNetworkInfo
    return if (info != null && info.isConnected) info.type else NO_NETWORK
}

fun dip2px(context: Context, dp: Int): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()

fun getWindowWidth(activity: Activity): Int = activity.resources.displayMetrics.widthPixels

fun getWindowHeight(activity: Activity): Int = activity.resources.displayMetrics.heightPixels
