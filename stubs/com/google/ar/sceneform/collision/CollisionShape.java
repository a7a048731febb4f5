// Stand-in for Sceneform's CollisionShape.
package com.google.ar.sceneform.collision;

public abstract class CollisionShape {
}
