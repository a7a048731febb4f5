/*
 * Runs follow-up steps on the fragment after card image transitions, chosen by type. CardInAnim
 * and CardLoadedAnim reset the adjustment UI with false and wrap the crop bounds. For network
 * prints, CardLoadedAnim defers the reset by scheduling CardOpenAnim. CardOpenAnim, and any other
 * value, resets with true. CardRemoveAnim runs an empty branch.
 */
package app.simpleprint

import android.os.Handler
import android.os.Looper
import app.print.PrintType

internal class CardImageTask(private val fragment: SimplePrintFragment, private val type: Int) : Runnable {
    override fun run() {
        when (type) {
            0 -> {}
            1 -> {
                fragment.resetAdjustmentUI(false)
                fragment.cardImageView.wrapCropBounds(true)
            }
            // For NETWORK_PRINT, no reset happens now; CardOpenAnim resets with true after 800 ms.
            // Other print types reset with false at once. Crop bounds are wrapped immediately in
            // both cases.
            2
            -> {
                if(fragment.printType == PrintType.NETWORK_PRINT) {
                    val delayHandler = Handler(Looper.getMainLooper())
                    delayHandler.postDelayed(CardImageTask(fragment, CardOpenAnim), 800)
                }
                else
                    fragment.resetAdjustmentUI(false)
                fragment.cardImageView.wrapCropBounds(true)
            }
            else -> fragment.resetAdjustmentUI(true)
        }
    }

    companion object {
        const val CardRemoveAnim: Int = 0
        const val CardInAnim: Int = 1
        const val CardLoadedAnim: Int = 2
        const val CardOpenAnim: Int = 3
    }
}
