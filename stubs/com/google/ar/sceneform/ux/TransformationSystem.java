// Stand-in for Sceneform UX's TransformationSystem: keeps the selected node; gestures are not recognised.
package com.google.ar.sceneform.ux;

import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.google.ar.sceneform.HitTestResult;

public class TransformationSystem {
    private final DisplayMetrics displayMetrics;
    private final SelectionVisualizer selectionVisualizer;
    private BaseTransformableNode selectedNode;

    public TransformationSystem(DisplayMetrics displayMetrics, SelectionVisualizer selectionVisualizer) {
        this.displayMetrics = displayMetrics;
        this.selectionVisualizer = selectionVisualizer;
    }

    public DisplayMetrics getDisplayMetrics() { return displayMetrics; }
    public SelectionVisualizer getSelectionVisualizer() { return selectionVisualizer; }
    public BaseTransformableNode getSelectedNode() { return selectedNode; }

    /** Selects node (null clears the selection); false when the node belongs to another system. */
    public boolean selectNode(BaseTransformableNode node) {
        if (node != null && node.getTransformationSystem() != this) return false;
        if (selectedNode != null) selectionVisualizer.removeSelectionVisual(selectedNode);
        selectedNode = node;
        if (node != null) selectionVisualizer.applySelectionVisual(node);
        return true;
    }

    /** A touch on the scene; a tap on nothing clears the selection. */
    public void onTouch(HitTestResult hitTestResult, MotionEvent motionEvent) {
        if (motionEvent.getActionMasked() == MotionEvent.ACTION_UP && hitTestResult.getNode() == null) {
            selectNode(null);
        }
    }
}
