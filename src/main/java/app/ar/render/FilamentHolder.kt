package app.ar.render

import com.bumptech.glide.d_2
import com.google.android.filament.LightManager
import com.google.ar.sceneform.rendering.EngineInstance

object FilamentHolder {
    /**
     * Object properties and init run in textual order, so engine exists before any loader below
     * reads it.
     */
    val engine = EngineInstance.getEngine().filamentEngine

    val ubershaderLoader = d_2.o(FilamentLoaderFactory.UBERSHADER_LOADER)

    init {
        d_2.o(FilamentLoaderFactory.ASSET_LOADER)
        d_2.o(FilamentLoaderFactory.RESOURCE_LOADER)
        d_2.o(FilamentLoaderFactory.LIGHT_MANAGER)
    }

    fun getLightManager(): LightManager = engine.lightManager
}
