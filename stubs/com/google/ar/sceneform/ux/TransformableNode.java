// Stand-in for Sceneform UX's TransformableNode: a node with translation, rotation and scale controllers.
package com.google.ar.sceneform.ux;

public class TransformableNode extends BaseTransformableNode {
    /**
     * These hold only an enable flag here, while Sceneform's controllers also move, rotate and
     * scale the node on gestures.
     */
    private final BaseTransformationController translationController = new BaseTransformationController();
    private final BaseTransformationController rotationController = new BaseTransformationController();
    private final BaseTransformationController scaleController = new BaseTransformationController();

    public TransformableNode(TransformationSystem transformationSystem) {
        super(transformationSystem);
    }

    public BaseTransformationController getTranslationController() { return translationController; }
    public BaseTransformationController getRotationController() { return rotationController; }
    public BaseTransformationController getScaleController() { return scaleController; }
}
