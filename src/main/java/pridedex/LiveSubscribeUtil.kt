/*
 * Adds a reminder for a scheduled live stream to the device calendar and deletes it by event id.
 * subscribe inserts an event into the first calendar the provider lists, creating a local calendar
 * named "magic" when there is none. It then adds an alert reminder tied to the new event id, which
 * deleteSubscribe later needs.
 */
package pridedex

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.provider.CalendarContract
import java.util.TimeZone

/** 直播预约提醒：在系统日历里写入（或删除）带提醒的事件 */
object LiveSubscribeUtil {
    private const val ACCOUNT_NAME = "magic"

    /** 写入日历事件和开播前 previousMinutes 分钟的提醒，返回事件 id */
    fun subscribe(
        context: Context?, title: String?, description: String?,
        startTime: Long, endTime: Long, previousMinutes: Int
    ): Long {
        val resolver = context!!.contentResolver
        val event = ContentValues().apply {
            put(CalendarContract.Events.CALENDAR_ID, calendarId(context))
            put(CalendarContract.Events.TITLE, title)
            put(CalendarContract.Events.DESCRIPTION, description)
            put(CalendarContract.Events.DTSTART, startTime)
            put(CalendarContract.Events.DTEND, endTime)
            // HAS_ALARM marks the event as having reminders before the reminder row is added.
            put(CalendarContract.Events.HAS_ALARM, 1)
            // The calendar provider requires a time zone on insert; the device's default zone is
            // used here.
            put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().id)
        }
        // parseId reads the id at the end of the inserted row's Uri. A null insert result throws
        // here, before any reminder is written.
        val eventId = ContentUris.parseId(resolver.insert(CalendarContract.Events.CONTENT_URI, event)!!)
        val reminder = ContentValues().apply {
            put(CalendarContract.Reminders.EVENT_ID, eventId)
            // Minutes before DTSTART: for example, 10 with a 20:00 start gives an alert at 19:50.
            put(CalendarContract.Reminders.MINUTES, previousMinutes)
            put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT)
        }
        resolver.insert(CalendarContract.Reminders.CONTENT_URI, reminder)
        return eventId
    }

    fun deleteSubscribe(context: Context?, eventId: Long) {
        // A null selection deletes just the row named by the appended id.
        context!!.contentResolver.delete(
            ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId), null, null
        )
    }

    // 第一个日历的 id；没有日历时建一个本地日历账户
    private fun calendarId(context: Context): Long {
        // Only the _ID column is projected; use closes the cursor even on the early return.
        context.contentResolver.query(
            CalendarContract.Calendars.CONTENT_URI, arrayOf(CalendarContract.Calendars._ID), null, null, null
        )?.use { if (it.moveToFirst()) return it.getLong(0) }
        val calendar = ContentValues().apply {
            put(CalendarContract.Calendars.NAME, ACCOUNT_NAME)
            put(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_NAME)
            put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
            put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, ACCOUNT_NAME)
            put(CalendarContract.Calendars.VISIBLE, 1)
            put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER)
            put(CalendarContract.Calendars.OWNER_ACCOUNT, ACCOUNT_NAME)
            put(CalendarContract.Calendars.SYNC_EVENTS, 1)
        }
        // Marking the caller as a sync adapter for this account name and local type is needed for
        // the provider to accept a new calendar row.
        val uri = CalendarContract.Calendars.CONTENT_URI.buildUpon()
            .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
            .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_NAME)
            .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
            .build()
        // Returns the new calendar's id for the event insert.
        return ContentUris.parseId(context.contentResolver.insert(uri, calendar)!!)
    }
}
