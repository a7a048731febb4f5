// Stand-in for Filament's Engine (the renderer is not served): holds the light manager, draws nothing.
package com.google.android.filament;

public class Engine {
    private final LightManager lightManager = new LightManager();

    public static Engine create() {
        return new Engine();
    }

    public LightManager getLightManager() {
        return lightManager;
    }
}
