/*
 * Calendar permission request code and preference key, given as functions with fixed results.
 */
package unnamed

object AppConstants {
    object CalendarKeys {
        fun requestCode() = 1001

        fun permissionKey() = "calendar_permission"
    }
}
