/*
 * Builds Filament glTF loading objects on demand: each companion instance is a no-argument
 * function, and its kind picks what invoke returns. Kind 0 builds an AssetLoader that reads
 * FilamentHolder.ubershaderLoader, so that lazy value is created first; kind 3 builds the
 * UbershaderLoader itself.
 */
package app.ar.render

import com.google.android.filament.EntityManager
import com.google.android.filament.gltfio.AssetLoader
import com.google.android.filament.gltfio.ResourceLoader
import com.google.android.filament.gltfio.UbershaderLoader
import kotlin.jvm.internal.Lambda

import app.camera.CameraCompatHolder

class FilamentLoaderFactory(arity: Int, private val kind: Int) : Lambda<Any?>(arity), () -> Any? {

    override fun invoke(): Any? {
        // Any kind other than 0, 1 or 2 falls through to the UbershaderLoader branch.
        return when (kind) {
            0 -> AssetLoader(FilamentHolder.engine, (FilamentHolder.ubershaderLoader.value as UbershaderLoader), EntityManager.get())
            1 -> CameraCompatHolder(9)
            2 -> ResourceLoader(FilamentHolder.engine, true, false, false)
            else -> UbershaderLoader(FilamentHolder.engine)
        }
    }

    companion object {
        val ASSET_LOADER = FilamentLoaderFactory(0, 0)
        val LIGHT_MANAGER = FilamentLoaderFactory(0, 1)
        val RESOURCE_LOADER = FilamentLoaderFactory(0, 2)
        val UBERSHADER_LOADER = FilamentLoaderFactory(0, 3)
    }
}
