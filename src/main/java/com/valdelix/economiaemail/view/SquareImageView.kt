/*
 * Lets the ImageView measure itself as usual, then replaces its height with the measured width.
 */
package com.valdelix.economiaemail.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * An ImageView as tall as it is wide.
 */
class SquareImageView : AppCompatImageView {

    @Suppress("RedundantOverride")
    constructor(context: Context) : super(context)

    @Suppress("RedundantOverride")
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    @Suppress("RedundantOverride")
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The height spec is ignored here, so a view measured 120 px wide is 120 px tall even if
        // its parent allowed only 80.
        setMeasuredDimension(measuredWidth, measuredWidth)
    }
}
