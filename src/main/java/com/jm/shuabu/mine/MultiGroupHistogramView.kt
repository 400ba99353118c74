/*
 * Draws one bar row straight onto the canvas from data, which only setDataList sets, and redraws
 * on each set. The computed fill decides how far the bar reaches and which color it takes.
 */
package com.jm.shuabu.mine

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.jm.shuabu.mine.entity.HistogramData

/**
 * A row's bar: the label, then a track filled to value / target (full once the target is met),
 * then the value.
 */
class MultiGroupHistogramView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    var data: HistogramData? = null
        private set

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        // 13 density-scaled pixels, the same text size on every screen density.
        textSize = 13 * resources.displayMetrics.density
    }

    /** The filled share of the track, 0..1. */
    private val fill: Float
        get() = data?.let { it.value.toFloat() / maxOf(it.target, it.value, 1) } ?: 0f

    fun setDataList(data: HistogramData) {
        this.data = data
        invalidate()
    }

    /**
     * The fill share is value divided by the largest of target, value and 1. For example, 3000 of
     * 6000 gives 0.5, 8000 of 6000 gives 1.0, and 0 of 0 gives 0.
     */
    override fun onDraw(canvas: Canvas) {
        val d = data ?: return
        // Shifts the baseline so the text sits centred on the row.
        val textY = height / 2f - (paint.ascent() + paint.descent()) / 2
        val left = paint.measureText("00/00  ")
        // The value column is sized for at least five digits, so rows up to 99999 share one track
        // width; a larger value shortens its own row.
        val right = width - paint.measureText("  ${maxOf(d.value, 99999)}")
        val top = height * 0.3f
        val bottom = height * 0.7f
        paint.color = ContextCompat.getColor(context, R.color.step_text)
        canvas.drawText(d.label, 0f, textY, paint)
        canvas.drawText("  ${d.value}", right, textY, paint)
        paint.color = ContextCompat.getColor(context, R.color.step_track)
        canvas.drawRect(left, top, right, bottom, paint)
        // A full fill means the target is met, and the bar switches color.
        paint.color = ContextCompat.getColor(context, if (fill >= 1f) R.color.step_target_met else R.color.step_bar)
        canvas.drawRect(left, top, left + (right - left) * fill, bottom, paint)
    }
}
