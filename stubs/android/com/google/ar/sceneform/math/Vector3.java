// Stand-in for the Sceneform renderer (com.google.ar.sceneform), which no registry here serves.
// It holds only the classes and members the AR library calls and renders nothing.
package com.google.ar.sceneform.math;

public class Vector3 {
    public float x;
    public float y;
    public float z;

    public Vector3(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static Vector3 down() {
        return new Vector3(0.0f, -1.0f, 0.0f);
    }
}
