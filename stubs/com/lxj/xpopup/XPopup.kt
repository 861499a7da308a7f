// Stand-in for the XPopup library (not served by Maven Central): only the members this module calls.
package com.lxj.xpopup

import android.content.Context
import com.lxj.xpopup.core.CenterPopupView

object XPopup {
    class Builder(private val context: Context) {
        private var dismissOnTouchOutside = true
        private var dismissOnBackPressed = true

        fun dismissOnTouchOutside(value: Boolean) = apply { dismissOnTouchOutside = value }

        fun dismissOnBackPressed(value: Boolean) = apply { dismissOnBackPressed = value }

        fun <T : CenterPopupView> asCustom(popup: T): T {
            popup.dismissOnTouchOutside = dismissOnTouchOutside
            popup.dismissOnBackPressed = dismissOnBackPressed
            return popup
        }
    }
}
