/*
 * Full-screen dialog of past withdrawals: initView wires the list and the close control, and
 * observeLiveData listens to withdrawRecords. initData then asks this fragment's view model to
 * load the records, so the reply fills the adapter.
 */
package com.common.withdrawpage.game.fragment

import android.os.Bundle
import androidx.fragment.app.FragmentManager
import com.common.withdraw.tixian.BaseWithdrawDialogFragment
import com.common.withdrawpage.R
import com.common.withdrawpage.databinding.FragmentWithdrawRecordBinding
import com.common.withdrawpage.game.adapter.WithdrawRecordAdapter
import com.common.withdrawpage.game.viewmodel.WithdrawViewModel
import com.jingling.common.widget.XLinearLayoutManager
import com.jingling.mvvm.ext.setup

/**
 * Dialog listing the withdrawals the server recorded.
 */
class WithdrawRecordFragment : BaseWithdrawDialogFragment<WithdrawViewModel, FragmentWithdrawRecordBinding>() {

    /**
     * Being a property, the adapter outlives the view and is set on the new list each time the
     * dialog is shown again.
     */
    private val recordAdapter by lazy { WithdrawRecordAdapter() }

    companion object {
        /**
         * The companion holds it, so getInstance returns the same fragment on every call for the
         * life of the process.
         */
        private var instance: WithdrawRecordFragment? = null
        private var fragmentTag = "WithdrawRecordFragment"

        fun getInstance(): WithdrawRecordFragment {
            if (null == instance) {
                instance = WithdrawRecordFragment()
            }
            return instance!!
        }
    }

    override fun getLayoutId() = R.layout.fragment_withdraw_record

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        mDatabind.recordRecycler.setup(XLinearLayoutManager(context), recordAdapter, false)
        mDatabind.closeIv.setOnClickListener { dismiss() }
    }

    override fun observeLiveData() {
        super.observeLiveData()
        // viewLifecycleOwner removes the observer when the view goes, and setList replaces the
        // whole list with each reply.
        viewModel.withdrawRecords.observe(viewLifecycleOwner) { recordAdapter.setList(it) }
    }

    override fun initData() {
        super.initData()
        viewModel.loadWithdrawRecords()
    }

    fun showDialog(fragmentManager: FragmentManager?) {
        // A null manager shows nothing; otherwise the fixed tag names the dialog in the manager.
        if (fragmentManager == null) return
        show(fragmentManager, fragmentTag)
    }

    /**
     * Makes the base onStart stretch the window to match its parent both ways.
     */
    override fun isFullScreen() = true
}
