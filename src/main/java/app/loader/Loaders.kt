package app.loader

import android.os.SystemClock
import android.util.LruCache

/** Loads data for a model. */
interface Loader {
    fun load(model: Any): Any?
}

/** Builds loaders; the multi factory gives access to the other registered ones. */
interface LoaderFactory {
    fun load(factory: MultiLoaderFactory): Loader
}

interface MultiLoaderFactory

/** Remembers the last [capacity] results by model. */
class LoaderCache(capacity: Int) : LruCache<Any, Any>(capacity)

/** A loader that answers from [cache]. */
class CachedLoader(val cache: LoaderCache, val kind: Int) : Loader {
    override fun load(model: Any): Any? = cache.get(model)
}

/** Values that count as fresh for [maxAgeMs] after they were put. */
class TimedCache(val maxAgeMs: Long) {
    private val entries = HashMap<Any, Pair<Long, Any?>>()

    @Synchronized
    fun put(key: Any, value: Any?) {
        entries[key] = SystemClock.elapsedRealtime() to value
    }

    @Synchronized
    fun get(key: Any): Any? {
        val (time, value) = entries[key] ?: return null
        if (SystemClock.elapsedRealtime() - time > maxAgeMs) {
            entries.remove(key)
            return null
        }
        return value
    }
}
