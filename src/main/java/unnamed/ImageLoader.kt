/*
 * Uses one worker thread, so downloads run strictly one after another in the order load was
 * called.
 */
package unnamed

import android.content.Context
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import com.jingling.common.network.ApiClient
import java.io.IOException
import java.net.URL
import java.util.concurrent.Executors

/**
 * Downloads an image on a worker thread and sets it on the view on the main thread. A relative
 * url is taken from the game server.
 */
object ImageLoader {
    private val executor = Executors.newSingleThreadExecutor()
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    fun load(context: Context?, url: String, imageView: ImageView) {
        executor.execute {
            val bitmap = try {
                // An absolute url ignores the base; decodeStream gives null when the data is not
                // an image.
                URL(URL(ApiClient.baseUrl), url).openStream().use { BitmapFactory.decodeStream(it) }
            } catch (e: IOException) {
                null
            }
            // A failed load sets null and clears the view; with one worker, the last request for a
            // view wins.
            mainHandler.post { imageView.setImageBitmap(bitmap) }
        }
    }
}
