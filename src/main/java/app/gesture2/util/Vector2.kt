package app.gesture2.util

import kotlin.math.sqrt

/** A 2D vector, e.g. the span between two fingers. */
class Vector2(var x: Float = 0f, var y: Float = 0f) {
    /** Scales the vector to length 1; a zero vector stays as it is. */
    fun normalize() {
        val length = sqrt(x * x + y * y)
        if (length != 0f) {
            x /= length
            y /= length
        }
    }

    fun set(x: Float, y: Float) {
        this.x = x
        this.y = y
    }
}
