// Stand-in for Sceneform UX's BaseTransformableNode: a node its TransformationSystem can select.
package com.google.ar.sceneform.ux;

import com.google.ar.sceneform.Node;

/**
 * Unlike Sceneform, tapping this node does not select it.
 */
public class BaseTransformableNode extends Node {
    private final TransformationSystem transformationSystem;

    public BaseTransformableNode(TransformationSystem transformationSystem) {
        this.transformationSystem = transformationSystem;
    }

    public TransformationSystem getTransformationSystem() { return transformationSystem; }

    public boolean isSelected() {
        return transformationSystem.getSelectedNode() == this;
    }

    public boolean select() {
        return transformationSystem.selectNode(this);
    }
}
