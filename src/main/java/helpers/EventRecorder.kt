package helpers

import android.content.Context
import events.EventType

/** Counts events per id in the app's preferences. */
class EventRecorder(context: Context) {
    private val preferences = context.getSharedPreferences("com.elsadex.weldevikSquareLink.events", Context.MODE_PRIVATE)

    fun idFor(type: EventType): String = type.name.lowercase()

    /** Adds step to the count of id and hands the new count to callback. */
    fun record(step: Int, id: String, callback: (Int) -> Unit) {
        val count = preferences.getInt(id, 0) + step
        preferences.edit().putInt(id, count).apply()
        callback(count)
    }
}
