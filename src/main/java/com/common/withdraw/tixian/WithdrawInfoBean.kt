/*
 * Carries one withdrawal: it comes from the server in WithdrawItemBean.tixian or XsjlData.tixian,
 * and WithdrawViewModel sends it back whole as the submit body's info, so property names are JSON
 * keys both ways.
 */
package com.common.withdraw.tixian

/**
 * What one withdrawal sends: the server's tixian fields plus what WithdrawFragment fills in.
 */
class WithdrawInfoBean {
    var withdrawId: String? = null
    var money: String? = null
    var type: String? = null
    var bindWx: Boolean? = null
    var bindZfb: Boolean? = null
    var txType: Int = 0
    var user_money: Float = 0f
    var isFirstAli: Boolean = false
    var waiter_url: String = ""
    var big_success_desc: String = ""
    var big_success_btn: String = ""
    var jlspNum: Int = 0
    var isBig: Boolean = false
    var bigVerifyContent: String = ""
}
