/*
 * ApiClient calls onSuccess only for code 0; isNetWork is true only for I/O failures, with code
 * -1.
 */
package com.jingling.common.network.callback

/**
 * Outcome of one server call, delivered on the main thread.
 */
interface RequestCallback<T> {
    fun onSuccess(data: T?, code: Int, msg: String?)

    fun onError(isNetWork: Boolean, code: Int, error: String?)
}
