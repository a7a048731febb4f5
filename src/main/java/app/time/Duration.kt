package app.time

import kotlin.time.DurationUnit
import kotlin.time.toTimeUnit

/**
 * Represents the amount of time one instant of time is away from another.
 */
@Suppress("NON_PUBLIC_PRIMARY_CONSTRUCTOR_OF_INLINE_CLASS", "EXPERIMENTAL_FEATURE_WARNING")
inline class Duration(private val rawValue: Long) : Comparable<Duration> {

    companion object {

        val ZERO = Duration(0L)

        internal const val INFINITE_RAW: Long = Long.MAX_VALUE
        internal const val NEGATIVE_INFINITE_RAW: Long = -9223372036854775805L

        /**
         * Returns `true` if [rawValue] represents +Infinity or -Infinity of Duration.
         */
        private fun Long.isInfinite(): Boolean = this == INFINITE_RAW || this == NEGATIVE_INFINITE_RAW

        /**
         * Converts this raw value to the specified [unit].
         *
         * The lowest bit of the raw value tells its unit (0 for nanoseconds, 1 for milliseconds),
         * the remaining bits hold the value. Infinite values saturate to the range of Long.
         */
        private fun Long.convertUnit(unit: DurationUnit): Long =
                    when {
                        this == INFINITE_RAW -> Long.MAX_VALUE
                        this == NEGATIVE_INFINITE_RAW -> Long.MIN_VALUE

                        else -> {
                            // The arithmetic shift keeps the sign, so raw 7 holds value 3 with
                            // unit bit 1, which is 3 ms.
                            val value = shr(1)
                            val sourceUnit = when ((toInt() and 1)) {
                                0 -> DurationUnit.NANOSECONDS
                                else -> DurationUnit.MILLISECONDS
                            }
                            unit.toTimeUnit().convert(value, sourceUnit.toTimeUnit())
                        }
                    }
    }

    override fun compareTo(other: Duration): Int {
        val rawValue = other.rawValue
        val rawValue1 = this.rawValue
        /**
         * Binary XOR operation.
         */
        val xor = rawValue1 xor rawValue

        // Different signs (xor < 0) or the same unit bit let raw values compare directly, since
        // shl 1 keeps their order.
        return when {
            xor < 0 || (xor.toInt() and 1) == 0 -> when {
                rawValue1 < rawValue -> -1
                rawValue1 == rawValue -> 0
                else -> 1
            }
            /** Same sign, but different units */
            else -> ((rawValue1.toInt() and 1) - (rawValue.toInt() and 1)).let {
                if (rawValue1 < 0) -it else it
            }
        }
    }

    /**
     * Returns a string representation of this duration, split into days, hours, minutes
     * and seconds, with the fractional part of the smallest unit shown in groups of 3 digits.
     *
     * For example:
     * - 1 day, 2 hours, 3 minutes is formatted as "1d 2h 3m"
     */
    public override fun toString(): String {
        val rawValue1 = rawValue

        return when {
            // Zero and both infinity sentinels are printed before any sign or unit handling.
            rawValue1 == 0L -> "0s"
            rawValue1 == INFINITE_RAW -> "Infinity"
            rawValue1 == NEGATIVE_INFINITE_RAW -> "-Infinity"
            else -> {
                val isNegative = rawValue1 < 0
                // Negating keeps the unit bit and flips the sign of the value bits
                val absoluteValue = if (isNegative) (rawValue1.toInt() and 1) + ((-(rawValue1 shr 1)) shl 1) else rawValue1
                val totalDays = absoluteValue.convertUnit(DurationUnit.DAYS)
                val totalHours = if (absoluteValue.isInfinite()) 0 else (absoluteValue.convertUnit(DurationUnit.HOURS) % 24).toInt()
                val totalMinutes = if (absoluteValue.isInfinite()) 0 else (absoluteValue.convertUnit(DurationUnit.MINUTES) % 60).toInt()
                val totalSeconds = if (absoluteValue.isInfinite()) 0 else (absoluteValue.convertUnit(DurationUnit.SECONDS) % 60).toInt()
                val totalNanoseconds = when {
                    absoluteValue.isInfinite() -> 0
                    (absoluteValue.toInt() and 1) == 1 -> ((absoluteValue shr 1) % 1_000 * 1_000_000).toInt()
                    else -> ((absoluteValue shr 1) % 1_000_000_000).toInt()
                }
                val hasDays = totalDays != 0L
                val hasHours = totalHours != 0
                val hasMinutes = totalMinutes != 0
                val hasSeconds = totalSeconds != 0 || totalNanoseconds != 0

                buildString {
                    var components = 0
                    fun StringBuilder.appendComponent(value: Long, unitLetter: Char) {
                        if (++components > 1) append(' ')
                        append(value).append(unitLetter)
                    }
                    if (isNegative) {
                        append('-')
                    }

                    if (hasDays) appendComponent(totalDays, 'd')
                    // Zero hours are printed when days are followed by smaller units, as in "1d 0h
                    // 5m".
                    if (hasHours || hasDays && (hasMinutes || hasSeconds))
                        appendComponent(totalHours.toLong(), 'h')
                    // Zero minutes are printed between a larger unit and seconds, as in "1h 0m
                    // 7s".
                    if (hasMinutes || hasSeconds && (hasHours || hasDays))
                        appendComponent(totalMinutes.toLong(), 'm')

                    if (hasSeconds) {
                        // appendFractional does not count components, so the separator is added
                        // here.
                        if (++components > 1) append(' ')
                        when {
                            totalSeconds != 0 || hasDays || hasHours || hasMinutes -> {
                                appendFractional(totalSeconds, totalNanoseconds, 9, "s")
                            }
                            // Sub-second values pick the largest fitting unit, so 1_500_000 ns
                            // prints "1.5ms".
                            totalNanoseconds >= 1_000_000 -> {
                                appendFractional(totalNanoseconds / 1_000_000, totalNanoseconds % 1_000_000, 6, "ms")
                            }
                            totalNanoseconds >= 1_000 -> {
                                appendFractional(totalNanoseconds / 1_000, totalNanoseconds % 1_000, 3, "us")
                            }
                            else -> append(totalNanoseconds).append("ns")
                        }
                    }
                    // A negative value with several parts is wrapped as "-(1h 30m)".
                    if (isNegative && components > 1) {
                        insert(1, '(').append(')')
                    }
                }
            }
        }
    }

    private fun StringBuilder.appendFractional(whole: Int, fractional: Int, fracDigits: Int, unitSuffix: String) {
        append(whole)
        if (fractional != 0) {
            append('.')
            // Left padding keeps leading zeros, so 5000 with 6 digits gives "005000".
            val frac = fractional.toString().padStart(fracDigits, '0')
            val nonZeroDigits = frac.indexOfLast { it != '0' } + 1
            // Trailing zeros are dropped. Keeping one or two digits stays as-is, otherwise the
            // count rounds up to a multiple of 3, so "123400" stays "123400".
            when {
                nonZeroDigits < 3 -> append(frac, 0, nonZeroDigits)
                else -> append(frac, 0, (nonZeroDigits + 2) / 3 * 3)
            }
        }
        append(unitSuffix)
    }
}
