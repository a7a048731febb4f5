// Stand-in for Sceneform UX's FootprintSelectionVisualizer: remembers the node wearing the footprint; draws nothing.
package com.google.ar.sceneform.ux;

public class FootprintSelectionVisualizer implements SelectionVisualizer {
    private BaseTransformableNode shownOn;

    @Override
    public void applySelectionVisual(BaseTransformableNode node) {
        shownOn = node;
    }

    @Override
    public void removeSelectionVisual(BaseTransformableNode node) {
        if (shownOn == node) shownOn = null;
    }

    public BaseTransformableNode getShownOn() {
        return shownOn;
    }
}
