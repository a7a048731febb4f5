// Stand-in for Filament gltfio's UbershaderLoader (material provider); no shaders exist here.
package com.google.android.filament.gltfio;

import com.google.android.filament.Engine;

public class UbershaderLoader {
    private final Engine engine;

    public UbershaderLoader(Engine engine) {
        this.engine = engine;
    }

    public Engine getEngine() {
        return engine;
    }
}
