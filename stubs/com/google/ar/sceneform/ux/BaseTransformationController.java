// Stand-in for Sceneform UX's BaseTransformationController: a gesture controller that can be switched off.
package com.google.ar.sceneform.ux;

public class BaseTransformationController {
    private boolean enabled = true;

    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
}
