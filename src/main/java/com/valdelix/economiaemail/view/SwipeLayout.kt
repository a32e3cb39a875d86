package com.valdelix.economiaemail.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import androidx.customview.widget.ViewDragHelper

/**
 * A list row whose front view (its last child) can be dragged sideways to uncover the views
 * behind it. Let go more than a third of the width out, the front view slides off to that side
 * and onSwiped hears the side; otherwise it slides back.
 */
class SwipeLayout : FrameLayout {
    /**
     * Called once the front view has slid off; toRight is true when it went to the right.
     */
    var onSwiped: ((layout: SwipeLayout, toRight: Boolean) -> Unit)? = null

    /**
     * While false the row takes no drags and behaves like a plain FrameLayout.
     */
    var swipeEnabled = true

    private val dragHelper: ViewDragHelper = ViewDragHelper.create(this, 1f, DragCallback())

    /**
     * How far the front view is moved from where layout puts it; kept so a new layout pass
     * doesn't snap it back.
     */
    private var frontOffset = 0

    private val frontView: View?
        get() = if (childCount > 0) getChildAt(childCount - 1) else null

    @Suppress("RedundantOverride")
    constructor(context: Context) : super(context)

    @Suppress("RedundantOverride")
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    @Suppress("RedundantOverride")
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * Slides the front view off to one side, or moves it there at once (as when a recycled row
     * shows an item that was swiped). onSwiped is called only after a slide.
     */
    fun open(toRight: Boolean, animated: Boolean = true) {
        moveFront(if (toRight) width else -width, animated)
    }

    /**
     * Brings the front view back over the row.
     */
    fun close(animated: Boolean = true) {
        moveFront(0, animated)
    }

    private fun moveFront(offset: Int, animated: Boolean) {
        val front = frontView ?: return
        if (animated) {
            if (dragHelper.smoothSlideViewTo(front, front.left - frontOffset + offset, front.top)) {
                ViewCompat.postInvalidateOnAnimation(this)
            }
        } else {
            dragHelper.abort()
            front.offsetLeftAndRight(offset - frontOffset)
            frontOffset = offset
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        frontView?.offsetLeftAndRight(frontOffset)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return swipeEnabled && dragHelper.shouldInterceptTouchEvent(ev)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!swipeEnabled) return super.onTouchEvent(event)
        dragHelper.processTouchEvent(event)
        return true
    }

    override fun computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this)
        }
    }

    private inner class DragCallback : ViewDragHelper.Callback() {
        override fun tryCaptureView(child: View, pointerId: Int): Boolean {
            return swipeEnabled && child == frontView
        }

        override fun onViewCaptured(capturedChild: View, activePointerId: Int) {
            // The list must not take the gesture over for vertical scrolling mid-drag.
            parent?.requestDisallowInterceptTouchEvent(true)
        }

        override fun getViewHorizontalDragRange(child: View): Int = width

        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int {
            val home = child.left - frontOffset
            return left.coerceIn(home - width, home + width)
        }

        override fun clampViewPositionVertical(child: View, top: Int, dy: Int): Int = child.top

        override fun onViewPositionChanged(changedView: View, left: Int, top: Int, dx: Int, dy: Int) {
            frontOffset += dx
        }

        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
            val home = releasedChild.left - frontOffset
            val target = when {
                frontOffset > width / 3 -> home + width
                frontOffset < -width / 3 -> home - width
                else -> home
            }
            if (dragHelper.settleCapturedViewAt(target, releasedChild.top)) {
                ViewCompat.postInvalidateOnAnimation(this@SwipeLayout)
            }
        }

        /**
         * A drag or slide that comes to rest off the row tells onSwiped.
         */
        override fun onViewDragStateChanged(state: Int) {
            if (state != ViewDragHelper.STATE_IDLE || width == 0) return
            when (frontOffset) {
                width -> onSwiped?.invoke(this@SwipeLayout, true)
                -width -> onSwiped?.invoke(this@SwipeLayout, false)
            }
        }
    }
}
