/*
 * Shared debounce for clicks app-wide, timed with elapsedRealtime.
 */
package unnamed

import android.os.SystemClock

private const val MIN_CLICK_INTERVAL = 500L
/**
 * Starting one interval back lets the first click pass even at boot: at 100 ms, 100 minus -500 is
 * 600.
 */
internal var lastClickTime = -MIN_CLICK_INTERVAL

/**
 * False for a click that comes within MIN_CLICK_INTERVAL ms of the last accepted one.
 */
fun canClick(): Boolean {
    val now = SystemClock.elapsedRealtime()
    if (now - lastClickTime < MIN_CLICK_INTERVAL) {
        return false
    }
    lastClickTime = now
    return true
}
