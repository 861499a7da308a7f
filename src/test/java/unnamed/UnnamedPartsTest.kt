/*
 * Tests the load-more footer controller against a BaseQuickAdapter of 50 string rows, plus a few
 * small helpers. The adapter sits in a RecyclerView inside a live activity. An observer logs every
 * notification as +, - or ~ with its start position, so the log shows when the footer at position
 * 50 is inserted, refreshed or removed. The listener only counts calls, and idle runs posted work
 * so that a load started through the looper is counted.
 */
package unnamed

import android.app.Activity
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class UnnamedPartsTest {
    private val context = RuntimeEnvironment.getApplication()
    private val adapter = object : BaseQuickAdapter<String, BaseViewHolder>(android.R.layout.simple_list_item_1, MutableList(50) { "$it" }) {
        // convert does nothing, because only item counts and notifications matter here.
        override fun convert(holder: BaseViewHolder, item: String) {}
    }
    private val changes = mutableListOf<String>()
    private var loads = 0
    private val controller = LoadMoreController().also {
        val recycler = RecyclerView(context).apply { layoutManager = LinearLayoutManager(context) }
        recycler.adapter = adapter
        Robolectric.buildActivity(Activity::class.java).setup().get().setContentView(recycler)
        // The observer is registered before the controller gets the adapter, so every footer
        // notification is logged.
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { changes += "+$positionStart" }
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) { changes += "-$positionStart" }
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) { changes += "~$positionStart" }
        })
        it.adapter = adapter
        it.loadMoreListener = OnLoadMoreListener { loads++ }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun loadMoreFooterLoadsOnceAtATime() {
        controller.setEnableLoadMore(true)
        // Enabling twice inserts the footer only once, as +50 right after the 50 items.
        controller.setEnableLoadMore(true)
        assertEquals(listOf("+50"), changes)
        controller.loadMore()
        // A second loadMore while a load is running does not call the listener again.
        controller.loadMore()
        idle()
        assertEquals(1, loads)
        assertEquals(LoadMoreStatus.Loading, controller.loadMoreStatus)
        // Completing ends the Loading status and logs two ~50 refreshes of the footer.
        controller.setLoadMoreComplete()
        assertEquals(listOf("+50", "~50", "~50"), changes)
        val footer = BaseViewHolder(View(context))
        controller.bindViewHolder(footer)
        // Clicking a bound footer after completion starts another load, so loads reaches 2.
        footer.itemView.performClick()
        idle()
        assertEquals(2, loads)
        controller.setEnableLoadMore(false)
        // Disabling refreshes the footer once more and then removes it at 50.
        assertEquals(listOf("+50", "~50", "~50", "~50", "-50"), changes)
    }

    @Test
    fun autoLoadMoreOnlyNearTheEndOnceReady() {
        controller.isAutoLoadMore = true
        controller.setEnableLoadMore(true)
        // Before disableLoadMoreIfNotFullPage and 50 ms of looper time, even the last position 49
        // loads nothing. After that, 48 is too far from the end, and only 49 loads.
        controller.autoLoadMore(49)
        controller.disableLoadMoreIfNotFullPage()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        controller.autoLoadMore(48)
        idle()
        assertEquals(0, loads)
        controller.autoLoadMore(49)
        idle()
        assertEquals(1, loads)
    }

    @Test
    fun noListenerCannotLoadMore() {
        val bare = LoadMoreController().also { it.adapter = adapter }
        // Without a listener the controller cannot load, and completing leaves loadMoreStatus null
        // instead of setting it.
        assertFalse(bare.canLoadMore)
        bare.setLoadMoreComplete()
        assertNull(bare.loadMoreStatus)
    }

    @Test
    fun suppressAddsTheExceptionToTheCause() {
        val cause = IllegalStateException()
        val exception = RuntimeException()
        SuppressingExceptionHandler().suppress(cause, exception)
        // The handler adds exception to cause's suppressed list exactly once.
        assertSame(exception, cause.suppressed.single())
    }

    @Test
    fun dpAndRanges() {
        RuntimeEnvironment.setQualifiers("xxhdpi")
        // xxhdpi has density 3, so 10 dp gives 30 px.
        assertEquals(30, dp(10))
        // An until range whose end is below its start is empty; Int.MIN_VALUE makes that range
        // empty as well.
        assertTrue((5 until Int.MIN_VALUE).isEmpty())
        assertEquals(listOf(1, 2, 3), (1 until 4).toList())
        // coerceIn throws when its minimum is above its maximum.
        assertThrows(IllegalArgumentException::class.java) { 5.coerceIn(3, 1) }
        assertEquals(listOf(10, 0, 7), listOf(15.coerceIn(0, 10), (-3).coerceIn(0, 10), 7.coerceIn(0, 10)))
        // downTo counts down and includes both ends.
        assertEquals(listOf(5, 4, 3, 2), 5.downTo(2).toList())
    }
}
