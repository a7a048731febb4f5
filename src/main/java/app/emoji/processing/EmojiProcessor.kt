package app.emoji.processing

import android.util.SparseArray
import androidx.emoji2.text.n_2
import java.nio.ByteBuffer
import kotlin.math.min
import org.json.JSONException
import org.json.JSONObject

class EmojiProcessor {
    // Current trie node while matching, or the list of color objects of an animation
    var current: Any?

    // Root node to return to on reset, or the animation type
    val source: Any?

    // 0 or 1 for emoji matching, 2 for a color animation
    val mode: Int

    // Last processed code point, or the animation duration
    var lastCodeUnit = 0

    // Matched node, or the computed animation colors
    var pending: Any? = null

    // Matching state, or the animation repeat count
    var state: Int = 0
    // Matched code point count, or the delay per animation color
    var count: Int = 0

    /**
     * state 1 means no sequence is open; matching starts at the root given here.
     */
    constructor(source: Any?, mode: Int) {
        this.mode = mode
        state = 1
        this.source = source
        current = source
    }

    /**
     * Fails with JSONException when repeat, duration, type or colors is missing.
     */
    @Throws(JSONException::class)
    constructor(json: JSONObject) {
        mode = 2
        current = ArrayList<Any>()
        pending = ArrayList<Any>()
        state = json.getInt("repeat")
        lastCodeUnit = json.getInt("duration")

        // The animation kind stays in source; an unknown type leaves pending empty and count 0.
        source = json.getString("type")
        val type = source as String
        val colorsJson = json.getJSONArray("colors")!!

        val colorsCount = colorsJson.length()
        for (i in 0..colorsCount - 1) {
            val colorJson = colorsJson.getJSONObject(i)!!
            (current as ArrayList<Any>).add(colorJson)
        }

        // precompute the animation colors as packed RGB ints
        when (type) {
            "wave" -> {
                // Without clipPercentage nothing is clipped; values outside 0..48 become 49, so
                // the start stays below the far value.
                var percentage = 0
                if (json.has("clipPercentage")) {
                    percentage = json.getInt("clipPercentage")
                    // not a number we want
                    if (percentage < 0 || percentage >= 49) {
                        percentage = 49
                    }
                }

                var wavesColorCount = 30
                if (json.has("colorVariants")) {
                    // Any colorVariants outside 1..99, including 0, gives 100 steps, so the
                    // divisor below is never zero; 3000 ms over 30 variants gives 100 ms per
                    // color.
                    val testCount = json.getInt("colorVariants")
                    // not a number we want, fall back to 100
                    wavesColorCount = 100
                    if (testCount > 0 && testCount < 100) {
                        wavesColorCount = testCount
                    }
                }
                // delay per color, at most 1000
                count = min(lastCodeUnit / wavesColorCount, 1000)

                val firstColor = IntArray(3)
                val firstColorJson = (current as ArrayList<Any>)[0] as JSONObject
                firstColor[0] = firstColorJson.getInt("r")
                firstColor[1] = firstColorJson.getInt("g")
                firstColor[2] = firstColorJson.getInt("b")

                // Half the steps rise and half fall: 30 variants give 15 and 15, 25 give 12 and 12
                // since speed is cut to an int. Each rate equals |2 * clipped - full| / speed, so
                // red 200 at 20 percent starts at 40, aims at 160 and steps by 120 / 15 = 8.
                val speed: Float = wavesColorCount / 2.0f
                // clipped share of the first color
                var colorA = (firstColor[0] * percentage / 100.0f)
                var colorB = (firstColor[1] * percentage / 100.0f)
                var colorC = (firstColor[2] * percentage / 100.0f)
                // rate of change
                val rateA = Math.abs((0.0f + colorA - (firstColor[0] - colorA)) / speed)
                val rateB = Math.abs((0.0f + colorB - (firstColor[1] - colorB)) / speed)
                val rateC = Math.abs((0.0f + colorC - (firstColor[2] - colorC)) / speed)
                // rising half of the wave
                var colorACopy = colorA
                var colorBCopy = colorB
                var colorCCopy = colorC
                for (h in 1..speed.toInt()) {
                    // Packs the channels as 0xRRGGBB; fractional parts are dropped.
                    val combinedColor = (colorACopy.toInt() shl 16) or (colorBCopy.toInt() shl 8) or (colorCCopy.toInt())
                    (pending as ArrayList<Int>).add(combinedColor)
                    // increase
                    colorACopy += rateA
                    colorBCopy += rateB
                    colorCCopy += rateC
                }
                // falling half of the wave
                colorACopy = (firstColor[0] - colorA)
                colorBCopy = (firstColor[1] - colorB)
                colorCCopy = (firstColor[2] - colorC)
                // The falling half starts at the far value, 160 in that example, and steps down to
                // 48.
                for (h in 1..speed.toInt()) {
                    val combinedColor = (colorACopy.toInt() shl 16) or (colorBCopy.toInt() shl 8) or (colorCCopy.toInt())
                    (pending as ArrayList<Int>).add(combinedColor)
                    // decrease
                    colorACopy -= rateA
                    colorBCopy -= rateB
                    colorCCopy -= rateC
                }
            }
            "always_on" -> {
                // one solid color per entry
                count = min(lastCodeUnit, 1000)

                // Each entry becomes one packed color, and the delay is the whole duration, up to
                // 1000.
                for (colorObject in current as ArrayList<Any>) {
                    val colorJson = colorObject as JSONObject
                    val red = colorJson.getInt("r")
                    val green = colorJson.getInt("g")
                    val blue = colorJson.getInt("b")
                    val combinedColor = (red shl 16) or (green shl 8) or (blue)
                    (pending as ArrayList<Int>).add(combinedColor)
                }
            }
            "color_change" -> {
                var wavesColorCount = 30
                if (json.has("colorVariants")) {
                    val testCount = json.getInt("colorVariants")
                    // not a number we want, fall back to 100
                    wavesColorCount = 100
                    if (testCount > 0 && testCount < 100) {
                        wavesColorCount = testCount
                    }
                }
                // delay per color, at most 1000
                count = min(lastCodeUnit / wavesColorCount, 1000)

                val firstColor = IntArray(3)
                val firstColorJson = (current as ArrayList<Any>)[0] as JSONObject
                firstColor[0] = firstColorJson.getInt("r")
                firstColor[1] = firstColorJson.getInt("g")
                firstColor[2] = firstColorJson.getInt("b")

                val secondColor = IntArray(3)
                // Needs at least two colors; only the first two are used.
                val secondColorJson = (current as ArrayList<Any>)[1] as JSONObject
                secondColor[0] = secondColorJson.getInt("r")
                secondColor[1] = secondColorJson.getInt("g")
                secondColor[2] = secondColorJson.getInt("b")

                // rate of change
                val speed: Float = wavesColorCount.toFloat()
                val rateA = ((secondColor[0] - firstColor[0]) / speed)
                val rateB = ((secondColor[1] - firstColor[1]) / speed)
                val rateC = ((secondColor[2] - firstColor[2]) / speed)
                var colorA = firstColor[0].toFloat()
                var colorB = firstColor[1].toFloat()
                var colorC = firstColor[2].toFloat()
                // transition from the first color to the second
                for (h in 1..speed.toInt()) {
                    // Emits speed colors starting at the first color; the second color is one step
                    // past the last, so 0 to 255 over 30 steps ends at 246.
                    val combinedColor = (colorA.toInt() shl 16) or (colorB.toInt() shl 8) or (colorC.toInt())
                    (pending as ArrayList<Int>).add(combinedColor)
                    // increase
                    colorA += rateA
                    colorB += rateB
                    colorC += rateC
                }
            }
            "rainbow" -> {
                // step through the interpolated colors by this period
                var colorRate = 1
                if (json.has("period")) {
                    // Only periods 1 to 9 are taken; anything else keeps every color.
                    val testRate = json.getInt("period")
                    // not a number we want
                    if (testRate > 0 && testRate < 10.0f) {
                        colorRate = testRate
                    }
                }

                val rainbowTotalColors = 10.0f
                val fullColors = ArrayList<Int>()
                // Interpolation starts from black: the hex string gives 0 for each channel.
                val concatenatedRainbowColor =
                    "#000000".replace("#", "")
                var prevColor = IntArray(3)
                for (i in 0..3 - 1) {
                    prevColor[i] =
                        concatenatedRainbowColor.substring(i * 2, (i * 2) + 2).toInt(16) // number is in hexadecimal so convert to base 16
                }
                // first part, interpolate from each color to the next
                for (colorObject in current as ArrayList<Any>) {
                    val colorJson = colorObject as JSONObject
                    val currentColor = IntArray(3)

                    currentColor[0] = colorJson.getInt("r")
                    currentColor[1] = colorJson.getInt("g")
                    currentColor[2] = colorJson.getInt("b")
                    // rate of change
                    val speed: Float = rainbowTotalColors
                    val rateA = ((currentColor[0] - prevColor[0]) / speed)
                    val rateB = ((currentColor[1] - prevColor[1]) / speed)
                    val rateC = ((currentColor[2] - prevColor[2]) / speed)
                    // part where transition from previous color to current color
                    var colorA = prevColor[0].toFloat()
                    var colorB = prevColor[1].toFloat()
                    var colorC = prevColor[2].toFloat()
                    // Ten steps per color, so three colors give 30 entries in fullColors.
                    for (h in 1..speed.toInt()) {
                        val combinedColor = (colorA.toInt() shl 16) or (colorB.toInt() shl 8) or (colorC.toInt())
                        fullColors.add(combinedColor)
                        colorA += rateA
                        colorB += rateB
                        colorC += rateC
                    }
                    // Transfer current color
                    prevColor = currentColor
                }
                // second part, keep every period-th color
                var len: Int = fullColors.size
                var t: Int = 0
                // With period 2 the 30 entries shrink to indices 0, 2, ..., 28, that is 15 colors.
                while (t < len) {
                    (pending as ArrayList<Int>).add(fullColors[t])
                    t += colorRate
                }
                // postColor is appended once after the stepped colors and counts in the delay: 16
                // colors over 3200 ms give 200 ms each.
                if (json.has("postColor")) {
                    val onceColor = IntArray(3)
                    val onceColorJson = json.getJSONObject("postColor")!!
                    onceColor[0] = onceColorJson.getInt("r")
                    onceColor[1] = onceColorJson.getInt("g")
                    onceColor[2] = onceColorJson.getInt("b")
                    val combinedColor = (onceColor[0] shl 16) or (onceColor[1] shl 8) or (onceColor[2])
                    (pending as ArrayList<Int>).add(combinedColor)
                }

                // delay per color, at most 1000
                count = min(lastCodeUnit / (pending as ArrayList<Int>).size, 1000)
            }
        }
    }

