/*
 * Reads the intent to choose between a bare page for a nonzero page type, as sent by
 * WithdrawViewModel.openActivity, and the withdraw dialog plus the calendar permission request.
 */
package com.common.withdrawpage

import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.common.withdrawpage.game.fragment.WithdrawFragment
import unnamed.AppConstants
import unnamed.CalendarPermissionManager
import unnamed.PreferenceStore

/**
 * The app's start: shows the withdraw dialog and starts the calendar reminders. Opened with a page
 * type it stands in for the game's page of that type.
 */
class MainActivity : FragmentActivity() {

    companion object {
        const val EXTRA_PAGE_TYPE = "page_type"
        const val EXTRA_WITHDRAW_ID = "withdraw_id"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before anything else because PreferenceStore's other calls read a lateinit field
        // that throws until init has run.
        PreferenceStore.init(this)
        val pageType = intent.getIntExtra(EXTRA_PAGE_TYPE, 0)
        // 0 is also getIntExtra's default, so an intent without the extra gets the dialog;
        // openActivity(activity, 3) instead shows "page 3" and returns before the dialog and the
        // permission request.
        if (pageType != 0) {
            title = "page $pageType"
            setContentView(TextView(this).apply { text = title })
            return
        }
        val withdrawId = intent.getStringExtra(EXTRA_WITHDRAW_ID)
        val fragment = if (withdrawId != null) WithdrawFragment.obtainInstance(withdrawId) else WithdrawFragment.getInstance()
        fragment.showDialog(supportFragmentManager)
        CalendarPermissionManager().requestCalendarPermission(AppConstants.CalendarKeys.requestCode(), this, null, true)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The same AppConstants code is used when asking, so results for any other request code
        // are ignored here.
        if (requestCode == AppConstants.CalendarKeys.requestCode()) {
            CalendarPermissionManager.onRequestPermissionsResult(this, null, grantResults)
        }
    }
}
