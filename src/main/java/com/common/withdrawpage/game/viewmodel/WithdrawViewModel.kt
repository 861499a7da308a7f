/*
 * Server state for the withdraw screens: each call goes through ApiClient, and the lambda handed
 * to each CallbackObserver stores the reply into a LiveData that fragments observe.
 * submitWithdrawInfo chains a page reload once the server accepts the withdrawal.
 */
package com.common.withdrawpage.game.viewmodel

import android.app.Activity
import android.content.Intent
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.common.withdraw.tixian.WithdrawInfoBean
import com.common.withdrawpage.MainActivity
import com.common.withdrawpage.game.bean.WithdrawItemBean
import com.common.withdrawpage.game.bean.WithdrawPageBean
import com.common.withdrawpage.game.bean.WithdrawRecordBean
import com.google.gson.reflect.TypeToken
import com.jingling.common.network.ApiClient
import unnamed.CallbackObserver

class WithdrawViewModel : ViewModel() {

    val withdrawPageData = MutableLiveData<WithdrawPageBean>()

    /** The host posts here when the selected task's result has come. */
    val resultLiveData = MutableLiveData<Boolean>()

    val withdrawRecords = MutableLiveData<List<WithdrawRecordBean>>()

    var selectedRule: WithdrawItemBean? = null

    /** Loads the page from the server and posts it to withdrawPageData. */
    fun startCountdown() {
        // Assigning value directly is allowed because ApiClient delivers callbacks on the main
        // thread.
        ApiClient.get("withdraw/page", WithdrawPageBean::class.java,
            CallbackObserver<WithdrawPageBean> { withdrawPageData.value = it })
    }

    /** Sends one withdrawal; once the server takes it the page is loaded again. */
    fun submitWithdrawInfo(info: WithdrawInfoBean, txStatus: Int) {
        // Gson turns the map into a body of the form {"info": {WithdrawInfoBean fields},
        // "tx_status": txStatus}.
        ApiClient.post("withdraw/submit", mapOf("info" to info, "tx_status" to txStatus), Any::class.java,
            CallbackObserver<Any?> { startCountdown() })
    }

    /** Tells the server which task the user picked. */
    fun selectTask(task: WithdrawItemBean) {
        ApiClient.post("withdraw/task", mapOf("withdrawId" to task.tixian?.withdrawId), Any::class.java,
            CallbackObserver<Any?> { })
    }

    fun loadWithdrawRecords() {
        // The TypeToken keeps the element type at runtime, and ApiClient wraps it in ApiResponse
        // so data parses into WithdrawRecordBean objects.
        ApiClient.get("withdraw/records", object : TypeToken<List<WithdrawRecordBean>>() {}.type,
            CallbackObserver<List<WithdrawRecordBean>> { withdrawRecords.value = it })
    }

    /** Opens the game's page of pageType. */
    fun openActivity(activity: Activity, pageType: Int) {
        // A pageType of 0 would make MainActivity show the withdraw dialog again rather than a
        // page.
        activity.startActivity(Intent(activity, MainActivity::class.java).putExtra(MainActivity.EXTRA_PAGE_TYPE, pageType))
    }
}
