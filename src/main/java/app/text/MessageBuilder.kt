package app.text

import android.graphics.Typeface
import android.util.TypedValue
import android.widget.TextView
import app.editor.ui.TextProperty
import app.editor.ui.TextPropertyMapping

/**
 * Text style collected before a text view exists, then applied to it at once: [attributes] holds
 * the properties set so far (size in px, colour, font, gravity, background colour, text
 * appearance), [maxLines] the line limit (-1: none).
 */
class MessageBuilder(capacity: Int) {
    val attributes = HashMap<TextProperty, Any>(capacity)
    var maxLines = -1

    fun setColor(color: Int) {
        attributes[TextProperty.COLOR] = color
    }

    fun setTextColor(color: Int) = setColor(color)

    fun setGravity(gravity: Int) {
        attributes[TextProperty.GRAVITY] = gravity
    }

    @JvmName("limitLines")
    fun setMaxLines(lines: Int) {
        maxLines = lines
    }

    fun applyTo(textView: TextView) {
        for ((property, value) in attributes) {
            when (TextPropertyMapping.`$EnumSwitchMapping$0`[property.ordinal]) {
                1 -> textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (value as Number).toFloat())
                2 -> textView.setTextColor(value as Int)
                3 -> textView.typeface = value as Typeface
                4 -> textView.gravity = value as Int
                5 -> textView.setBackgroundColor(value as Int)
                6 -> textView.setTextAppearance(value as Int)
            }
        }
        textView.maxLines = if (maxLines < 0) Int.MAX_VALUE else maxLines
    }
}
