// Stand-in for the device's calendar provider (not part of this project), registered for
// CalendarContract.AUTHORITY by the launcher and the tests under Robolectric: the calendars,
// events and reminders tables in SQLite, with the columns CalendarReminderUtils uses.
package com.common.withdrawpage.stubs

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.net.Uri

class StandInCalendarProvider : ContentProvider() {
    private lateinit var database: SQLiteDatabase

    override fun onCreate(): Boolean {
        database = object : SQLiteOpenHelper(context, null, null, 1) {
            override fun onCreate(db: SQLiteDatabase) {
                db.execSQL(
                    "CREATE TABLE calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, account_name TEXT," +
                        " account_type TEXT, calendar_displayName TEXT, ownerAccount TEXT, visible INTEGER," +
                        " sync_events INTEGER, calendar_access_level INTEGER, calendar_timezone TEXT)"
                )
                db.execSQL(
                    "CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER, title TEXT," +
                        " description TEXT, dtstart INTEGER, dtend INTEGER, hasAlarm INTEGER, eventTimezone TEXT)"
                )
                db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER, minutes INTEGER, method INTEGER)")
            }

            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
        }.writableDatabase
        return true
    }

    private fun table(uri: Uri) = uri.pathSegments[0]

    /**
     * This query runs without any permission check, unlike the platform's calendar provider, which
     * throws a SecurityException when the caller lacks READ_CALENDAR.
     */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor =
        database.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder)

    override fun insert(uri: Uri, values: ContentValues?): Uri =
        ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), database.insert(table(uri), null, values))

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) =
        database.delete(table(uri), selection, selectionArgs)

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) =
        database.update(table(uri), values, selection, selectionArgs)

    override fun getType(uri: Uri): String? = null
}
