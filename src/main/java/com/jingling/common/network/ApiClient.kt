/*
 * Runs each request on a worker thread, reads the whole reply as text, parses it as ApiResponse of
 * the caller's type and posts the chosen callback to the main looper. Passing a body makes the
 * call a JSON POST; without one it is a plain GET.
 */
package com.jingling.common.network

import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jingling.common.network.callback.RequestCallback
import java.io.IOException
import java.lang.reflect.Type
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors

/**
 * JSON over HttpURLConnection on a worker thread. Every reply is an ApiResponse; code 0 is
 * success. The callback runs on the main thread.
 */
object ApiClient {
    /** The game server's address; paths are resolved against it. */
    @Volatile
    var baseUrl = "http://localhost:8080/"

    private val gson = Gson()
    private val executor = Executors.newCachedThreadPool()
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    fun <T> get(path: String, type: Type, callback: RequestCallback<T>) = request(path, null, type, callback)

    /**
     * The body is serialized on the caller's thread, so changes to the object afterwards do not
     * reach the request.
     */
    fun <T> post(path: String, body: Any, type: Type, callback: RequestCallback<T>) =
        request(path, gson.toJson(body), type, callback)

    private fun <T> request(path: String, body: String?, type: Type, callback: RequestCallback<T>) {
        executor.execute {
            // The try only picks a lambda; running it later on the main thread keeps callback
            // exceptions out of this catch and off the worker.
            val deliver: () -> Unit = try {
                // A path like withdraw/page is appended to the base's directory, while one
                // starting with / replaces the base's path.
                val connection = URL(URL(baseUrl), path).openConnection() as HttpURLConnection
                if (body != null) {
                    connection.requestMethod = "POST"
                    connection.doOutput = true
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                    connection.outputStream.use { it.write(body.toByteArray()) }
                }
                // For HTTP statuses of 400 and up HttpURLConnection throws IOException here, which
                // reaches the callback as a network error with code -1.
                val text = connection.inputStream.bufferedReader().use { it.readText() }
                val response: ApiResponse<T> =
                    gson.fromJson(text, TypeToken.getParameterized(ApiResponse::class.java, type).type)
                if (response.code == 0) {
                    { callback.onSuccess(response.data, response.code, response.msg) }
                } else {
                    { callback.onError(false, response.code, response.msg) }
                }
            } catch (e: IOException) {
                { callback.onError(true, -1, e.message) }
            }
            mainHandler.post(deliver)
        }
    }
}

/**
 * Gson builds it with the no-arg constructor, so a reply without a code field keeps 0 and counts
 * as success.
 */
class ApiResponse<T> {
    var code = 0
    var msg: String? = null
    var data: T? = null
}
