package factory

import com.bumptech.glide.util.pool.FactoryPools

/** Makes the items of a pool when it runs empty. */
typealias PoolFactory = FactoryPools.Factory<Any>
