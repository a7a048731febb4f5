// Stand-in for Sceneform's SceneView: a SurfaceView holding a Scene; while resumed and laid out (on a
// device the first camera frame comes after the first layout), a frame loop on the main looper (at most
// maxFramesPerSeconds) hands each frame to the scene's update listeners; the renderer draws nothing.
package com.google.ar.sceneform;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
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
    private long lastFrameNanos;
    private final Handler frames = new Handler(Looper.getMainLooper());
    private final Runnable frameCallback = this::doFrame;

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
        if (!resumed) frames.post(frameCallback);
        resumed = true;
    }

    public void pause() {
        resumed = false;
        frames.removeCallbacks(frameCallback);
    }

    public void destroy() {
        pause();
    }

    private void doFrame() {
        if (!resumed) return;
        long frameNanos = SystemClock.uptimeMillis() * 1_000_000L;
        if (getWidth() > 0 && getHeight() > 0 && onBeginFrame()) {
            scene.dispatchUpdate(new FrameTime(frameNanos, lastFrameNanos == 0 ? 0 : frameNanos - lastFrameNanos));
        }
        lastFrameNanos = frameNanos;
        frames.postDelayed(frameCallback, 1000L / maxFramesPerSeconds);
    }

    /** Prepares a frame; false skips it. */
    protected boolean onBeginFrame() {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return scene.dispatchTouch(event) || super.onTouchEvent(event);
    }
}
