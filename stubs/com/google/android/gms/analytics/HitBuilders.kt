// Stand-in for play-services-analytics' HitBuilders (its -impl artifact is not served): EventBuilder builds the event's hit map.
package com.google.android.gms.analytics

object HitBuilders {

    /** Builds an event hit: the parameters the caller set, keyed by their measurement-protocol names. */
    class EventBuilder {
        private val params = HashMap<String, String>()

        init {
            params["&t"] = "event"
        }

        fun setCategory(category: String): EventBuilder = apply { params["&ec"] = category }

        fun setAction(action: String): EventBuilder = apply { params["&ea"] = action }

        fun setLabel(label: String): EventBuilder = apply { params["&el"] = label }

        fun build(): Map<String, String> = HashMap(params)
    }
}
