package com.shuabu.widgets.round.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.widget.ImageView
import app.drawing.RoundRectPaths

/**
 * An image clipped to rounded corners through RoundRectPaths. Until setRadius is called the radius
 * is capped at half the shorter side, which makes the round avatar.
 */
class RoundImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ImageView(context, attrs) {

    private var radius = Float.MAX_VALUE

    /** The corner radius in pixels. */
    fun setRadius(radius: Int) {
        this.radius = radius.toFloat()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        canvas.save()
        canvas.clipPath(RoundRectPaths.createRoundRectPath(0f, 0f, width.toFloat(), height.toFloat(), radius, radius, radius, radius))
        super.onDraw(canvas)
        canvas.restore()
    }
}
