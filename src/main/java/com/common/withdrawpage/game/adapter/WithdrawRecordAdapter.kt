/*
 * Copies a record's money, time and status strings into their row TextViews as they are, with no
 * formatting or status mapping.
 */
package com.common.withdrawpage.game.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.common.withdrawpage.R
import com.common.withdrawpage.game.bean.WithdrawRecordBean

class WithdrawRecordAdapter : BaseQuickAdapter<WithdrawRecordBean, BaseViewHolder>(R.layout.item_withdraw_record) {

    override fun convert(holder: BaseViewHolder, item: WithdrawRecordBean) {
        holder.setText(R.id.money_tv, item.money)
        holder.setText(R.id.time_tv, item.time)
        holder.setText(R.id.status_tv, item.status)
    }
}
