// Stand-in for the Sceneform renderer (com.google.ar.sceneform), which no registry here serves.
// It holds only the classes and members the AR library calls and renders nothing.
package com.google.ar.sceneform;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Choreographer;
import android.view.SurfaceView;

import com.google.ar.core.Frame;
import com.google.ar.core.Session;
import com.google.ar.core.exceptions.CameraNotAvailableException;

/**
 * While resumed, it updates the ARCore session once per display frame and hands the frame to the
 * scene's update listeners. It draws neither the camera image nor the nodes.
 */
public class ArSceneView extends SurfaceView implements Choreographer.FrameCallback {
    private static final String TAG = "ArSceneView";

    private final Scene scene = new Scene();
    private Session session;
    private Frame arFrame;
    private boolean resumed;
    private long lastFrameNanos;

    public ArSceneView(Context context) {
        super(context);
    }

    public ArSceneView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Scene getScene() {
        return scene;
    }

    public void setupSession(Session session) {
        if (this.session != null) {
            Log.w(TAG, "The session has already been setup, cannot set it up again.");
            return;
        }
        this.session = session;
    }

    public void resume() throws CameraNotAvailableException {
        if (session == null || resumed) {
            return;
        }
        session.resume();
        resumed = true;
        Choreographer.getInstance().postFrameCallback(this);
    }

    public void pause() {
        resumed = false;
        Choreographer.getInstance().removeFrameCallback(this);
        if (session != null) {
            session.pause();
        }
    }

    public void destroy() {
        pause();
        session = null;
        arFrame = null;
    }

    public Frame getArFrame() {
        return arFrame;
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        if (!resumed) {
            return;
        }
        try {
            arFrame = session.update();
            scene.dispatchUpdate(new FrameTime(frameTimeNanos, lastFrameNanos == 0 ? 0 : frameTimeNanos - lastFrameNanos));
            lastFrameNanos = frameTimeNanos;
        } catch (CameraNotAvailableException e) {
            Log.e(TAG, "Camera not available", e);
        }
        Choreographer.getInstance().postFrameCallback(this);
    }
}
