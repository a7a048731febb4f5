package sparse

import androidx.collection.LongSparseArray

/**
 * A LongSparseArray whose lookup takes the fallback value first: get(fallback, key).
 */
class LongSparseMap<V> : LongSparseArray<V>() {
    fun get(defaultValue: V?, key: Long): V? = get(key) ?: defaultValue
}