    fun hasEmojiPresentation(): Boolean {
        if (mode == 0) {
            val reader = (current as ServiceNames).sequence!!.getEntry()
            val o = reader.offset(6)
            // True when the code point before was U+FE0F, or when reader.offset(6) gives a non-zero
            // offset and the byte there is non-zero.
            return (o != 0 && reader.buffer.get(o + reader.position).toInt() != 0) ||
                    lastCodeUnit == 0xFE0F
        } else {
            val reader = (current as n_2).b.c()
            val o = reader.offset(6)
            return (o != 0 && reader.buffer.get(o + reader.position).toInt() != 0) ||
                    lastCodeUnit == 0xFE0F
        }
    }

    fun reset() {
        // The branches differ only in the cast; a source of the other type throws
        // ClassCastException.
        if (mode == 0) {
            state = 1
            current = source as ServiceNames
            count = 0
        } else {
            state = 1
            current = source as n_2
            count = 0
        }
    }

    // Returns 1 when not matching, 2 while a sequence goes on, 3 when an emoji ended before this code point
    fun processCodePoint(codePoint: Int): Int {
        val children: SparseArray<*>? = (current as ServiceNames).children
        // Child of the current node for this code point, null when the node has no children or
        // none for it.
        val lastAtRoot: ServiceNames? =
            if (children == null) null else children[codePoint] as ServiceNames?

        var status = 1
        when {
            state == 2 -> {
                when (lastAtRoot) {
                    null -> {
                        // variation selectors 15 (text) and 16 (emoji)
                        if (codePoint == 0xFE0E) {
                            reset()
                        } else if (codePoint == 0xFE0F) {
                            // U+FE0F extends the sequence but keeps the current node.
                            status = 2
                        } else {
                            // Reset without advancing the input
                            if ((current as ServiceNames).sequence == null) {
                                reset()
                            } else if (count == 1) {
                                if (!hasEmojiPresentation()) {
                                    reset()
                                } else {
                                    pending = current as ServiceNames
                                    reset()
                                    // pending keeps the matched node; after status 3 the caller
                                    // passes this same code point again, now from the root.
                                    status = 3
                                }
                            } else {
                                pending = current
                                reset()
                                status = 3
                            }
                        }
                    }

                    else -> {
                        current = lastAtRoot
                        count++
                        status = 2
                    }
                }
            }

            else -> {
                // With no sequence open, a code point that has no child at the root starts no
                // emoji.
                if (lastAtRoot == null) {
                    // Reset without advancing the input
                    reset()
                } else {
                    state = 2
                    current = lastAtRoot
                    count = 1
                    status = 2
                }
            }
        }

        // Stored only after the checks above, so hasEmojiPresentation sees the previous code
        // point, for example a U+FE0F that followed a one-code-point match.
        lastCodeUnit = codePoint
        return status
    }
}
