/*
 * Shows a long toast pointing to the system settings for calendar reminders; call it on a thread
 * with a looper.
 */
package unnamed

import android.content.Context
import android.widget.Toast

object CalendarHint {
    /** Asks the user to allow the reminder in the settings; a null context shows nothing. */
    fun show(context: Context?) {
        if (context == null) return
        Toast.makeText(context, "请在系统设置中允许日历提醒", Toast.LENGTH_LONG).show()
    }
}
