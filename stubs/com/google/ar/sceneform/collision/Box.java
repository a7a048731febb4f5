// Stand-in for Sceneform's Box collision shape: an axis-aligned box of a size around a centre.
package com.google.ar.sceneform.collision;

import com.google.ar.sceneform.math.Vector3;

public class Box extends CollisionShape {
    private Vector3 size;
    private Vector3 center;

    public Box() {
        this(Vector3.one(), Vector3.zero());
    }

    public Box(Vector3 size) {
        this(size, Vector3.zero());
    }

    public Box(Vector3 size, Vector3 center) {
        this.size = new Vector3(size);
        this.center = new Vector3(center);
    }

    public Vector3 getSize() { return new Vector3(size); }
    public void setSize(Vector3 size) { this.size = new Vector3(size); }
    public Vector3 getCenter() { return new Vector3(center); }
    public void setCenter(Vector3 center) { this.center = new Vector3(center); }
}
