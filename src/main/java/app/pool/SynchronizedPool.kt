/*
 * Serializes SimplePool's acquire and release on one lock object owned by this pool.
 */
package app.pool

import androidx.core.util.Pools

class SynchronizedPool(maxCount: Int) : Pools.SimplePool<Any>(maxCount) {
    val lock = Any()

    override fun release(instance: Any): Boolean = synchronized(lock) {
        super.release(instance)
    }

    override fun acquire(): Any? = synchronized(lock) {
        super.acquire()
    }

}
