// Stand-in for the Sceneform renderer (com.google.ar.sceneform), which no registry here serves.
// It holds only the classes and members the AR library calls and renders nothing.
package com.google.ar.sceneform;

import java.util.ArrayList;

/**
 * Holds the nodes and the frame listeners. Starts with a Camera and a Sun, as the renderer's does.
 */
public class Scene extends NodeParent {

    public interface OnUpdateListener {
        void onUpdate(FrameTime frameTime);
    }

    private final ArrayList<OnUpdateListener> onUpdateListeners = new ArrayList<>();

    Scene() {
        addChild(new Camera());
        addChild(new Sun());
    }

    public void addOnUpdateListener(OnUpdateListener onUpdateListener) {
        onUpdateListeners.add(onUpdateListener);
    }

    /**
     * Replaces every frame listener with this one; null leaves none.
     */
    public void setOnUpdateListener(OnUpdateListener onUpdateListener) {
        onUpdateListeners.clear();
        if (onUpdateListener != null) {
            onUpdateListeners.add(onUpdateListener);
        }
    }

    void dispatchUpdate(FrameTime frameTime) {
        for (OnUpdateListener listener : new ArrayList<>(onUpdateListeners)) {
            listener.onUpdate(frameTime);
        }
    }
}
