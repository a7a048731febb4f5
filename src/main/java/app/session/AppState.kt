package app.session

import app.prefs.PreferenceStore
import app.settings.AppHelper

/** Who uses the app: the smartphone's unique id, made and stored on first use. */
class AppState private constructor() {

    val profile: Profile?
        get() = Profile(uniqueId())

    private fun uniqueId(): String {
        val store = PreferenceStore.getInstance()
        return store.getUniqueId() ?: AppHelper.generateUniqueId().also { store.setUniqueId(it) }
    }

    class Profile(private val id: String) {
        fun userId(): String = id
    }

    companion object {
        @JvmStatic
        val instance: AppState by lazy { AppState() }
    }
}
