package com.valdelix.economiaemail.view

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/**
 * A WebView that tells how wide its loaded content is.
 */
class CustomWebView : WebView {

    @Suppress("RedundantOverride")
    constructor(context: Context) : super(context)

    @Suppress("RedundantOverride")
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    @Suppress("RedundantOverride")
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * Width of the laid-out page in pixels at the current scale; larger than the view's width
     * when the content overflows it.
     */
    override fun getContentWidth(): Int = computeHorizontalScrollRange()
}
