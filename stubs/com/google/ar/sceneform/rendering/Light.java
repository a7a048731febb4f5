// Stand-in for Sceneform's Light: keeps its settings; nothing is lit.
package com.google.ar.sceneform.rendering;

/**
 * Setters here only store the value, whereas Sceneform's Light also notifies its change listeners;
 * this stub also has no position, direction or cone angles.
 */
public class Light {
    public enum Type { POINT, DIRECTIONAL, SPOTLIGHT, FOCUSED_SPOTLIGHT }

    private final Type type;
    private Color color;
    private float intensity;
    private float falloffRadius;
    private boolean shadowCastingEnabled;

    private Light(Builder b) {
        type = b.type;
        color = b.color;
        intensity = b.intensity;
        falloffRadius = b.falloffRadius;
        shadowCastingEnabled = b.shadowCastingEnabled;
    }

    public static Builder builder(Type type) {
        return new Builder(type);
    }

    public Type getType() { return type; }
    public Color getColor() { return color; }
    public void setColor(Color color) { this.color = color; }
    public float getIntensity() { return intensity; }
    public void setIntensity(float intensity) { this.intensity = intensity; }
    public float getFalloffRadius() { return falloffRadius; }
    public void setFalloffRadius(float radius) { falloffRadius = radius; }
    public boolean isShadowCastingEnabled() { return shadowCastingEnabled; }
    public void setShadowCastingEnabled(boolean enabled) { shadowCastingEnabled = enabled; }

    public static final class Builder {
        private final Type type;
        private Color color = new Color();
        private float intensity = 2500f;
        private float falloffRadius = 10f;
        private boolean shadowCastingEnabled;

        private Builder(Type type) { this.type = type; }

        public Builder setColor(Color color) { this.color = color; return this; }
        public Builder setIntensity(float intensity) { this.intensity = intensity; return this; }
        public Builder setFalloffRadius(float radius) { falloffRadius = radius; return this; }
        public Builder setShadowCastingEnabled(boolean enabled) { shadowCastingEnabled = enabled; return this; }

        public Light build() { return new Light(this); }
    }
}
