// Stand-in for Sceneform's SceneView: a SurfaceView holding a Scene; the renderer draws nothing.
package com.google.ar.sceneform;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;

import com.google.ar.core.exceptions.CameraNotAvailableException;
import com.google.ar.sceneform.rendering.Renderer;

public class SceneView extends SurfaceView {
    private final Scene scene = new Scene(this);
    private final Renderer renderer = new Renderer();
    private int maxFramesPerSeconds = 60;
    private boolean resumed;

    public SceneView(Context context) {
        super(context);
    }

    public SceneView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Scene getScene() { return scene; }
    public Renderer getRenderer() { return renderer; }
    public int getMaxFramesPerSeconds() { return maxFramesPerSeconds; }
    public void setMaxFramesPerSeconds(int fps) { maxFramesPerSeconds = fps; }
    public boolean isResumed() { return resumed; }

    public void resume() throws CameraNotAvailableException {
        resumed = true;
    }

    public void pause() {
        resumed = false;
    }

    public void destroy() {
        resumed = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return scene.dispatchTouch(event) || super.onTouchEvent(event);
    }
}
