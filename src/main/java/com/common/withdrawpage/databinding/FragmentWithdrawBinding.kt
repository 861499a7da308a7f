/*
 * Binds fragment_withdraw through id lookups made once in the constructor, with the nested
 * bindings searching the same root view. BaseWithdrawDialogFragment reaches it through the static
 * bind, and assigning click routes six views' clicks to the handler.
 */
package com.common.withdrawpage.databinding

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.common.withdrawpage.R
import com.common.withdrawpage.game.fragment.WithdrawFragment
import com.jingling.common.widget.CountdownView
import com.jingling.common.widget.ShapeTextView

/**
 * Binding of layout/fragment_withdraw, written as data binding would generate it.
 */
class FragmentWithdrawBinding(val root: View) {
    /**
     * requireViewById throws as soon as an id is missing, so a layout lacking any of these fails
     * at bind time rather than on first use.
     */
    val scrollView: ScrollView = root.requireViewById(R.id.scroll_view)
    val topLayout: LinearLayout = root.requireViewById(R.id.top_layout)
    val limitLayout: LinearLayout = root.requireViewById(R.id.limit_layout)
    val closeIv: TextView = root.requireViewById(R.id.close_iv)
    val ruleTv: TextView = root.requireViewById(R.id.rule_tv)
    val recordTv: TextView = root.requireViewById(R.id.record_tv)
    val moneyText: TextView = root.requireViewById(R.id.money_text)
    val withdrawRecycler: RecyclerView = root.requireViewById(R.id.withdraw_recycler)
    val alipayView: TextView = root.requireViewById(R.id.alipay_view)
    val wechatView: TextView = root.requireViewById(R.id.wechat_view)
    val bindButton: TextView = root.requireViewById(R.id.bind_button)
    /**
     * Nested bindings are given the whole root, not an included sub-view, so their ids must be
     * unique across fragment_withdraw; a duplicate id resolves to the first match.
     */
    val limitTimeTaskLayout = LayoutLimitTimeTaskBinding(root)
    val taskInfo = LayoutTaskInfoBinding(root)

    /**
     * Every assignment replaces all six listeners; they capture the assigned value, so assigning
     * null leaves listeners that do nothing when tapped.
     */
    var click: WithdrawFragment.ClickHandler? = null
        set(value) {
            field = value
            closeIv.setOnClickListener { value?.onCloseClick() }
            ruleTv.setOnClickListener { value?.onRuleClick() }
            recordTv.setOnClickListener { value?.onRecordClick() }
            alipayView.setOnClickListener { value?.onAlipaySelected() }
            wechatView.setOnClickListener { value?.onWechatSelected() }
            bindButton.setOnClickListener { value?.onConfirmClick() }
        }

    companion object {
        /**
         * JvmStatic puts bind on the class itself, which the base fragment's getMethod("bind",
         * View).invoke(null, view) needs; a companion-only method would need the companion
         * instance.
         */
        @JvmStatic
        fun bind(view: View) = FragmentWithdrawBinding(view)
    }
}

class LayoutLimitTimeTaskBinding(root: View) {
    val limitTimeContainer: LinearLayout = root.requireViewById(R.id.limit_time_container)
    val limitTitle: TextView = root.requireViewById(R.id.limit_title)
    val taskLayout = ItemLimitTaskBinding(root)
}

class ItemLimitTaskBinding(root: View) {
    val limitButton: ShapeTextView = root.requireViewById(R.id.limit_button)
    val descText: TextView = root.requireViewById(R.id.desc_text)
    val progressText: TextView = root.requireViewById(R.id.progress_text)
    val countdownView: CountdownView = root.requireViewById(R.id.countdown_view)
    val progressBar: ProgressBar = root.requireViewById(R.id.progress_bar)
    val itemRedIv: ImageView = root.requireViewById(R.id.item_red_iv)
}

class LayoutTaskInfoBinding(root: View) {
    val taskInfoLayout: LinearLayout = root.requireViewById(R.id.task_info_layout)
    val taskRecycler: RecyclerView = root.requireViewById(R.id.task_recycler)
}
