/*
 * Drives the load-more footer row of a BaseQuickAdapter: it tracks a LoadMoreStatus, tells the
 * adapter which row to insert, remove or redraw, and calls LoadMoreListener.onLoadMore. adapter
 * must be assigned before anything reads loadMorePosition or canLoadMore. Loading starts from a
 * footer click wired by bindViewHolder, from autoLoadMore as rows near the end bind, or from
 * loadMore, and each path sets the status to Loading first. setEnableLoadMore and
 * setLoadMoreComplete return it to Complete. autoLoadMore also waits for isLoadMoreReady, which
 * disableLoadMoreIfNotFullPage clears and sets again only once the list overflows the screen.
 */
package unnamed

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.chad.library.adapter.base.loadmore.BaseLoadMoreView
import com.chad.library.adapter.base.viewholder.BaseViewHolder

internal open class LoadMoreController {

    private var loadMoreView: BaseLoadMoreView? = null
    private var isLoadMoreEnabled: Boolean = false
    private var isLoadEndGone: Boolean = false
    internal var isAutoLoadMore: Boolean = false
    internal lateinit var adapter: BaseQuickAdapter<*, *>
    /**
     * Stays null until the footer is enabled or completed; null counts as neither Complete nor
     * Loading, so autoLoadMore and clicks both ignore it.
     */
    internal var loadMoreStatus: LoadMoreStatus? = null
        private set
    /**
     * Gates autoLoadMore only; loadMore and footer clicks do not check it.
     */
    private var isLoadMoreReady: Boolean = false
    internal var isLoadMoreEndClickEnabled: Boolean = false
        private set
    internal var loadMoreListener: LoadMoreListener? = null
    /**
     * Rows from the end at which autoLoadMore fires: with 11 items and a value of 1, positions 10
     * and up trigger.
     */
    private var preLoadNumber = 1
    private var disableLoadMoreIfNotFullPage: Boolean = false
    /**
     * Returns -1 when adapter.hasEmptyView() is true; otherwise the sum of three adapter counts, e.g. 1 + 10
     * + 0 = 11.
     */
    internal val loadMorePosition: Int
        get() {
            if (adapter.hasEmptyView()) {
                return -1
            }
            return adapter.headerLayoutCount + adapter.data.size + adapter.footerLayoutCount
        }

    /**
     * Compares canLoadMore before and after the flag change, so the adapter gets at most one
     * insert or removal at loadMorePosition and nothing when visibility is unchanged; a newly
     * shown footer starts in Complete.
     */
    internal fun setEnableLoadMore(enableLoadMore: Boolean) {
        val oldLoadMoreCount = if (canLoadMore) 1 else 0
        isLoadMoreEnabled = enableLoadMore
        val newLoadMoreCount = if (canLoadMore) 1 else 0
        if (oldLoadMoreCount == 1) {
            if (newLoadMoreCount == 0) {
                adapter.notifyItemRemoved(loadMorePosition)
            }
        } else {
            if (newLoadMoreCount == 1) {
                loadMoreStatus = LoadMoreStatus.Complete
                adapter.notifyItemInserted(loadMorePosition)
            }
        }
    }

    /**
     * Without a listener nothing changes; otherwise load more is re-enabled, which may insert the
     * footer, and the footer is redrawn as Complete.
     */
    internal fun setLoadMoreComplete() {
        if (loadMoreListener == null) {
            return
        }
        this.setEnableLoadMore(true)
        loadMoreStatus = LoadMoreStatus.Complete
        adapter.notifyItemChanged(loadMorePosition)
    }

    internal fun bindViewHolder(holder: BaseViewHolder) {
        holder.itemView.setOnClickListener { onLoadMoreClick(it) }
    }

    /**
     * Fail and Complete retry on click, End retries only when isLoadMoreEndClickEnabled, and
     * Loading or null are ignored.
     */
    private fun onLoadMoreClick(view: View) {
        if (loadMoreStatus == LoadMoreStatus.Fail) {
            loadMore()
            return
        }
        if (loadMoreStatus == LoadMoreStatus.Complete) {
            loadMore()
            return
        }
        if (isLoadMoreEndClickEnabled && loadMoreStatus == LoadMoreStatus.End) {
            loadMore()
        }
    }

