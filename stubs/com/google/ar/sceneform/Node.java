// Stand-in for Sceneform's Node: keeps its parent, transform, renderable and light; nothing is drawn.
package com.google.ar.sceneform;

import com.google.ar.sceneform.math.Quaternion;
import com.google.ar.sceneform.math.Vector3;
import com.google.ar.sceneform.rendering.Light;
import com.google.ar.sceneform.rendering.Renderable;
import com.google.ar.sceneform.rendering.RenderableInstance;

public class Node extends NodeParent {
    private NodeParent parent;
    private Vector3 localPosition = Vector3.zero();
    private Quaternion localRotation = Quaternion.identity();
    private Vector3 localScale = Vector3.one();
    private Renderable renderable;
    private RenderableInstance renderableInstance;
    private Light light;
    private boolean enabled = true;
    private String name = "Node";

    public NodeParent getParent() {
        return parent;
    }

    /** Moves this node under parent (null detaches it). */
    public void setParent(NodeParent parent) {
        // No check keeps the parents free of cycles, unlike Sceneform, which throws when a node
        // would become its own parent or a child of one of its descendants; here such a cycle
        // would leave getScene and getWorldPosition without an end.
        if (this.parent == parent) return;
        if (this.parent != null) this.parent.children.remove(this);
        this.parent = parent;
        if (parent != null) parent.children.add(this);
    }

    /** The scene this node is attached to through its parents, or null. */
    public Scene getScene() {
        NodeParent p = parent;
        while (p instanceof Node) p = ((Node) p).parent;
        return p instanceof Scene ? (Scene) p : null;
    }

    public Vector3 getLocalPosition() { return new Vector3(localPosition); }
    public void setLocalPosition(Vector3 position) { localPosition = new Vector3(position); }
    public Quaternion getLocalRotation() { return localRotation; }
    public void setLocalRotation(Quaternion rotation) { localRotation = rotation; }
    public Vector3 getLocalScale() { return new Vector3(localScale); }
    public void setLocalScale(Vector3 scale) { localScale = new Vector3(scale); }

    /** Position in the scene: the parents' translations and scales applied (rotation is not modelled). */
    public Vector3 getWorldPosition() {
        if (parent instanceof Node) {
            Node p = (Node) parent;
            Vector3 s = p.getWorldScale();
            return Vector3.add(p.getWorldPosition(), new Vector3(localPosition.x * s.x, localPosition.y * s.y, localPosition.z * s.z));
        }
        return new Vector3(localPosition);
    }

    public Vector3 getWorldScale() {
        if (parent instanceof Node) {
            Vector3 s = ((Node) parent).getWorldScale();
            return new Vector3(s.x * localScale.x, s.y * localScale.y, s.z * localScale.z);
        }
        return new Vector3(localScale);
    }

    public Renderable getRenderable() {
        return renderable;
    }

    /** Sets the renderable; answers its new instance on this node (null when cleared). */
    public RenderableInstance setRenderable(Renderable renderable) {
        if (renderableInstance != null) renderableInstance.destroy();
        this.renderable = renderable;
        renderableInstance = renderable == null ? null : new RenderableInstance(this, renderable);
        return renderableInstance;
    }

    public RenderableInstance getRenderableInstance() {
        return renderableInstance;
    }

    public Light getLight() { return light; }
    public void setLight(Light light) { this.light = light; }
    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}
