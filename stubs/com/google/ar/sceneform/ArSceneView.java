// Stand-in for Sceneform's ArSceneView: a SceneView fed by an ARCore session. ARCore's native session
// can't run here, so no camera frame ever arrives (getArFrame() stays null) and nothing is drawn.
package com.google.ar.sceneform;

import android.content.Context;
import android.util.AttributeSet;

import com.google.ar.core.Frame;
import com.google.ar.core.Session;
import com.google.ar.sceneform.rendering.PlaneRenderer;

public class ArSceneView extends SceneView {
    private Session session;
    private final PlaneRenderer planeRenderer = new PlaneRenderer();
    private Object lightEstimationConfig;

    public ArSceneView(Context context) {
        super(context);
    }

    public ArSceneView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Session getSession() { return session; }
    public void setSession(Session session) { this.session = session; }

    /** The last camera frame of the session; none arrives without the native session. */
    public Frame getArFrame() { return null; }

    public PlaneRenderer getPlaneRenderer() { return planeRenderer; }
    public Object getLightEstimationConfig() { return lightEstimationConfig; }
    public void setLightEstimationConfig(Object config) { lightEstimationConfig = config; }
}
