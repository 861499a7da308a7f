/*
 * Adapts a plain lambda to RequestCallback: success data is passed on after an unchecked cast to
 * T, and errors are only logged under the serverError tag.
 */
package unnamed

import android.util.Log
import com.jingling.common.network.callback.RequestCallback

/**
 * 请求成功的本地回调
 */
open class CallbackObserver<T>(
    private val onSuccessCallback: (T) -> Unit
) : RequestCallback<T> {
    override fun onSuccess(data: T?, code: Int, msg: String?) {
        @Suppress("UNCHECKED_CAST")
        onSuccessCallback(data as T)
    }

    override fun onError(isNetWork: Boolean, code: Int, error: String?) {
        Log.d("serverError", "createObserver: " + isNetWork + "," + code + "," + error)
    }
}
