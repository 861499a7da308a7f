/*
 * Range and clamping helpers with the same names as Kotlin standard-library functions.
 */
package unnamed

internal fun Int.downTo(start:Int):IntProgression{
   return IntProgression.fromClosedRange(this, start, -1)
}
internal infix fun Int.until(tp:Int):IntRange{
    // tp - 1 would overflow at Int.MIN_VALUE, so that bound returns an empty range; otherwise 3
    // until 5 is 3..4.
    if (tp<=Int.MIN_VALUE){
        return IntRange.EMPTY
    }
    return this..(tp-1)
}
fun Int.coerceIn(minimumValue:Int,maximumValue:Int):Int{
    // An inverted range throws; otherwise the value is clamped, e.g. 12.coerceIn(0, 10) is 10.
    if (minimumValue>maximumValue){
        throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $maximumValue is less than minimum $minimumValue.")
    }
    else{
        if (this<minimumValue){
            return minimumValue
        }else if (this>maximumValue){
            return maximumValue
        }else{
            return this
        }
    }
}

internal fun Int.coerceAtMost(maximumValue:Int):Int{
    return if (this>maximumValue) maximumValue else this
}
internal fun Int.coerceAtLeast(minimumValue: Int):Int{
    return if (this<minimumValue) minimumValue else this
}

internal fun Long.coerceAtMost(maximumValue:Long):Long{
    return if (this > maximumValue) maximumValue else this
}
internal fun Long.coerceAtLeast(minimumValue:Long):Long{
    return if (this<minimumValue) minimumValue else this
}
