/*
 * Binds fragment_withdraw_record's close control and list once, throwing at bind time if either id
 * is missing.
 */
package com.common.withdrawpage.databinding

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.common.withdrawpage.R

/**
 * Binding of layout/fragment_withdraw_record.
 */
class FragmentWithdrawRecordBinding(val root: View) {
    val closeIv: TextView = root.requireViewById(R.id.close_iv)
    val recordRecycler: RecyclerView = root.requireViewById(R.id.record_recycler)

    companion object {
        // Static so the base fragment's reflective invoke(null, view) can call it.
        @JvmStatic
        fun bind(view: View) = FragmentWithdrawRecordBinding(view)
    }
}
