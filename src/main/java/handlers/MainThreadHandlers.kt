package handlers

import android.os.Handler
import android.os.Looper
import androidx.core.os.HandlerCompat

/**
 * Handlers whose messages are not held back by synchronization barriers.
 */
object MainThreadHandlers {
    @JvmStatic
    fun create(looper: Looper): Handler = HandlerCompat.createAsync(looper)
}
