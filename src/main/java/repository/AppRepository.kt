package repository

import analytics.properties.EventProperties

/**
 * Local store of the events the tracker records, oldest first.
 */
class AppRepository private constructor() {
    val events = ArrayList<Pair<String, EventProperties>>()

    @Synchronized
    fun record(name: String, properties: EventProperties) {
        events.add(name to properties)
    }

    companion object {
        @JvmStatic
        val instance: AppRepository by lazy { AppRepository() }
    }
}
