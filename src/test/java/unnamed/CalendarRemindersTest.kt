/*
 * Checks the calendar reminders the app writes after it asks for calendar permission at start,
 * using the provider that RunningApp registers. Each test starts the app and registers itself on
 * the default EventBus, so SaveResultEvent values collect in saved. unregister runs after every
 * test so that later tests do not receive them. answer plays a permission result back into the
 * activity, granting the permissions first when the result is granted. events reads each event
 * back as its title and local hour:minute.
 */
package unnamed

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.provider.CalendarContract.Events
import com.common.withdrawpage.RunningApp
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.Calendar

/** Calendar reminders from the app's start, on the stand-in calendar provider. */
@RunWith(RobolectricTestRunner::class)
class CalendarRemindersTest {
    private val title1 = "【闲来消一消】🧧可以登录提现啦~最高5元，看你能提多少"
    private val title2 = "【闲来消一消】⚠️紧急提醒，您有现金未提现，将在24小时失效！"
    private val hint = "请在系统设置中允许日历提醒"
    /**
     * The test answers with this code, the one the activity is shown to request with, so the
     * answer reaches the calendar flow.
     */
    private val code = AppConstants.CalendarKeys.requestCode()
    private val saved = mutableListOf<Boolean>()

    @Subscribe
    fun onSaveResult(event: SaveResultEvent) {
        saved += event.isSaved()
    }

    @After
    fun unregister() = EventBus.getDefault().unregister(this)

    /**
     * Registration happens after RunningApp is built, so events posted during setup are not
     * collected.
     */
    private fun startApp() = RunningApp().also { EventBus.getDefault().register(this) }

    private fun RunningApp.answer(result: Int) {
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(activity.application).grantPermissions(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR)
        }
        activity.onRequestPermissionsResult(code, arrayOf(Manifest.permission.WRITE_CALENDAR), intArrayOf(result))
    }

    /**
     * Hour and minute use the default time zone and are not zero-padded. A DTSTART at 9:30 gives
     * "title 9:30", and one at 20:05 gives "title 20:5".
     */
    private fun Context.events(): List<String> = contentResolver.query(Events.CONTENT_URI, arrayOf(Events.TITLE, Events.DTSTART), null, null, null)!!
        .use { c -> generateSequence { if (c.moveToNext()) c else null }.map { cursor ->
            val time = Calendar.getInstance().apply { timeInMillis = cursor.getLong(1) }
            "${cursor.getString(0)} ${time.get(Calendar.HOUR_OF_DAY)}:${time.get(Calendar.MINUTE)}" }.toList() }

    @Test
    fun grantedWritesFourteenRemindersOnce() = startApp().use { app ->
        assertEquals(code, shadowOf(app.activity).lastRequestedPermission.requestCode)
        app.answer(PackageManager.PERMISSION_GRANTED)
        // A single saved result of true marks the write as done, so the table is not read too
        // early.
        app.waitUntil { saved == listOf(true) }
        val events = app.activity.events()
        // Only two title and time pairs occur among the 14 events, so every event is one of the
        // two reminders at its fixed time.
        assertEquals(14, events.size)
        assertEquals(setOf("$title1 9:30", "$title2 20:30"), events.toSet())
        // Already held: the reminders are there, so the hint shows and nothing is added.
        CalendarPermissionManager().requestCalendarPermission(code, app.activity, null, true)
        app.waitUntil { ShadowToast.getTextOfLatestToast() == hint }
        assertEquals(14, app.activity.events().size)
    }

    @Test
    fun deniedStoresItAndShowsTheHint() = startApp().use { app ->
        app.answer(PackageManager.PERMISSION_DENIED)
        // The refusal is stored as false under the permission key. The default of true makes a
        // missing entry fail the assert.
        val preferences = app.activity.getSharedPreferences(PreferenceStore.NAME, Context.MODE_PRIVATE)
        assertFalse(preferences.getBoolean(AppConstants.CalendarKeys.permissionKey(), true))
        assertEquals(hint, ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun anExistingReminderShowsTheHintAndWritesNothing() = startApp().use { app ->
        CalendarReminderUtils.addCalendarEvent(app.activity, "other", "", System.currentTimeMillis(), 0)
        app.answer(PackageManager.PERMISSION_GRANTED)
        app.waitUntil { ShadowToast.getTextOfLatestToast() == hint }
        assertEquals(1, app.activity.events().size)
        assertTrue(saved.isEmpty())
    }

    @Test
    fun singleCheckModeAddsTheReminder() = startApp().use { app ->
        shadowOf(app.activity.application).grantPermissions(Manifest.permission.WRITE_CALENDAR)
        CalendarPermissionManager().requestCalendarPermission(code, app.activity, null, false)
        app.waitUntil { saved == listOf(false) }
        assertEquals(listOf("$title1 9:30"), app.activity.events())
        assertNull(ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun shouldRemindUntilEitherReminderExistsAndToMillis() = startApp().use { app ->
        assertTrue(CalendarPermissionManager.shouldRemind(app.activity))
        CalendarReminderUtils.addCalendarEvent(app.activity, title2, "", System.currentTimeMillis(), 0)
        assertFalse(CalendarPermissionManager.shouldRemind(app.activity))
        // Months count from 0 as in java.util.Calendar. Seconds and milliseconds are cleared so
        // the value compares exactly with toMillis.
        val expected = Calendar.getInstance().apply { set(2026, 0, 31, 9, 30, 0); set(Calendar.MILLISECOND, 0) }
        assertEquals(expected.timeInMillis, CalendarPermissionManager.toMillis(2026, 0, 31, 9, 30))
    }
}
