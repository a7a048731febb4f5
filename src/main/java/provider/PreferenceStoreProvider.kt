/*
 * Gives statically calling code the single shared preference store.
 */
package provider

import app.prefs.PreferenceStore

object PreferenceStoreProvider {
    @JvmStatic
    fun getPreferenceStore(): PreferenceStore = PreferenceStore.instance
}
