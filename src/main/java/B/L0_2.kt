package B

import androidx.camera.core.impl.SessionConfig
import androidx.camera.core.impl.StreamSpec
import androidx.camera.core.impl.UseCaseConfig

/**
 * What a camera knows of one of its use cases: its session and use-case configuration, stream
 * spec and capture types, and whether it is attached ([e]) and active ([f]).
 */
class L0_2(
    sessionConfig: SessionConfig?,
    @JvmField val b: UseCaseConfig<*>?,
    @JvmField val c: StreamSpec?,
    @JvmField val d: List<Any?>?
) {
    @JvmField val a: SessionConfig = sessionConfig!!
    @JvmField var e: Boolean = false
    @JvmField var f: Boolean = false
}
