// Stand-in for Sceneform's PlaneRenderer: whether detected planes would be shown and receive shadows.
package com.google.ar.sceneform.rendering;

public class PlaneRenderer {
    private boolean visible = true;
    private boolean shadowReceiver = true;

    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; }
    public boolean isShadowReceiver() { return shadowReceiver; }
    public void setShadowReceiver(boolean receiver) { shadowReceiver = receiver; }
}
