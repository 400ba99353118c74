/*
 * Builds an android Path outlining a box whose four corners may each have a different rounding.
 * Every radius is first clamped to between zero and half the shorter side. A square box with all
 * four radii at that cap becomes a circle. Any other box is traced as one closed outline: it
 * starts on the right edge and runs leftward along the top, down the left side, rightward along
 * the bottom and back up the right side, bending at each rounded corner.
 */
package app.drawing

import android.graphics.Path
import kotlin.math.min

object RoundRectPaths {
    fun createRoundRectPath(
        left: Float,
        top: Float,
        right: Float,
        bottom: Float,
        topLeftRadius: Float,
        topRightRadius: Float,
        bottomRightRadius: Float,
        bottomLeftRadius: Float
    ): Path {
        var path = Path()
        var topLeftRadius = topLeftRadius
        var topRightRadius = topRightRadius
        var bottomRightRadius = bottomRightRadius
        var bottomLeftRadius = bottomLeftRadius
        // A negative radius is treated as a square corner.
        if (topLeftRadius < 0) {
            topLeftRadius = 0f
        }
        if (topRightRadius < 0) {
            topRightRadius = 0f
        }
        if (bottomRightRadius < 0) {
            bottomRightRadius = 0f
        }
        if (bottomLeftRadius < 0) {
            bottomLeftRadius = 0f
        }
        val width = right - left
        val height = bottom - top
        val shortEdge = min(width, height)
        // The cap stops the curves of two adjacent corners from overlapping: a 100 by 40 box gives
        // a cap of 20, so a requested radius of 30 is drawn as 20.
        val maxRadius = shortEdge / 2.0f
        if (topLeftRadius > maxRadius) {
            topLeftRadius = maxRadius
        }
        if (topRightRadius > maxRadius) {
            topRightRadius = maxRadius
        }
        if (bottomRightRadius > maxRadius) {
            bottomRightRadius = maxRadius
        }
        if (bottomLeftRadius > maxRadius) {
            bottomLeftRadius = maxRadius
        }
        // A square box whose four radii all reach the cap is drawn as a circle; any other box
        // goes on below, so a long box with capped radii is a pill.
        if (width == height && topLeftRadius == topRightRadius && topRightRadius == bottomRightRadius && bottomRightRadius == bottomLeftRadius && topLeftRadius == maxRadius) {
            path.addCircle(left + maxRadius, top + maxRadius, maxRadius, Path.Direction.CW)
            return path
        }
        // The start point lies just below the top-right corner, so the first step can bend into
        // the top edge.
        path.moveTo(right, top + topRightRadius)
        if (topRightRadius > 0) {
            // The control point of this quadratic curve is the corner itself, so the bend only
            // approximates a circular arc.
            path.rQuadTo(0f, -topRightRadius, -topRightRadius, -topRightRadius)
        } else {
            // This branch runs only when the radius is zero, so both lines have zero length and
            // the corner stays sharp.
            path.rLineTo(0f, -topRightRadius)
            path.rLineTo(-topRightRadius, 0f)
        }
        // The straight part of the top edge is the width minus both top radii: a width of 100 with
        // radii 20 and 10 leaves 70.
        path.rLineTo(-(width - topRightRadius - topLeftRadius), 0f)
        if (topLeftRadius > 0) {
            path.rQuadTo(-topLeftRadius, 0f, -topLeftRadius, topLeftRadius)
        } else {
            path.rLineTo(-topLeftRadius, 0f)
            path.rLineTo(0f, topLeftRadius)
        }
        path.rLineTo(0f, height - topLeftRadius - bottomLeftRadius)
        if (bottomLeftRadius > 0) {
            path.rQuadTo(0f, bottomLeftRadius, bottomLeftRadius, bottomLeftRadius)
        } else {
            path.rLineTo(0f, bottomLeftRadius)
            path.rLineTo(bottomLeftRadius, 0f)
        }
        path.rLineTo(width - bottomLeftRadius - bottomRightRadius, 0f)
        if (bottomRightRadius > 0) {
            path.rQuadTo(bottomRightRadius, 0f, bottomRightRadius, -bottomRightRadius)
        } else {
            path.rLineTo(bottomRightRadius, 0f)
            path.rLineTo(0f, -bottomRightRadius)
        }
        path.rLineTo(0f, -(height - bottomRightRadius - topRightRadius))
        // Closing joins the last right-edge segment back to the start point.
        path.close()
        return path
    }
}
