// Stand-in for XPopup's CenterPopupView (the library is not served by Maven Central): the popup's
// layout shown centred in a plain Dialog.
package com.lxj.xpopup.core

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout

abstract class CenterPopupView(context: Context) : FrameLayout(context) {
    internal var dismissOnTouchOutside = true
    internal var dismissOnBackPressed = true
    private var dialog: Dialog? = null

    protected abstract fun getImplLayoutId(): Int

    protected open fun onCreate() {}

    fun show(): CenterPopupView {
        LayoutInflater.from(context).inflate(getImplLayoutId(), this, true)
        onCreate()
        dialog = Dialog(context).apply {
            setContentView(this@CenterPopupView)
            setCanceledOnTouchOutside(dismissOnTouchOutside)
            setCancelable(dismissOnBackPressed)
            show()
        }
        return this
    }

    fun dismiss() {
        dialog?.dismiss()
    }
}
