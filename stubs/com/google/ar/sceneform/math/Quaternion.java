// Stand-in for Sceneform's Quaternion.
package com.google.ar.sceneform.math;

public class Quaternion {
    public float x;
    public float y;
    public float z;
    public float w = 1f;

    public Quaternion() {
    }

    /** Like Sceneform, the four values are normalized (a zero quaternion becomes the identity). */
    public Quaternion(float x, float y, float z, float w) {
        float len = (float) Math.sqrt(x * x + y * y + z * z + w * w);
        if (len == 0f) return;
        this.x = x / len;
        this.y = y / len;
        this.z = z / len;
        this.w = w / len;
    }

    public static Quaternion identity() {
        return new Quaternion();
    }

    public static Quaternion axisAngle(Vector3 axis, float degrees) {
        float len = axis.length();
        if (len == 0f) return new Quaternion();
        double half = Math.toRadians(degrees) / 2;
        float s = (float) Math.sin(half) / len;
        return new Quaternion(axis.x * s, axis.y * s, axis.z * s, (float) Math.cos(half));
    }

    public static Quaternion multiply(Quaternion a, Quaternion b) {
        return new Quaternion(
                a.w * b.x + a.x * b.w + a.y * b.z - a.z * b.y,
                a.w * b.y - a.x * b.z + a.y * b.w + a.z * b.x,
                a.w * b.z + a.x * b.y - a.y * b.x + a.z * b.w,
                a.w * b.w - a.x * b.x - a.y * b.y - a.z * b.z);
    }

    /** Rotation from Euler angles in degrees, applied Z, then X, then Y as in Sceneform. */
    public static Quaternion eulerAngles(Vector3 degrees) {
        Quaternion qx = axisAngle(new Vector3(1f, 0f, 0f), degrees.x);
        Quaternion qy = axisAngle(new Vector3(0f, 1f, 0f), degrees.y);
        Quaternion qz = axisAngle(new Vector3(0f, 0f, 1f), degrees.z);
        return multiply(multiply(qy, qx), qz);
    }

    @Override
    public String toString() {
        return "[x=" + x + ", y=" + y + ", z=" + z + ", w=" + w + "]";
    }
}
