// Stand-in for Sceneform's EngineInstance: the one Filament engine (itself a stand-in).
package com.google.ar.sceneform.rendering;

import com.google.android.filament.Engine;

public class EngineInstance {
    public interface IEngine {
        Engine getFilamentEngine();
    }

    private static IEngine engine;

    public static synchronized IEngine getEngine() {
        if (engine == null) {
            Engine filament = Engine.create();
            engine = () -> filament;
        }
        return engine;
    }
}
