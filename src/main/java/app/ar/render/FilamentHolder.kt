/*
 * Exposes the Sceneform engine's Filament engine and its light manager, plus a lazily built
 * ubershader loader that FilamentLoaderFactory supplies.
 */
package app.ar.render

import com.google.android.filament.LightManager
import com.google.ar.sceneform.rendering.EngineInstance

object FilamentHolder {
    val engine = EngineInstance.getEngine().filamentEngine

    val ubershaderLoader = lazy(FilamentLoaderFactory.UBERSHADER_LOADER)

    init {
        lazy(FilamentLoaderFactory.ASSET_LOADER)
        lazy(FilamentLoaderFactory.RESOURCE_LOADER)
        lazy(FilamentLoaderFactory.LIGHT_MANAGER)
    }

    val lightManager: LightManager get() = engine.lightManager
}
