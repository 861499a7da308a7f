/*
 * Base dialog that builds its binding and ViewModel from its subclass's type arguments. Index 1
 * must have a static bind(View), and index 0 is fetched from a provider scoped to this fragment.
 * Both lateinit fields throw if they are read before onCreateView.
 */
package com.common.withdraw.tixian

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import java.lang.reflect.ParameterizedType

/**
 * Dialog fragment base: inflates getLayoutId(), binds it with DB's static bind(View), creates VM,
 * then runs initView, observeLiveData and initData.
 */
abstract class BaseWithdrawDialogFragment<VM : ViewModel, DB : Any> : DialogFragment() {

    lateinit var viewModel: VM
    lateinit var mDatabind: DB

    abstract fun getLayoutId(): Int

    @Suppress("UNCHECKED_CAST")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Requires the concrete class to extend this one directly with concrete type arguments, as
        // WithdrawRecordFragment does; under a deeper subclass genericSuperclass is the
        // intermediate class and the cast or lookup fails.
        val types = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments
        val view = inflater.inflate(getLayoutId(), container, false)
        mDatabind = (types[1] as Class<*>).getMethod("bind", View::class.java).invoke(null, view) as DB
        viewModel = ViewModelProvider(this).get(types[0] as Class<VM>)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(savedInstanceState)
        observeLiveData()
        initData()
    }

    open fun initView(savedInstanceState: Bundle?) {}

    open fun observeLiveData() {}

    open fun initData() {}

    /**
     * True before onCreateView and after onDestroyView, so late async callbacks can check it
     * before touching views.
     */
    fun isDestroyedView() = view == null

    open fun isFullScreen() = false

    override fun onStart() {
        super.onStart()
        if (isFullScreen()) {
            dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }
}
