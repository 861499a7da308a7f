/*
 * Counts down against a fixed end point on the uptime clock, which stops during deep sleep; a
 * Runnable reposts itself until the seconds left reach zero.
 */
package com.jingling.common.widget

import android.content.Context
import android.os.SystemClock
import android.util.AttributeSet
import android.widget.TextView
import java.util.Locale

/**
 * Shows the seconds left as HH:mm:ss, counting down once a second when started, and calls the
 * finish listener when it reaches zero. Ticks follow the end time, so late ones do not add up.
 */
class CountdownView(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs) {

    private var endTime = 0L
    private var onTickFinish: (() -> Unit)? = null

    private val tick = object : Runnable {
        override fun run() {
            val millisLeft = endTime - SystemClock.uptimeMillis()
            // Rounds up, so 3990 ms left shows 4.
            val secondsLeft = if (millisLeft > 0) (millisLeft + 999) / 1000 else 0
            showRemaining(secondsLeft)
            // Waits until the next whole second, here 990 ms to reach 3000, so a late tick
            // shortens the next delay.
            if (secondsLeft > 0) postDelayed(this, millisLeft - (secondsLeft - 1) * 1000) else onTickFinish?.invoke()
        }
    }

    fun setTime(seconds: Long, start: Boolean) {
        removeCallbacks(tick)
        endTime = SystemClock.uptimeMillis() + seconds * 1000
        showRemaining(seconds)
        // Without start, or with zero seconds, the time is shown but no tick runs and the finish
        // listener is never called.
        if (start && seconds > 0) postDelayed(tick, 1000)
    }

    fun setOnTickFinishListener(listener: () -> Unit) {
        onTickFinish = listener
    }

    private fun showRemaining(seconds: Long) {
        // 3725 seconds gives 01:02:05.
        text = String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
    }
}
