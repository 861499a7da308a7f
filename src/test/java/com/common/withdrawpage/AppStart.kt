/*
 * A single JUnit method run under Robolectric that keeps the app open only inside use while it
 * waits for the page and prints the binding root's visible texts.
 */
package com.common.withdrawpage

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start, not a test: `mvn test -Dtest=AppStart` launches MainActivity against the stand-in
 * server and prints what the withdraw dialog shows.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        // use closes the app even if waiting or printing throws.
        RunningApp().use { app ->
            app.waitForPage()
            println("Withdraw dialog shows:")
            visibleTexts(app.binding.root).forEach { println("  $it") }
        }
    }
}
