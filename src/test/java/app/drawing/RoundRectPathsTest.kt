/*
 * Checks RoundRectPaths.createRoundRectPath by the exact bounds of the path it builds with the
 * same radius on all four corners.
 */
package app.drawing

import android.graphics.RectF
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RoundRectPathsTest {
    private fun bounds(right: Float, bottom: Float, radius: Float) = RectF().also {
        RoundRectPaths.createRoundRectPath(0f, 0f, right, bottom, radius, radius, radius, radius).computeBounds(it, true)
    }

    @Test
    fun fullRadiiMakeACircleOnlyInASquare() {
        assertEquals(RectF(0f, 0f, 40f, 40f), bounds(40f, 40f, 30f))
        // Here the radius of 30 exceeds half the height of 40, yet the path still spans the whole
        // 100 by 40 rect.
        assertEquals(RectF(0f, 0f, 100f, 40f), bounds(100f, 40f, 30f))
    }
}
