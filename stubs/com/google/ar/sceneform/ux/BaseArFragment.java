// Stand-in for Sceneform UX's BaseArFragment: a fragment around an ArSceneView.
package com.google.ar.sceneform.ux;

import android.view.MotionEvent;

import androidx.fragment.app.Fragment;

import com.google.ar.core.HitResult;
import com.google.ar.core.Plane;

public abstract class BaseArFragment extends Fragment {
    public interface OnTapArPlaneListener {
        void onTapPlane(HitResult hitResult, Plane plane, MotionEvent motionEvent);
    }

    /**
     * Only stored; this stub never calls it, unlike Sceneform, which calls it on a plane tap.
     */
    private OnTapArPlaneListener onTapArPlaneListener;

    public void setOnTapArPlaneListener(OnTapArPlaneListener listener) {
        onTapArPlaneListener = listener;
    }

    public OnTapArPlaneListener getOnTapArPlaneListener() {
        return onTapArPlaneListener;
    }
}
