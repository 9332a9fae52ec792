/*
 * Pure helpers that turn millisecond durations, epoch timestamps and byte counts into display
 * strings, plus a file-existence check and the unit and tag constants. Each formatter returns null
 * when given null. The duration formatters split the time into hours, minutes and seconds with
 * integer division and differ only in padding and in which fields they show. formatSize picks a
 * unit by comparing the size against the KB_VALUE to TB_VALUE thresholds defined at the end.
 */
package com.galnetra.magic.live.utils

import java.io.File
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date

/**
 * 日期时间工具类
 */

/**
 * format duration, String: 00:00
 */
fun format(time: Long?): String? {
    if (time == null) return null
    // Integer division truncates, so 3,725,000 ms gives hours 1, minutes 2 and seconds 5, and
    // format returns "01:02:05".
    val hours = time / (1000 * 60 * 60)
    val minutes = (time - hours * 60 * 60 * 1000) / (1000 * 60)
    val seconds = (time - hours * 60 * 60 * 1000 - minutes * 60 * 1000) / 1000
    val builder = StringBuilder()
    // The hours field appears only when nonzero, so 90,000 ms gives "01:30"; values under 10 get a
    // leading zero.
    if (hours > 0) {
        builder.append(if (hours > 9) hours else "0$hours")
        builder.append(":")
    }
    if (minutes > 0) {
        builder.append(if (minutes > 9) minutes else "0$minutes")
    } else {
        builder.append("00")
    }
    builder.append(":")
    if (seconds > 0) {
        builder.append(if (seconds > 9) seconds else "0$seconds")
    } else {
        builder.append("00")
    }
    return builder.toString()
}

/**
 * get date by format
 */
fun formatDate(time: Long?, formatStr: String = "yyyy-MM-dd HH:mm:ss"): String? {
    if (time == null) return null
    // A new formatter is built on each call, using the default locale and time zone.
    val dateFormat = SimpleDateFormat(formatStr)
    return dateFormat.format(Date(time))
}

fun formatSize(size: Long?): String? {
    if (size == null) return null
    // "###.00" always prints two decimals, so 1,536 bytes becomes "1.50KB".
    val df = DecimalFormat("###.00")
    return when {
        // The first threshold the size stays under picks the unit, so 1,023 gives "1023B" and
        // 1,024 gives "1.00KB".
        size < KB_VALUE -> {
            size.toString() + "B"
        }
        size < MB_VALUE -> {
            df.format(size.toFloat() / KB_VALUE) + "KB"
        }
        size < GB_VALUE -> {
            df.format(size.toFloat() / MB_VALUE) + "MB"
        }
        size < TB_VALUE -> {
            df.format(size.toFloat() / GB_VALUE) + "GB"
        }
        else -> {
            df.format(size.toFloat() / TB_VALUE) + "TB"
        }
    }
}

fun formatSupportmillisecond(time: Long?): String? {
    if (time == null) return null
    val hours = time / (1000 * 60 * 60)
    val minutes = (time - hours * 60 * 60 * 1000) / (1000 * 60)
    val seconds = (time - hours * 60 * 60 * 1000 - minutes * 60 * 1000) / 1000
    val milisecond = time - (hours * 60 * 60 * 1000) - (minutes * 60 * 1000) - (seconds * 1000)
    val builder = StringBuilder()
    if (hours > 0) {
        builder.append(if (hours > 9) hours else "0$hours")
        builder.append(":")
    }
    // Minutes are printed whenever hours are, even when zero, so 3,600,000 ms gives "01:00:00".
    if (minutes > 0 || hours > 0) {
        builder.append(if (minutes > 9) minutes else "0$minutes")
        builder.append(":")
        // With hours or minutes present the result ends in "MM:SS", and any milliseconds are
        // dropped.
        if (seconds > 0) {
            builder.append(if (seconds > 9) seconds else "0$seconds")
        } else {
            builder.append("00")
        }
    } else {
        // Under a minute with whole seconds the result is "00:SS", so 7,000 ms gives "00:07".
        if (seconds > 0) {
            builder.append("00:")
            builder.append(if (seconds > 9) seconds else "0$seconds")
        } else {
            // Under one second only the fraction of a second is printed, with at most one decimal,
            // so 730 ms gives "0.7" and 0 ms gives "0".
            val df = DecimalFormat("0.#")
            df.roundingMode = RoundingMode.HALF_UP
            builder.append(df.format(milisecond / 1000F))
        }
    }

    return builder.toString()
}

/**
 * Fields are neither padded nor shown when zero, except seconds, so 65,000 ms gives "1:5" and
 * 3,600,000 ms gives "1:00".
 */
fun getDuration(time: Long?): String? {
    if (time == null) return null
    val hours = time / (1000 * 60 * 60)
    val minutes = (time - hours * 60 * 60 * 1000) / (1000 * 60)
    val seconds = (time - hours * 60 * 60 * 1000 - minutes * 60 * 1000) / 1000
    val builder = StringBuilder()
    if (hours > 0) {
        builder.append(hours)
        builder.append(":")
    }
    if (minutes > 0) {
        builder.append(minutes)
        builder.append(":")
    }
    if (seconds > 0) {
        builder.append(seconds)
    } else {
        builder.append("00")
    }
    return builder.toString()
}

fun handleException(e: Exception?) {
    e?.toString()
}

fun isFileExists(path: String): Boolean {
    val file = File(path)
    return file.exists()
}

const val KB_VALUE = 1024
/**
 * MB_VALUE is the Int 1,048,576.
 */
const val MB_VALUE = KB_VALUE * KB_VALUE
/**
 * The 1024L factor makes GB_VALUE and TB_VALUE Long, so they don't overflow Int.
 */
const val GB_VALUE = MB_VALUE * 1024L
const val TB_VALUE = GB_VALUE * 1024L
const val TAG = "debug--->"
