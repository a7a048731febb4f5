// Stand-in for Sceneform's HitTestResult: the node a touch hit, if any.
package com.google.ar.sceneform;

public class HitTestResult {
    private Node node;
    private float distance = Float.MAX_VALUE;

    public Node getNode() { return node; }
    public void setNode(Node node) { this.node = node; }
    public float getDistance() { return distance; }
    public void setDistance(float distance) { this.distance = distance; }
}
