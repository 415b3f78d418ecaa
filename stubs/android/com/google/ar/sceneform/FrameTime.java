// Stand-in for the Sceneform renderer (com.google.ar.sceneform), which no registry here serves.
// It holds only the classes and members the AR library calls and renders nothing.
package com.google.ar.sceneform;

public class FrameTime {
    private final long startNanos;
    private final long deltaNanos;

    public FrameTime(long startNanos, long deltaNanos) {
        this.startNanos = startNanos;
        this.deltaNanos = deltaNanos;
    }
}
