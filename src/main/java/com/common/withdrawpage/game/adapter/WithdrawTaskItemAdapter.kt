/*
 * Fills task rows from WithdrawItemBean, reusing title_tv like the amount grid, with the action_tv
 * label chosen from tx_status.
 */
package com.common.withdrawpage.game.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.common.withdrawpage.R
import com.common.withdrawpage.game.bean.WithdrawItemBean

/**
 * Task rows: the title and a button (action_tv) whose text follows tx_status.
 */
class WithdrawTaskItemAdapter : BaseQuickAdapter<WithdrawItemBean, BaseViewHolder>(R.layout.item_withdraw_task) {

    override fun convert(holder: BaseViewHolder, item: WithdrawItemBean) {
        holder.setText(R.id.title_tv, item.title)
        holder.setText(
            R.id.action_tv, when (item.tx_status) {
                0 -> "去完成"
                1 -> "立即提现"
                else -> "已提现"
            }
        )
    }
}
