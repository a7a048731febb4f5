// Stand-in for Sceneform UX's SelectionVisualizer: shows which node is selected.
package com.google.ar.sceneform.ux;

public interface SelectionVisualizer {
    void applySelectionVisual(BaseTransformableNode node);

    void removeSelectionVisual(BaseTransformableNode node);
}
