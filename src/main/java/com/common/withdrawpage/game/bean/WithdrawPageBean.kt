/*
 * Gson models that nest as the reply does. withdrawRules and jstxData.list hold WithdrawItemBean,
 * whose tixian, like XsjlData's, is the WithdrawInfoBean that goes back in the submit request.
 * WithdrawRecordBean rows come from a separate records call.
 */
package com.common.withdrawpage.game.bean

import com.common.withdraw.tixian.WithdrawInfoBean

/**
 * The withdraw page as the server sends it; field names follow its JSON.
 */
class WithdrawPageBean {
    var money: String? = null
    var withdrawRules: MutableList<WithdrawItemBean>? = null
    var jstxData: JstxData? = null
    var xsjlData: XsjlData? = null
    var waiter_url: String? = null
    var big_success_desc: String? = null
    var big_success_btn: String? = null
    var yzsm: String? = null
    var txguize_text: String? = null
}

/**
 * One amount of the grid or one task row.
 */
class WithdrawItemBean {
    var title: String? = null
    /**
     * True makes WithdrawItemAdapter draw the selected background.
     */
    var select: Boolean = false
    var tixian: WithdrawInfoBean? = null
    var default_pay_type: Int? = null
    var jlspNum: Int = 0
    var isBig: Boolean = false
    /**
     * WithdrawTaskItemAdapter gives 0, 1 and any other value different labels.
     */
    var tx_status: Int = 0
    /** Countdown in seconds; 0 shows none. */
    var djs: Long = 0
}

class JstxData {
    var list: MutableList<WithdrawItemBean>? = null
}

/**
 * The limited-time reward.
 */
class XsjlData {
    var title: String? = null
    var desc: String? = null
    var userVideoNum: Int? = null
    var totalVideoNum: Int? = null
    var djs: Long = 0
    var icon: String? = null
    var canTx: Boolean? = null
    var isFirstAli: Boolean? = null
    var tixian: WithdrawInfoBean? = null
}

/**
 * One withdrawal the server recorded.
 */
class WithdrawRecordBean {
    var money: String? = null
    var time: String? = null
    var status: String? = null
}
