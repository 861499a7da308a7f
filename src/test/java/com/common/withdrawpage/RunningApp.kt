/*
 * Starts the app for one test the way a fresh process would: a local game server built from the
 * page JSON and edited by the caller, a calendar provider, and then MainActivity taken through its
 * full lifecycle. Tests reach the withdraw dialog through activity, fragment and binding, which
 * look it up again on every access. They drive it with tap and wait with waitUntil, which idles
 * the main looper while the server answers from its own thread. Wrap the instance in use, so that
 * close tears down the activity before the server stops.
 */
package com.common.withdrawpage

import android.content.Intent
import android.os.Looper
import android.provider.CalendarContract
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.common.withdrawpage.game.fragment.WithdrawFragment
import com.common.withdrawpage.stubs.StandInCalendarProvider
import com.common.withdrawpage.stubs.StandInGameServer
import com.jingling.common.network.ApiClient
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import unnamed.lastClickTime

/**
 * The host's part: the stand-in server (changed first by editPage) and calendar, then MainActivity
 * as in a fresh process.
 */
class RunningApp(intent: Intent? = null, editPage: (StandInGameServer) -> Unit = {}) : AutoCloseable {
    // editPage runs on the loaded page before start, so even the very first request sees the
    // edited page.
    val server = StandInGameServer().also(editPage).start()
    val controller = run {
        // This must be set before the activity is built, so that any request made during setup
        // goes to this server. The port changes on every run because the server binds port 0.
        ApiClient.baseUrl = server.baseUrl
        // A fresh process: no WithdrawFragment kept from an earlier start.
        WithdrawFragment::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // The provider is registered before setup, because the activity asks for calendar
        // permission as it starts.
        Robolectric.setupContentProvider(StandInCalendarProvider::class.java, CalendarContract.AUTHORITY)
        Robolectric.buildActivity(MainActivity::class.java, intent).setup()
    }
    val activity: MainActivity get() = controller.get()
    val fragment get() = activity.supportFragmentManager.findFragmentByTag("WithdrawFragment") as WithdrawFragment
    val binding get() = fragment.mDatabind

    /** Runs the main looper until condition holds, waiting for the server's replies. */
    fun waitUntil(condition: () -> Boolean) {
        // This loop measures wall-clock time, not looper time. The HTTP replies arrive on other
        // threads, so it sleeps between idles until 5000 ms have passed.
        val end = System.currentTimeMillis() + 5000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        throw AssertionError("condition not met in 5 s")
    }

    // The page counts as ready once the view model holds the page data and the amount list has
    // laid out at least one row.
    fun waitForPage() = waitUntil { fragment.viewModel.withdrawPageData.value != null && binding.withdrawRecycler.childCount > 0 }

    /** A tap, apart from the last one by more than the debounce. */
    fun tap(view: View) {
        lastClickTime = -1000
        view.performClick()
        // Idling afterwards lets the click's posted work run before the test reads the views.
        shadowOf(Looper.getMainLooper()).idle()
    }

    override fun close() {
        // Pause, stop and destroy run the activity's teardown in lifecycle order while the server
        // can still answer; the port closes only after that.
        controller.pause().stop().destroy()
        server.stop()
    }
}

/** The texts a person sees under view, in order. */
fun visibleTexts(view: View): List<String> = when {
    // A hidden view drops its whole subtree, because isShown also checks every ancestor.
    !view.isShown -> emptyList()
    // Empty texts are skipped. For example, a row holding "0.3元" and an empty label gives
    // ["0.3元"].
    view is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() }
    view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
    else -> emptyList()
}
