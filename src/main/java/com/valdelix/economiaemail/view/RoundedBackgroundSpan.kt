/*
 * Paints a span as a chip. getSize reserves the text width plus cornerRadius on both sides, and
 * draw fills that same width from x with the background color before drawing the text shifted by
 * cornerRadius. Both measure with the paint they receive, so the sizes match when the layout
 * passes the same paint to both.
 */
package com.valdelix.economiaemail.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.style.ReplacementSpan
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import kotlin.math.roundToInt

/**
 * Draws its text on a rounded rectangle, like a chip. The corner radius in pixels is also the
 * horizontal padding on each side of the text.
 */
class RoundedBackgroundSpan(
    context: Context,
    @ColorRes backgroundColor: Int,
    @ColorRes textColor: Int,
    private val cornerRadius: Float
) : ReplacementSpan() {
    private val backgroundColor = ContextCompat.getColor(context, backgroundColor)
    private val textColor = ContextCompat.getColor(context, textColor)

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        if (text == null) return 0
        // Example: text 40.3 px wide with cornerRadius 8 measures 56.3, so 56 px are reserved.
        return (paint.measureText(text, start, end) + 2 * cornerRadius).roundToInt()
    }

    override fun draw(
        canvas: Canvas,
        text: CharSequence?,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint
    ) {
        if (text == null) return
        val rect = RectF(x, top.toFloat(), x + paint.measureText(text, start, end) + 2 * cornerRadius, bottom.toFloat())
        // This changes the color of the paint passed in. The text color is set afterwards, so the
        // text is drawn over the background.
        paint.color = backgroundColor
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint)
        paint.color = textColor
        canvas.drawText(text, start, end, x + cornerRadius, y.toFloat(), paint)
    }
}
