package helpers

import app.logging.Logger

/** Kind 7: the home screen's button click count; it goes to the app log. */
class EventCallback(private val kind: Int) : (Int) -> Unit {
    override fun invoke(count: Int) {
        Logger.debug("top screen button clicks: $count")
    }
}
