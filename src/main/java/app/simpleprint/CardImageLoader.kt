/*
 * Puts a new image into the fragment's card crop view, run as a Runnable. Type CardSetKcrop (1)
 * first checks that the fragment has a context and blocks touch. If the view already shows an
 * image, it loads the new Uri and schedules the card animation steps. If not, it reposts itself
 * after 150 ms as CallbackSetKcrop (0), which wires a FragmentImageCallback as state holder and
 * progress listener, sets the source Uri and starts cropping.
 */
package app.simpleprint

import android.net.Uri
import android.os.Handler
import android.os.Looper

internal class CardImageLoader(private val fragment: SimplePrintFragment, private val toSet: Uri, private val type: Int) : Runnable {
    override fun run() {
        when (type) {
            CallbackSetKcrop -> {
                val f = fragment
                val cardImageView = f.cardImageView
                val sourceUri = toSet
                val f1 = f
                // Two separate FragmentImageCallback instances are assigned, one as stateHolder
                // and one as progressListener; both act on the same fragment.
                cardImageView.stateHolder = FragmentImageCallback((f1))
                cardImageView.sourceUri = sourceUri
                cardImageView.progressListener = FragmentImageCallback((f1))
                cardImageView.startCropping(null, null)
            }
            else -> {
                val f = fragment
                // A fragment without a context is skipped entirely, so nothing loads and touch
                // stays as it was.
                if(null != f.context) {
                    val cardImageView = f.cardImageView

                    cardImageView.setImageTouchBlocked(true)

                    // With an image already shown, the new one loads at once. CardInAnim then runs
                    // on the view's queue, and CardRemoveAnim runs 600 ms later on the main
                    // looper.
                    if(cardImageView.getCurrentUri() != null){
                        val toSet = toSet
                        cardImageView.loadImage(toSet, true)
                        cardImageView.post(CardImageTask(f, CardImageTask.CardInAnim))
                        val delayHandler = Handler(Looper.getMainLooper())
                        delayHandler.postDelayed(CardImageTask(f, CardImageTask.CardRemoveAnim), 600)
                    }
                    else{
                        val handler = Handler(Looper.getMainLooper())
                        // The first image goes through the cropping path after 150 ms instead of
                        // loadImage.
                        handler.postDelayed(CardImageLoader(f, toSet, CallbackSetKcrop), 150)
                    }
                }
            }
        }
    }

    companion object {
        const val CallbackSetKcrop: Int = 0
        const val CardSetKcrop: Int = 1
    }
}
