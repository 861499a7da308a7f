/*
 * Carries one flag; CalendarPermissionManager posts true after week-long setup, false after the
 * single reminder.
 */
package unnamed

class SaveResultEvent(private val isSaved: Boolean) {
    fun isSaved(): Boolean {
        return isSaved
    }
}
