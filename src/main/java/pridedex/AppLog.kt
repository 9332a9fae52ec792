/*
 * Forwards tagged messages to android.util.Log, one method per priority from verbose to error,
 * with no filter or enabled flag of its own.
 */
package pridedex

import android.util.Log

/** 日志输出，按级别写到 android.util.Log */
object AppLog {
    fun verbose(tag: String, msg: String) {
        Log.v(tag, msg)
    }

    fun debug(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    fun info(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    fun warn(tag: String, msg: String) {
        Log.w(tag, msg)
    }

    fun error(tag: String, msg: String) {
        Log.e(tag, msg)
    }
}