    internal fun loadMore() {
        // Blocks a second request while one is running; the footer is redrawn as Loading before
        // the listener is called.
        if (loadMoreStatus == LoadMoreStatus.Loading) {
            return
        }
        loadMoreStatus = LoadMoreStatus.Loading
        adapter.notifyItemChanged(loadMorePosition)
        invokeLoadMoreListener()
    }

    internal fun getLoadMoreView(): BaseLoadMoreView? {
        return loadMoreView
    }

    /**
     * False without a listener, when disabled, when End is reached with isLoadEndGone, or when
     * adapter.data is empty.
     */
    internal val canLoadMore: Boolean
        get() = if (loadMoreListener == null) {
            false
        } else isLoadMoreEnabled && !(loadMoreStatus == LoadMoreStatus.End && isLoadEndGone) && !adapter.data.isEmpty()

    internal fun autoLoadMore(position: Int) {
        if (!isAutoLoadMore) {
            return
        }
        if (!canLoadMore) {
            return
        }

        if (position < adapter.itemCount - preLoadNumber) {
            return
        }

        // Only Complete continues, so a failed or finished load is not retried by scrolling.
        if (loadMoreStatus != LoadMoreStatus.Complete) {
            return
        }
        if (loadMoreStatus == LoadMoreStatus.Loading) {
            return
        }
        if (!isLoadMoreReady) {
            return
        }
        invokeLoadMoreListener()
    }

    private fun invokeLoadMoreListener() {
        loadMoreStatus = LoadMoreStatus.Loading
        val recyclerView = adapter.recyclerViewOrNull
        // 没有 RecyclerView 时直接回调
        recyclerView?.post {
            loadMoreListener?.onLoadMore()
        } ?: loadMoreListener?.onLoadMore()
    }

    /**
     * When the flag is set, isLoadMoreReady is left unchanged; otherwise it is cleared and
     * re-checked 50 ms later for linear or staggered managers, while any other manager or a
     * missing RecyclerView leaves it false.
     */
    internal fun disableLoadMoreIfNotFullPage() {
        if (disableLoadMoreIfNotFullPage) {
            return
        }
        isLoadMoreReady = false
        val recyclerView = adapter.recyclerViewOrNull ?: return
        val manager = recyclerView.layoutManager ?: return
        if (manager is LinearLayoutManager) {
            recyclerView.postDelayed({ compatibilityLinearLayout(manager) }, 50)
        } else if (manager is StaggeredGridLayoutManager) {
            recyclerView.postDelayed({ compatibilityStaggeredGridLayout(manager) }, 50)
        }
    }

    private fun compatibilityLinearLayout(manager: LinearLayoutManager) {
        if (isFullScreen(manager)) {
            isLoadMoreReady = true
        }
    }

    private fun compatibilityStaggeredGridLayout(manager: StaggeredGridLayoutManager) {
        val positions = IntArray(manager.spanCount)
        manager.findLastCompletelyVisibleItemPositions(positions)
        // The last fully visible row across all spans, plus one, e.g. spans ending at 4 and 6 give
        // 7; readiness follows only when this differs from itemCount, i.e. some row is not fully
        // shown.
        val pos = getTheBiggestNumber(positions) + 1
        val itemCount = adapter.itemCount
        if (pos != itemCount) {  //如果不能撑满屏幕,则不加载更多
            isLoadMoreReady = true
        }
    }

    private fun isFullScreen(llm: LinearLayoutManager): Boolean {
        // True when the last or first row is not fully visible; with 8 items, last fully visible 7
        // and first 0, it is false.
        return llm.findLastCompletelyVisibleItemPosition() + 1 != adapter.itemCount ||
                llm.findFirstCompletelyVisibleItemPosition() != 0
    }

    private fun getTheBiggestNumber(numbers: IntArray?): Int {
        var biggest = -1
        // Null or empty input gives -1, so pos becomes 0.
        if (numbers == null || numbers.isEmpty()) {
            return biggest
        }
        for (num in numbers) {
            if (num > biggest) {
                biggest = num
            }
        }
        return biggest
    }
}
