/*
 * Shows the given rule text in rule_text and dismisses when close_tv is tapped.
 */
package com.common.withdrawpage.game.dialog

import android.content.Context
import android.widget.TextView
import com.common.withdrawpage.R
import com.lxj.xpopup.core.CenterPopupView

/**
 * Popup showing the withdrawal rules, with a control that closes it.
 */
class WithdrawRuleDialog(context: Context, private val ruleStr: String) : CenterPopupView(context) {

    override fun getImplLayoutId() = R.layout.dialog_withdraw_rule

    override fun onCreate() {
        super.onCreate()
        // Both lookups run after super.onCreate; requireViewById throws if dialog_withdraw_rule
        // lacks either id.
        requireViewById<TextView>(R.id.rule_text).text = ruleStr
        requireViewById<TextView>(R.id.close_tv).setOnClickListener { dismiss() }
    }
}
