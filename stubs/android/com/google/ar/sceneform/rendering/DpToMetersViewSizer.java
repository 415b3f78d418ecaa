// Stand-in for the Sceneform renderer (com.google.ar.sceneform), which no registry here serves.
// It holds only the classes and members the AR library calls and renders nothing.
package com.google.ar.sceneform.rendering;

/**
 * Sizes a view so that this many dp make one metre in the scene.
 */
public class DpToMetersViewSizer implements ViewSizer {
    private final int dpPerMeters;

    public DpToMetersViewSizer(int dpPerMeters) {
        if (dpPerMeters <= 0) {
            throw new IllegalArgumentException("dpPerMeters must be greater than zero.");
        }
        this.dpPerMeters = dpPerMeters;
    }
}
