/*
 * Android helpers that show toasts and a loading dialog. Every entry point returns quietly on a
 * null context. The overloads that take resource ids resolve the string or inflate the layout,
 * then hand off to the String or View overloads, which build the Toast on an application-level
 * context. Failures during resource lookup are caught and passed to handleException. Short or long
 * duration is mapped by getDuration(Boolean), and the dialog is driven through the shared
 * sProgressDialogManager instance.
 */
package com.galnetra.magic.live.utils

import android.app.Application
import android.content.Context
import android.content.res.Resources
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.fragment.app.FragmentManager
import com.galnetra.magic.live.R
import com.galnetra.magic.live.manager.ProgressDialogManager
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * Returns the context itself when it is already an Application, otherwise its application context,
 * so the Toast is built from an application-level context rather than the caller's.
 */
fun getApplicationContex(context: Context): Context {
    return if (context is Application) {
        context
    } else context.applicationContext
}

/**
 * 弹出不同Exception的提示
 */
fun showNetworkExceptionToast(context: Context?, throwable: Throwable?) {
    // Only timeout, connection and unknown-host failures produce a message; any other throwable
    // shows nothing.
    if (context != null && throwable != null) {
        if (throwable is SocketTimeoutException) {
            toast(context, R.string.live_module_network_exception_timeout)
        } else if (throwable is ConnectException || throwable is UnknownHostException) {
            toast(context, R.string.live_module_live_network_disconnection)
        }
    }
}

/**
 * The context is needed only for the loading text, yet a null context skips both showing and
 * dismissing.
 */
fun showProgressDialog(context: Context?, supportFragmentManager: FragmentManager, isShow: Boolean) {
    context ?: return
    if (isShow) {
        ProgressDialogManager.ProgressDialogManagerHandler.sProgressDialogManager.showProgressDialog(
            supportFragmentManager,
            context.getString(R.string.live_module_loading_tip)
        )
    } else {
        ProgressDialogManager.ProgressDialogManagerHandler.sProgressDialogManager.dismiss()
    }
}

fun toast(context: Context?, msg: String?, isShort: Boolean = true) {
    context ?: return
    // TextUtils.isEmpty treats both null and "" as empty, so neither shows a toast.
    if (TextUtils.isEmpty(msg)) {
        return
    }
    val toast = Toast.makeText(
        getApplicationContex(context),
        msg,
        if (isShort) Toast.LENGTH_SHORT else Toast.LENGTH_LONG
    )
    toast.show()
}

/**
 * 获取系统资源中的String
 */
fun toast(context: Context?, @StringRes msgRes: Int, isShort: Boolean = true) {
    context ?: return
    try {
        // getString throws Resources.NotFoundException for an unknown id, and catching it here
        // means a bad id shows no toast.
        toast(context, context.getString(msgRes), isShort)
    } catch (exception: Resources.NotFoundException) {
        handleException(exception)
    }
}

/**
 * 自定义 Toast 界面
 */
fun toastAssignView(context: Context?, view: View?, @IdRes textViewId: Int = 0, msg: String?, isShort: Boolean = true) {
    if (context == null || view == null) return
    val toast = Toast(getApplicationContex(context))
    toast.view = view
    // Text is replaced only when both an id and a nonempty message are given; otherwise the view
    // is shown as it is laid out.
    if (textViewId != 0 && !TextUtils.isEmpty(msg)) {
        val textView = view.findViewById<TextView>(textViewId)
        textView.text = msg
    }
    toast.duration = getDuration(isShort)
    toast.show()
}

/**
 * 自定义 Toast 界面
 */
fun toastAssignView(
    context: Context?,
    view: View?,
    @IdRes textViewId: Int = 0,
    @StringRes msgRes: Int,
    isShort: Boolean = true
) {
    context ?: return
    try {
        // The broad catch also covers anything thrown by the View overload, not just the string
        // lookup.
        toastAssignView(context, view, textViewId, context.getString(msgRes), isShort)
    } catch (e: Exception) {
        handleException(e)
    }
}

/**
 * 自定义 Toast 界面, 通过获取布局ID
 */
fun toastAssignView(
    context: Context?,
    @LayoutRes layoutRes: Int,
    @IdRes textViewId: Int = 0,
    msg: String?,
    isShort: Boolean = true
) {
    context ?: return
    try {
        // Inflating with no parent means the root's layout parameters are not applied to the toast
        // view.
        val inflate = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val toastView = inflate.inflate(layoutRes, null)
        toastAssignView(context, toastView, textViewId, msg, isShort)
    } catch (e: Resources.NotFoundException) {
        handleException(e)
    }
}

/**
 * 自定义 Toast 界面, 通过获取布局ID
 */
fun toastAssignView(
    context: Context?,
    @LayoutRes layoutRes: Int,
    @IdRes textViewId: Int = 0,
    @StringRes msgRes: Int,
    isShort: Boolean = true
) {
    context ?: return
    try {
        val inflate = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val toastView = inflate.inflate(layoutRes, null)
        // The string is resolved by the View overload it calls, which catches its own exceptions;
        // here only a failing inflation is caught.
        toastAssignView(context, toastView, textViewId, msgRes, isShort)
    } catch (e: Resources.NotFoundException) {
        handleException(e)
    }
}

fun getDuration(isShort: Boolean) = if (isShort) {
    (Toast.LENGTH_SHORT)
} else Toast.LENGTH_LONG

fun toastAssignViewInGravity(
    context: Context?, view: View?, @IdRes textViewId: Int = 0, msg: String?, isShort: Boolean = true,
    gravity: Int, xOffset: Int = 0, yOffset: Int = 0
) {
}

/**
 * 弹出指定 gravity 的 Toast
 */
fun toastInGravity(
    context: Context?, msg: String?, isShort: Boolean = true, gravity: Int, xOffset: Int = 0, yOffset: Int = 0
) {
    context ?: return
    if (TextUtils.isEmpty(msg)) {
        return
    }
    val toast = Toast.makeText(
        getApplicationContex(context),
        msg,
        if (isShort) Toast.LENGTH_SHORT else Toast.LENGTH_LONG
    )
    // Gravity must be set before show; the offsets are in pixels relative to that gravity.
    toast.setGravity(gravity, xOffset, yOffset)
    toast.show()

}

/**
 * 弹出指定 gravity 的 Toast, 通过获取系统资源中的String
 */
fun toastInGravity(
    context: Context?,
    @StringRes msgRes: Int,
    isShort: Boolean = true,
    gravity: Int,
    xOffset: Int = 0,
    yOffset: Int = 0
) {
    context ?: return
    try {
        // Any exception from the lookup or the String overload is caught, so a bad id shows
        // nothing.
        toastInGravity(context, context.getString(msgRes), isShort, gravity, xOffset, yOffset)
    } catch (e: Exception) {
        handleException(e)
    }
}
