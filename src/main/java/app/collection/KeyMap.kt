package app.collection

import android.view.View
import androidx.collection.ArrayMap

/** Shared-element views by transition name. */
typealias KeyMap = ArrayMap<String, View>
