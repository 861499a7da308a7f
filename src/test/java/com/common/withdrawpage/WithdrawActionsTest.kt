/*
 * Drives the withdraw dialog's actions end to end against the local game server and checks what
 * reaches it. Each submit appears as the last entry in server.records, and lastRecord reads its
 * fields. Every test starts its own RunningApp, often on a page edited through editPage, and waits
 * for the page before it taps anything.
 */
package com.common.withdrawpage

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.widget.TextView
import com.common.withdrawpage.game.fragment.WithdrawRecordFragment
import com.google.gson.JsonArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

/** What the dialog sends or opens: submit, tasks, the limited reward, rules and records. */
@RunWith(RobolectricTestRunner::class)
class WithdrawActionsTest {

    /**
     * Fields are read as strings, so numbers compare as text. A tx_status stored as the int 0
     * reads as "0", and money reads as the plain decimal the server stored.
     */
    private fun RunningApp.lastRecord(key: String) = server.records.last().asJsonObject.get(key).asString

    @Test
    fun confirmWithdrawsTheSelectedAmountOverTheChosenChannel() = RunningApp().use { app ->
        app.waitForPage()
        // WeChat is picked first, so the recorded txType belongs to that channel. The amount is
        // 0.3, the row selected when the page opens.
        app.tap(app.binding.wechatView)
        app.tap(app.binding.bindButton)
        // The balance 1.50 minus 0.3 gives 1.20. Once the text shows it, the submit reply has been
        // handled.
        app.waitUntil { app.binding.moneyText.text.toString() == "1.20" }
        assertEquals(listOf("0.3", "0", "1"), listOf("money", "tx_status", "txType").map { app.lastRecord(it) })
    }

    @Test
    fun confirmSendsNothingWithoutAmountsAndKeepsTheBalanceAboveIt() {
        // An empty withdrawRules list leaves no amount to pick, so the wait checks only for page
        // data. waitForPage would time out here, because the list has no rows.
        RunningApp(editPage = { it.page.add("withdrawRules", JsonArray()) }).use { app ->
            app.waitUntil { app.fragment.viewModel.withdrawPageData.value != null }
            app.tap(app.binding.bindButton)
            assertEquals(0, app.server.records.size())
        }
        RunningApp().use { app ->
            app.waitForPage()
            // Row 2 is 5元, more than the 1.50 balance. The server refuses it with code 1001, and
            // the test learns the reply arrived from the serverError log.
            app.tap(app.binding.withdrawRecycler.getChildAt(2))
            app.tap(app.binding.bindButton)
            app.waitUntil { ShadowLog.getLogsForTag("serverError").isNotEmpty() }
            // The balance is unchanged because the server refuses before it touches page.money.
            assertEquals("1.50", app.binding.moneyText.text.toString())
            assertEquals(0, app.server.records.size())
        }
    }

    @Test
    fun taskButtonWithdrawsAReadyTaskAndClosesForAnOpenOne() = RunningApp().use { app ->
        app.waitForPage()
        val rows = app.binding.taskInfo.taskRecycler
        // Row 1's task is ready. Its button submits 0.8 at once, and afterwards the server
        // receives withdrawId 202 on /withdraw/task.
        app.tap(rows.getChildAt(1).requireViewById(R.id.action_tv))
        app.waitUntil { app.server.records.size() == 1 }
        assertEquals(listOf("0.8", "2"), listOf("money", "tx_status").map { app.lastRecord(it) })
        app.waitUntil { app.server.selectedTaskId == "202" }
        // Row 0's task is still open, so its button closes the dialog instead of sending anything.
        app.tap(rows.getChildAt(0).requireViewById(R.id.action_tv))
        assertNull(app.activity.supportFragmentManager.findFragmentByTag("WithdrawFragment"))
    }

    @Test
    fun limitedRewardButtonWithdrawsWhenReadyElseOpensItsPage() {
        RunningApp().use { app ->
            app.waitForPage()
            app.tap(app.binding.limitTimeTaskLayout.taskLayout.limitButton)
            // While the reward cannot be withdrawn, the button starts MainActivity again with page
            // type 20011, and that activity shows the type in its title.
            val started = shadowOf(app.activity).nextStartedActivity
            assertEquals(20011, started.getIntExtra(MainActivity.EXTRA_PAGE_TYPE, 0))
            val page = Robolectric.buildActivity(MainActivity::class.java, started).setup()
            assertEquals("page 20011", page.get().title)
            // This second activity is destroyed here because RunningApp.close tears down only its
            // own activity.
            page.destroy()
        }
        // Setting canTx turns the same button into a withdrawal with its own text and background.
        // The 0.5 it submits matches the amount in the reward's label.
        RunningApp(editPage = { it.page.getAsJsonObject("xsjlData").addProperty("canTx", true) }).use { app ->
            app.waitForPage()
            val button = app.binding.limitTimeTaskLayout.taskLayout.limitButton
            assertEquals("立即提现", button.text.toString())
            assertEquals(Color.parseColor("#31C22E"), (button.background as GradientDrawable).color!!.defaultColor)
            app.tap(button)
            app.waitUntil { app.server.records.size() == 1 }
            assertEquals(listOf("0.5", "1"), listOf("money", "tx_status").map { app.lastRecord(it) })
        }
    }

    @Test
    fun aResultFromTheHostWithdrawsTheSelectedRule() = RunningApp().use { app ->
        app.waitForPage()
        // Posting true to resultLiveData submits the selected 0.3 rule with tx_status 2, the same
        // status as a ready task.
        app.fragment.viewModel.resultLiveData.value = true
        app.waitUntil { app.server.records.size() == 1 }
        assertEquals(listOf("0.3", "2"), listOf("money", "tx_status").map { app.lastRecord(it) })
    }

    @Test
    fun rulesShowTheRuleTextAndNothingWhenItIsEmpty() {
        RunningApp().use { app ->
            app.waitForPage()
            app.tap(app.binding.ruleTv)
            val popup: Dialog = ShadowDialog.getLatestDialog()
            // The expected text is read from the server's page, so the check follows the JSON file
            // whatever it holds.
            assertEquals(app.server.page.get("txguize_text").asString, popup.requireViewById<TextView>(R.id.rule_text).text.toString())
            app.tap(popup.requireViewById(R.id.close_tv))
            assertFalse(popup.isShowing)
        }
        RunningApp(editPage = { it.page.addProperty("txguize_text", "") }).use { app ->
            app.waitForPage()
            app.tap(app.binding.ruleTv)
            // With empty rule text the dialog has no rule_text view. findViewById is used instead
            // of requireViewById so that the null can be asserted.
            assertNull(ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.rule_text))
        }
    }

    @Test
    fun recordsListTheWithdrawals() = RunningApp().use { app ->
        app.waitForPage()
        // A submit with the default selection leaves exactly one record for the list to show.
        app.tap(app.binding.bindButton)
        app.waitUntil { app.server.records.size() == 1 }
        app.tap(app.binding.recordTv)
        val records = WithdrawRecordFragment.getInstance()
        // The wait covers attachment and one laid-out row, because the list fills from
        // /withdraw/records after the fragment opens.
        app.waitUntil { records.isAdded && records.mDatabind.recordRecycler.childCount == 1 }
        val texts = visibleTexts(records.mDatabind.recordRecycler)
        // A row reads the amount, the server's timestamp and the status, in the order visibleTexts
        // walks them.
        assertEquals(listOf("0.3", app.lastRecord("time"), "审核中"), texts)
        app.tap(records.mDatabind.closeIv)
        // The close button removes the fragment, so isAdded turns false.
        assertFalse(records.isAdded)
    }
}
