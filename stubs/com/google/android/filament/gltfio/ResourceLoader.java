// Stand-in for Filament gltfio's ResourceLoader: keeps its settings, loads nothing onto a GPU.
package com.google.android.filament.gltfio;

import com.google.android.filament.Engine;

/**
 * Only records the engine and flags; unlike gltfio, it loads no resources onto a GPU.
 */
public class ResourceLoader {
    private final Engine engine;
    public final boolean normalizeSkinningWeights;
    public final boolean recomputeBoundingBoxes;
    public final boolean ignoreBindTransform;

    public ResourceLoader(Engine engine, boolean normalizeSkinningWeights, boolean recomputeBoundingBoxes, boolean ignoreBindTransform) {
        this.engine = engine;
        this.normalizeSkinningWeights = normalizeSkinningWeights;
        this.recomputeBoundingBoxes = recomputeBoundingBoxes;
        this.ignoreBindTransform = ignoreBindTransform;
    }

    public Engine getEngine() { return engine; }
}
