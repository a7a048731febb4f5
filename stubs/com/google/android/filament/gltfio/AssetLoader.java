// Stand-in for Filament gltfio's AssetLoader: keeps its engine, material provider and entity manager.
package com.google.android.filament.gltfio;

import com.google.android.filament.Engine;
import com.google.android.filament.EntityManager;

/**
 * Only keeps its three constructor arguments for the getters; unlike gltfio, it loads no glTF
 * assets.
 */
public class AssetLoader {
    private final Engine engine;
    private final UbershaderLoader materials;
    private final EntityManager entities;

    public AssetLoader(Engine engine, UbershaderLoader materials, EntityManager entities) {
        this.engine = engine;
        this.materials = materials;
        this.entities = entities;
    }

    public Engine getEngine() { return engine; }
    public UbershaderLoader getMaterials() { return materials; }
    public EntityManager getEntities() { return entities; }
}
