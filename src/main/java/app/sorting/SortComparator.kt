/*
 * Orders values in one of two ways chosen by m_SortMode, and m_Codec must match that mode or its
 * cast throws. Mode 0 treats both values as date strings, parses them with m_Codec as a DateFormat
 * and puts the newest first. Any other mode treats them as SortItems and ranks each by the class
 * behind its codec wrapper, in ascending rank order.
 */
package app.sorting

import android.media.MediaCodec
import app.codec.CodecRegistry
import app.items.SortItem
import app.settings.BufferCodec
import java.text.DateFormat
import java.util.Comparator

class SortComparator(private val m_Codec: Any, private val m_SortMode : Int) : Comparator<Any> {

    override fun compare(o1: Any, o2: Any): Int {
        when (m_SortMode) {

            0 -> {
                val first = o1 as String
                val second = o2 as String
                val replyDate = m_Codec as DateFormat
                val firstDate = parseOrNull(replyDate, first)
                val secondDate = parseOrNull(replyDate, second)
                // Unparseable dates sort after all parseable ones and are equal to each other.
                return when {
                    firstDate == null && secondDate == null -> 0
                    firstDate == null -> 1
                    secondDate == null -> -1
                    else -> secondDate.compareTo(firstDate)
                }

            }

            else -> {
                val item1 = o1 as SortItem
                val item2 = o2 as SortItem
                m_Codec as CodecRegistry
                // BufferCodec ranks 0, MediaCodec 2 and any other class 1; a MediaCodec item
                // against a BufferCodec item gives 2 - 0 = 2, so it sorts later.
                val i = when (item1.m_CodecWrapper.sourceClass){
                    MediaCodec::class.java -> 2
                    BufferCodec::class.java -> 0
                    else -> 1
                } - when (item2.m_CodecWrapper.sourceClass){
                    MediaCodec::class.java -> 2
                    BufferCodec::class.java -> 0
                    else -> 1
                }

                return i
            }
        }
    }

    /**
     * DateFormat.parse throws when the text does not start with a date, which turns into null
     * here.
     */
    private fun parseOrNull(format: DateFormat, text: String): java.util.Date? =
        try { format.parse(text) } catch (e: Exception) { null }

}
