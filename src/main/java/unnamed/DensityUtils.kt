/*
 * Converts dp to whole pixels by adding 0.5 before truncating, e.g. 10 dp at density 2.75 gives 28
 * px, and gives a screen-width scale factor.
 */
package unnamed

import android.content.Context
import android.content.res.Resources

fun dp(dp:Int):Int{
    return ((dp * Resources.getSystem().displayMetrics.density) + 0.5f).toInt()
}

fun dp2px(context: Context?, dp: Float): Int {
    val density = (context?.resources ?: Resources.getSystem()).displayMetrics.density
    return (dp * density + 0.5f).toInt()
}

/**
 * Screen width over the 750 px wide design.
 */
fun screenScale(): Float {
    return Resources.getSystem().displayMetrics.widthPixels / 750f
}
