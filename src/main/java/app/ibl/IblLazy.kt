package app.ibl

import app.camera.CameraCompatHolder

/**
 * Lazily made lighting context of the 3D preview: the named lighting parts of a scene.
 */
class IblContextLazy(val kind: Int) : () -> Any? {
    override fun invoke(): Any? = LinkedHashMap<String, Any?>()
}

/** Adds one lighting part (kind 0 indirect light, 1 skybox) to the holder's lighting context. */
class IblFilterLazy(val holder: CameraCompatHolder, val kind: Int) : () -> Any? {
    override fun invoke(): Any? {
        @Suppress("UNCHECKED_CAST")
        val context = (holder.target as? Lazy<*>)?.value as? MutableMap<String, Any?> ?: return null
        val name = if (kind == 0) "indirectLight" else "skybox"
        return context.getOrPut(name) { holder.kind }
    }
}
