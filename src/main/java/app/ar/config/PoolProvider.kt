package app.ar.config

import androidx.core.util.Pools
import app.di.Factory

/**
 * Thread-safe object pools: [acquire] hands out a pooled instance or a new one from the factory,
 * [release] takes one back (at most [size] are kept).
 */
class PoolProvider private constructor(size: Int, private val factory: Factory) {
    private val pool = Pools.SynchronizedPool<Any>(size)

    fun acquire(): Any = pool.acquire() ?: factory.create()

    fun release(instance: Any): Boolean = pool.release(instance)

    companion object {
        @JvmStatic
        fun create(size: Int, factory: Factory): PoolProvider = PoolProvider(size, factory)
    }
}
