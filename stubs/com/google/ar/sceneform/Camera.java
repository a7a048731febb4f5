// Stand-in for Sceneform's scene Camera: a pinhole camera at the origin looking down -Z over its view.
package com.google.ar.sceneform;

import com.google.ar.sceneform.math.Vector3;

public class Camera extends Node {
    private final SceneView view;
    private float verticalFovDegrees = 90f;

    Camera(SceneView view) {
        this.view = view;
    }

    public float getVerticalFovDegrees() { return verticalFovDegrees; }
    public void setVerticalFovDegrees(float degrees) { verticalFovDegrees = degrees; }

    /** Pixel position of a world point on the view (z is the depth in front of the camera). */
    public Vector3 worldToScreenPoint(Vector3 point) {
        Vector3 eye = getLocalPosition();
        float dx = point.x - eye.x, dy = point.y - eye.y, depth = eye.z - point.z;
        float w = view.getWidth(), h = view.getHeight();
        float focal = (float) (h / 2 / Math.tan(Math.toRadians(verticalFovDegrees) / 2));
        if (depth == 0f) depth = Float.MIN_VALUE;
        return new Vector3(w / 2 + dx / depth * focal, h / 2 - dy / depth * focal, depth);
    }
}
