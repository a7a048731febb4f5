// Stand-in for Sceneform's Scene: root of the nodes of a SceneView, with its camera and listeners.
package com.google.ar.sceneform;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

public class Scene extends NodeParent {
    public interface OnUpdateListener {
        void onUpdate(FrameTime frameTime);
    }

    public interface OnPeekTouchListener {
        void onPeekTouch(HitTestResult hitTestResult, MotionEvent motionEvent);
    }

    private final SceneView view;
    private final Camera camera;
    private final List<OnUpdateListener> updateListeners = new ArrayList<>();
    private final List<OnPeekTouchListener> peekTouchListeners = new ArrayList<>();

    public Scene(SceneView view) {
        this.view = view;
        this.camera = new Camera(view);
    }

    public SceneView getView() { return view; }
    public Camera getCamera() { return camera; }

    public void addOnUpdateListener(OnUpdateListener listener) {
        if (!updateListeners.contains(listener)) updateListeners.add(listener);
    }

    public void removeOnUpdateListener(OnUpdateListener listener) {
        updateListeners.remove(listener);
    }

    public void addOnPeekTouchListener(OnPeekTouchListener listener) {
        if (!peekTouchListeners.contains(listener)) peekTouchListeners.add(listener);
    }

    public void removeOnPeekTouchListener(OnPeekTouchListener listener) {
        peekTouchListeners.remove(listener);
    }

    /** Runs the update listeners for one frame, as the view's frame loop does. */
    void dispatchUpdate(FrameTime time) {
        for (OnUpdateListener l : new ArrayList<>(updateListeners)) l.onUpdate(time);
    }

    /** Hands a touch on the view to the peek listeners (nothing is hit-tested). */
    boolean dispatchTouch(MotionEvent event) {
        HitTestResult hit = new HitTestResult();
        for (OnPeekTouchListener l : new ArrayList<>(peekTouchListeners)) l.onPeekTouch(hit, event);
        return !peekTouchListeners.isEmpty();
    }
}
