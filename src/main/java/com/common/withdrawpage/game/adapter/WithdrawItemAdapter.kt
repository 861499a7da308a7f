/*
 * Binds each amount cell: the title text, a selected or common background chosen by select, and a
 * CountdownView that runs while djs is positive and reports through one listener shared by the
 * whole adapter.
 */
package com.common.withdrawpage.game.adapter

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.common.withdrawpage.R
import com.common.withdrawpage.game.bean.WithdrawItemBean
import com.jingling.common.widget.CountdownView

/**
 * The amount grid: an item's title, its selected look, and its countdown while djs > 0.
 */
class WithdrawItemAdapter : BaseQuickAdapter<WithdrawItemBean, BaseViewHolder>(R.layout.item_withdraw) {

    interface OnCountdownFinishListener {
        fun onCountdownFinish()
    }

    private var countdownFinishListener: OnCountdownFinishListener? = null

    fun setOnCountdownFinishListener(listener: OnCountdownFinishListener) {
        countdownFinishListener = listener
    }

    override fun convert(holder: BaseViewHolder, item: WithdrawItemBean) {
        holder.setText(R.id.title_tv, item.title)
        holder.setBackgroundResource(
            R.id.item_layout,
            if (item.select) R.mipmap.icon_withdraw_selected else R.mipmap.icon_withdraw_common
        )
        val countdownView = holder.getView<CountdownView>(R.id.countdown_view)
        countdownView.visibility = if (item.djs > 0) View.VISIBLE else View.GONE
        // setTime cancels the view's pending tick first, so a recycled holder drops the previous
        // item's countdown; djs 0 shows 00:00:00 and never fires the finish.
        countdownView.setTime(item.djs, item.djs > 0)
        // The lambda reads countdownFinishListener when a countdown ends, so a listener set after
        // binding still receives it, and a null one drops the event.
        countdownView.setOnTickFinishListener { countdownFinishListener?.onCountdownFinish() }
    }
}
