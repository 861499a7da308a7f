/*
 * Keeps reminder events in a local calendar of its own through the CalendarContract provider,
 * creating that calendar on the first add. Checks count matching event rows. hasAlarm looks only
 * in the app's calendar, while the title checks and deletion match events in every calendar. Every
 * call needs the calendar permissions, as the provider throws SecurityException without them.
 */
package unnamed

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.provider.CalendarContract
import android.provider.CalendarContract.Calendars
import android.provider.CalendarContract.Events
import android.provider.CalendarContract.Reminders
import java.util.TimeZone

/**
 * Reminder events in the app's own local calendar, through CalendarContract.
 */
object CalendarReminderUtils {
    /**
     * Used as calendar name, display name, owner and account name; calendarId finds the calendar
     * by this name together with the local account type.
     */
    private const val ACCOUNT_NAME = "withdrawpage"
    private const val ACCOUNT_TYPE = CalendarContract.ACCOUNT_TYPE_LOCAL
    /**
     * Event length: a 9:00 start ends at 9:10, 600000 ms later.
     */
    private const val EVENT_MINUTES = 10

    /** True when an event with an alarm is in the app's calendar. */
    fun hasAlarm(context: Context?): Boolean {
        if (context == null) return false
        // With no calendar yet, calendarId gives -1, the query matches nothing and the result is
        // false.
        return countEvents(context, "${Events.CALENDAR_ID} = ? AND ${Events.HAS_ALARM} = 1", calendarId(context).toString()) > 0
    }

    /**
     * Matches the title exactly, in any calendar on the device.
     */
    fun hasCalendarEvent(context: Context, title: String) = countEvents(context, "${Events.TITLE} = ?", title) > 0

    /** True when an event with this title and description is there. */
    fun checkCalendarEvent(context: Context, title: String, description: String) =
        countEvents(context, "${Events.TITLE} = ? AND ${Events.DESCRIPTION} = ?", title, description) > 0

    fun deleteCalendarEvent(context: Context, title: String) {
        // Deletes every event with this title that the provider lets the app write, in any
        // calendar; the deleted row count is discarded.
        context.contentResolver.delete(Events.CONTENT_URI, "${Events.TITLE} = ?", arrayOf(title))
    }

    /** Adds the event with an alarm previousDate days before it, creating the app's calendar first if needed. */
    fun addCalendarEvent(context: Context, title: String, description: String, startMillis: Long, previousDate: Int) {
        // takeIf maps the -1 result to null, so the calendar is created and its new id is used.
        val calendarId = calendarId(context).takeIf { it >= 0 } ?: createCalendar(context)
        val event = ContentValues().apply {
            put(Events.CALENDAR_ID, calendarId)
            put(Events.TITLE, title)
            put(Events.DESCRIPTION, description)
            put(Events.DTSTART, startMillis)
            put(Events.DTEND, startMillis + EVENT_MINUTES * 60 * 1000L)
            put(Events.HAS_ALARM, 1)
            // The provider refuses an event insert without a time zone.
            put(Events.EVENT_TIMEZONE, TimeZone.getDefault().id)
        }
        // If the provider returns no uri, the method stops without adding a reminder.
        val eventUri = context.contentResolver.insert(Events.CONTENT_URI, event) ?: return
        val reminder = ContentValues().apply {
            // parseId reads the new event's id from the last path segment of the returned uri.
            put(Reminders.EVENT_ID, ContentUris.parseId(eventUri))
            // Converts previousDate from days to minutes: 1 gives 1440, an alert a day before the
            // start, and 0 alerts at the start.
            put(Reminders.MINUTES, previousDate * 24 * 60)
            put(Reminders.METHOD, Reminders.METHOD_ALERT)
        }
        context.contentResolver.insert(Reminders.CONTENT_URI, reminder)
    }

    /** The app's calendar id, or -1 when it has none yet. */
    private fun calendarId(context: Context): Long {
        // use closes the cursor even on the early return; if several calendars match, the first
        // row's id is taken.
        context.contentResolver.query(
            Calendars.CONTENT_URI, arrayOf(Calendars._ID),
            "${Calendars.ACCOUNT_NAME} = ? AND ${Calendars.ACCOUNT_TYPE} = ?", arrayOf(ACCOUNT_NAME, ACCOUNT_TYPE), null
        )?.use { if (it.moveToFirst()) return it.getLong(0) }
        return -1
    }

    private fun createCalendar(context: Context): Long {
        val values = ContentValues().apply {
            put(Calendars.NAME, ACCOUNT_NAME)
            put(Calendars.ACCOUNT_NAME, ACCOUNT_NAME)
            put(Calendars.ACCOUNT_TYPE, ACCOUNT_TYPE)
            put(Calendars.CALENDAR_DISPLAY_NAME, ACCOUNT_NAME)
            put(Calendars.OWNER_ACCOUNT, ACCOUNT_NAME)
            put(Calendars.VISIBLE, 1)
            put(Calendars.SYNC_EVENTS, 1)
            put(Calendars.CALENDAR_ACCESS_LEVEL, Calendars.CAL_ACCESS_OWNER)
            put(Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().id)
        }
        // Calendars can be inserted only as a sync adapter, so the uri carries
        // CALLER_IS_SYNCADAPTER plus the account name and type.
        val uri = Calendars.CONTENT_URI.buildUpon()
            .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
            .appendQueryParameter(Calendars.ACCOUNT_NAME, ACCOUNT_NAME)
            .appendQueryParameter(Calendars.ACCOUNT_TYPE, ACCOUNT_TYPE)
            .build()
        // A refused insert throws here, so addCalendarEvent fails instead of adding the event.
        return ContentUris.parseId(context.contentResolver.insert(uri, values)!!)
    }

    /**
     * A null cursor counts as 0 matches.
     */
    private fun countEvents(context: Context, selection: String, vararg args: String): Int =
        context.contentResolver.query(Events.CONTENT_URI, arrayOf(Events._ID), selection, arrayOf(*args), null)
            ?.use { it.count } ?: 0
}
