/*
 * Wires a RecyclerView in one call and returns it for chaining; nested scrolling stays on unless
 * isScroll is false.
 */
package com.jingling.mvvm.ext

import androidx.recyclerview.widget.RecyclerView

/**
 * Sets the layout manager and adapter; isScroll turns nested scrolling on or off.
 */
fun RecyclerView.setup(
    layoutManager: RecyclerView.LayoutManager,
    adapter: RecyclerView.Adapter<*>,
    isScroll: Boolean = true
): RecyclerView {
    this.layoutManager = layoutManager
    this.adapter = adapter
    isNestedScrollingEnabled = isScroll
    return this
}
