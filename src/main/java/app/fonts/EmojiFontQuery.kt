package app.fonts

import androidx.core.provider.FontRequest

/**
 * A request for an emoji font from the Google Play services font provider.
 */
class EmojiFontQuery(query: String) {
    val request = FontRequest("com.google.android.gms.fonts", "com.google.android.gms", query, emptyList())
}
