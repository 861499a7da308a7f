package unnamed

import android.content.res.Resources

fun dp(dp:Int):Int{
    // Adding 0.5 rounds positive values; density 2.75 turns 10 into 28. Uses system density, not a
    // Context's.
    return ((dp * Resources.getSystem().displayMetrics.density) + 0.5f).toInt()
}
