// Stand-in for Filament's LightManager: keeps the lights built on entities and answers their properties.
package com.google.android.filament;

import java.util.ArrayList;
import java.util.List;

public class LightManager {
    public enum Type { SUN, DIRECTIONAL, POINT, FOCUSED_SPOT, SPOT }

    private static final class Light {
        int entity;
        Type type;
        boolean castShadows;
        float[] position = new float[3];
        float[] direction = {0f, -1f, 0f};
        float[] color = {1f, 1f, 1f};
        float intensity = 100000f;
        float falloff = 1f;
        float sunHaloFalloff = 80f;
        float sunHaloSize = 10f;
        float sunAngularRadius = 0.545f;
        float innerCone = (float) (Math.PI / 4);
        float outerCone = (float) (Math.PI / 4);
    }

    private final List<Light> lights = new ArrayList<>();

    /** Instance of the light on entity, 0 when there is none (instances start at 1). */
    public int getInstance(int entity) {
        for (int i = 0; i < lights.size(); i++) {
            if (lights.get(i).entity == entity) return i + 1;
        }
        return 0;
    }

    private Light at(int instance) {
        if (instance < 1 || instance > lights.size()) throw new IllegalArgumentException("no light instance " + instance);
        return lights.get(instance - 1);
    }

    public Type getType(int i) { return at(i).type; }
    public boolean isShadowCaster(int i) { return at(i).castShadows; }
    /**
     * Unlike Filament, which allocates a new array when out is null, these getters throw on a null
     * out.
     */
    public float[] getPosition(int i, float[] out) { System.arraycopy(at(i).position, 0, out, 0, 3); return out; }
    public float[] getDirection(int i, float[] out) { System.arraycopy(at(i).direction, 0, out, 0, 3); return out; }
    public float[] getColor(int i, float[] out) { System.arraycopy(at(i).color, 0, out, 0, 3); return out; }
    public float getIntensity(int i) { return at(i).intensity; }
    public float getFalloff(int i) { return at(i).falloff; }
    public float getSunHaloFalloff(int i) { return at(i).sunHaloFalloff; }
    public float getSunHaloSize(int i) { return at(i).sunHaloSize; }
    public float getSunAngularRadius(int i) { return at(i).sunAngularRadius; }
    public float getInnerConeAngle(int i) { return at(i).innerCone; }
    public float getOuterConeAngle(int i) { return at(i).outerCone; }

    public static class Builder {
        private final Light light = new Light();

        public Builder(Type type) { light.type = type; }
        public Builder castShadows(boolean enable) { light.castShadows = enable; return this; }
        public Builder position(float x, float y, float z) { light.position = new float[]{x, y, z}; return this; }
        public Builder direction(float x, float y, float z) { light.direction = new float[]{x, y, z}; return this; }
        public Builder intensity(float intensity) { light.intensity = intensity; return this; }
        public Builder color(float r, float g, float b) { light.color = new float[]{r, g, b}; return this; }
        public Builder falloff(float radius) { light.falloff = radius; return this; }
        public Builder sunHaloFalloff(float f) { light.sunHaloFalloff = f; return this; }
        public Builder sunHaloSize(float s) { light.sunHaloSize = s; return this; }
        public Builder sunAngularRadius(float r) { light.sunAngularRadius = r; return this; }
        public Builder spotLightCone(float inner, float outer) { light.innerCone = inner; light.outerCone = outer; return this; }

        /**
         * Only stores the light in the engine's list, replacing one already on that entity;
         * nothing is rendered.
         */
        public void build(Engine engine, int entity) {
            light.entity = entity;
            LightManager manager = engine.getLightManager();
            int existing = manager.getInstance(entity);
            if (existing > 0) manager.lights.set(existing - 1, light);
            else manager.lights.add(light);
        }
    }
}
