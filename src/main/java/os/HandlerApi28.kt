package os

import android.os.Handler
import android.os.Looper

/**
 * Handler creation available from API 28.
 */
object HandlerApi28 {
    /** A handler whose messages are not held back by synchronization barriers. */
    @JvmStatic
    fun createAsync(looper: Looper): Handler = Handler.createAsync(looper)
}
