package com.valdelix.economiaemail.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

/**
 * A RecyclerView that takes no touch gestures itself, so a drag over it scrolls the screen around
 * it. Its items still receive their own touches and clicks.
 */
class NoTouchRecyclerView : RecyclerView {

    @Suppress("RedundantOverride")
    constructor(context: Context) : super(context)

    @Suppress("RedundantOverride")
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    @Suppress("RedundantOverride")
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean = false

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(e: MotionEvent): Boolean = false
}
