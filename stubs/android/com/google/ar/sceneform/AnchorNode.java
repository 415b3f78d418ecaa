// Stand-in for the Sceneform renderer (com.google.ar.sceneform), which no registry here serves.
// It holds only the classes and members the AR library calls and renders nothing.
package com.google.ar.sceneform;

import com.google.ar.core.Anchor;
import com.google.ar.core.TrackingState;

public class AnchorNode extends Node {
    private final Anchor anchor;

    public AnchorNode(Anchor anchor) {
        this.anchor = anchor;
    }

    public Anchor getAnchor() {
        return anchor;
    }

    public boolean isTracking() {
        return anchor != null && anchor.getTrackingState() == TrackingState.TRACKING;
    }
}
