package app.printer

import app.data.BinaryHeader
import app.logging.Logger2
import java.util.Calendar

/**
 * Takes three per-channel wear inputs from a BinaryHeader and counts the months since the header's
 * printer year and month. The constructor copies the inputs and computes elapsedMonths from the
 * current calendar. computeWearLevels must be called afterward to fill wearLevels, which holds
 * zeros until then.
 */
class PrinterHead(info: BinaryHeader) {
    val wearInputs: ShortArray = ShortArray(3)

    // 3 channels
    val wearLevels: ShortArray = ShortArray(3)

    var elapsedMonths: Int = 0
        private set

    init {
        wearInputs[0] = info.wearInput0
        wearInputs[1] = info.wearInput1
        wearInputs[2] = info.wearInput2

        val rightNow: Calendar = Calendar.getInstance()
        val currentYear: Int = rightNow.get(Calendar.YEAR)
        // Calendar months are zero-based, so adding 1 gives 1..12.
        val currentMonth: Int = rightNow.get(Calendar.MONTH) + 1
        val printerYear: Int = info.printerYear.toInt()
        val printerMonth: Int = info.printerMonth.toInt()
        // Both dates become month counts before subtracting; for year Y month 3 against printer
        // year Y-1 month 11 the result is (12Y+3)-(12Y+-1) = 4. A header date later than now gives
        // a negative count.
        this.elapsedMonths =
            (currentYear * 12 + currentMonth) - (printerYear * 12 + printerMonth)

        Logger2.log("PrinterHeadInfo: printerYear=$printerYear, printerMonth=$printerMonth, currentYear=$currentYear, currentMonth=$currentMonth, elapsedMonth=$elapsedMonths)")
    }

    fun computeWearLevels() {
        for (i in 0..2) {
            val inputValue: Double = wearInputs[i].toDouble()
            // toInt truncates toward zero; an input of 40 on channel 0 gives 40 × 1.046 = 41.84,
            // stored as 41, and an input of 100 on channel 1 gives 96.74, so 96, then clamped to
            // 63.
            wearLevels[i] =
                ((inputValue * (1 + coefficientsA[i])).toInt()).toShort()
            // clamp the result to 0..63
            if (wearLevels[i] < 0) wearLevels[i] = 0
            if (wearLevels[i] > 63) wearLevels[i] = 63
        }
    }

    companion object {
        @JvmField
        val coefficientsA: DoubleArray = doubleArrayOf(0.046, -0.0326, 0.0077)

        @JvmField
        val coefficientsB: DoubleArray = doubleArrayOf(0.01, 0.0113, 0.0123)

        @JvmField
        val coefficientsC: DoubleArray = doubleArrayOf(0.0043, 0.0051, 0.0054)

        @JvmField
        val baseValues: IntArray = intArrayOf(28, 28, 28)
    }
}
