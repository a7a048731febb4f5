// Stand-in for Sceneform's Renderer of a SceneView: keeps the scene's main and indirect light; draws nothing.
package com.google.ar.sceneform.rendering;

public class Renderer {
    private Object indirectLight;
    private Light mainLight;

    public Object getIndirectLight() { return indirectLight; }
    public void setIndirectLight(Object light) { indirectLight = light; }
    public Light getMainLight() { return mainLight; }
    public void setMainLight(Light light) { mainLight = light; }
}
