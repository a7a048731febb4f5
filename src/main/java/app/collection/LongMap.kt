package app.collection

import androidx.collection.LongSparseArray

/** Values by long key; a key may hold null until its value is loaded. */
class LongMap<V> : LongSparseArray<V?>() {
    /** The value at [key], else [default]. */
    fun getOrDefault(default: V?, key: Long): V? = get(key) ?: default
}
