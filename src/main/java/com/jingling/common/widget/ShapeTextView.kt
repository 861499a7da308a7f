/*
 * Keeps a builder next to the TextView: its setters only store values and return the builder for
 * chaining, and build paints them into a new GradientDrawable background.
 */
package com.jingling.common.widget

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.widget.TextView

/**
 * A TextView whose background is a rounded shape painted by shapeDrawableBuilder.
 */
class ShapeTextView(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs) {
    val shapeDrawableBuilder = ShapeDrawableBuilder(this)
}

class ShapeDrawableBuilder(private val view: TextView) {
    private var solidColor = 0
    private var strokeColor = 0
    private var strokeWidth = 0

    fun solidColor(color: Int) = apply { solidColor = color }

    fun strokeColor(color: Int) = apply { strokeColor = color }

    fun strokeWidth(width: Int) = apply { strokeWidth = width }

    /**
     * Must be called again after any setter, since only build touches the view.
     */
    fun build() {
        view.background = GradientDrawable().apply {
            setColor(solidColor)
            setStroke(strokeWidth, strokeColor)
            // 12 dp in pixels, e.g. 36 on a density 3 screen.
            cornerRadius = view.resources.displayMetrics.density * 12
        }
    }
}
