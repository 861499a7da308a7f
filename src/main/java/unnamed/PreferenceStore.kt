/*
 * Opens the private preferences file named by NAME through the application context.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's SharedPreferences; init is called by the app's start.
 */
object PreferenceStore {
    const val NAME = "withdrawpage"

    private lateinit var preferences: SharedPreferences

    fun init(context: Context) {
        // The application context keeps no activity alive; calling init again reopens the same
        // file.
        preferences = context.applicationContext.getSharedPreferences(NAME, Context.MODE_PRIVATE)
    }

    fun putBoolean(key: String, value: Boolean) {
        // apply writes to disk in the background; before init this throws
        // UninitializedPropertyAccessException.
        preferences.edit().putBoolean(key, value).apply()
    }
}
