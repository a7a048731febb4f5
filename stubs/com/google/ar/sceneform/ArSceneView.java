// Stand-in for Sceneform's ArSceneView: a SceneView fed by an ARCore session. Each frame of the loop
// takes the session's next camera frame (Session.update()); without a session no frame is handed on.
// Nothing is drawn.
package com.google.ar.sceneform;

import android.content.Context;
import android.util.AttributeSet;

import com.google.ar.core.Frame;
import com.google.ar.core.Session;
import com.google.ar.core.exceptions.CameraNotAvailableException;
import com.google.ar.sceneform.rendering.PlaneRenderer;

public class ArSceneView extends SceneView {
    private Session session;
    private final PlaneRenderer planeRenderer = new PlaneRenderer();
    private Object lightEstimationConfig;
    private Frame arFrame;

    public ArSceneView(Context context) {
        super(context);
    }

    public ArSceneView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Session getSession() { return session; }
    public void setSession(Session session) { this.session = session; }

    /** The camera frame of the current update. */
    public Frame getArFrame() { return arFrame; }

    @Override
    protected boolean onBeginFrame() {
        if (session == null) return false;
        try {
            arFrame = session.update();
        } catch (CameraNotAvailableException e) {
            return false;
        }
        return arFrame != null;
    }

    public PlaneRenderer getPlaneRenderer() { return planeRenderer; }
    public Object getLightEstimationConfig() { return lightEstimationConfig; }
    public void setLightEstimationConfig(Object config) { lightEstimationConfig = config; }
}
