package com.valdelix.economiaemail.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.valdelix.economiaemail.R

/**
 * A ring that shows a share, such as the used part of a mailbox: percent (0 to 100) of it is
 * drawn clockwise from the top over a faint full ring.
 */
class CircleView : View {
    private val arcPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val oval = RectF()

    /**
     * Values outside 0..100 are clamped.
     */
    var percent: Float = 0f
        set(value) {
            field = value.coerceIn(0f, 100f)
            invalidate()
        }

    @Suppress("RedundantOverride")
    constructor(context: Context) : super(context) {
        init(context)
    }

    @Suppress("RedundantOverride")
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    @Suppress("RedundantOverride")
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        init(context)
    }

    private fun init(context: Context) {
        val color = ContextCompat.getColor(context, R.color.colorAccent)
        val strokeWidth = 3 * resources.displayMetrics.density
        arcPaint.style = Paint.Style.STROKE
        arcPaint.strokeWidth = strokeWidth
        arcPaint.strokeCap = Paint.Cap.ROUND
        arcPaint.color = color
        trackPaint.style = Paint.Style.STROKE
        trackPaint.strokeWidth = strokeWidth
        trackPaint.color = color
        trackPaint.alpha = 0x40
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The ring is inset by half the stroke so it stays inside the padded bounds, centered and
        // as large as the shorter side allows.
        val inset = arcPaint.strokeWidth / 2
        val diameter = minOf(width - paddingLeft - paddingRight, height - paddingTop - paddingBottom) - 2 * inset
        val left = paddingLeft + (width - paddingLeft - paddingRight - diameter) / 2
        val top = paddingTop + (height - paddingTop - paddingBottom - diameter) / 2
        oval.set(left, top, left + diameter, top + diameter)
        canvas.drawArc(oval, 0f, 360f, false, trackPaint)
        canvas.drawArc(oval, -90f, 360f * percent / 100f, false, arcPaint)
    }
}
