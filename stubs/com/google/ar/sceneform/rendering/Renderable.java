// Stand-in for Sceneform's Renderable (the library is not served): something a node shows; nothing is drawn.
package com.google.ar.sceneform.rendering;

import com.google.ar.sceneform.collision.CollisionShape;

public abstract class Renderable {
    private CollisionShape collisionShape;

    public CollisionShape getCollisionShape() { return collisionShape; }
    public void setCollisionShape(CollisionShape shape) { collisionShape = shape; }
}
