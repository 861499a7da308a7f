/*
 * Checks what the withdraw dialog shows once the server's page has loaded, and how choosing an
 * amount or a pay channel changes the selection, the icons and the main button. Selection is read
 * from backgrounds: iconOf gives the resource a view's background came from. A chosen row or
 * channel carries icon_withdraw_selected and the others carry icon_withdraw_common. Several tests
 * edit the page JSON before start to reach cases the file does not hold.
 */
package com.common.withdrawpage

import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.graphics.Color
import android.os.Looper
import android.view.View
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.dp2px
import java.time.Duration

/** Opening the dialog and what it shows; choosing an amount and a pay channel. */
@RunWith(RobolectricTestRunner::class)
class WithdrawDialogTest {

    private fun iconOf(view: View) = shadowOf(view.background).createdFromResId

    @Test
    fun openShowsTheServersPage() = RunningApp().use { app ->
        app.waitForPage()
        val binding = app.binding
        val limited = binding.limitTimeTaskLayout.taskLayout
        assertEquals("1.50", binding.moneyText.text.toString())
        // The 01:00:00 countdown belongs to the 1元 row. These are the 3600 s that
        // aCountdownEndingReloadsThePage waits out.
        assertEquals(listOf("0.3元", "1元", "01:00:00", "5元"), visibleTexts(binding.withdrawRecycler))
        assertEquals(
            listOf(R.mipmap.icon_withdraw_selected, R.mipmap.icon_withdraw_common, R.mipmap.icon_withdraw_common),
            (0..2).map { iconOf(binding.withdrawRecycler.getChildAt(it)) }
        )
        // Only the first two task rows are compared, each as a title followed by its button text.
        assertEquals(listOf("连续登录3天", "去完成", "通过50关", "立即提现"), visibleTexts(binding.taskInfo.taskRecycler).take(4))
        assertEquals(listOf("限时奖励", "看5个视频领0.5元", "3/5", "00:10:00", "去完成"), visibleTexts(binding.limitTimeTaskLayout.limitTimeContainer))
        // The "3/5" progress shows as 60 on the bar, which is 3/5 as a percentage.
        assertEquals(60, limited.progressBar.progress)
        assertEquals(Color.parseColor("#178AFF"), (limited.limitButton.background as GradientDrawable).color!!.defaultColor)
        // The red mark's image arrives after the page, so the test waits for it instead of
        // asserting at once.
        app.waitUntil { limited.itemRedIv.drawable != null }
    }

    @Test
    fun openWithoutLimitedRewardOrTasksHidesThem() = RunningApp(editPage = {
        it.page.remove("xsjlData")
        it.page.getAsJsonObject("jstxData").add("list", JsonArray())
    }).use { app ->
        app.waitForPage()
        // Without xsjlData and with an empty task list, both sections are hidden rather than shown
        // empty.
        assertEquals(View.GONE, app.binding.limitTimeTaskLayout.limitTimeContainer.visibility)
        assertEquals(View.GONE, app.binding.taskInfo.taskInfoLayout.visibility)
    }

    @Test
    fun openAtATaskScrollsToIt() {
        // The extra names task 204, which the dialog brings into view after the page loads.
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
            .putExtra(MainActivity.EXTRA_WITHDRAW_ID, "204")
        RunningApp(intent).use { app ->
            app.waitForPage()
            val binding = app.binding
            // Task 204 is the fourth row (70dp each); its middle is scrolled to the top.
            val target = binding.topLayout.height + binding.limitTimeTaskLayout.limitTimeContainer.height +
                dp2px(app.activity, 20f) + 3 * dp2px(app.activity, 70f) + dp2px(app.activity, 35f)
            // The scroll cannot go past the content height minus the viewport, so the target is
            // clamped. For example, 700 px of content in a 500 px view allows at most 200.
            val maxScroll = binding.scrollView.getChildAt(0).height - binding.scrollView.height
            // The test waits because the scroll happens only after the rows have been laid out.
            app.waitUntil { binding.scrollView.scrollY == minOf(target, maxScroll) }
        }
    }

    @Test
    fun choosingAnAmountSelectsItAndItsPayChannel() = RunningApp().use { app ->
        app.waitForPage()
        val binding = app.binding
        // 1元 is "zhoubang" with default_pay_type 1, 5元 is bound to WeChat only, 0.3元 to both.
        for ((position, wechat) in listOf(1 to true, 2 to true, 0 to false)) {
            app.tap(binding.withdrawRecycler.getChildAt(position))
            val selected = (0..2).map { iconOf(binding.withdrawRecycler.getChildAt(it)) == R.mipmap.icon_withdraw_selected }
            // Exactly one row carries the selected icon, and it is the tapped one.
            assertEquals((0..2).map { it == position }, selected)
            // selectedRule follows the tap and matches the row titles in display order.
            assertEquals(listOf("0.3元", "1元", "5元")[position], app.fragment.viewModel.selectedRule?.title)
            assertEquals(wechat, iconOf(binding.wechatView) == R.mipmap.icon_withdraw_selected)
            assertEquals(!wechat, iconOf(binding.alipayView) == R.mipmap.icon_withdraw_selected)
        }
    }

    @Test
    fun choosingAPayChannelUpdatesIconsAndButton() = RunningApp(editPage = {
        val tixian = it.page.getAsJsonArray("withdrawRules")[0].asJsonObject.getAsJsonObject("tixian")
        tixian.addProperty("bindWx", false)
        tixian.addProperty("bindZfb", false)
    }).use { app ->
        app.waitForPage()
        val binding = app.binding
        // With neither channel bound on the first rule, the button names the binding to make.
        // Alipay is the channel chosen when the page opens.
        assertEquals("立即绑定支付宝", binding.bindButton.text.toString())
        app.tap(binding.wechatView)
        assertEquals("立即绑定微信", binding.bindButton.text.toString())
        assertEquals(R.mipmap.icon_withdraw_selected, iconOf(binding.wechatView))
        assertEquals(R.mipmap.icon_withdraw_common, iconOf(binding.alipayView))
        app.tap(binding.alipayView)
        assertEquals("立即绑定支付宝", binding.bindButton.text.toString())
        assertEquals(R.mipmap.icon_withdraw_selected, iconOf(binding.alipayView))
    }

    @Test
    fun aCountdownEndingReloadsThePage() {
        // First the limited reward's 600 s, then (without it) the 1元 amount's 3600 s.
        for ((seconds, editPage) in listOf<Pair<Long, (com.common.withdrawpage.stubs.StandInGameServer) -> Unit>>(
            600L to {}, 3600L to { it.page.remove("xsjlData") })) {
            RunningApp(editPage = editPage).use { app ->
                app.waitForPage()
                // The balance changes only on the server, so the text can become 9.99 only by
                // fetching the page again.
                app.server.page.addProperty("money", "9.99")
                assertEquals("1.50", app.binding.moneyText.text.toString())
                // Looper time jumps one second past the countdown so that its end has fired. The
                // reload itself is waited for in real time.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds + 1))
                app.waitUntil { app.binding.moneyText.text.toString() == "9.99" }
            }
        }
    }

    @Test
    fun closeDismissesTheDialog() = RunningApp().use { app ->
        app.waitForPage()
        app.tap(app.binding.closeIv)
        assertNull(app.activity.supportFragmentManager.findFragmentByTag("WithdrawFragment"))
        // No other fragment is left behind in the activity either.
        assertTrue(app.activity.supportFragmentManager.fragments.isEmpty())
    }
}
