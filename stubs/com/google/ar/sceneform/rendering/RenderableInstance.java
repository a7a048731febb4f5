// Stand-in for Sceneform's RenderableInstance: a renderable placed on a node, with its animation.
package com.google.ar.sceneform.rendering;

import android.animation.ValueAnimator;

import com.google.ar.sceneform.Node;

public class RenderableInstance {
    private final Node node;
    private final Renderable renderable;
    private ValueAnimator animator;
    private boolean destroyed;

    public RenderableInstance(Node node, Renderable renderable) {
        this.node = node;
        this.renderable = renderable;
    }

    public Node getNode() { return node; }
    public Renderable getRenderable() { return renderable; }
    public boolean isDestroyed() { return destroyed; }

    /** Animator over the model's animation time (0..1), repeating when asked. */
    public ValueAnimator animate(boolean repeat) {
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(1000L);
        if (repeat) animator.setRepeatCount(ValueAnimator.INFINITE);
        return animator;
    }

    public void destroy() {
        if (animator != null) animator.cancel();
        destroyed = true;
    }
}
